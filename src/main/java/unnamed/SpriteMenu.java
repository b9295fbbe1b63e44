/*
 * Draws a column of count items from one sprite, 20 pixels apart, using frame 2i for the selected
 * item and 2i+1 for the others. setMode sets a slide direction and a start offset. Each
 * paintScroll call then draws one step and moves the offset by one pixel until isFinished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteMenu extends Selector
{
	private int mode = 0;
	private int spacing = 20;
	int x;
	private int baseY;
	private int offset = 0;
	int count = 5;
	private Sprite sprite = null;
	
	/**
	 * x0 is not used; with a null sprite nothing is drawn.
	 */
	public SpriteMenu(int x0, int y, Sprite sprite)
	{
		this.sprite = sprite;
		selected = 0;
		x = 0;
		baseY = y;
	}
	
	public final void paint(Graphics g)
	{
		if (sprite != null)
		{
			for (int i = 0; i < count; i++)
			{
				if (i == selected)
				{
					sprite.setFrame(i << 1);
				}
				else
				{
					sprite.setFrame((i << 1) + 1);
				}
				
				sprite.setPosition(x, getItemY(i));
				sprite.paint(g);
			}
		}
	}
	
	public final void setMode(int mode)
	{
		this.mode = mode;
		
		switch (mode)
		{
		case 0:
			offset = 0;
			break;
			
		case 1:
			offset = spacing;
			break;
			
		case 2:
			offset = 0;
			break;
			
		case 3:
			offset = spacing;
			break;
		}
	}
	
	public final void paintScroll(Graphics g)
	{
		if (isFinished()) return;
		
		// Modes 0 and 1 keep the last item fixed at baseY + totalSpacing, while modes 2 and 3 keep
		// item 0 at baseY. With count 5 and offset 10, item 1 sits at baseY + 50 in mode 0 and at
		// baseY + 10 in mode 2.
		int totalSpacing = spacing * (count - 1);
		
		if (sprite != null)
		{
			for (int i = 0; i < count; i++)
			{
				if (i == selected)
				{
					sprite.setFrame((i << 1));
				}
				else
				{
					sprite.setFrame((i << 1) + 1);
				}
				
				switch (mode)
				{
				case 0:
				case 1:
					sprite.setPosition(x, baseY + totalSpacing - offset * (count - 1 - i));
					break;
					
				case 2:
				case 3:
					sprite.setPosition(x, baseY + i * offset);
					break;
				}
				
				sprite.paint(g);
			}
		}
		
		// The offset changes after drawing, so the final offset is never drawn by this method; a
		// mode outside 0–3 leaves it unchanged.
		switch (mode)
		{
		case 0:
			offset++;
			break;
			
		case 1:
			offset--;
			break;
			
		case 2:
			offset++;
			break;
			
		case 3:
			offset--;
			break;
		}
	}
	
	public final boolean isFinished()
	{
		switch (mode)
		{
		case 0:
			if (offset == spacing) return true;
			break;
			
		case 1:
			if (offset == 0) return true;
			break;
			
		case 2:
			if (offset == spacing) return true;
			break;
			
		case 3:
			if (offset == 0) return true;
			break;
		}
		
		return false;
	}
	
	public final int getItemY(int index)
	{
		return baseY + index * spacing;
	}
}

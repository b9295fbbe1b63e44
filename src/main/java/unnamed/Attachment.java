/*
 * Reads one attachment record from a stream and draws its animation only when the caller passes
 * the matching line index. On first draw the animation is loaded lazily and placed from the
 * SceneItem at that index in the speak box's model lines. It is then either advanced by the engine
 * frame delta or held at frame 0.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import core.Engine;

final class Attachment
{
	private short          index;
	private Animation      animation;
	private final SpeakBox speakBox;
	private String         animName;
	private short          offset;
	private String         sheetPath;
	
	public Attachment(SpeakBox speakBox, DataInputStream dis)
	{
		this.speakBox = speakBox;
		
		try
		{
			// Read order is fixed: short, UTF, UTF, short. A failure is printed and leaves later
			// fields at null or 0.
			index     = dis.readShort();
			animName  = dis.readUTF();
			sheetPath = dis.readUTF();
			offset    = dis.readShort(); 
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	public final void paintAt(Graphics g, int index, int y, boolean isAnimation) {
		
		if (this.index == index)
		{
			SceneItem item = this.getData();
			this.getAnimation().draw(g, item.offsetX, y+item.offsetY);
			
			if (isAnimation)
				this.getAnimation().advanceTime(Engine.frameDelta);
			else this.getAnimation().frameIndex = 0;
		}
	}
	
	public final void paint(Graphics g, int index, GameCanvas handler, boolean isAnimation) {
		
		if (this.index == index)
		{
			SceneItem item = this.getData();
			// Unlike paintAt, the position comes from the SceneItem computed against the canvas
			// size rather than from the caller's y.
			this.getAnimation().draw(g, item.computeX(((Displayable) handler).getWidth()), item.computeY(((Displayable) handler).getHeight()));
			if (isAnimation)
				this.getAnimation().advanceTime(Engine.frameDelta);
			else this.getAnimation().frameIndex = 0;
		}
	}
	
	private SceneItem getData() {
		return this.speakBox.model.lines[this.index];
	}
	
	private Animation getAnimation() {
		
		if (this.animation == null)
		{
			// An animName of "idle" gives the folder "/animation/idle/". The offset then picks the
			// starting sequence.
			this.animation = Animation.load(this.sheetPath, "/animation/"+this.animName+"/");
			SceneItem data = this.getData(); 
			// state 2 draws the animation mirrored
			if (data.loop)
				this.animation.state = 2;
			
			this.animation.setSequence(this.offset);
		}
		return this.animation;
	}
	
}

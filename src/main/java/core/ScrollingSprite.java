/*
 * Shows a strip of five equal frames cut from one image through a one-frame-wide clip window. It
 * slides the strip one cell left or right with easing, then rotates the frame order so a different
 * cell sits at the origin. slideOut or slideIn set a target offset, and each render call moves the
 * offset toward that target and draws. firstFrame reports the frame now in view.
 */
package core;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ScrollingSprite {
	private Sprite sprite;
	private byte mode = 0;
	private boolean horizontal = true;
	private byte[] frames;
	private byte gap = 1;
	private short startPos = 0;		//Initial position on the screen
	private short targetOffset = 0;	//Target offset
	private short offset = 0; 		//Offset from initial position
	/**
	 * The window is the origin plus one frame's width and height, so only the cell at the origin
	 * shows.
	 */
	public short[] bounds = { 0, 0, 0, 0 };	//Content bounds
	private short[] savedClip = { 0, 0, 0, 0 }; //The old clip of the graphics
	public short originX;			//Starting position
	public short originY;
	
	public ScrollingSprite() {
	}
	
	public final void load(int x, int y, String file, int frameCount, int style) {
		int i;
		Image img;
		
		try {
			img = Image.createImage(file);
			// The image is cut into five frames side by side, so each frame is a fifth of the
			// image width.
			sprite = new Sprite(img, img.getWidth() / 5, img.getHeight());
			System.gc();
		} catch (IOException ioe) {
			System.err.println("Failed loading images");
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}

		originX = (short) x;
		originY = (short) y;

		bounds[0] = originX;
		bounds[1] = originY;
		bounds[2] = (short) sprite.getWidth();
		bounds[3] = (short) sprite.getHeight();
		startPos = originX;
		sprite.setPosition(originX, originY);

		// Maps each cell to a sprite frame and starts as the identity order 0 to 4.
		frames = new byte[5];
		for (i = 0; i < frames.length; i++)
			frames[i] = (byte) i;
	}
	
	public final void slideOut() {
		if (horizontal)
			targetOffset = (short) - (sprite.getWidth() + gap);
		else
			targetOffset = (short) - (sprite.getHeight() + gap);
	}
	
	public final void slideIn() {
		if (horizontal)
			targetOffset = (short) (sprite.getWidth() + gap);
		else
			targetOffset = (short) (sprite.getHeight() + gap);
	}
	
	public final void render(Graphics g) {
		int i;
		
		// Ease towards the target, stepping by one pixel when close
		if (offset != targetOffset) {
			// Halves the gap on each call, then steps by one. Example: a target of -31 from 0 goes
			// 0, -16, -24, -28, -30, -31.
			int diff = targetOffset - offset;
			if (diff <= 2 && diff >= -2)
				offset += diff > 0 ? 1 : -1;
			else
				offset += diff >> 1;
		}
		
		// The clip is saved here and restored after drawing, so callers keep their own clip.
		savedClip[0] = (short) g.getClipX();
		savedClip[1] = (short) g.getClipY();
		savedClip[2] = (short) g.getClipWidth();
		savedClip[3] = (short) g.getClipHeight();
		g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
		
		if (targetOffset == 0) {
			for (i = 0; i < frames.length; i++) {
				if (horizontal)
					sprite.setPosition(startPos + i * (sprite.getWidth() + gap), sprite.getY());
				else					 
					sprite.setPosition(sprite.getX(), startPos + i * (sprite.getHeight() + gap));
				
				if (i >= sprite.getRawFrameCount()) 
					sprite.setFrame(frames[i - sprite.getRawFrameCount() - 1]);
				else
					sprite.setFrame(frames[i]);
				
				sprite.paint(g);
			}
		}
		else if (targetOffset < 0) {
			// While sliding out, one extra cell past the end shows frames[0], so the strip appears
			// to wrap.
			for (i = 0; i < frames.length + 1; i++) {
				if (horizontal)
					sprite.setPosition(startPos + i * (sprite.getWidth() + gap) + offset, sprite.getY());
				else					 
					sprite.setPosition(sprite.getX(), startPos + i * (sprite.getHeight() + gap) + offset);
				
				if (i >= frames.length) 
					sprite.setFrame(frames[0]);
				else
					sprite.setFrame(frames[i]);
				
				sprite.paint(g);
			}
			
			if (offset == targetOffset) {
				offset = 0;
				targetOffset = 0;
				
				// Rotate the frame order left by one
				for (i = frames.length - 1; i > 0; i--) {
					frames[0] += frames[i];
					frames[i] = (byte) (frames[0] - frames[i]);
					frames[0] -= frames[i];
				}
			}
		}
		else {
			// While sliding in, the extra cell at index -1 shows the last frame entering from
			// before the origin.
			for (i = frames.length - 1; i >= -1; i--) {
				if (horizontal)
					sprite.setPosition(startPos + i * (sprite.getWidth() + gap) + offset, sprite.getY());
				else					 
					sprite.setPosition(sprite.getX(), startPos + i * (sprite.getHeight() + gap) + offset);
				
				if (i < 0) 
					sprite.setFrame(frames[frames.length - 1]);
				else
					sprite.setFrame(frames[i]);
				
				sprite.paint(g);
			}
			
			if (offset == targetOffset) {
				offset = 0;
				targetOffset = 0;
				
				// Rotate the frame order right by one
				for (i = 0; i < frames.length - 1; i++) {
					frames[i] += frames[frames.length - 1];
					frames[frames.length - 1] = (byte) (frames[i] - frames[frames.length - 1]);
					frames[i] -= frames[frames.length - 1];
				}
			}
		}
		
		g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
	}
	
	public final int firstFrame() {
		return frames[0];
	}
}

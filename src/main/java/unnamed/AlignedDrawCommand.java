/*
 * Draws one frame of a source animation placed against a base animation's canvas. indexBase
 * chooses the anchor corner and whether the offsets and sides are swapped, and the transform is
 * set on the source before drawing.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 以游标為基準繪製圖形命令。
 */
public final class AlignedDrawCommand extends Renderer {
	
	/**
	 * 繪製種類。
	 */
	byte kind;
	
	/**
	 * 繪出的元件在特效中的第幾個影格。
	 */
	private short offset;

	public AlignedDrawCommand(DataInputStream stream) {
		super();
		try{
			kind = stream.readByte();
			offset = stream.readShort();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 以游標為基準繪製圖形。
	 */
	@Override
	public final void draw(Graphics g, Animation base, Animation source, int cursorX, int cursorY, int offsetX, int offsetY,int indexBase, int indexMask){
		if(base == null || source == null) return;
		// A negative frame number means nothing is drawn.
		if(offset < 0) return;
		short baseWidth = base.canvasWidth;
		short baseHeight = base.canvasHeight;
		short sourceWidth = source.canvasWidth;
		short sourceHeight = source.canvasHeight;
		int x = cursorX+offsetX;
		int y = cursorY+offsetY;
		// Cases 1–3 anchor to the bottom-left, top-right and bottom-right corners. For example,
		// case 3 with a 100x80 base, a 20x10 source, cursor 0,0 and offsets 5,5 gives x = 100-5-20
		// = 75 and y = 80-5-10 = 65. Cases 4–7 swap the offsets and base sides, as for a
		// transposed base. Index 0 and any other value keep the top-left position set above.
		switch(indexBase){
		case 1: {
			x = cursorX+offsetX;
			y = cursorY+baseHeight-offsetY-sourceHeight;
			break;
		}
		case 2: {
			x = cursorX+baseWidth-offsetX-sourceWidth;
			y = cursorY+offsetY;
			break;
		}
		case 3: {
			x = cursorX+baseWidth-offsetX-sourceWidth;
			y = cursorY+baseHeight-offsetY-sourceHeight;
			break;
		}
		case 4: {
			x = cursorX+offsetY;
			y = cursorY+offsetX;
			break;
		}
		case 5: {
			x = cursorX+baseHeight-offsetY-sourceWidth;
			y = cursorY+offsetX;
			break;
		}
		case 6: {
			x = cursorX+offsetY;
			y = cursorY+baseWidth-offsetX-sourceHeight;
			break;
		}
		case 7: {
			x = cursorX+baseHeight-offsetY-sourceWidth;
			y = cursorY+baseWidth-offsetX-sourceHeight;
			break;
		}
		
		}
		// The frame number and the transform built from indexMask and indexBase are written into
		// source itself, so they stay set on it after the draw.
		source.frameIndex = offset;
		int transform = combineTransform(indexMask,indexBase);
		source.state = transform;
		source.draw(g, x, y);
	}

}

/*
 * Holds one layer of an animation frame: a list of collision zones and a table of draw slots, both
 * read in order from a stream. draw walks the slot table and hands each entry to the Renderer it
 * names. collides places each zone on the view using the shared static alignment, viewWidth and
 * viewHeight, so those must be set before it is called, and tests it against a rectangle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * JP: 碰撞精靈塊的第二層
 * <br/>
 * EN: pushed Sprite blocks' object and Block# to draw.
 * <br/>
 */
public final class SpriteLayer {
	public short layerId;
	/**
	 * Four entries per slot: a renderer index into sprite.layers, an x offset, a y offset, and a
	 * value passed to the renderer as alpha.
	 */
	private short[] slotTable;
	public boolean visible;
  public SpawnZone[] sprites;
  // default values
  public static short alignment, viewWidth, viewHeight;
  
	public SpriteLayer(DataInputStream dis) {
		try {
			layerId  = dis.readShort();
			visible  = 				dis.readBoolean();
			            dis.readByte();
			            dis.readUTF();
			short dataLength;
			if((dataLength = dis.readShort()) > 0) {
				sprites = new SpawnZone[dataLength];
				for(int i = 0; i < sprites.length; i++) {
					sprites[i] = new SpawnZone(dis);
				}
			} // else zero collision blocks
			// four entries per slot
			slotTable = new short[dis.readShort() << 2];
			for(int i = 0; i < slotTable.length / 4; i++) {
				slotTable[i << 2] 		   = dis.readShort(); 
				slotTable[(i << 2) + 1]	 = dis.readShort(); 
				slotTable[(i << 2) + 2]  = dis.readShort(); 
				slotTable[(i << 2) + 3]  = dis.readByte(); 
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	/** 
	 * JP: 圖形規劃
	 * <br>
	 */
	final void draw(Graphics g, Animation sprite, int x, int y, int kind) {
		// Walks the slots from last to first, so the first slot is drawn last and ends up on top.
		for(int i = slotTable.length / 4 - 1; i >= 0; i--) {
			Renderer renderer;
			// An AlignedDrawCommand also gets the child animation picked by its kind, but only
			// when the sprite has children; otherwise it is drawn with a null child.
			if((renderer = sprite.layers[slotTable[i << 2]]) instanceof AlignedDrawCommand && sprite.children != null) {
				  Animation child = sprite.children[((AlignedDrawCommand)renderer).kind];
			    renderer.draw(g, sprite, child, x, y, slotTable[(i << 2) + 1], slotTable[(i << 2) + 2], kind, slotTable[(i << 2) + 3]);
		  } else
			  renderer.draw(g, sprite, null, x, y, slotTable[(i << 2) + 1], slotTable[(i << 2) + 2], kind, slotTable[(i << 2) + 3]);
		}
	}
	/** 
	 * JP: 檢查雙方是否碰撞
	 * <br>
	 * Returns true when, for some zone, its type (if it overlaps the given rectangle)
	 * or -1 (if it does not) equals index.
	 * <br>
	 */
  public final boolean collides(int r1Left, int r1Top, int r1Right, int r1Bot, int left, int top, int index) { 
  	if(sprites == null)
  		return false;
  	for(int i = 0; i < sprites.length; i++) {
  		SpawnZone sprite = sprites[i];
      int r2Left, r2Top;
	  	short alignment = SpriteLayer.alignment;
	    short sizeX = sprite.sizeX;
	    // For the alignments that isSpecialType accepts, the zone's width and height trade places,
	    // matching the swap used when drawing.
	    if(SpawnZone.isSpecialType(alignment)) {
	    	sizeX = sprite.sizeY;
	    }
	    switch(alignment) {
		    case 0: // top_left
			    r2Left = left + sprite.originX;
			    break;
		    case 1: // bottom_left
			    r2Left = left + sprite.originX;
			    break;
		    case 2: // top_right
	  	    r2Left = left + viewWidth - sprite.originX - sizeX;
	        break;
	      case 3: // bottom_right
	  	    r2Left = left + viewWidth - sprite.originX - sizeX;
	        break;
	      // Alignments 4 to 7 take the zone's left edge from originY and measure far edges against
	      // viewHeight, mirroring the drawing placement.
	      case 4: // top_left
	  	    r2Left = left + sprite.originY;
	        break;
	      case 5: // top_right
	  	    r2Left = left + viewHeight - sprite.originY - sizeX;
	        break;
	      case 6: // bottom_left
	  	    r2Left = left + sprite.originY;
	        break;
	      case 7: // bottom_right
	  	    r2Left = left + viewHeight - sprite.originY - sizeX;
	        break;
	      default: // top_left
	  	    r2Left = left + sprite.originX;
	  	  } 
	  	  short sizeY = sprite.sizeY;
	  	  if(SpawnZone.isSpecialType(alignment)) {
	  		  sizeY = sprite.sizeX;
	  	  }
	  	  switch(alignment) {
		    case 0: // top_left
		  	    r2Top = top + sprite.originY;
			      break;
		    case 1: // bottom_left
			      r2Top = top + viewHeight - sprite.originY - sizeY;
			      break;
		    case 2: // top_right
			      r2Top = top + sprite.originY;
			      break;
		    case 3: // bottom_right
			      r2Top = top + viewHeight - sprite.originY - sizeY;
			      break;
		    case 4: // top_left
			      r2Top = top + sprite.originX;
			      break;
		    case 5: // top_right
			      r2Top = top + sprite.originX;
			      break;
		    case 6: // bottom_left
			      r2Top = top + viewWidth - sprite.originX - sizeY;
			      break;
		    case 7: // bottom_right
			      r2Top = top + viewWidth - sprite.originX - sizeY;
			      break;
		    default: // top_left
			    r2Top = top + sprite.originY;
			  }
			  short r2Width, r2Height; // Width, Height
        	  if(SpawnZone.isSpecialType(SpriteLayer.alignment)) {
        		  r2Width = sprite.sizeY;
        		  r2Height = sprite.sizeX;
        	  } else {
        		  r2Width = sprite.sizeX;
        		  r2Height = sprite.sizeY;
              }
		
			  // r1Right and r1Bot are extents added to r1Left and r1Top
			  if (index == ((r1Left + r1Right >= r2Left && r1Top + r1Bot >= r2Top
					  && r2Left + r2Width >= r1Left && r2Top + r2Height >= r1Top) ? sprite.type : (byte) -1))
		      	return true;
		 }
	  	 return false;
		}
}

/*
 * Draws one whole image or one tile of a tileset from an Animation onto a MIDP Graphics, reading
 * from the stream which tileset and which frame to use. draw takes the source rectangle from the
 * tileset's cell table when it has one, otherwise from the whole frame image. It then places the
 * result on the canvas by the kind given (0 to 7), swapping width and height for quarter-turn
 * transforms, and calls drawRegion only when the placed rectangle reaches the clip area.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * JP: 精靈繪圖類別
 * <br>
 */
public final class ImageSprite extends Renderer {
	private byte imageIndex; // which tileset do we select
	private short frame; // either image index or tile index
	
	public ImageSprite(DataInputStream dis) {
		try {
			imageIndex = dis.readByte();
			frame = 		   dis.readShort();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/** 
	 * JP: 圖形規劃 
	 * <br>
	 */
	public final void draw(Graphics g, Animation sprite, Animation childObj, int x, int y, int xOffset, int yOffset, int kind, int alpha) {
		TileSet target = sprite.animations[imageIndex];	// get the image to draw
		short canvasWidth = sprite.canvasWidth;
		short canvasHeight = sprite.canvasHeight;
		
		int srcX = 0, srcY = 0, srcWidth = 0, srcHeight = 0, // src
				destX = x + xOffset, 
				destY = y + yOffset; // dest
		int trans = combineTransform(alpha, kind);
		
		// With no cell table the frame picks a whole image, so the source stays at 0,0 as set
		// above and only its size is taken.
		if(target.tileCells != null) { // full tileset
			srcX = target.getRegionX(frame);
			srcY = target.getRegionY(frame);
			srcWidth   = target.getRegionWidth(frame);  
			srcHeight  = target.getRegionHeight(frame); 
		}
		else {
			srcWidth   = target.getImage(frame).getWidth();
			srcHeight  = target.getImage(frame).getHeight();
		}
		
		// size on the canvas; sides swap when rotated
		int destWidth = srcWidth, destHeight = srcHeight;
		if(isRotated(trans)) { // Canvas Alignment
		  destWidth = srcHeight;
		  destHeight = srcWidth;
		}
		switch(kind) {
		  case 0: // top_left
			  destX = x + xOffset;
			  destY = y + yOffset;
			  break;
		  case 1: // bottom_left
			  destX = x + xOffset;
			  // Bottom-anchored kinds measure the offset up from the bottom edge: with
			  // canvasHeight 100, yOffset 10 and destHeight 20, destY becomes y + 70.
			  destY = y + canvasHeight - yOffset - destHeight;
			  break;
		  case 2: // top_right
	  	    destX = x + canvasWidth - xOffset - destWidth;
  			  destY = y + yOffset;
	          break;
	      case 3: // bottom_right
	  	    destX = x + canvasWidth - xOffset - destWidth;
			    destY = y + canvasHeight - yOffset - destHeight;
	          break;
	      // Kinds 4 to 7 trade roles: yOffset moves along x and xOffset along y, and the far edges
	      // use canvasHeight for x and canvasWidth for y.
	      case 4: // top_left
	  	    destX = x + yOffset;
			    destY = y + xOffset;
	          break;
	      case 5: // top_right
	  	    destX = x + canvasHeight - yOffset - destWidth;
			    destY = y + xOffset;
	          break;
	      case 6: // bottom_left
	  	    destX = x + yOffset;
			    destY = y + canvasWidth - xOffset - destHeight;
	          break;
	      case 7: // bottom_right
	  	    destX = x + canvasHeight - yOffset - destWidth;
			    destY = y + canvasWidth - xOffset - destHeight;
	          break;
	      // Any other kind keeps the top-left placement set when destX and destY were declared.
	      default:
	  	  } 
			  if(isRotated(trans)) {
		      if(isInClip(g, destX, destY, srcHeight, srcWidth)) {
		      	  g.drawRegion(target.getImage(frame), 
		      		   srcX, srcY, srcWidth, srcHeight, trans, 
		      		   destX, destY, 0);
		      }
			  } else {
				  if(isInClip(g, destX, destY, srcWidth, srcHeight)) {
			      g.drawRegion(target.getImage(frame),  
			     		       srcX, srcY, srcWidth, srcHeight, trans, 
			     		        destX, destY, 0);
		  		}
			  }
	}
	/**
	 * JP: 轉換
	 * <br>
	 */
	private static boolean isRotated(int index) {
		// Among MIDP Sprite transform values, 4 to 7 are the quarter-turn ones, so the image's
		// width and height swap on screen.
		if((index == 4) 		 ||
			 (index == 7) 		 ||
			 (index == 6) 		 ||
			 (index == 5))
			return true;
		return false;
	}
	/**
	 * JP: 繪製區域
	 * <br>
	 */
	private static boolean isInClip(Graphics g, 
				  int x, int y, int width, int height) {
		// Tests whether the rectangle overlaps the clip; a rectangle whose right or bottom edge
		// only touches the clip's left or top side still counts.
		if (x >= g.getClipX() - width && 
			x < g.getClipX() + g.getClipWidth() && 
			y >= g.getClipY() - height &&
			y < g.getClipY() + g.getClipHeight())
			return true;
		return false;
	}
}

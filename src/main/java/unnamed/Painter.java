package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything that can paint a whole frame behind a menu or a fade.
 */
public interface Painter {
	/**
	 * Draws onto g; anything drawn afterwards appears on top.
	 */
	void paint(Graphics g);
}

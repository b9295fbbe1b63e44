/*
 * run redraws the backdrop, if setListener gave one, then the lines in white, and flushes, frame
 * after frame; it blocks the caller until the canvas reports a key down.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Shows lines of text over a backdrop until a key is pressed.
 */
final class TextScreen {
	private GameCanvas canvas;
	private Graphics graphics;
	private Vector lines;
	private Painter backdrop;

	TextScreen(GameCanvas canvas, Graphics graphics, Vector lines) {
		this.canvas = canvas;
		this.graphics = graphics;
		this.lines = lines;
	}

	void setListener(Painter backdrop) {
		this.backdrop = backdrop;
	}

	void run() {
		int lineHeight = graphics.getFont().getHeight();
		// A do-while, so one frame is always shown even when a key is already down; null lines
		// draw nothing.
		do {
			if (backdrop != null) backdrop.paint(graphics);
			graphics.setColor(0xFFFFFF);
			for (int i = 0; lines != null && i < lines.size(); i++) {
				graphics.drawString((String) lines.elementAt(i), 8, 8 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
			canvas.flushGraphics();
		} while (canvas.getKeyStates() == 0);
	}
}

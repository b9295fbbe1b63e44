/*
 * Entry point that publishes itself statically and builds the engine once; the display check stops
 * a resume after a pause from building a second engine.
 */
package core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	public Display display;
	public static GameMIDlet instance;
	protected void startApp() {
		if (display == null) {
			instance = this;
			display = Display.getDisplay(this);
			new Engine();
		}
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
	
	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}

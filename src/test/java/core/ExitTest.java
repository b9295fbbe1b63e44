/*
 * Slides the title strip three cells right and presses FIRE, then waits for a host message
 * carrying the link and for the emulator to drop the game's MIDlet.
 */
package core;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class ExitTest {

	@Test
	public void theLinkOptionAsksTheHostToOpenItAndQuits() throws Exception {
		final StringBuffer messages = new StringBuffer();
		// Registered before Game.start, so no message is missed; every text the host shows is
		// joined into one buffer.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable cause) {
				messages.append(text);
			}
		});
		Game.start();
		Game.titleMenu();
		for (int i = 0; i < 3; i++) Game.slide(Game.RIGHT);
		// The game is gone before the key could be let go.
		Game.press(Game.FIRE);
		Game.waitFor("the host to be asked for the link", new Game.Condition() {
			public boolean holds() {
				return messages.toString().indexOf("http://games.example") >= 0;
			}
		});
		Game.waitFor("the game to quit", new Game.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance;
			}
		});
	}
}

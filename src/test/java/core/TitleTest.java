/*
 * Starts the game, opens the title menu, slides right, right, left, right and presses FIRE, which
 * must open the credits.
 */
package core;

import org.junit.Test;

public class TitleTest {

	@Test
	public void fireOpensTheOptionsAndTheArrowsMoveThem() throws Exception {
		Game.start();
		Game.titleMenu();
		Game.slide(Game.RIGHT);
		Game.slide(Game.RIGHT);
		Game.slide(Game.LEFT);
		Game.slide(Game.RIGHT);
		Game.tap(Game.FIRE);
		// Option 2 is the credits.
		Game.waitRunning("CreditsScreen.runCredits");
	}
}

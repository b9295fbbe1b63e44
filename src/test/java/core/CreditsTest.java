package core;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CreditsTest {

	/**
	 * The highest canvas row with a white (text) pixel, or 320 when there is none. A frame read
	 * while it is drawn may miss its lines, never show them higher than they are.
	 */
	private static int topOfText() throws Exception {
		int[] rgb = Game.screen();
		for (int i = 0; i < rgb.length; i++) {
			// The canvas is 240 px wide, so index 4810 is row 20.
			if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) return i / 240;
		}
		return 320;
	}

	@Test
	public void theCreditsScrollOverTheGradientUntilAKey() throws Exception {
		Game.start();
		// From option 0, two slides right reach option 2, the credits.
		Game.titleMenu();
		Game.slide(Game.RIGHT);
		Game.slide(Game.RIGHT);
		Game.tap(Game.FIRE);
		Game.waitRunning("CreditsScreen.runCredits");
		// The gradient runs from the top colour in /file/initdata towards the bottom one.
		Game.waitFor("the gradient", new Game.Condition() {
			public boolean holds() throws Exception {
				return Game.pixel(0, 0) == 0x603010;
			}
		});
		// A one-element array, so the anonymous condition can keep the first row where text
		// showed.
		final int[] first = {320};
		Game.waitFor("the lines to rise", new Game.Condition() {
			public boolean holds() throws Exception {
				int top = topOfText();
				if (top < 320 && first[0] == 320) first[0] = top;
				// Passes once the text stands more than 10 rows above where it was first seen.
				return top < first[0] - 10;
			}
		});
		// FIRE ends them long before the lines would have left the screen by themselves. The game
		// reads a key on every other poll only and forgets one that comes while it waits for the
		// last to be let go, so a tap may be lost: it is tapped until the credits end, each time a
		// little later in the game's loop.
		for (int taps = 0; Game.running("CreditsScreen.runCredits") && taps < 8; taps++) {
			// The delays grow 0, 7, 14 … 49 ms.
			Thread.sleep(taps * 7);
			Game.tap(Game.FIRE);
		}
		assertFalse("the key did not end the credits", Game.running("CreditsScreen.runCredits"));
		Game.waitRunning("TitleScene.run");
	}
}

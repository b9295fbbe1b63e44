package core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TalkTest {

	@Test
	public void fireFacingTheVillagerOpensADialogueThatPagesAndCloses() throws Exception {
		Game.newGame();
		Game.walkUnder(85);
		Game.tap(Game.FIRE);
		Game.waitRunning("cd.run");
		// The text is longer than one page: the first FIRE shows the rest of the page or turns
		// it, and the box stays open.
		Game.tap(Game.FIRE);
		assertTrue(Game.running("cd.run"));
		int presses = 1;
		while (Game.running("cd.run") && presses < 20) {
			Game.tap(Game.FIRE);
			presses++;
		}
		assertTrue("closed after " + presses + " presses", !Game.running("cd.run") && presses >= 3);
		Game.waitRunning("GameScreen.runGameLoop");
	}
}

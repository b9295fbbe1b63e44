package core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ScreenShaker;

public class TalkTest {

	@Test
	public void fireFacingTheVillagerOpensADialogueThatPagesAndCloses() throws Exception {
		Game.newGame();
		Game.walkUnder(85);
		Game.tap(Game.FIRE);
		Game.waitRunning("SpeakBox.run");
		// The text is longer than one page: the first FIRE shows the rest of the page or turns
		// it, and the box stays open.
		Game.tap(Game.FIRE);
		assertTrue(Game.running("SpeakBox.run"));
		int presses = 1;
		// The cap of 20 presses stops a box that never closes from looping forever.
		while (Game.running("SpeakBox.run") && presses < 20) {
			Game.tap(Game.FIRE);
			presses++;
		}
		// The count includes the first press, so at least three presses means the text took more
		// than one step.
		assertTrue("closed after " + presses + " presses", !Game.running("SpeakBox.run") && presses >= 3);
		Game.waitRunning("GameScreen.runGameLoop");
	}

	@Test
	public void theDialogueShakeSwingsToBothSides() {
		ScreenShaker shaker = new ScreenShaker();
		shaker.start(0, 6, 2, 0, 3);
		boolean up = false, down = false;
		// Eight updates give the shake time to swing offsetY to both signs.
		for (int i = 0; i < 8; i++) {
			shaker.update();
			up |= shaker.offsetY < 0;
			down |= shaker.offsetY > 0;
		}
		assertTrue(up && down);
	}
}

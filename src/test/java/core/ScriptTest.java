package core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Hero;

public class ScriptTest {

	@Test
	public void theLeverChangesWhichPageTheGuardRuns() throws Exception {
		Hero hero = Game.newGame();
		// A new game starts with no gold, so the later totals are exact.
		assertEquals(0, hero.equipment.counter);
		// The lever sets flag 0 and variable 0 = 5, then calls common event 1, which pays 1 gold.
		Game.walkUnder(185);
		Game.tap(Game.FIRE);
		Game.waitForGold(hero, 1);
		// With flag 0 and variable 0 = 5 the guard's third page runs: 50 gold, then variable 0 = 6.
		Game.walkUnder(235);
		Game.tap(Game.FIRE);
		// 51 is the lever's 1 plus the guard's 50.
		Game.waitForGold(hero, 51);
		// Now only flag 0 holds: the second page only talks.
		Game.tap(Game.FIRE);
		Game.waitRunning("SpeakBox.run");
		Game.closeDialogue();
		assertEquals(51, hero.equipment.counter);
	}
}

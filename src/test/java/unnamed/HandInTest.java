package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import core.Game;

public class HandInTest {

	/** Opens the collector's hand-in screen and gives one of the item in the given grid cell. */
	private static void handIn(final Hero hero, int cell) throws Exception {
		Game.waitUntilFree(hero);
		Game.tap(Game.FIRE);
		Game.waitRunning("InventoryScreen.runLoop");
		// Each RIGHT moves one cell along the grid.
		for (int i = 0; i < cell; i++) Game.tap(Game.RIGHT);
		Game.tap(Game.FIRE);
		Game.tap(Game.RIGHT);
		Game.tap(Game.FIRE);
		Game.tap(Game.FIRE);
	}

	@Test
	public void theAskedForItemRunsTheFirstBranch() throws Exception {
		final Hero hero = Game.newGame();
		MenuTest.openTheChest(hero);
		Game.walkUnder(335);

		// A potion is not what the collector asks for: he talks, and the potion stays.
		handIn(hero, 0);
		Game.waitRunning("SpeakBox.run");
		Game.closeDialogue();
		// Still three potions and 100 gold, as the chest left them, so nothing was taken or paid.
		assertTrue(hero.equipment.hasAtLeast(1100001, 3));
		assertEquals(100, hero.equipment.counter);

		// The forward soft key on an empty cell stays on the grid, and backing out runs neither
		// branch.
		Game.tap(Game.FIRE);
		Game.waitRunning("InventoryScreen.runLoop");
		for (int i = 0; i < 5; i++) Game.tap(Game.RIGHT);
		Game.tap(Game.SOFT_LEFT);
		Game.tap(Game.SOFT_RIGHT);
		Game.waitFor("the screen to close", new Game.Condition() {
			public boolean holds() {
				return !Game.running("InventoryScreen.runLoop");
			}
		});

		// The stone is: it leaves the bag and he pays 30 gold.
		handIn(hero, 1);
		// The 100 from the chest plus 30.
		Game.waitForGold(hero, 130);
		assertTrue(!hero.equipment.hasAtLeast(1100002, 1));
	}
}

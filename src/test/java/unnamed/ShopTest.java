package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import core.Game;

public class ShopTest {

	private static void openTheShop(final Hero hero) throws Exception {
		// Wait until the hero is free so the FIRE tap opens the shop.
		Game.waitUntilFree(hero);
		Game.tap(Game.FIRE);
		Game.waitRunning("ShopScreen.runLoop");
	}

	@Test
	public void buyWithTheGoldCheckAndSellAtAQuarter() throws Exception {
		Hero hero = Game.newGame();
		MenuTest.openTheChest(hero);
		Game.walkUnder(285);
		openTheShop(hero);

		// The forward soft key does not leave the grid from an empty cell, the row's last.
		Game.tap(Game.FIRE);
		Game.tap(Game.LEFT);
		Game.tap(Game.SOFT_LEFT);
		Game.tap(Game.RIGHT);
		// Buy the potion (20 gold each): the sixth one is more than 100 gold and is refused.
		Game.tap(Game.FIRE);
		for (int i = 0; i < 5; i++) Game.tap(Game.RIGHT);
		// This step would cost more than the 100 gold held, so the info dialog opens instead.
		Game.tap(Game.RIGHT);
		Game.waitRunning("ShopScreen.showInfoDialog");
		Game.tap(Game.FIRE);
		Game.tap(Game.FIRE);
		// Cancel on the confirm step buys nothing and goes back to the grid.
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE);
		Game.tap(Game.FIRE);
		Game.tap(Game.RIGHT);
		Game.tap(Game.FIRE);
		Game.tap(Game.UP);
		Game.tap(Game.FIRE);
		// 100 - 20 = 80: exactly one potion was paid for.
		Game.waitForGold(hero, 80);
		// A count below 5 shows the cancelled confirm bought nothing.
		assertTrue(hero.equipment.hasAtLeast(1100001, 4) && !hero.equipment.hasAtLeast(1100001, 5));

		// The right soft key backs out of the grid and the menu, leaving the shop.
		Game.tap(Game.SOFT_RIGHT);
		// Wait for the close so the next openTheShop starts from outside the shop.
		Game.waitFor("the shop to close", new Game.Condition() {
			public boolean holds() {
				return !Game.running("ShopScreen.runLoop");
			}
		});

		// Sell: the worn sword and shield cannot be picked; the two-handed sword after them sells
		// for 300 / 4.
		openTheShop(hero);
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE);
		Game.tap(Game.FIRE);
		Game.tap(Game.RIGHT);
		Game.tap(Game.FIRE);
		Game.tap(Game.RIGHT);
		Game.tap(Game.FIRE);
		Game.tap(Game.RIGHT);
		Game.tap(Game.FIRE);
		Game.tap(Game.FIRE);
		// 80 + 300 / 4 = 80 + 75 = 155.
		Game.waitForGold(hero, 155);
		assertEquals(1200001, hero.equipment.cache[hero.equipment.index][0].libraryIndex);
		// No primary slot may still hold the sold item 1200021.
		for (int i = 0; i < hero.equipment.primarySlots.length; i++) {
			assertTrue(hero.equipment.primarySlots[i] == null || hero.equipment.primarySlots[i].libraryIndex != 1200021);
		}
	}
}

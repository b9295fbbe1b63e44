package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import core.Game;

public class SaveTest {

	@Test
	public void saveThenContinueFromTheTitle() throws Exception {
		Game.start();
		Game.titleMenu();
		// With no save, Continue (option 1) starts nothing: the title stays and its strip moves.
		Game.slide(Game.RIGHT);
		Game.tap(Game.FIRE);
		Game.slide(Game.LEFT);
		// Continue must not have started the game loop while no save exists.
		assertFalse(Game.running("GameScreen.runGameLoop"));
		Game.tap(Game.FIRE);
		Game.waitRunning("GameScreen.runGameLoop");

		final Hero hero = Game.hero();
		MenuTest.openTheChest(hero);
		Game.waitUntilFree(hero);
		// Position read just before saving, to compare with the loaded hero.
		int x = hero.getX();
		int y = hero.getY();
		// Game menu, system tab: save, then leave to the title.
		Game.tap(Game.SOFT_LEFT);
		Game.waitRunning("MapScreen.run");
		Game.tap(MenuTest.THREE);
		Game.tap(MenuTest.THREE);
		Game.tap(Game.FIRE);
		Game.tap(Game.FIRE);
		Game.waitRunning("MapScreen.showMessage");
		Game.tap(Game.FIRE);
		Game.tap(Game.DOWN);
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE);
		Game.waitRunning("TitleScene.run");

		// Continue rebuilds the scene, the hero, his bag and the flags from the record store.
		Game.waitFor("the option strip", new Game.Condition() {
			public boolean holds() throws Exception {
				return Game.stripAtRest();
			}
		});
		Game.slide(Game.RIGHT);
		Game.tap(Game.FIRE);
		Game.waitRunning("GameScreen.runGameLoop");
		final Hero loaded = Game.hero();
		// A new Hero object shows the state was loaded, not kept from before.
		assertTrue(loaded != hero);
		assertEquals("1", GameScene.sceneName);
		assertEquals(x, loaded.getX());
		assertEquals(y, loaded.getY());
		assertEquals(100, loaded.equipment.counter);
		assertTrue(loaded.equipment.hasAtLeast(1100001, 3) && loaded.equipment.hasAtLeast(1100002, 1));
		assertEquals(1200001, loaded.equipment.cache[loaded.equipment.index][0].libraryIndex);
		// The chest's flag came back too: it is open and gives nothing more.
		Game.hold(Game.FIRE, "the swing", new Game.Condition() {
			public boolean holds() {
				return loaded.isBusy();
			}
		});
		Game.waitUntilFree(loaded);
		// The counter is still 100, so the reopened chest added nothing.
		assertEquals(100, loaded.equipment.counter);
	}
}

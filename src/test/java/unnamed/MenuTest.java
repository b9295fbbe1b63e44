package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import core.Game;

public class MenuTest {

	/**
	 * 51 is the character code of '3'.
	 */
	static final int THREE = 51;

	/** Takes what the chest holds: three potions, a stone, a two-handed sword and 100 gold. */
	static void openTheChest(final Hero hero) throws Exception {
		Game.walkUnder(135);
		Game.tap(Game.FIRE);
		Game.waitForGold(hero, 100);
	}

	@Test
	public void itemsEquipmentAndSystemTabs() throws Exception {
		final Hero hero = Game.newGame();
		openTheChest(hero);
		hero.addHp(-50);
		final int hp = hero.hp;
		// The FIRE that opened the chest also swung the sword; the menu opens once that is over.
		Game.waitUntilFree(hero);
		Game.tap(Game.SOFT_LEFT);
		Game.waitRunning("MapScreen.run");

		// Items: FIRE takes the grid, FIRE opens the first item's actions, FIRE uses, FIRE confirms.
		Game.tap(Game.FIRE);
		Game.tap(Game.FIRE);
		Game.waitRunning("MapScreen.selectItem");
		Game.tap(Game.FIRE);
		Game.waitRunning("MapScreen.confirmDialog");
		Game.tap(Game.FIRE);
		Game.waitFor("the potion", new Game.Condition() {
			public boolean holds() {
				return hero.hp == hp + 30;
			}
		});
		// Three came from the chest and one was drunk.
		assertTrue(hero.equipment.hasAtLeast(1100001, 2) && !hero.equipment.hasAtLeast(1100001, 3));

		// Equipment: key 3 goes to the next tab; FIRE, FIRE, then "equip" and the second weapon.
		final Card[] worn = hero.equipment.cache[hero.equipment.index];
		assertEquals(1200011, worn[1].libraryIndex);
		Game.tap(THREE);
		Game.tap(Game.FIRE);
		Game.tap(Game.FIRE);
		Game.waitRunning("MapScreen.selectItem");
		Game.tap(Game.FIRE);
		Game.tap(Game.RIGHT);
		Game.tap(Game.FIRE);
		Game.waitFor("the two-handed sword", new Game.Condition() {
			public boolean holds() {
				return worn[0] != null && worn[0].libraryIndex == 1200021;
			}
		});
		// A two-handed weapon leaves no hand for the shield.
		assertNull(worn[1]);
		Game.tap(Game.FIRE);
		Game.waitRunning("MapScreen.selectItem");
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE);
		Game.waitFor("the weapon to come off", new Game.Condition() {
			public boolean holds() {
				return worn[0] == null;
			}
		});

		// System: save, music volume, back to the title.
		Game.tap(THREE);
		Game.tap(Game.FIRE);
		Game.tap(Game.FIRE);
		Game.waitRunning("MapScreen.showMessage");
		Game.tap(Game.FIRE);
		// Saves go to the "arpg" store, apart from the "other" store that holds the permanent
		// switches.
		RecordStore store = RecordStore.openRecordStore("arpg", false);
		assertEquals(2, store.getNumRecords());
		store.closeRecordStore();
		int volume = MusicPlayer.volume;
		Game.tap(Game.DOWN);
		Game.tap(Game.RIGHT);
		Game.waitFor("a louder volume", new Game.Condition() {
			public boolean holds() {
				return MusicPlayer.volume > 60;
			}
		});
		// One step rounds down to a multiple of 16, then adds 16: from 50, that gives 48 + 16 =
		// 64.
		assertEquals(volume / 16 * 16 + 16, MusicPlayer.volume);
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE);
		Game.waitRunning("TitleScene.run");
	}
}

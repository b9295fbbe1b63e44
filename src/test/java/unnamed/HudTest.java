package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import core.Game;

public class HudTest {

	/**
	 * 42 and 49 are the character codes of '*' and '1'.
	 */
	private static final int STAR = 42, ONE = 49;

	@Test
	public void softKeysQuickItemsQuickSkillsAndTheHitMonstersBox() throws Exception {
		final Hero hero = Game.newGame();
		// The soft-key icons sit in the bottom corner.
		Game.waitFor("the soft-key icons", new Game.Condition() {
			public boolean holds() throws Exception {
				return Game.pixel(4, 316) == 0x785A3C;
			}
		});

		// A potion in quick item slot 4 (shortcut column 6): * drinks one.
		ItemData potion = GameScene.registry.getThing(1100001, true);
		hero.equipment.insert(potion, 2);
		// The item id goes in column 6 of the current shortcut row, and refreshValues runs before
		// the key is pressed.
		hero.equipment.slotData[hero.equipment.index][6] = 1100001;
		hero.equipment.refreshValues();
		// Dropping 40 hp lets the full 30-point heal fit under the maximum.
		hero.addHp(-40);
		final int hp = hero.hp;
		Game.tap(STAR);
		Game.waitFor("the potion to heal", new Game.Condition() {
			public boolean holds() {
				return hero.hp == hp + 30;
			}
		});
		// Two were added, so fewer than two left means exactly one was drunk.
		assertFalse(hero.equipment.hasAtLeast(1100001, 2));
		// Its cooldown takes one free row of the table.
		int rows = 0;
		for (int i = 0; i < hero.equipment.rows.size(); i++) {
			// Each row is an int array whose element 0 is the slot, and exactly one row must match
			// the potion's slot.
			if (((int[]) hero.equipment.rows.elementAt(i))[0] == potion.slot) rows++;
		}
		assertEquals(1, rows);

		// Key 1 fires the skill in quick slot 0, the weapon's.
		Game.tap(ONE);
		Game.waitFor("the skill", new Game.Condition() {
			public boolean holds() {
				return hero.isBusy();
			}
		});

		// Hitting a slime once shows its level, name and an HP bar a third full.
		Game.walkUnder(268);
		Game.hold(Game.DOWN, "the meadow", new Game.Condition() {
			public boolean holds() {
				return hero.getY() > 380;
			}
		});
		final Monster m = CombatTest.slime();
		CombatTest.walkTo(m);
		Game.waitFor("a hit", new Game.Condition() {
			public boolean holds() throws Exception {
				// FIRE is tapped only until the first hit lands, so exactly one hit is measured,
				// 30 down to 10.
				if (m.hp == 30) Game.tap(Game.FIRE);
				return m.hp < 30;
			}
		});
		assertEquals(10, m.hp);
		Game.waitFor("the monster's HP bar", new Game.Condition() {
			public boolean holds() throws Exception {
				for (int y = 0; y < 40; y++) {
					// The row with the bar colour at x 12 must be white at x 50, past the filled
					// third.
					if (Game.pixel(12, y) == 0x990000) return Game.pixel(50, y) == 0xFFFFFF;
				}
				return false;
			}
		});
		// Its frame's outer edge runs along the whole top, up to the black fill's last column, and
		// down the right side, three columns further.
		Game.waitFor("the box's frame", new Game.Condition() {
			public boolean holds() throws Exception {
				int last = 120;
				while (last > 0 && Game.pixel(last, 0) != 0) last--;
				return Game.pixel(last - 1, 0) == 0x1C110B && Game.pixel(last + 3, 10) == 0x1C110B;
			}
		});
	}
}

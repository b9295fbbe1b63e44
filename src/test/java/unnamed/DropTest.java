package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import core.Game;

public class DropTest {

	@Test
	public void aDropNearTheHeroEndsInTheInventory() throws Exception {
		final Hero hero = Game.newGame();
		ItemData stone = GameScene.registry.getThing(1100002, true);
		// insert returns false once the bag takes no more, so this loop fills it.
		while (hero.equipment.insert(stone, 99)) {
		}
		// The basket drops a potion on the ground where it stands, next to the hero; with the bag
		// full it stays there.
		Game.walkUnder(385);
		Game.tap(Game.FIRE);
		CombatTest.waitForPopup("背包滿了啊");
		assertFalse(hero.equipment.hasAtLeast(1100001, 1));
		// With room again, it is picked up.
		hero.equipment.discard(stone, 99);
		Game.waitFor("the potion", new Game.Condition() {
			public boolean holds() {
				return hero.equipment.hasAtLeast(1100001, 1);
			}
		});
		CombatTest.waitForPopup("獲得藥水");
	}
}

/*
 * Walks a new game down into scene 2, uses the altar with FIRE and waits until the newest entry in
 * Mob.effects is a BattleScene, then until that boss is in state 4 away from where it appeared.
 */
package unnamed;

import org.junit.Test;

import core.Game;

public class BossTest {

	@Test
	public void theAltarCallsTheBossWhichFightsItsPattern() throws Exception {
		Game.newGame();
		Game.hold(Game.DOWN, "the door to scene 2", new Game.Condition() {
			public boolean holds() {
				return "2".equals(GameScene.sceneName);
			}
		});
		Game.walkUnder(140);
		Game.tap(Game.FIRE);
		Game.waitFor("the boss", new Game.Condition() {
			public boolean holds() {
				return Mob.effects.lastElement() instanceof BattleScene;
			}
		});
		final BattleScene boss = (BattleScene) Mob.effects.lastElement();
		final int x = boss.getX();
		// The first position is kept so that moving can be told from standing still.
		final int y = boss.getY();
		// After its first idle the boss starts its pattern and moves.
		Game.waitFor("the boss to move", new Game.Condition() {
			public boolean holds() {
				return boss.getState() == 4 && (boss.getX() != x || boss.getY() != y);
			}
		});
	}
}

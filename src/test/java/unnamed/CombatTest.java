/*
 * Plays combat from a new game: the hero walks down to the meadow, a slime is found in Mob.effects
 * and struck until it falls, and the experience, gold, death state, pop-up and stone drop are
 * checked. The static helpers slime, walkTo, kill and waitForPopup are also used by other tests;
 * they poll the running game through Game.waitFor and Game.hold. Two further tests check that an
 * ended AnimationPlayer leaves its target's sequence alone, and that the chase grid lists
 * neighbours once and SortedVector orders cells by cost.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import core.AnimationPlayer;
import core.Engine;
import core.Game;
import core.GameScreen;

public class CombatTest {

	/**
	 * Returns the first monster in Mob.effects that is alive and visible, or null when there is
	 * none.
	 */
	static Monster slime() {
		for (int i = 0; i < Mob.effects.size(); i++) {
			Object o = Mob.effects.elementAt(i);
			if (o instanceof Monster && ((Monster) o).hp > 0 && ((Monster) o).getSprite().visible) return (Monster) o;
		}
		return null;
	}

	static boolean popup(String text) {
		for (int i = 0; i < SpriteEffectPool.effects.size(); i++) {
			if (text.equals(((SpriteEffectPool) SpriteEffectPool.effects.elementAt(i)).text)) return true;
		}
		return false;
	}

	static void waitForPopup(final String text) throws Exception {
		Game.waitFor("the pop-up " + text, new Game.Condition() {
			public boolean holds() {
				return popup(text);
			}
		});
	}

	static void kill(final Monster m) throws Exception {
		walkTo(m);
		// FIRE is tapped on every poll, so the hero keeps swinging until the monster's hp is 0 or
		// below.
		Game.waitFor("the slime to fall", new Game.Condition() {
			public boolean holds() throws Exception {
				Game.tap(Game.FIRE);
				return m.hp <= 0;
			}
		});
	}

	/** Walks the hero next to the monster: first along x, then along y. */
	static void walkTo(final Monster m) throws Exception {
		final Hero hero = Game.hero();
		Game.hold(hero.getX() < m.getX() ? Game.RIGHT : Game.LEFT, "the monster's column", new Game.Condition() {
			public boolean holds() {
				// The horizontal walk stops within 12 pixels of the monster's x.
				return Math.abs(hero.getX() - m.getX()) < 12;
			}
		});
		Game.hold(hero.getY() < m.getY() ? Game.DOWN : Game.UP, "the monster", new Game.Condition() {
			public boolean holds() {
				// Compares the bottoms of the two sprites, y plus height, so sprites of different
				// heights still line up.
				return Math.abs(hero.getY() + hero.getHeight() - m.getY() - m.getHeight()) < 30
						&& Math.abs(hero.getX() - m.getX()) < 30;
			}
		});
	}

	@Test
	public void theHeroKillsASlimeForItsExperienceGoldAndDrop() throws Exception {
		final Hero hero = Game.newGame();
		// Out of the corridor between the guard and the shopkeeper, then down to the slimes.
		Game.walkUnder(268);
		Game.hold(Game.DOWN, "the meadow", new Game.Condition() {
			public boolean holds() {
				return hero.getY() > 380;
			}
		});
		Monster m = slime();
		assertEquals(30, m.hp);
		kill(m);
		// One swing can fell both slimes: each kill gives 15 experience and 7 gold.
		int dead = 0;
		// Counting starts at index 1, so the first entry is never counted.
		for (int i = 1; i < Mob.effects.size(); i++) {
			if (((Mob) Mob.effects.elementAt(i)).hp <= 0) dead++;
		}
		assertEquals(15 * dead, hero.tier);
		assertEquals(7 * dead, hero.equipment.counter);
		assertEquals(3, m.getState());
		waitForPopup("經驗值 15");
		// Its stone drops below and left of it, and flies to the hero once he stands close.
		final int[] polls = {0};
		Game.waitFor("the stone", new Game.Condition() {
			public boolean holds() throws Exception {
				// Every 25th poll taps LEFT, a step toward the side where the stone dropped.
				if (++polls[0] % 25 == 0) Game.tap(Game.LEFT);
				return hero.equipment.hasAtLeast(1100002, 1);
			}
		});
	}

	@Test
	public void anEffectThatHasEndedLeavesItsSharedSpriteAsItWas() throws Exception {
		Game.start();
		Animation shared = Animation.load("hero", Engine.manAnimPath);
		shared.setSequence(0);
		AnimationPlayer effect = new AnimationPlayer(null, false);
		effect.target = shared;
		effect.animId = 4;
		// Four updates of 1000 must leave the effect at frame 1 while the shared animation stays
		// on sequence 0.
		for (int i = 0; i < 4; i++) effect.update(1000);
		assertEquals(1, effect.frameIndex);
		assertEquals(0, shared.sequenceIndex);
	}

	@Test
	public void theChaseGridListsEachNeighbourOnceAndOpensTheCheapestCellFirst() throws Exception {
		Game.start();
		GameMap map = new GameScreen(Engine.instance, Engine.graphics).scene;
		GridNode cell = map.getTileAt(160, 160);
		// The first call fills the list; calling again must not add the same neighbours twice, so
		// a cell away from the edge still has 4.
		cell.getNeighbors();
		assertEquals(4, cell.getNeighbors().size());

		GridNode far = map.getTileAt(0, 0), near = map.getTileAt(16, 0);
		far.cost = 9;
		near.cost = 2;
		SortedVector open = new SortedVector();
		// far goes in first, so near coming out first shows that addSorted orders by cost, not by
		// insertion.
		open.addSorted(far);
		open.addSorted(near);
		assertEquals(near, open.firstElement());
	}
}

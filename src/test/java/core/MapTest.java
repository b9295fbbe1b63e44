package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Hero;
import unnamed.Sprite2;

public class MapTest {

	@Test
	public void newGameThenWalk() throws Exception {
		final Hero hero = Game.newGame();
		// /file/other puts the hero's feet at (64, 112).
		assertEquals(64, hero.getX());
		assertEquals(112, hero.getY() + hero.getHeight());

		// Walking right, his walk cycle shows both of its pictures, and the camera follows: the
		// hero stays drawn near the middle of the screen.
		final boolean[] shown = new boolean[2];
		Game.hold(Game.RIGHT, "the hero to walk right, animated", new Game.Condition() {
			public boolean holds() {
				Sprite2 body = hero.getSprite();
				shown[body.currentSequence[body.frameIndex << 2]] = true;
				return hero.getX() >= 263 && shown[0] && shown[1];
			}
		});
		Game.waitFor("the hero drawn mid-screen", new Game.Condition() {
			public boolean holds() throws Exception {
				int y = hero.getY() + 16;
				for (int x = 100; x < 140; x++) {
					if (Game.pixel(x, y) == 0x3CA0E6) return true;
				}
				return false;
			}
		});

		// Between the guard and the shopkeeper, the wall row at y 48..63 stops him on the way up.
		Game.walkUntilStopped(Game.UP);
		int feet = hero.getY() + hero.getHeight();
		assertTrue("stopped at " + feet, feet > 64 && feet < 112);
	}
}

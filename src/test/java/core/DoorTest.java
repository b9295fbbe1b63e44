package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScene;
import unnamed.Hero;

public class DoorTest {

	@Test
	public void walkingOntoTheDoorLoadsTheOtherScene() throws Exception {
		final Hero hero = Game.newGame();
		// A new game always begins in scene "1".
		assertEquals("1", GameScene.sceneName);
		Game.hold(Game.DOWN, "the door", new Game.Condition() {
			public boolean holds() {
				return "2".equals(GameScene.sceneName);
			}
		});
		// The door's action puts the hero's feet at (100, 200) of scene 2; DOWN is still held for
		// a frame or two after it.
		assertEquals(100, hero.getX());
		int feet = hero.getY() + hero.getHeight();
		// The 15 px range allows for the extra frames of walking down.
		assertTrue("feet at " + feet, feet >= 200 && feet <= 215);
	}
}

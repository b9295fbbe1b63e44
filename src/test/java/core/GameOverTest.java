/*
 * Drains the hero's hp to zero and waits for him to lie down (state 3) and for the game-over
 * picture, then checks that FIRE returns to the title at state 1.
 */
package core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Hero;

public class GameOverTest {

	@Test
	public void atZeroHpTheHeroFallsAndTheGameEnds() throws Exception {
		final Hero hero = Game.newGame();
		hero.addHp(-hero.hp);
		Game.waitFor("the hero to lie down", new Game.Condition() {
			public boolean holds() {
				return hero.getState() == 3;
			}
		});
		Game.waitRunning("GameScreen.showGameOver");
		Game.waitFor("the game-over picture", new Game.Condition() {
			public boolean holds() throws Exception {
				return Game.pixel(120, 160) == 0x785A3C;
			}
		});
		Game.tap(Game.FIRE);
		Game.waitRunning("TitleScene.run");
		assertEquals(1, TitleScene.state);
	}
}

package core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void logoThenTitle() throws Exception {
		Game.start();
		assertEquals(240, Engine.screenWidth);
		assertEquals(320, Engine.screenHeight);
		Game.waitRunning("TitleScene.run");
	}
}

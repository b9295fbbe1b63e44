package core;

import java.util.Map;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Hero;
import unnamed.Mob;

/**
 * Starts core.GameMIDlet in MicroEmulator without a window and plays it through the canvas keys,
 * as a player would. Each test class runs in a JVM of its own, so each gets a fresh game.
 */
public final class Game {
	/**
	 * The canvas key codes as the emulator reports them.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void start() throws Exception {
		// One game per JVM: later calls return at once.
		if (Engine.instance != null) return;
		// 240 x 320 matches the sizes that screen, pixel and dump assume.
		Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
				"core.GameMIDlet"});
		waitFor("the engine to start", new Condition() {
			public boolean holds() {
				return Engine.instance != null;
			}
		});
	}

	/** Polls every 20 ms until the condition holds; fails after 20 s. */
	public static void waitFor(String what, Condition c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		Throwable last = null;
		while (System.currentTimeMillis() < end) {
			try {
				if (c.holds()) return;
			} catch (Exception e) {
				// A condition that throws counts as not yet holding; the last exception becomes
				// the cause of the timeout.
				last = e;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what + "; the game is at " + engineStack(), last);
	}

	private static String engineStack() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement f : stack) {
				if (f.getMethodName().equals("run") && f.getClassName().equals("core.Engine")) {
					return java.util.Arrays.asList(stack).toString();
				}
			}
		}
		return "no engine";
	}

	/** True while the engine thread runs inside the named method, e.g. "TitleScene.run". */
	public static boolean running(String method) {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = e.getValue();
			// Only threads with run at the bottom of the stack are looked at, and the first one
			// running Engine.run decides the answer.
			if (stack.length == 0 || !"run".equals(stack[stack.length - 1].getMethodName())) continue;
			boolean engine = false;
			boolean found = false;
			for (StackTraceElement f : stack) {
				// Compares the simple class name, so "TitleScene.run" matches whatever the
				// package.
				String name = f.getClassName().substring(f.getClassName().lastIndexOf('.') + 1) + "." + f.getMethodName();
				if (name.equals("Engine.run")) engine = true;
				if (name.equals(method)) found = true;
			}
			if (engine) return found;
		}
		return false;
	}

	public static void waitRunning(final String method) throws Exception {
		waitFor(method, new Condition() {
			public boolean holds() {
				return running(method);
			}
		});
	}

	/**
	 * Presses a key once the game has let go of the last one (waitForKeyRelease clears it). The
	 * host records the canvas's key state at once but calls keyPressed later from its event
	 * thread, and the game reads both, so a screen that leaves on the key state can hand the late
	 * keyPressed to the next screen. Here the canvas hears the same two things, the callback first.
	 */
	public static void press(int key) throws Exception {
		// A press made while the game waits for a release would be cleared.
		waitFor("the game to listen", new Condition() {
			public boolean holds() {
				return !running("Engine.waitForKeyRelease");
			}
		});
		Engine.instance.keyPressed(key);
		int action = Engine.instance.getGameAction(key);
		// A key with no game action (0) reaches only the callback.
		if (action != 0) MIDletBridge.getGameCanvasKeyAccess(Engine.instance).recordKeyPressed(Engine.instance, action);
	}

	public static void release(int key) {
		Engine.instance.keyReleased(key);
		int action = Engine.instance.getGameAction(key);
		if (action != 0) MIDletBridge.getGameCanvasKeyAccess(Engine.instance).recordKeyReleased(Engine.instance, action);
	}

	/** Presses a key until the condition holds, then lets it go. */
	public static void hold(int key, String what, Condition c) throws Exception {
		press(key);
		try {
			waitFor(what, c);
		} finally {
			// Let go even on a timeout, so that a key is not left down.
			release(key);
		}
	}

	/** A short press: the key stays down for a few frames. */
	public static void tap(int key) throws Exception {
		press(key);
		// About 120 ms down, then 120 ms up before the next key.
		Thread.sleep(120);
		release(key);
		Thread.sleep(120);
	}

	/** On the title's option strip, one whole cell fills the window when the strip is not moving. */
	public static boolean stripAtRest() throws Exception {
		return shows(new Condition() {
			public boolean holds() throws Exception {
				// 200 pixels of row 224, x 14 to 213, must all be this colour.
				for (int x = 14; x < 214; x++) {
					if (pixel(x, 224) != 0xE6C878) return false;
				}
				return true;
			}
		});
	}

	/** From the blinking prompt to the option strip, ready for LEFT, RIGHT and FIRE. */
	public static void titleMenu() throws Exception {
		waitRunning("TitleScene.run");
		// The prompt may miss a tap, so FIRE is tapped until state 1.
		while (TitleScene.state != 1) {
			tap(FIRE);
		}
		waitFor("the option strip to settle", new Condition() {
			public boolean holds() throws Exception {
				return stripAtRest();
			}
		});
	}

	/** Moves the strip with one arrow and waits until it has slid one cell. */
	public static void slide(int arrow) throws Exception {
		press(arrow);
		waitFor("the strip to move", new Condition() {
			public boolean holds() throws Exception {
				return !stripAtRest();
			}
		});
		release(arrow);
		waitFor("the strip to stop", new Condition() {
			public boolean holds() throws Exception {
				return stripAtRest();
			}
		});
	}

	/** Title option 0: a new game, up to the first frames of the map. */
	public static Hero newGame() throws Exception {
		start();
		titleMenu();
		tap(FIRE);
		waitRunning("GameScreen.runGameLoop");
		return hero();
	}

	/** Holds the key until the hero has not moved for ten polls. */
	public static void walkUntilStopped(int key) throws Exception {
		final Hero hero = hero();
		// x, y and the count of still polls; starting at -1 keeps the first poll from counting.
		final int[] last = {-1, -1, 0};
		hold(key, "the hero to stop", new Condition() {
			public boolean holds() {
				// Ten still polls 20 ms apart is at least 200 ms without moving.
				if (hero.getX() == last[0] && hero.getY() == last[1]) return ++last[2] >= 10;
				last[0] = hero.getX();
				last[1] = hero.getY();
				last[2] = 0;
				return false;
			}
		});
	}

	/** Walks along the corridor until the hero's x passes x, then up against what is above. */
	public static void walkUnder(final int x) throws Exception {
		final Hero hero = hero();
		final boolean right = hero.getX() < x;
		hold(right ? RIGHT : LEFT, "the hero to reach x " + x, new Condition() {
			public boolean holds() {
				return right ? hero.getX() >= x : hero.getX() <= x;
			}
		});
		walkUntilStopped(UP);
	}

	/** Presses FIRE until the dialogue box has closed. */
	public static void closeDialogue() throws Exception {
		waitFor("the dialogue to close", new Condition() {
			public boolean holds() throws Exception {
				// Taps inside the condition, so each poll taps at most once.
				if (running("SpeakBox.run")) tap(FIRE);
				return !running("SpeakBox.run");
			}
		});
	}

	public static void waitForGold(final Hero hero, final int gold) throws Exception {
		waitFor(gold + " gold", new Condition() {
			public boolean holds() {
				return hero.equipment.counter == gold;
			}
		});
	}

	/** Waits until the hero has ended his action, e.g. the swing that FIRE also starts. */
	public static void waitUntilFree(final Hero hero) throws Exception {
		waitFor("the hero to be free", new Condition() {
			public boolean holds() {
				return !hero.isBusy();
			}
		});
	}

	public static Hero hero() {
		// The hero is always element 0 of Mob.effects.
		return (Hero) Mob.effects.elementAt(0);
	}

	/** The whole canvas, row by row, 0xAARRGGBB. */
	public static int[] screen() throws Exception {
		// MicroEmulator's GameCanvas keeps its picture in this private field.
		java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
		f.setAccessible(true);
		int[] rgb = new int[240 * 320];
		((Image) f.get(Engine.instance)).getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	public static void dump(String file) throws Exception {
		int[] rgb = screen();
		java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
		b.setRGB(0, 0, 240, 320, rgb, 0, 240);
		javax.imageio.ImageIO.write(b, "png", new java.io.File(file));
	}

	/** True while the engine rests between two frames, after showing one. */
	private static boolean betweenFrames() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			// The engine sleeping inside flushGraphics means it has just shown a frame.
			if (stack.length > 1 && stack[0].getMethodName().equals("sleep") && stack[1].getMethodName().equals("flushGraphics")) {
				return true;
			}
		}
		return false;
	}

	/** When the engine showed its last frame: it changes with every frame. */
	private static long lastFrame() throws Exception {
		java.lang.reflect.Field f = Engine.class.getDeclaredField("lastFrameTime");
		f.setAccessible(true);
		return f.getLong(Engine.instance);
	}

	/**
	 * Checks a picture on the canvas while the engine rests after one frame, never half drawn: the
	 * check counts only if the same rest is still on when it ends.
	 */
	public static boolean shows(Condition picture) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			while (!betweenFrames()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("no frame is drawn; the game is at " + engineStack());
				Thread.sleep(1);
			}
			long frame = lastFrame();
			boolean seen = picture.holds();
			// If another frame began during the check, the picture may be mixed, so it is checked
			// again.
			if (betweenFrames() && lastFrame() == frame) return seen;
		}
	}

	/** The colour of a pixel of the canvas, 0xRRGGBB. */
	public static int pixel(int x, int y) throws Exception {
		java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
		f.setAccessible(true);
		int[] rgb = new int[1];
		((Image) f.get(Engine.instance)).getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte.
		return rgb[0] & 0xFFFFFF;
	}
}

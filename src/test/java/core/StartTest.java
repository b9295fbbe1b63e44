/*
 * Starts the shipped game and checks the logo colours, the maker names, one UI string and the move
 * to the title, then checks how the screen size is read from /file/initdata. For that second part,
 * engineWith builds a class loader that defines the core and unnamed classes afresh, so each
 * Engine it returns has its own statics. configOf then makes an Engine without running its
 * constructor and calls loadConfig on it before reading the two static sizes.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;

import org.junit.Test;

public class StartTest {

	@Test
	public void logoThenTitleOnTheShippedData() throws Exception {
		Game.start();
		Game.waitRunning("LogoScreen.runLogo");
		assertEquals(0x60, Engine.instance.topR);
		assertEquals(0x04, Engine.instance.bottomB);
		assertArrayEquals(new String[] {"企劃 Sample Studio", "美術 Sample Studio"}, Engine.instance.makers);
		// uiStrings is private and static, so it is read by reflection with a null receiver.
		Field ui = Engine.class.getDeclaredField("uiStrings");
		ui.setAccessible(true);
		assertEquals("確定", ((Hashtable) ui.get(null)).get("[ok]"));
		Game.waitRunning("TitleScene.run");
	}

	/** Loads Engine from a class path whose /file/initdata is the given bytes (none for null). */
	private static Class engineWith(byte[] initdata) throws Exception {
		// The temp file is deleted so that its unique name can be reused as a directory that holds
		// file/initdata.
		File dir = File.createTempFile("initdata", "");
		dir.delete();
		new File(dir, "file").mkdirs();
		if (initdata != null) {
			FileOutputStream out = new FileOutputStream(new File(dir, "file/initdata"));
			out.write(initdata);
			out.close();
		}
		URL classes = Engine.class.getProtectionDomain().getCodeSource().getLocation();
		// Classes in core and unnamed are defined by this loader instead of the parent, so
		// loadConfig runs against fresh static fields; findLoadedClass keeps a class from being
		// defined twice.
		ClassLoader loader = new URLClassLoader(new URL[] {dir.toURI().toURL(), classes}, StartTest.class.getClassLoader()) {
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("core.") && !name.startsWith("unnamed.")) return super.loadClass(name, resolve);
				Class c = findLoadedClass(name);
				return c != null ? c : findClass(name);
			}
			public URL getResource(String name) {
				// file/initdata is looked up only in the temp directory, so with null no data is
				// found even if the build's own resources hold one.
				if (name.equals("file/initdata")) return findResource(name);
				return super.getResource(name);
			}
		};
		return loader.loadClass("core.Engine");
	}

	private static int[] configOf(Class engine) throws Exception {
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		// allocateInstance makes an Engine without its constructor, so only loadConfig can change
		// the sizes.
		Object e = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, engine);
		Method load = engine.getDeclaredMethod("loadConfig");
		load.setAccessible(true);
		load.invoke(e);
		return new int[] {engine.getField("screenWidth").getInt(null), engine.getField("screenHeight").getInt(null)};
	}

	@Test
	public void aMissingOrShortInitdataKeepsTheDefaults() throws Exception {
		// With no initdata the defaults stay at 240 by 320.
		assertArrayEquals(new int[] {240, 320}, configOf(engineWith(null)));
		// Only the width is there: it is taken, and the height keeps its default.
		assertArrayEquals(new int[] {176, 320}, configOf(engineWith(new byte[] {0, (byte) 176})));
	}
}

/*
 * Owns the full-screen canvas, its single Graphics, the configuration and key handling, and runs
 * the scene loop on its own thread. The constructor loads UI strings and configuration, publishes
 * graphics and instance as statics, then starts run, which builds the logo, title or game screen
 * chosen by the static scene and runs it until it returns. Screens time their frames through
 * flushGraphics and read input through getKeyStates or readKey, which translate the last code left
 * in pendingKey by the key and pointer callbacks according to keyMode.
 */
package core;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.GraphicsUtil;
import unnamed.Animation;

public final class Engine extends GameCanvas implements Runnable {
	public static int screenWidth		= 240;
	public static int screenHeight	= 320;

	// Key codes reported for the left and right soft keys
	public static final int SOFT_LEFT = -1111101;
	public static final int SOFT_RIGHT = -1111102;

  	/**
  	 * CreditsScreen reads these lines; the initializer reads GameMIDlet.instance, so that must be
  	 * set before this canvas is built.
  	 */
  	public  String[] credits = {"廠商:  Sample Studio", "名稱 :" + 
  			GameMIDlet.instance.getAppProperty("MIDlet-Name") , "http://studio.example", "(02)0000-0000"};
	public  String[] makers	= {"DEFAULT"};
	
	public  int topR = 0xa2;
	public  int topG = 0x47;
	public  int topB = 0x10;
	public  int bottomR = 0x1d;
	public  int bottomG = 0x0e;
	public  int bottomB = 0x06;
		
	private byte keyMode;	
	public  static Graphics graphics;
	public  static Engine instance;
  	private Font font  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static Hashtable uiStrings;
	
	public  static boolean keyHeld = false;
	private boolean paused = false;

	public  static byte scene = 0x01;
	public  static String manAnimPath = "/animation/man/";
	public  static String interfaceAnimPath = "/animation/interface1/";

	public  static byte spareState = 0;
	/**
	 * Set by the key callbacks: 0 on press, 0x02 on repeat, 0x01 on release.
	 */
	public  static byte keyState = -1;
	
	public  static boolean showFps = false;
	public  static boolean letterbox = false;
	public  static boolean musicOn = true;
	private int frameCounter = 0;
	private int fps = 0;
	
	public  static long frameDelta = 0;
  	private long lastFrameTime = System.currentTimeMillis();
  	private long padEnd = System.currentTimeMillis();
  	private long elapsedMs = 0;

	public static boolean debugFlag = false;
	
	private static String digits = "0123456789";
	
  	private int pendingKey;
  	private int keyPollCount = 0;
  	/**
  	 * Each row is {left, top, right, bottom} in pixels, tested inclusively by pointerReleased.
  	 */
  	private short touchRegions[][] = 
  	{	
  		{0,300,33,320},
  		{216,309,240,320},
  		{0,0,33,20},
  		{216,0,240,11}
  	};

  	//Constructor
	Engine() {
		super(false);
		loadUiStrings();
		loadConfig();
		setFullScreenMode(true);  	    
		Display.getDisplay(GameMIDlet.instance).setCurrent(this);
		graphics = getGraphics();
		// instance and graphics are published before the thread starts because run passes both to
		// every screen.
		instance = this;
		graphics.setFont(font);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		new Thread(this).start();
	}

	public static Animation loadAnimation(String name) {
		return Animation.load(name, manAnimPath);
	}

	private void loadConfig() {
		makers = GraphicsUtil.readTextLines("/maker.txt", "UTF-8");
		try {
			DataInputStream dis = new DataInputStream( 
					getClass().getResourceAsStream("/file/initdata"));
		
			// Values are read in a fixed order: short, short, byte, boolean, then six ints. On a
			// failure, the fields already read keep their new values and the rest keep their
			// defaults.
			screenWidth		= dis.readShort();
			screenHeight	= dis.readShort();
			keyMode 			= dis.readByte();
			showFps 			= dis.readBoolean();
			topR = dis.readInt();
			topG = dis.readInt();
			topB = dis.readInt();
			bottomR = dis.readInt();
			bottomG = dis.readInt();
			bottomB = dis.readInt();

			dis.close();
		} 
		catch ( final Exception e ) {
			e.printStackTrace();
		}
	}

  	private static void loadUiStrings() {
  		uiStrings = new Hashtable();
		String[] lines = GraphicsUtil.readTextLines("/ui.txt", "UTF-8");
		if (lines == null) return;
		
		for (int i=0; i<lines.length; i++) {
			int keyStart = -1;
			int keyEnd = -1;
			for (int j=0; j<lines[i].length(); j++) {
				if (lines[i].charAt(j) == '[') {
					if (keyStart == -1)
						keyStart = j;
				} else if (lines[i].charAt(j) == ']') {
					if (keyStart != -1 && keyEnd == -1) {
						//Exclusive right bracket
						keyEnd = j + 1;
					}
				}
			}
			// The key runs from the first '[' to the first later ']', brackets included, and the
			// value is the rest of the line, so "[ok]Yes" maps "[ok]" to "Yes". Lines without such
			// a pair are skipped, and a repeated key keeps the later line.
			if (keyEnd > keyStart) {
				uiStrings.put(lines[i].substring(keyStart, keyEnd), lines[i].substring(keyEnd));
			}
		}
  	}
  
	public final void run() {
		while (true) {
			// Scene 1 always moves on to 2 after the logo; scenes 2 and 3 rerun until a screen
			// changes the static scene, and any other value only cycles through System.gc.
			switch (scene){
				case 0x01:
					new LogoScreen(instance, graphics).runLogo();
					scene = 0x02;
					break;
				case 0x02:
					new TitleScene(instance, graphics).run();
					break;
				case 0x03:
					new GameScreen(instance, graphics).runGameLoop();
					break;
			}
			System.gc();
		}
	}
  
	public final int getWidth(){
		return screenWidth;
	}

	public final int getHeight(){
		return screenHeight;
	}

	/** The next frameDelta counts from now, not from the last flush. */
	public final void resetFrameTimer() {
		lastFrameTime = System.currentTimeMillis();
	}

	public final void flushGraphics() {

		frameDelta = System.currentTimeMillis() - lastFrameTime;
		// The 100 ms cap bounds the step any reader of frameDelta sees after a stall.
		if (frameDelta > 100) frameDelta = 100;

		elapsedMs += frameDelta;
		// Once a second has accumulated, fps takes the frames counted in it and the remainder
		// carries over; the frame that rolls over is not itself counted.
		if (elapsedMs / 1000 > 0) {
			elapsedMs %= 1000;
			fps = frameCounter;
			frameCounter = 0;
		}
		else {
			frameCounter++;
		}
		
		lastFrameTime = System.currentTimeMillis();
		
		if (showFps) {
			drawNumber(0xFF0000, fps, 0, 0);
		}
		super.flushGraphics();

		try 
		{
			// Pads each frame toward 30 ms, counting the work since the last pad ended: a 12 ms
			// frame sleeps 18 ms. Slow frames still sleep 1 ms to let other threads run.
			long work = System.currentTimeMillis() - padEnd;
			if (work < 30) {
				Thread.sleep((int)(30 - work)); 
		 	}
			else {
				Thread.sleep(1);
			}
			padEnd = System.currentTimeMillis();
		} 
		catch ( Exception e ) 
		{
			e.printStackTrace();
		}
	}

	public static void drawNumber(int coler, int num, int x, int y) {
		int number = num;
		int ten = 0;
		int width = graphics.getFont().charWidth('9');
		while (number > 0) {
			number -= number % 10;
			number /= 10;
			ten++;
		}
		// x moves to the last digit's slot, and digits are drawn from the lowest leftward, so 123
		// with 6-pixel digits puts 1, 2 and 3 at x, x+6 and x+12. For 0 the count is zero, so the
		// single '0' lands one width left of x, and negative numbers draw nothing.
		x += (ten - 1) * width;
		graphics.setColor(coler);
		if (num == 0)
			graphics.drawChar(digits.charAt(0), x, y, 0);
		int seq = 0;
		while (num > 0) {
			int mod = num % 10;
			graphics.drawChar(digits.charAt(mod), x - seq * width, y, 0);
			num -= mod;
			num /= 10;
			seq++;
		}
	}
	
/**Wait until no key is held down.*/
	public final void waitForKeyRelease () {
		// Clears any unread key, then spins on the raw GameCanvas states, bypassing this class's
		// remapping and alternate-call skipping.
		pendingKey = 0;
		while (true) {
			if (super.getKeyStates() != 0)
			{
				continue;
			}
			else 
			{
				break;
			}
		}
	}
	
	/**
	 * Returns true on every second call: the count goes 1 (false), then 2 (true, reset).
	 */
	public final boolean isKeyPollTick() {
		if (++keyPollCount > 1) {
			keyPollCount = 0;
			return true;
		}
	
		return false;
	}                                 
	
	public final int getKeyStates() {
		// Every other call returns 0 without consuming pendingKey, so a stored key is delivered on
		// the following call, and once only.
		if (isKeyPollTick()) 
			return 0;
		
		int bs = pendingKey;
		pendingKey = 0;
  	
		// Device soft-key and direction codes are translated per keyMode into GameCanvas flags or
		// the SOFT_ constants; in keyMode 0, code -5 returns FIRE_PRESSED.
		if (keyMode == 0) {
				switch (bs) {
					case -7:
						return SOFT_RIGHT;
				   case -6:
						return SOFT_LEFT;
				   case -5:
						return GameCanvas.FIRE_PRESSED;
				   case -4:
						return GameCanvas.RIGHT_PRESSED;
				   case -3:
						return GameCanvas.LEFT_PRESSED;
				   case -2:
						return GameCanvas.DOWN_PRESSED;
						
				   case -1:
						return GameCanvas.UP_PRESSED;
				   default:
					   ;
		    }
		}
		else if (keyMode == 1 ) {
				switch (bs) {
					case -22:
						return SOFT_RIGHT;
				   case -21:
						return SOFT_LEFT;
				   case -20:
						return GameCanvas.FIRE_PRESSED;
				   case -6:
						return GameCanvas.DOWN_PRESSED;
				   case -5:
						return GameCanvas.RIGHT_PRESSED;
				   case -2:
						return GameCanvas.LEFT_PRESSED;
				   case -1:
						return GameCanvas.UP_PRESSED;
				   default:
					   ;
		    }		
		}
		else if (keyMode == 2 ) {
			// no remapping in this mode
		}
		else if (keyMode == 3 ) {
				// Mode 3 only swaps the soft keys, and only on a 204-pixel-high screen.
				if (screenHeight == 204) {
					switch (bs) {
						case -7:
							return SOFT_LEFT;
					   case -6:
							return SOFT_RIGHT;
					   default:
		   		   ;
		   	}
				}
		}
		else if (keyMode == 4 ) {
				// At height 320 mode 4 remaps only the soft keys; at other heights it uses the
				// same table as mode 1.
				if (screenHeight == 320) {
					switch (bs) {
						case -22:
							return SOFT_RIGHT;
					   case -21:
							return SOFT_LEFT;
					   default:
		   		   ;
		   	}
				} 
				else {
					switch (bs) {
						case -22:
							return SOFT_RIGHT;
					   case -21:
							return SOFT_LEFT;
					   case -20:
							return GameCanvas.FIRE_PRESSED;
					   case -6:
							return GameCanvas.DOWN_PRESSED;
					   case -5:
							return GameCanvas.RIGHT_PRESSED;
					   case -2:
							return GameCanvas.LEFT_PRESSED;
					   case -1:
							return GameCanvas.UP_PRESSED;
					   default:
		   		   ;
		   	}    
				}
		}
		
		//number keys 2, 4, 5, 6 and 8 act as directions and fire
		switch (bs) {
			case Canvas.KEY_NUM2:
				return GameCanvas.UP_PRESSED;
			case Canvas.KEY_NUM4:
				return GameCanvas.LEFT_PRESSED;
			case Canvas.KEY_NUM5:
				return GameCanvas.FIRE_PRESSED;
			case Canvas.KEY_NUM6:
				return GameCanvas.RIGHT_PRESSED;
			case Canvas.KEY_NUM8:
				return GameCanvas.DOWN_PRESSED;
		}
		// Codes matched by no table, including 0 when nothing is pending, pass through unchanged.
		return bs;
	}

	public final int readKey() {
		int bs = pendingKey;
		pendingKey = 0;
		
		if (keyMode == 0) {
				switch (bs) {
					case -7:
						return SOFT_RIGHT;
				   case -6:
						return SOFT_LEFT;
				}
		}
		else if (keyMode == 1 ) {
				switch (bs) {
						case -22:
							return SOFT_RIGHT;
				   case -21:
							return SOFT_LEFT;
		   	}		
		}
		else if (keyMode == 2 ) {
			// no remapping in this mode
		}
		else if (keyMode == 3 ) {
				if (screenHeight == 204) {
					switch (bs) {
						case -7:
							return SOFT_LEFT;
					   case -6:
							return SOFT_RIGHT;
					}
				}
		}
		else if (keyMode == 4 ) {
				if (screenHeight == 320) {
					switch (bs) {
						case -22:
							return SOFT_RIGHT;
					   case -21:
							return SOFT_LEFT;
					   default:;
		   		}
				} 
				else {
					switch (bs) {
						case -22:
							return SOFT_RIGHT;
					   case -21:
							return SOFT_LEFT;
					   default:;
		   		}
				}
		}
		//keys without a game action are returned as they are, others give the raw key states
		if (	   bs != Canvas.KEY_NUM0
						&& bs != Canvas.KEY_NUM1
						&& bs != Canvas.KEY_NUM3
						&& bs != Canvas.KEY_NUM7
						&& bs != Canvas.KEY_NUM9
						&& bs != Canvas.KEY_POUND
						&& bs != Canvas.KEY_STAR)
		{
			// For every code except 0, 1, 3, 7, 9, * and #, including an empty pendingKey, the
			// live GameCanvas state bitmask is returned instead of the code.
			return super.getKeyStates();
		}	
		
		// The listed keys are returned as their raw code, such as Canvas.KEY_NUM1, only after
		// every key is up.
		waitForKeyRelease();
		return bs;
	}

	public final synchronized void keyPressed(int keyCode) {
		pendingKey = keyCode;
		keyState = 0;
  		keyHeld = false;
	}

	/**
	 * keyHeld is true only while the device sends repeats; a press or a release clears it, and
	 * CreditsScreen uses this to ignore held keys.
	 */
	public final synchronized void keyRepeated(int keyCode) {
		pendingKey = keyCode;
		keyState = 0x02;
  		keyHeld = true;
	}

	/**
	 * pendingKey is left alone, so a press not yet read is still delivered after the key is up.
	 */
	public final synchronized void keyReleased(int keyCode) {
		keyState = 0x01;
  		keyHeld = false;
	}
	
protected final void pointerReleased(int x, int y) {
	// The two rectangles do not overlap, so one release sets at most one soft key: the bottom-left
	// region gives SOFT_LEFT and the bottom-right gives SOFT_RIGHT.
	if (x >= touchRegions[0][0] && x <= touchRegions[0][2] 
			&& y >= touchRegions[0][1] && y <= touchRegions[0][3]) {
		pendingKey = SOFT_LEFT;
	}
	if (x >= touchRegions[1][0] && x <= touchRegions[1][2] 
			&& y >= touchRegions[1][1] && y <= touchRegions[1][3]) {
		pendingKey = SOFT_RIGHT;
	}
}

}

/*
 * Runs the title screen as its own blocking loop. It shows a blinking prompt until fire is
 * pressed, slides the prompt off, then slides the button strip in. After that, left and right
 * cycle the buttons and fire acts on the one in view. The static state picks the phase, and
 * exiting blocks input while the strip enters.
 */
package core;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import unnamed.GraphicsUtil;
import unnamed.MusicPlayer;

public final class TitleScene {
	/**
	 * Static, so it keeps its value across instances; the constructor does not reset it.
	 */
	public static byte state = 0;
	private byte option = 1;
	private boolean finished = false;
	private boolean pushed = false;
	private boolean exiting = false;
	private int slideX = 0;
	private long blinkTime;
	private Engine owner;
	private Graphics graphics;
	private Sprite titleSprite;
	private Sprite arrowSprite;
	private Sprite pushSprite;
	private Sprite pushLabel;
	private MusicPlayer music;
	private ScrollingSprite buttonBar;
	private byte openLink = 1;
	
	public TitleScene(Engine owner, Graphics g) {
		this.graphics = g;
		this.owner = owner;
		
		try {
			Image titleImage = null;
			
			// On a 176-pixel-wide screen a dedicated title image is tried first; any failure
			// leaves it null and falls back to the common image.
			if (Engine.screenWidth == 176) {
				try {
					titleImage = Image.createImage("/images/title/title176.png");
				}
				catch (Exception e) {
				}
			}
			if (titleImage == null)
				titleImage = Image.createImage("/images/title/title.png");
			
			titleSprite = new Sprite(titleImage);
			int x = (Engine.screenWidth - titleSprite.getWidth()) / 2;
			int y = (Engine.screenHeight - titleSprite.getHeight()) / 2;
			titleSprite.setPosition(x, y);
			
			Image pushBg = Image.createImage("/images/title/title_push_bg.png");
			pushSprite = new Sprite(pushBg);
			
			Image arrowImg = Image.createImage("/images/title/title_arrow.png");
			arrowSprite = new Sprite(arrowImg, arrowImg.getWidth() / 2, arrowImg.getHeight());
			
			
			// Offsets are relative to the centred title's corner, with separate values for
			// 176-pixel-wide screens.
			if (Engine.screenWidth == 176)
				pushSprite.setPosition(x + 6, y + 170);
			else
				pushSprite.setPosition(x + 13, y + 210);
			
			Image pushImg = Image.createImage("/images/title/title_push.png");
			pushLabel = new Sprite(pushImg);
			pushLabel.setPosition(pushSprite.getX() + (pushSprite.getWidth() - pushLabel.getWidth()) / 2,
					pushSprite.getY() + (pushSprite.getHeight() - pushLabel.getHeight()) / 2);
			
			buttonBar = new ScrollingSprite();
			if (Engine.screenWidth == 176)
				buttonBar.load(x + 14, y + 169, "/images/title/title_button.png", 5, 1);
			else
				buttonBar.load(x + 14, y + 209, "/images/title/title_button.png", 5, 1);
			
			music = new MusicPlayer("/music/sys_title.mid");
			if (music != null) {
				music.play(-1);
				music.start();
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	public final void run() {
		Graphics g;
		
		while (!finished) {
			int key = owner.getKeyStates();
			
			if (key != 0) {
				switch (state) {
				case 0:
					if (key == GameCanvas.FIRE_PRESSED) {
						pushed = true;
						owner.waitForKeyRelease();
					}
					break;
				case 1:
					if (!exiting) {
						if (key == GameCanvas.FIRE_PRESSED) {
							// The frame shown at the strip's origin is the chosen option, 0 to 4.
							option = (byte) buttonBar.firstFrame();
							handleOption();
							owner.waitForKeyRelease();
						}
						else if (key == GameCanvas.LEFT_PRESSED) {
							// Left slides the strip in and right slides it out; the move completes
							// over later render calls.
							buttonBar.slideIn();
						}
						else if (key == GameCanvas.RIGHT_PRESSED) {
							buttonBar.slideOut();
						}
					}
					break;
				}
			}
			
			g = graphics;
			
			switch (state) {
			case 0:
				g.setColor(0x000000);
				g.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);
				titleSprite.paint(g);
				pushSprite.paint(g);
				pushLabel.paint(g);
				
				if (!pushed) {
					// blinkTime sums Engine.frameDelta each frame and toggles the label once it
					// passes 300.
					if (blinkTime > 300) {
						pushLabel.setVisible(!pushLabel.isVisible());
						blinkTime = 0;
					}
					else {
						blinkTime += Engine.frameDelta;
					}
				}
				else {
					pushLabel.setVisible(true);
					pushSprite.move(-4, 0);
					pushLabel.setPosition(pushSprite.getX() + (pushSprite.getWidth() - pushLabel.getWidth()) / 2,
							pushSprite.getY() + (pushSprite.getHeight() - pushLabel.getHeight()) / 2);
					
					// The prompt background moves 4 pixels each frame; once its right edge passes
					// zero, the strip is placed fully hidden at minus its own width.
					if (pushSprite.getX() + pushSprite.getWidth() < 0) {
						state = 1;
						pushed = true;
						exiting = true;
						slideX = -buttonBar.bounds[2];
					}
				}
				break;
			case 1:
				g.setColor(0x000000);
				g.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);
				titleSprite.paint(g);
				
				if (exiting) {
					// Example: a 40-pixel strip starts at -40 and reaches 0 after ten frames,
					// after which input is accepted again.
					slideX += 4;
					
					// Translating the Graphics shifts the strip's clip and the arrows together.
					g.translate(slideX, 0);
					buttonBar.render(g);
					drawArrows();
					g.translate(-slideX, 0);
					
					if (slideX >= 0) {
						slideX = -buttonBar.bounds[2];
						exiting = false;
					}
				}
				else {
					drawArrows();
					buttonBar.render(g);
				}
				break;
			}
			
			owner.flushGraphics();
		}
	}
	
	private void drawArrows() {
		arrowSprite.setFrame(0);
		arrowSprite.setPosition(buttonBar.originX - arrowSprite.getWidth() - 1, 
				buttonBar.originY + (buttonBar.bounds[3] - arrowSprite.getHeight()) / 2);
		arrowSprite.paint(graphics);
		
		arrowSprite.setFrame(1);
		arrowSprite.setPosition(buttonBar.originX + buttonBar.bounds[2] + 1,
				buttonBar.originY + (buttonBar.bounds[3] - arrowSprite.getHeight()) / 2);
		arrowSprite.paint(graphics);
	}
	
	private void handleOption() {
		switch (option) {
		case 0:
			GameScreen.noResume = true;
			Engine.scene = 3;
			finish();
			break;
			
		case 1:
			// Continue needs the saved record store; without it the screen stays up and option is
			// set to 0.
			if (GraphicsUtil.recordStoreExists("arpg")) {
				GameScreen.noResume = false;
				Engine.scene = 3;
				finish();
			}
			else {
				GameScreen.noResume = false;
				option = 0;
			}
			break;
		case 2:
			// Credits run to completion before the title loop resumes drawing.
			new CreditsScreen(Engine.instance, graphics).runCredits();
			System.gc();
			break;
		case 3:
			try {
				if (openLink == 1) {
					// Asks the platform to handle a request and then quits; an exception skips the
					// quit.
					GameMIDlet.instance.platformRequest("http://games.example");
					GameMIDlet.instance.quit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			GameMIDlet.instance.quit();
			break;
		}
	}
	
	/**
	 * Releases the music and ends the loop after the current frame is flushed.
	 */
	private void finish() {
		finished = true;
		music.release();
	}
}

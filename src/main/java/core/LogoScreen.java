/*
 * Fades a centred logo in from white while a MusicPlayer runs /music/logo.mid, then waits half a
 * second and releases the player. Each of fadeSteps frames repaints the logo and covers the clip
 * area with a row buffer of translucent white whose alpha falls every step, and pushes the frame
 * through Engine.flushGraphics.
 */
package core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.MusicPlayer;

public final class LogoScreen {
  private long delay;
  private boolean terminate;
  private Engine parent;
  private Graphics g;
  
  private Sprite logoSprite;
  
  private byte fadeSteps = 30;

  public LogoScreen(Engine parent, Graphics g){
    this.parent = parent;
    this.g = g;

    delay = 33;
    
    try {
      logoSprite = new Sprite(Image.createImage("/images/logo.png"));
      logoSprite.setPosition((parent.getWidth()  - logoSprite.getWidth() ) / 2,
                             (parent.getHeight() - logoSprite.getHeight()) / 2);

      System.gc();
    }
    catch (Exception e) {
      System.err.println("Failed loading images!");
    }
  }

  

  public final void runLogo() {
    // terminate is set after one pass, so the body runs once per call.
    while (!terminate) {
      Graphics g = this.g;
      int[] rgbarray = new int[Engine.screenWidth];
      int whitenin = 0xFFFFFFFF;
      
      MusicPlayer music = new MusicPlayer("/music/logo.mid");
      music.play(1);
      music.start();

      for (int i=0; i<fadeSteps; i++) {
        
        logoSprite.paint(g);
        
        int j = 0;
        // whitenin changes every step, so the buffer is refilled each frame.
        if (rgbarray[0] != whitenin) {
          for (int k = rgbarray.length-1; k >= 0; k--) {
            rgbarray[k] = whitenin;
          }
        }

        while (j < g.getClipHeight()) {//cover the clip area row by row
          g.drawRGB(rgbarray, 0,
                    rgbarray.length, 0,
                    j,
                    g.getClipWidth(), 1, true);
          j++;
        }

        parent.flushGraphics();
        
        try {
          Thread.sleep(30);//set delay in millisecond
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }

        //next step
        whitenin = (((whitenin >> 24) - 255/fadeSteps) << 24) | 0x00FFFFFF;
      }
      
      //set this runner as finished.
      terminate = true;
      
      try {
        Thread.sleep(500);//set delay in millisecond
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      music.release();

      try
      {
        Thread.sleep( delay );
      } catch (InterruptedException localInterruptedException)
      {

      }
    }
  }
}

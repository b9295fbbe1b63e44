/*
 * Scrolls the credit lines, a version line and the maker lines up the screen one pixel per frame,
 * over a gradient rendered once into img. startY begins at half the screen height, so the first
 * line appears at mid-screen. Each runCredits frame redraws everything through the shared Engine
 * graphics, flushes through Engine.flushGraphics and sleeps delay milliseconds. The loop ends when
 * the text has scrolled off or a fresh key press arrives.
 */
package core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen {
  
  private long delay;
  private boolean back;
  private Engine parent;
  private Graphics g;
  private short startY;
  private Image img;
  

  public CreditsScreen(Engine parent, Graphics g){
    this.parent = parent;
    this.g = g;
    parent.setFullScreenMode(true);

    delay = 33;//set thread delay in milliseconds
    
    try {
      buildBackground();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    startY = (short) (parent.getHeight()/2);//set the starting y location
  }

  private void buildBackground() {
    img = Image.createImage(parent.getWidth(),parent.getHeight());
    Graphics g = img.getGraphics();

    // vertical gradient from the top colour to the bottom colour in 10 pixel bands
    for (int i = 0; i <= parent.getHeight()/10; i++) {
      // Each channel is interpolated linearly over height/10 bands with integer division; at
      // height 320, band 16 gets red 162 - 16*133/32 = 96, and band 32, reached because the loop
      // is inclusive, gets exactly the bottom colour 29.
      g.setColor(parent.topR - (i * (parent.topR - parent.bottomR))/(parent.getHeight()/10),
                 parent.topG - (i * (parent.topG - parent.bottomG))/(parent.getHeight()/10),
                 parent.topB - (i * (parent.topB - parent.bottomB))/(parent.getHeight()/10));
      g.fillRect(0, i * 10, parent.getWidth(), 10);
    }
  }
  
  public final void runCredits() {
    while (!back) {
      try {
        //check if complete
        if (g.getFont().getHeight()*(parent.credits.length + parent.makers.length) +
            parent.getHeight() - startY<=0) 
        {
          // The scroll finishes once startY passes the screen height plus one font height per
          // credit and maker line; with 4 credits, 1 maker and a 16-pixel font that is startY 400,
          // which is 240 frames after the start at 160.
          back = true;
        }
        // A press counts only when Engine reports no repeat, and waitForKeyRelease then blocks
        // until every key is up, so the press is not also seen by the next scene.
        if(!Engine.keyHeld && parent.getKeyStates() != 0) {
          back = true;
        }
        Engine.instance.waitForKeyRelease();

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, parent.getWidth(), parent.getHeight());
        g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.setColor(255, 255, 255);
        
        // Row r is drawn at y = height + r*fontHeight - startY, and only while y lies between -10
        // and the screen height; credits 0 and 1 take rows 0 and 1.
        for (int i=0; i<2; i++) {
          if (parent.getHeight() + i*g.getFont().getHeight() - startY > -10
              && parent.getHeight() + i*g.getFont().getHeight()
              - startY < parent.getHeight()) {
            g.drawString(parent.credits[i],
                         parent.getWidth()/2,
                         (parent.getHeight() + i*g.getFont().getHeight() - startY),
                         Graphics.HCENTER | Graphics.TOP);
          }
        }


        // The version line takes row 2, so the remaining credits move down one row.
        if (parent.getHeight() + 2*g.getFont().getHeight()
            - startY > -10
            && parent.getHeight() + 2*g.getFont().getHeight()
            - startY < parent.getHeight()) {
          g.drawString("版本：" + GameMIDlet.instance.getAppProperty("MIDlet-Version"),
                       parent.getWidth()/2,
                       (parent.getHeight() + 2*g.getFont().getHeight() - startY),
                       Graphics.HCENTER | Graphics.TOP);
        }


        for (int i=2; i<parent.credits.length; i++) {
          if (parent.getHeight() + (i+1)*g.getFont().getHeight() - startY > -10
              && parent.getHeight() + (i+1)*g.getFont().getHeight() - startY < parent.getHeight()) {
            g.drawString(parent.credits[i],
                         parent.getWidth()/2,
                         (parent.getHeight() + (i+1)*g.getFont().getHeight() - startY),
                         Graphics.HCENTER | Graphics.TOP);
          }
        }

        // Makers start at row credits.length + 2, which leaves one blank row after the last
        // credit.
        for (int j=0; j<parent.makers.length; j++) {
          if (parent.getHeight() + (parent.credits.length + j+2)*g.getFont().getHeight() - startY > -10
              && parent.getHeight() + (parent.credits.length + j+2)*g.getFont().getHeight()
              - startY < parent.getHeight()) {
            g.drawString(parent.makers[j],
                         parent.getWidth()/2,
                         (parent.getHeight() + (parent.credits.length + j+2)*g.getFont().getHeight() - startY),
                         Graphics.HCENTER | Graphics.TOP);
          }
        }

        startY++; //increment screen location

        parent.flushGraphics();

      } 

      catch ( final Exception e ) {
        e.printStackTrace();
      }

      try
      {
        Thread.sleep( delay );
      } catch (InterruptedException localInterruptedException)
      {
      }
    }
  }
}

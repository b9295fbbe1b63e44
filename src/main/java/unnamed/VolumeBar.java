/*
 * Volume control that reads keys from a GameCanvas, cycles a level from 0 to 6, and draws it as a
 * row of sprite segments over a background image. Each change goes to the given MusicPlayer, or to
 * the static MusicPlayer.volume when none was given, scaled by 16 so that levels map to 0 through
 * 96.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class VolumeBar
{

    public VolumeBar(GameCanvas gamecanvas, Graphics g, MusicPlayer musplayer, int i, int j, int k)
    {
        canvas = gamecanvas;
        graphics = g;
        volume = i;
        maxVolume = 7;
        host = musplayer;
        volLvl = 16;
        volBar = GameUtil.createSprite("/images/speak/volume_bar.png", 6, 1);
        volBmp = GameUtil.loadImage("/images/speak/volume.png");
    }

    public final void setPosition(int i, int j)
    {
        x = i;
        y = j;
    }

    public final boolean handleInput()
    {
        // getKeyStates is compared as a whole value, so a case matches only when that key alone is
        // held.
        switch(canvas.getKeyStates())
        {
        default:
            break;

        case GameCanvas.FIRE_PRESSED:
            return true;

        case GameCanvas.RIGHT_PRESSED:
            // Wraps past the top: from 6, (6+1)%7 gives 0.
            volume = (volume + 1) % maxVolume;
            applyVolume();
            break;

        case GameCanvas.LEFT_PRESSED:
            // Adding maxVolume before the modulo keeps the result non-negative: from 0, (0-1+7)%7
            // gives 6.
            volume = (volume - 1 + maxVolume) % maxVolume;
            applyVolume();
            break;
        }
        return false;
    }

    private void applyVolume()
    {
        if(host != null)
            host.setVolume(volume * volLvl);
        else
            MusicPlayer.volume = volume * volLvl;
    }

    public final void paint()
    {
        graphics.drawImage(volBmp, x, y, 0);
        for(int i = 0; i < volume; i++)
        {
            volBar.setFrame(i);
            // Segment i is placed 37 pixels right of x, plus i segment widths with a one-pixel gap
            // between segments.
            volBar.setPosition(x + 37 + i * (volBar.getWidth() + 1), y + 2);
            volBar.paint(graphics);
        }

    }

    private GameCanvas canvas;
    private Graphics graphics;
    private int x;
    private int y;
    private int volume;
    private int maxVolume;
    private int volLvl;
    private Sprite volBar;
    private Image volBmp;
    private MusicPlayer host;
}

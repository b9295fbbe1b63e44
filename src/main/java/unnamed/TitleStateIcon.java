package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Title state icon: draws the shared state_icon.png sprite and holds
 * a timestamp and a flag for its user.
 */
public final class TitleStateIcon
{
    private static Sprite icon;

    public long lastTick;

    public boolean visible;

    /**
     * Draws the first frame of the shared icon at the given position.
     *
     * @param g the Graphics context
     * @param x the x position
     * @param y the y position
     */
    public final void draw(Graphics g, int x, int y)
    {
        // The sprite is shared by all instances, so each draw must set frame and position first.
        getIcon().setFrame(0);
        icon.setPosition(x, y);
        icon.paint(g);
    }

    /**
     * Returns the shared title state icon sprite.
     * Creates it lazily on first access from state_icon.png.
     */
    public static Sprite getIcon()
    {
        if (icon == null)
            icon = GraphicsUtil.createSprite("/images/title/state_icon.png", 15, 20);
        return icon;
    }
}

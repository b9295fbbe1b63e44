package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

/**
 * Collects effect entries in a shared vector.
 */
public final class SpriteEffectPool
{
    private static Vector effects = new Vector(8);

    /**
     * Adds a new, empty entry to the pool. The parameters are not used.
     */
    public static void addEffect(Sprite spriteDef, int loopCount, String soundName)
    {
        // Each call grows the shared vector; nothing removes entries.
        effects.addElement(new SpriteEffectPool());
    }
}

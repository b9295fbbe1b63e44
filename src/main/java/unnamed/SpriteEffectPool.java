package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Short messages shown on the map, such as a thing picked up or the experience and gold of a kill.
 * Each shows for a second and a half; the newest four are drawn, the latest at the bottom.
 */
public final class SpriteEffectPool
{
    static Vector effects = new Vector(8);
    private Sprite icon;
    private int frame;
    String text;
    private long shown;

    public static void addEffect(Sprite icon, int frame, String text)
    {
        SpriteEffectPool effect = new SpriteEffectPool();
        effect.icon = icon;
        effect.frame = frame;
        effect.text = text;
        effects.addElement(effect);
    }

    public static void draw(Graphics g)
    {
        int lineHeight = Math.max(g.getFont().getHeight(), 16) + 2;
        int first = Math.max(effects.size() - 4, 0);
        int y = core.Engine.screenHeight - 24 - (effects.size() - first) * lineHeight;
        for (int i = 0; i < effects.size(); i++)
        {
            SpriteEffectPool effect = (SpriteEffectPool)effects.elementAt(i);
            if (i >= first)
            {
                int x = 8;
                if (effect.icon != null)
                {
                    effect.icon.setFrame(effect.frame);
                    effect.icon.setPosition(x, y);
                    effect.icon.paint(g);
                    x += effect.icon.getWidth() + 2;
                }
                g.setColor(0xFFFFFF);
                g.drawString(effect.text, x, y, Graphics.TOP | Graphics.LEFT);
                y += lineHeight;
            }
            effect.shown += core.Engine.frameDelta;
            if (effect.shown > 1500)
            {
                effects.removeElementAt(i--);
            }
        }
    }
}

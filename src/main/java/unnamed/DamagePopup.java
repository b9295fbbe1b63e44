/*
 * Shows a number, or a miss or parry image, that rises above a mob and then disappears. spawn puts
 * each popup into a small recycled pool, and init places it over the mob and splits the value into
 * digits. drawFrame is called once per frame to lift and paint the popup until it has risen more
 * than 25 pixels. Digit and label images are static and loaded on first need, so popups of one
 * digit kind share one sprite whose frame is set just before each digit is painted. When a popup
 * ends, drawFrame drops the red and orange digit images if no pooled popup still uses them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import core.Engine;

public final class DamagePopup {
    private int posX;
    private int posY;
    /**
     * Y at spawn time; drawFrame measures how far the popup has risen as startY minus posY.
     */
    private int startY;
    /**
     * Digits are stored right-aligned: the last digitCount entries hold the value, most
     * significant first. Earlier entries may keep values from a previous use of a recycled popup
     * and are never drawn.
     */
    private byte[] digits = new byte[3];
    private byte digitCount = 0;
    /**
     * 0, 1 and 2 draw digits from orangeDigits, redDigits and blueDigits, 3 draws missSprite and 4
     * draws parrySprite; drawFrame sets -1 once the popup has finished.
     */
    public byte kind;
    private Sprite sprite = null;
    /**
     * Drawn centred over the digits of kind 1 popups only; it is loaded together with redDigits.
     */
    private static Animation label = null;
    private static Sprite redDigits = null;
    private static Sprite orangeDigits = null;
    private static Sprite blueDigits = null;
    private static Sprite missSprite = null;
    private static Sprite parrySprite = null;
    // Recycled popups; spawn cycles through at most six slots.
    public static Vector pool = new Vector();
    private static byte poolIndex = 0;

    private DamagePopup(Mob mob, int value, byte kind) {
        this.init(mob, value, kind);
    }

    /**
     * Runs on construction and again whenever spawn recycles a pool slot, so it overwrites kind,
     * position and digits each time. For kinds 3 and 4, digitCount and sprite keep their old
     * values, which drawFrame never reads for those kinds.
     */
    private void init(Mob mob, int value, byte kind) {
        this.kind = kind;
        switch(this.kind) {
        case 0:
            if (orangeDigits == null) {
                orangeDigits = GraphicsUtil.createSprite("/images/interface1/number_o.png", 8, 11);
                System.gc();
            }

            this.sprite = orangeDigits;
            break;
        case 1:
            try {
                if (redDigits == null) {
                    redDigits = GraphicsUtil.createSprite("/images/interface1/number_r.png", 8, 11);
                    // The label is reloaded only when redDigits is null, so after drawFrame
                    // releases redDigits the next red popup loads both again.
                    label = Animation.load("5065", Engine.manAnimPath);
                    System.gc();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.sprite = redDigits;
            break;
        case 2:
            try {
                if (blueDigits == null) {
                    blueDigits = GraphicsUtil.createSprite("/images/interface1/number_b.png", 8, 11);
                    System.gc();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.sprite = blueDigits;
            break;
        case 3:
            if (missSprite == null) {
                missSprite = GraphicsUtil.createSpriteFromPath("/images/miss.png");
                System.gc();
            }
            break;
        case 4:
            if (parrySprite == null) {
                parrySprite = GraphicsUtil.createSpriteFromPath("/images/parry.png");
            }
        }

        // Miss and parry images are centred horizontally on the mob, with their bottom at the
        // mob's top edge.
        if (this.kind != 0 && this.kind != 1 && this.kind != 2) {
            if (this.kind == 3) {
                this.startY = this.posY = mob.getY() - missSprite.getHeight();
                this.posX = mob.getX() + (mob.getWidth() - missSprite.getWidth()) / 2;
            } else if (this.kind == 4) {
                this.startY = this.posY = mob.getY() - parrySprite.getHeight();
                this.posX = mob.getX() + (mob.getWidth() - parrySprite.getWidth()) / 2;
            }
        } else {
            this.digitCount = GeometryUtil.digitCount(value);
            this.startY = this.posY = mob.getY() - this.sprite.getHeight();
            int remaining = value;

            // Example: value 47 with digitCount 2 gives digits[2] = 7, then digits[1] = 4. Because
            // digits has three entries, value is expected to need at most three digits.
            for(int i = 0; i < this.digitCount; ++i) {
                this.digits[2 - i] = (byte)(remaining % 10);
                remaining /= 10;
            }

            // Centring uses the full three-cell width (digits.length), not digitCount. Example:
            // mob width 16 and digit width 8 give posX = mob x + (16 - 24) / 2 = mob x - 4.
            this.posX = mob.getX() + (mob.getWidth() - this.digits.length * this.sprite.getWidth()) / 2;
        }
    }

    public final boolean drawFrame(Graphics g, int offsetX, int offsetY) {
        // Rises 2 pixels per call. After 13 calls the rise is 26, which is above 25, so the popup
        // ends on that call and returns true.
        this.posY -= 2;
        if (this.startY - this.posY > 25) {
            // kind is set to -1 before the pool scan, so this popup no longer counts as a user of
            // its digit image.
            this.kind = -1;
            boolean hasOrange = false;
            boolean hasRed = false;

            for(int i = 0; i < pool.size(); ++i) {
                switch(((DamagePopup)pool.elementAt(i)).kind) {
                case 0:
                    hasOrange = true;
                    break;
                case 1:
                    hasRed = true;
                }
            }

            // Release digit images no longer shown by any popup.
            if (!hasRed && redDigits != null) {
                redDigits = null;
            }

            if (!hasOrange && orangeDigits != null) {
                orangeDigits = null;
            }

            return true;
        } else {
            if (this.startY - this.posY <= 25) {
                if (this.kind == 1) {
                    // Centres the label over the block of digitCount digits, not over the
                    // three-cell band used for posX.
                    label.setPosition(this.posX + (this.digitCount * this.sprite.getWidth() - label.displayWidth()) / 2, this.posY + (this.sprite.getHeight() - label.displayHeight()) / 2);
                    label.nextFrame();
                    label.draw(g, offsetX, offsetY);
                }

                if (this.kind == 0 || this.kind == 1 || this.kind == 2) {
                    for(int i = 3 - this.digitCount; i < 3; ++i) {
                        this.sprite.setFrame(this.digits[i]);
                        // The leftmost drawn digit lands at posX. For digitCount 2, i = 1 gives an
                        // offset of 0 and i = 2 gives an offset of one digit width.
                        this.sprite.setPosition(this.posX + (i - 3 + this.digitCount) * this.sprite.getWidth() + offsetX, this.posY + offsetY);
                        this.sprite.paint(g);
                    }
                }

                if (this.kind == 3) {
                    missSprite.setPosition(this.posX + offsetX, this.posY + offsetY);
                    missSprite.paint(g);
                } else if (this.kind == 4) {
                    parrySprite.setPosition(this.posX + offsetX, this.posY + offsetY);
                    parrySprite.paint(g);
                }
            }

            return false;
        }
    }

    /**
     * poolIndex is incremented before use. The first five spawns see indices 1 to 5 and append
     * elements 0 to 4. The sixth wraps to 0 and re-inits element 0, even if that popup is still
     * rising. Element 5 is appended only when the index next reaches 5, so the pool stops at six
     * popups.
     */
    public static void spawn(Mob mob, int value, byte kind) {
        if (++poolIndex > 5) {
            poolIndex = 0;
        }

        if (pool.size() <= poolIndex) {
            pool.addElement(new DamagePopup(mob, value, kind));
        } else {
            ((DamagePopup)pool.elementAt(poolIndex)).init(mob, value, kind);
        }

    }
}

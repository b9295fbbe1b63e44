/*
 * Draws the bottom soft-key and menu sprites and, when the HUD is on, a framed panel for the first
 * path showing a number labelled LV, a name and a red bar. It also runs a screen shake by
 * translating the shared Graphics. Number, star and pound keys become item use or skill attacks
 * through the Hero. A shake needs startShake followed by one updateShake per frame: the first call
 * undoes any earlier offset, and later calls move and decay it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import core.Engine;
import core.GameScreen;

final public class StatusBar {
    private Graphics graphics;
    /**
     * shaking runs the effect, and shakePending asks the next updateShake to undo the old offset
     * and restart counting. shakeX and shakeY hold the total translation applied to graphics so it
     * can be removed.
     */
    private boolean shaking = false;
    private boolean shakePending = false;
    private byte shakeDir;
    private int shakeStep = 0;
    /**
     * Signed amplitude in pixels. It flips sign each update and shrinks by shakeStep times
     * shakeCount every second tick.
     */
    private int shakeAmp = 0;
    private short shakeX;
    private short shakeY;
    private int shakeCount;
    private short shakeTick;
    private Image numImage;
    private Hero game;
    /**
     * The array itself is added to CooldownRegistry.registry, so it is shared by reference with
     * that vector.
     */
    private CooldownRegistry[] slots = new CooldownRegistry[8];
    private byte digitWidth;
    /**
     * Static, so it holds the item background sprite, cut into 16x16 frames, from the most
     * recently constructed StatusBar.
     */
    public static Sprite itemBgSprite;
    private Sprite softSprite;
    private Sprite menuSprite;

    public StatusBar(Graphics g, Hero mainGame) {
        this.graphics = g;
        this.game = mainGame;
        CooldownRegistry.registry.addElement(this.slots);
        try {
            Image bg = GraphicsUtil.loadImage("/images/interface1/bat_Lattice.png");
            new Sprite(bg);
            Image darkBg = GraphicsUtil.darkenImage(bg, 0, 0, bg.getWidth(), bg.getHeight(), 40);
            new Sprite(darkBg);
            Image itemBg = GraphicsUtil.loadImage("/images/interface1/item_bg.png");
            itemBgSprite = new Sprite(itemBg, 16, 16);
            Image darkItemBg = GraphicsUtil.darkenImage(itemBg, 0, 0, itemBg.getWidth(), itemBg.getHeight(), 40);
            new Sprite(darkItemBg, 16, 16);
            this.softSprite = new Sprite(Image.createImage("/images/interface1/bat_sof.png"));
            this.menuSprite = new Sprite(Image.createImage("/images/interface1/bat_menu.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.graphics.getFont().getHeight();
            this.graphics.getFont().charWidth('測');
            this.numImage = Image.createImage("/images/hero/num.png");
            // The number strip is treated as 12 equal cells, so a 120-pixel-wide image gives a
            // digitWidth of 10.
            this.digitWidth = (byte)(this.numImage.getWidth() / 12);
            new Sprite(this.numImage, this.digitWidth, this.numImage.getHeight());
        } catch (Exception e) {
            System.out.println("Failed Load at MainGame");
        }

        System.gc();
    }

    public final void paint(int frameIndex, int offsetX) {
        // The soft-key sprite sits at x=1 on the bottom edge, and the menu sprite follows right
        // after its width.
        int softY = Engine.screenHeight - this.softSprite.getHeight();
        this.drawSprite(this.softSprite, 1, softY, 0);
        int menuX = 1 + this.softSprite.getWidth();
        int menuY = Engine.screenHeight - this.menuSprite.getHeight();
        this.drawSprite(this.menuSprite, menuX, menuY, 0);
        if (GameScreen.hudVisible) {
            Graphics g = this.graphics;
            Vector paths = this.game.getPaths();

            // Only the first entry of getPaths is shown, cast to Mob; an empty vector skips the
            // whole panel.
            if (paths.size() > 0) {
                Mob activePath = (Mob)paths.elementAt(0);
                // Panel width is eight widths of a CJK character, and its height is one font line
                // plus 20 pixels.
                int width = 8 * g.getFont().charWidth('一');
                int height = g.getFont().getHeight() + 20;
                g.setColor(0, 0, 0);
                g.fillRect(3, 0, width - 6, height);
                g.setColor(255, 255, 255);
                g.drawString("LV", 8, 3, 0);
                Engine.drawNumber(16777215, activePath.getSpeed(), 10 + 2 * g.getFont().charWidth('L'), 3);
                g.drawString(activePath.getName(), 10 + 5 * g.getFont().charWidth('L'), 3, 0);
                g.setColor(255, 255, 255);
                g.fillRect(8, 7 + g.getFont().getHeight(), 70, 4);
                g.setColor(153, 0, 0);
                // Clamping maxHp to at least 1 avoids dividing by zero. For example, power 50 of
                // 100 fills 68*50/100 = 34 pixels.
                int max = Math.max(activePath.getMaxHp(), 1);
                g.fillRect(9, 7 + g.getFont().getHeight() + 1, 68 * activePath.getPower() / max, 2);

                int y;
                // Border rows subtract the current translation so they stay fixed on screen during
                // a shake. Since << binds looser than +, (y+2<<1) is (y+2)*2: ring y=0 starts 2
                // pixels in and spans width-4, while y=2 sits on the edge and spans width-8,
                // rounding the corners.
                for(y = 0; y < 3; ++y) {
                    g.setColor(1839371);
                    g.fillRect(y + 2 - g.getTranslateX(), 2 - y - g.getTranslateY(), width - (y + 2 << 1), 1);
                    g.fillRect(y + 2 - g.getTranslateX(), height - 3 + y - g.getTranslateY(), width - (y + 2 << 1), 1);
                    g.fillRect(2 - y - g.getTranslateX(), y + 2 - g.getTranslateY(), 1, height - (2 + y << 1));
                    g.fillRect(width - 3 + y - g.getTranslateX(), y + 2 - g.getTranslateY(), 1, height - (2 + y << 1));
                }

                // Overpaints rows 1 and 2 in a second color, one pixel shorter at each end. The
                // next loop overpaints row 2 shorter again in a third color, so the first color
                // remains at the outer row and corners.
                for(y = 1; y < 3; ++y) {
                    g.setColor(10920852);
                    g.fillRect(y + 2 - g.getTranslateX(), 2 - (y - 1) - g.getTranslateY(), width - (y + 2 << 1), 1);
                    g.fillRect(y + 2 - g.getTranslateX(), height - 3 + (y - 1) - g.getTranslateY(), width - (y + 2 << 1), 1);
                    g.fillRect(2 - (y - 1) - g.getTranslateX(), y + 2 - g.getTranslateY(), 1, height - (2 + y << 1));
                    g.fillRect(width - 3 + (y - 1) - g.getTranslateX(), y + 2 - g.getTranslateY(), 1, height - (2 + y << 1));
                }

                for(y = 2; y < 3; ++y) {
                    g.setColor(7956055);
                    g.fillRect(4 - g.getTranslateX(), 2 - g.getTranslateY(), width - 8, 1);
                    g.fillRect(4 - g.getTranslateX(), height - 3 - g.getTranslateY(), width - 8, 1);
                    g.fillRect(2 - g.getTranslateX(), 4 - g.getTranslateY(), 1, height - 8);
                    g.fillRect(width - 3 - g.getTranslateX(), 4 - g.getTranslateY(), 1, height - 8);
                }
            }
        }

    }

    /**
     * Always shows the sprite's first frame at the given position.
     */
    private void drawSprite(Sprite sp, int dx, int dy, int frameIndex) {
        sp.setPosition(dx, dy);
        sp.setFrame(0);
        sp.paint(this.graphics);
    }

    public final void startShake(int time, int intensity, byte direction) {
        // A new shake replaces the running one only if its time is at least the current amplitude.
        // The time becomes the starting amplitude, with a decay step of 2.
        if (time >= this.shakeAmp) {
            this.shakeAmp = time;
            this.shakeStep = 2;
            this.shaking = true;
            this.shakePending = true;
            this.shakeDir = direction;
        }

    }

    public final void updateShake() {
        if (this.shaking) {
            // The first update after startShake removes the previous offset without moving, so a
            // restarted shake begins from the origin.
            if (this.shakePending) {
                this.graphics.translate(-this.shakeX, -this.shakeY);
                this.shakeX = this.shakeY = this.shakeTick = 0;
                this.shakePending = false;
                this.shakeCount = 0;
            } else {
                ++this.shakeTick;
                // Trace for direction 0 with time 10: offsets go 10, -8, 0, 4, 0. Even ticks
                // shrink the amplitude by 2, then 4, and it drops to 0 once 6 exceeds the
                // remaining 4, ending the shake.
                if (this.shakeTick % 2 == 0) {
                    ++this.shakeCount;
                    if (Math.abs(this.shakeAmp) >= Math.abs(this.shakeStep * this.shakeCount)) {
                        if (this.shakeAmp >= 0) {
                            this.shakeAmp -= this.shakeStep * this.shakeCount;
                        } else {
                            this.shakeAmp = -(Math.abs(this.shakeAmp) - this.shakeStep * this.shakeCount);
                        }
                    } else {
                        this.shakeAmp = 0;
                    }

                    // Undoes the accumulated offset first, so the new amplitude is measured from
                    // the origin.
                    this.graphics.translate(-this.shakeX, -this.shakeY);
                    this.shakeX = this.shakeY = this.shakeTick = 0;
                }

                // Values 0 to 7 pick an axis or diagonal with the signs shown, and shakeX and
                // shakeY track each move. Any other value moves nothing.
                switch(this.shakeDir) {
                    case 0:
                        this.graphics.translate(0, this.shakeAmp);
                        this.shakeY += this.shakeAmp;
                        break;
                    case 1:
                        this.graphics.translate(this.shakeAmp, -this.shakeAmp);
                        this.shakeX += this.shakeAmp;
                        this.shakeY -= this.shakeAmp;
                        break;
                    case 2:
                        this.graphics.translate(this.shakeAmp, 0);
                        this.shakeX += this.shakeAmp;
                        break;
                    case 3:
                        this.graphics.translate(this.shakeAmp, this.shakeAmp);
                        this.shakeX += this.shakeAmp;
                        this.shakeY += this.shakeAmp;
                        break;
                    case 4:
                        this.graphics.translate(0, -this.shakeAmp);
                        this.shakeY -= this.shakeAmp;
                        break;
                    case 5:
                        this.graphics.translate(-this.shakeAmp, this.shakeAmp);
                        this.shakeX -= this.shakeAmp;
                        this.shakeY += this.shakeAmp;
                        break;
                    case 6:
                        this.graphics.translate(-this.shakeAmp, 0);
                        this.shakeX -= this.shakeAmp;
                        break;
                    case 7:
                        this.graphics.translate(-this.shakeAmp, -this.shakeAmp);
                        this.shakeX -= this.shakeAmp;
                        this.shakeY -= this.shakeAmp;
                }

                if (this.shakeAmp == 0) {
                    this.shaking = false;
                    this.shakeCount = this.shakeTick = 0;
                }

                // Flipping the sign makes the next odd tick add the opposite offset, bringing the
                // view back to the origin.
                this.shakeAmp = -this.shakeAmp;
            }
        }

    }

    public final void onKey(int keyCode) {
        // -1 means no skill key; keys 1, 3, 7 and 9 select equipment slots 0 to 3.
        int element = -1;
        switch(keyCode) {
            case Canvas.KEY_POUND:
                Object equippedStar;
                // Pound uses the item in slot 5 only while hasAtLeast reports at least one unit
                // for its slot.
                if ((equippedStar = this.game.equipment.values[5]) != null && equippedStar instanceof ItemData) {
                    ItemData item = (ItemData)equippedStar;
                    // When hasAtLeast refuses the item, the slot is emptied and its cell in the active
                    // row cleared. * does the same with slot 4 and cell 6.
                    if (this.game.equipment.hasAtLeast(item.slot, 1)) {
                        this.game.useItem(item);
                    } else {
                        this.game.equipment.values[5] = null;
                        this.game.equipment.slotData[this.game.equipment.index][7] = 0;
                    }
                }
                break;
            case Canvas.KEY_STAR:
                Object equippedPound;
                if ((equippedPound = this.game.equipment.values[4]) != null && equippedPound instanceof ItemData) {
                    ItemData item = (ItemData)equippedPound;
                    if (this.game.equipment.hasAtLeast(item.slot, 1)) {
                        this.game.useItem(item);
                    } else {
                        this.game.equipment.values[4] = null;
                        this.game.equipment.slotData[this.game.equipment.index][6] = 0;
                    }
                }
                break;
            case Canvas.KEY_NUM1:
                element = 0;
                break;
            case Canvas.KEY_NUM3:
                element = 1;
                break;
            case Canvas.KEY_NUM7:
                element = 2;
                break;
            case Canvas.KEY_NUM9:
                element = 3;
                break;
            default:
                break;
        }

        // Skills fire only while the hero is visible and the slot holds SkillData; items or empty
        // slots on these keys do nothing.
        if (element >= 0 && this.game.visible) {
            Object equipped = this.game.equipment.values[element];
            if (element >= 0 && equipped != null && equipped instanceof SkillData) {
                SkillData skill = (SkillData)equipped;
                this.game.attackTarget(skill);
            }
        }

    }
}

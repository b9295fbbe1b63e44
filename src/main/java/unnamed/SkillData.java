/*
 * Holds one skill's definition, read from a binary stream in a fixed field order, and a lazily
 * built icon sprite shared by all skills. The constructor sets defaults and then reads the record,
 * and values that are not kept are still read so that later fields stay aligned. A private
 * per-level table of four ints per row is reached through getLevelValue and getLevelRange.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SkillData {
    public int skillId;
    public String skillName;
    public byte category;
    public byte targetType;
    public short power;
    public String description;
    public short cooldown;
    public boolean castable;
    public byte range;
    public short duration;
    public short manaCost;
    public short cooldownTurns;
    /**
     * One row per level with four ints each; column 1 is multiplied by 10 when loaded.
     */
    private int[][] levelTable;
    public byte levelCap;
    public String tooltip;
    public String shortName;
    public byte elementType;
    private static Image iconImage;
    private static Sprite iconSprite;

    public SkillData(int skillId, DataInputStream dataInputStream) {
        this.description = null;
        // This default survives only if reading stops before the final field, which overwrites it.
        this.cooldownTurns = 30;
        this.skillId = skillId;
        this.load(dataInputStream);
    }

    /**
     * The read order must match the stream layout exactly; an IOException prints a trace and
     * leaves the remaining fields at their defaults.
     */
    private void load(DataInputStream dataInputStream) {
        try {
            this.skillName = dataInputStream.readUTF();
            this.targetType = dataInputStream.readByte();
            this.category = dataInputStream.readByte();
            dataInputStream.readUTF();
            dataInputStream.readByte();
            dataInputStream.readByte();
            this.power = dataInputStream.readShort();
            this.cooldown = dataInputStream.readShort();
            dataInputStream.readInt();
            dataInputStream.readShort();
            dataInputStream.readByte();
            this.castable = dataInputStream.readBoolean();
            this.range = dataInputStream.readByte();
            dataInputStream.readByte();
            this.manaCost = dataInputStream.readShort();
            dataInputStream.readShort();
            dataInputStream.readShort();
            dataInputStream.readShort();
            dataInputStream.readShort();
            dataInputStream.readByte();
            // The number of rows is a single signed byte that comes right before the table.
            this.levelTable = new int[dataInputStream.readByte()][4];
            for (int i = 0; i < this.levelTable.length; ++i) {
                for (int j = 0; j < 4; ++j) {
                    // the second column is stored scaled by 10
                    if (j == 1) {
                        this.levelTable[i][j] = dataInputStream.readInt() * 10;
                    } else {
                        this.levelTable[i][j] = dataInputStream.readInt();
                    }
                }
            }
            this.levelCap = dataInputStream.readByte();
            this.tooltip = dataInputStream.readUTF();
            this.shortName = dataInputStream.readUTF();
            this.elementType = dataInputStream.readByte();
            this.description = dataInputStream.readUTF();
            this.duration = dataInputStream.readShort();
            this.cooldownTurns = dataInputStream.readShort();
            System.gc();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    public final int getLevelValue(int n) {
        // Maps column 0 to (stored + 1) * 10; for example a stored 4 gives 50.
        return (this.levelTable[n][0] + 1) * 10;
    }

    public final byte getLevelRange(int n) {
        // Column 1 was already multiplied by 10 at load, and the cast keeps the low 8 bits; for
        // example a stored 3 is returned as 30.
        return (byte)this.levelTable[n][1];
    }

    public final String toString() {
        return new StringBuffer().append("技能編號").append(this.skillId).toString();
    }

    public static boolean isMagic(int n) {
        // Integer division groups codes by tens, so 10 to 19 count as magic; 15 gives true and 9
        // gives false.
        return n / 10 == 1;
    }

    public static boolean isSupport(int n) {
        // Codes 50 to 59 count as support.
        return n / 10 == 5;
    }

    public static Sprite getIconSprite() {
        // The image and sprite are cached statically, so every skill shares one sprite, and a
        // frame or position set by one caller remains for the next.
        if (iconSprite == null) {
            if (iconImage == null) {
                iconImage = GraphicsUtil.loadImage("/images/skillicon.png");
            }
            iconSprite = GraphicsUtil.createSprite(iconImage, 16, 16);
        }
        return iconSprite;
    }
}

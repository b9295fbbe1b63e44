/*
 * Reads one item definition from a binary stream in a fixed field order, storing some fields and
 * reading the rest only to move past them. All items share one 16x16 icon sprite that is built the
 * first time it is asked for.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ItemData
{

    public ItemData(int slot, DataInputStream dis)
    {
        // slotType and rarity start at 1 so they keep that value if the stream ends before their
        // bytes are read. The catch below leaves a partly filled item instead of throwing.
        slotType = 1;
        rarity = 1;
        this.slot = slot;
        try
        {
            name = dis.readUTF();
            category = dis.readByte();
            iconName = dis.readUTF();
            // Reads whose results are dropped still have to happen: the stream is read by
            // position, so leaving one out would shift every later field.
            dis.readUTF();
            dis.readUTF();
            dis.readShort();
            dis.readShort();
            minLevel = dis.readShort();
            weight = dis.readShort();
            value = dis.readShort();
            dis.readShort();
            durability = dis.readShort();
            dis.readShort();
            dis.readShort();
            slotType = dis.readByte();
            rarity = dis.readByte();
            power = dis.readShort();
            // The price is read as a two-byte short and widened into the int field.
            price = dis.readShort();
            level = dis.readShort();
            dis.readBoolean();
            stackable = dis.readBoolean();
            dis.readBoolean();
            tradable = dis.readBoolean();
            dis.readBoolean();
            dis.readBoolean();
            consumable = dis.readBoolean();
            dis.readBoolean();
            dis.readByte();
            dis.readByte();
            modelPath = dis.readUTF();
            System.gc();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public static Sprite getIconSprite()
    {
        // The sprite is static, so every item shares the same instance. The image is cached on its
        // own, so a sprite rebuilt later would not reload the file.
        if(iconSprite == null)
        {
            if(iconImage == null)
                iconImage = GraphicsUtil.loadImage("/images/item.png");
            // The image is cut into 16x16 frames, one per icon.
            iconSprite = GraphicsUtil.createSprite(iconImage, 16, 16);
        }
        return iconSprite;
    }

    public int slot;
    public String name;
    public byte category;
    public String iconName;
    public short minLevel;
    public short weight;
    public short value;
    public short durability;
    public byte slotType;
    public byte rarity;
    public short power;
    public int price;
    public short level;
    public boolean stackable;
    public boolean tradable;
    public boolean consumable;
    private static Image iconImage;
    public String modelPath;
    private static Sprite iconSprite;
}

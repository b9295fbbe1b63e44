/*
 * Applies a scripted item change to the player's equipment in a GameScene, using either a stored
 * byte amount or an entry from the map's values array.
 */
package unnamed;

import java.io.DataInputStream;

public final class SkillEffect extends Behavior
{
    private int targetId;
    private byte mode;
    private boolean useVariable;
    private byte value;
    private short valueIndex;

    public SkillEffect(DataInputStream inputstream)
    {
        super();
        try
        {
            targetId = inputstream.readInt();
            mode = inputstream.readByte();
            useVariable = inputstream.readBoolean();
            value = inputstream.readByte();
            valueIndex = inputstream.readShort();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The map must be a GameScene or the cast throws. When useVariable is true the stored byte is
     * the amount; otherwise map.values[valueIndex] is. Modes other than 0 to 2 do nothing.
     */
    public final void perform(GameMap map, GameEvent event)
    {
        GameScene game = (GameScene)map;
        short value;
        if(useVariable)
            value = this.value;
        else
            value = map.values[valueIndex];
        if(mode == 0)
        {
            Inventory inventory = game.player.equipment;
            Object item = GameScene.registry.getItem(targetId, false);
            System.gc();
            inventory.insert(item, value);
        } else
        if(mode == 1)
            game.player.equipment.hasCountOf(targetId, value);
        else
        if(mode == 2)
        {
            Inventory inventory = ((GameScene)map).player.equipment;
            Object targetItem = GameScene.registry.getItem(targetId, false);
            // Mode 2 sets the item's count to the amount: it empties the item one unit at a time
            // until consume fails, then inserts the new amount. Example: with 5 held and an amount
            // of 12 that cannot be stored, the 5 are put back.
            int amount = inventory.countOf(targetItem);
            while(inventory.consume(targetItem, 1)) ;
            if(inventory.insert(targetItem, value))
            {
                System.gc();
            } else
            {
                // restore the previous amount when the new one cannot be stored
                while(inventory.consume(targetItem, 1)) ;
                inventory.insert(targetItem, amount);
                System.gc();
            }
        }
    }

}

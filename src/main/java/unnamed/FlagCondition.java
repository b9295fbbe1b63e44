/*
 * Trigger that tests one boolean flag of the current map, or one permanent switch, chosen by
 * index.
 */
package unnamed;

import java.io.DataInputStream;

public final class FlagCondition extends Trigger
{

    public FlagCondition(DataInputStream datainputstream)
    {
        try
        {
            // Type 0 reads map.flags at index, type 1 the permanent switches; other types give false.
            type = datainputstream.readByte();
            index = datainputstream.readShort();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final boolean apply(GameMap map, GameEvent source)
    {
        // The index must lie within the array that the type selects.
        if(type == 0)
            return map.flags[index];
        if(type == 1)
        {
            // A switch counts as set when its value is anything other than zero.
            return GameMap.switches[index] != 0;
        } else
        {
            return false;
        }
    }

    private byte type;
    private short index;
}

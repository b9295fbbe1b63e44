/*
 * Takes an amount from a stored constant or a map value and passes it to the player's
 * hasEquipment. Kind 1 negates it, kinds 0 and 2 pass it unchanged, and other kinds do nothing.
 */
package unnamed;

import java.io.DataInputStream;

public final class SetStatAction extends Behavior
{
    private byte kind;
    private boolean useConstant;
    private int constant;
    private int source;
    
    public SetStatAction(DataInputStream in)
    {
        try
        {
            kind = in.readByte();
            useConstant = in.readBoolean();
            constant = in.readInt();
            // Source is read even when the constant is used, so the stream stays aligned for the
            // next record.
            source = in.readShort();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public final void perform(GameMap c, GameEvent loader)
    {
    	GameScene g = (GameScene) c;
    	int value = 0;
    	
    	if (useConstant)
    	{
    		value = constant;
    	}
    	else
    	{
    		value = c.values[source];
    	}
    	
    	if (kind == 0)
    	{
    		g.player.hasEquipment(value);
    	}
    	else if (kind == 1)
    	{
    		g.player.hasEquipment(-value);
    	}
    	else if (kind == 2)
    	{
    		g.player.hasEquipment(value);
    	}
    }
}

/*
 * Chooses between two behavior lists by testing a map flag, a shared switch, or a map value
 * against a constant, then runs every behavior of the chosen list. resume instead runs both lists
 * in order.
 */
package unnamed;

import java.io.DataInputStream;

public final class ConditionAction extends Behavior
{
    private byte type;
    private short index; // flag or variable index
    private byte op;
    private short value;
    private Behavior[][] branches;
    
    public ConditionAction(DataInputStream in)
    {
        try
        {
            type = in.readByte();
            index = in.readShort();
            op = in.readByte();
            value = in.readShort();
            
            branches = new Behavior[2][];
            
            for (int t = 0; t < branches.length; t++)
            {
                branches[t] = new Behavior[in.readShort()];
                
                for (int i = 0; i < branches[t].length; i++)
                {
                    branches[t][i] = Behavior.read(in);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Op 0 tests greater than, 1 less than and 2 equal; any other op is false, so left 5 and right
     * 3 give true only for op 0.
     */
    private static boolean test(byte op, short left, short right)
    {
        switch (op)
        {
            case 0:
                return left > right;
            case 1:
                return left < right;
            case 2:
                return left == right;
            default:
                return false;
        }
    }
    
    public final void perform(GameMap g, GameEvent loader)
    {
        // Defaults to list 1, so an unknown type or a false test runs the second list.
        int branch = 1;
        
        if ((type == 0) && g.flags[index])
        {
            branch = 0;
        }
        else if ((type == 1) && (GameMap.switches[index] != 0))
        {
            branch = 0;
        }
        else if (type == 2)
        {
            if (test(op, g.values[index], value))
            {
                branch = 0;
            }
        }
        
        for (int i = 0; i < branches[branch].length; i++)
        {
            branches[branch][i].run(g, loader);
        }
    }
    
    public final void resume(GameMap g, GameEvent loader)
    {
        for (int t = 0; t < branches.length; t++)
        {
            for (int i = 0; i < branches[t].length; i++)
            {
                branches[t][i].run(g, loader);
            }
        }
    }
}

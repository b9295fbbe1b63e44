/*
 * Builds a condition from a tag byte: tags 0–3 select a subclass that reads the rest of its data
 * from the same stream. Any other tag, or a read failure, returns null.
 */
package unnamed;

import java.io.DataInputStream;

public abstract class Trigger
{
    public static Trigger read(DataInputStream in)
    {
        try
        {
            switch (in.readByte()) {
                case 0:
                    return new FlagCondition(in);
                case 1:
                    return new VariableCondition(in);
                case 2:
                    return new BlockedCondition(in);
                case 3:
                    return new CompositeCondition(in);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public abstract boolean apply(GameMap g, GameEvent loader);
}

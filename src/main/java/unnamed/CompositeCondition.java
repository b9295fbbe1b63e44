/*
 * Trigger that combines child triggers read recursively from the stream: mode 0 passes only when
 * all children pass, any other mode when at least one passes.
 */
package unnamed;

import java.io.DataInputStream;

public final class CompositeCondition extends Trigger
{

    public CompositeCondition(DataInputStream datainputstream)
    {
        try
        {
            // Stream layout is a mode byte, a child count byte, then that many child triggers,
            // each read by Trigger.read.
            mode = datainputstream.readByte();
            byte count;
            if((count = datainputstream.readByte()) > 0)
                conditions = new Trigger[count];
            for(int i = 0; i < conditions.length; i++)
                conditions[i] = Trigger.read(datainputstream);

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final boolean apply(GameMap map, GameEvent source)
    {
        if(mode == 0)
        {
            // Stops at the first failing child, so later children are not evaluated.
            for(int i = 0; i < conditions.length; i++)
                if(!conditions[i].apply(map, source))
                    return false;

            return true;
        }
        // Returns as soon as one child passes.
        for(int j = 0; j < conditions.length; j++)
            if(conditions[j].apply(map, source))
                return true;

        return false;
    }

    private byte mode;
    private Trigger conditions[];
}

/*
 * Reads one int duration and, when performed, passes it to the map display's vibrate call.
 */
package unnamed;

import java.io.DataInputStream;

public final class VibrateAction extends Behavior
{
    private int duration;
    
    public VibrateAction(DataInputStream in)
    {
        try
        {
            duration = in.readInt();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public final void perform(GameMap g, GameEvent loader)
    {
    	g.display.vibrate(duration);
    }
}

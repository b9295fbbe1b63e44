/*
 * Reads a target, a value and a facing from the stream. When performed it does one of three
 * things: target -2 shows or hides the map's focus sprite, target -1 loads the animation named by
 * the value onto the running event, and any other target loads it onto that map object. The map is
 * then redrawn.
 */
package unnamed;

import java.io.DataInputStream;

public final class ActorLookAction extends Behavior
{
    private short target;
    private short value;
    private byte facing;
    
    public ActorLookAction(DataInputStream in)
    {
        try
        {
            // Reads must follow the stream layout of two shorts and then a byte; on failure the
            // unread fields stay 0.
            target = in.readShort();
            value = in.readShort(); 
            facing = in.readByte();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public final void perform(GameMap g, GameEvent loader)
    {
    	if (target == -2)
    	{
    		if (value == -1)
    		{
    			g.startFocus.getSprite().visible = false;
    			g.isVisible = false;
    		}
    		else
    		{
    			g.startFocus.getSprite().visible = true;
    			g.isVisible = true;
    		}
    	}
    	else
    	{
    		if (target == -1)
    		{
    			loader.animation = ActorAnimation.load(value + "");
    			// The stored facing is one higher than the direction, so a facing of 1 gives direction
    			// 0.
    			if (loader.animation != null) loader.animation.setDirection(facing - 1);
    		}
    		else
    		{
    			g.objects[target].animation = ActorAnimation.load(value + "");
    			if (g.objects[target].animation != null) g.objects[target].animation.setDirection(facing - 1);
    		}
    	}
    	
    	g.render(g.graphics, 30);
    	g.canvas.flushGraphics();
    }
}

package unnamed;

import java.io.DataInputStream;

/**
 * Turns the actor toward the starting focus, then runs the dialog file named by fileId.
 */
public final class DialogueAction extends Behavior
{
	private byte fileId;
    private String name;
    
    public DialogueAction(DataInputStream in)
    {
        try
        {
            fileId = in.readByte();
            name = in.readUTF();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public final void perform(GameMap map, GameEvent actor)
    {
    	// The file name is the id byte followed by ".bin", for example id 3 gives "3.bin".
    	SpeakBox box = SpeakBox.load(name, "" + fileId + ".bin");
    	Animation sprite = map.startFocus.getSprite();
    	
        if (sprite != null)
        {
            // The focus position is used raw, while the actor's position is aligned to its sprite.
            int focusX = map.startFocus.getX();
            int focusY = map.startFocus.getY();
            int actorX = actor.getAlignedX(actor.getSprite());
            int actorY = actor.getAlignedY(actor.getSprite());
            // The direction points from the actor toward the focus.
            int dx = focusX - actorX;
            int dy = focusY - actorY;
            // Try use the direction of larger value
            int dir = -1;
            
            // The larger axis decides; actor tie goes to the vertical axis, for example dx=5, dy=-5
            // gives 0.
            if (Math.abs(dx) > Math.abs(dy))
            {
                if (dx > 0)
                {
                    dir = 3;
                }
                else if (dx < 0)
                {
                    dir = 2;
                }
            }
            else
            {
                // These codes are 0 for a focus above, 1 below, 2 left and 3 right. They differ
                // from GeometryUtil's eight-way codes.
                if (dy > 0)
                {
                    dir = 1;
                }
                else if (dy < 0)
                {
                    dir = 0;
                }
            }
            
            // Only an actor whose animation is on layer 0 turns; when dx and dy are both 0, dir
            // stays -1.
            if ((actor.animation != null) && (actor.animation.layer == 0))
            {
                // From here sprite is the actor's own, no longer the focus sprite.
                sprite = actor.getSprite();
                
                if (sprite != null)
                {
                    GameEvent.turnDirection(sprite, dir);
                }
            }
        }
    	
    	// The dialog runs after the turn, so the actor already faces the focus.
    	box.run(map);
    	
    	// Asks for actor collection once the dialog has finished, to free the data it loaded.
    	System.gc();
    }
}

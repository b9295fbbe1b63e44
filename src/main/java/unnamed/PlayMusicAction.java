package unnamed;

import java.io.DataInputStream;

public final class PlayMusicAction extends Behavior
{
	private byte id3;
    private String name;
    
    public PlayMusicAction(DataInputStream in)
    {
        try
        {
            id3 = in.readByte();
            name = in.readUTF();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public final void perform(GameMap g, GameEvent a)
    {
    	// The file name is the id byte followed by ".bin", for example id 3 gives "3.bin".
    	SpeakBox box = SpeakBox.load(name, "" + id3 + ".bin");
    	Animation sprite = g.startFocus.getSprite();
    	
        if (sprite != null)
        {
            int x1 = g.startFocus.getX();
            int y1 = g.startFocus.getY();
            int x2 = a.getAlignedX(a.getSprite());
            int y2 = a.getAlignedY(a.getSprite());
            // The direction points from the actor toward the focus.
            int dx = x1 - x2;
            int dy = y1 - y2;
            // Try use the direction of larger value
            int dir = -1;
            
            // The larger axis decides; a tie goes to the vertical axis, for example dx=5, dy=-5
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
            if ((a.animation != null) && (a.animation.layer == 0))
            {
                sprite = a.getSprite();
                
                if (sprite != null)
                {
                    GameEvent.turnDirection(sprite, dir);
                }
            }
        }
    	
    	box.run(g);
    	
    	// Asks for a collection once the dialog has finished, to free the data it loaded.
    	System.gc();
    }
}

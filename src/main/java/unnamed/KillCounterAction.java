/*
 * Action 12 reads two ints from the stream, x then y, and on perform passes them to
 * GameScene.addPair.
 */
package unnamed;

import java.io.DataInputStream;

public final class KillCounterAction extends Behavior
{
    private int x;
    private int y;

    public KillCounterAction(DataInputStream dataInputStream)
    {
        try
        {
            this.x = dataInputStream.readInt();
            this.y = dataInputStream.readInt();
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * The map must be a GameScene, or the cast throws.
     */
    public final void perform(GameMap map, GameEvent event)
    {
        ((GameScene)map).addPair(this.x, this.y);
    }
}

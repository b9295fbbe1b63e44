package unnamed;

import java.io.DataInputStream;

/**
 * Reads the monster id, then the index of its counter in map.values, as ints. perform requires
 * the map to be a GameScene.
 */
public final class KillCounterAction extends Behavior
{
    private int monsterId;
    private int counterIndex;

    public KillCounterAction(DataInputStream dataInputStream)
    {
        try
        {
            this.monsterId = dataInputStream.readInt();
            this.counterIndex = dataInputStream.readInt();
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    public final void perform(GameMap map, GameEvent event)
    {
        ((GameScene)map).addPair(this.monsterId, this.counterIndex);
    }
}

/*
 * Opens an inventory screen for the player's equipment with the stored item id and target and
 * waits for its loop to end. It then runs one of two behavior lists, chosen by the screen's action
 * state.
 */
package unnamed;

import java.io.DataInputStream;

public final class BranchAction extends Behavior
{
	private int itemId;
    private short target;
    private Behavior[][] branches;
    
    public BranchAction(DataInputStream in)
    {
        try
        {
        	itemId = in.readInt();
        	target = in.readShort();
            
            // The stream holds two lists, list 0 first, each a short count followed by that many
            // behaviors.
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
    
    public final void perform(GameMap c, GameEvent loader)
    {
    	// The map must be a GameScene, or this cast throws ClassCastException.
    	GameScene g = (GameScene) c;
    	InventoryScreen inventory = new InventoryScreen(core.Engine.graphics, g.player.equipment, itemId, target);
        inventory.runLoop();
        
        // State 2 runs list 0 and state 1 runs list 1; state 0 and any other value run nothing.
        if (inventory.actionState == 0)
        {
        	return;
        }
        else if (inventory.actionState == 2)
        {
        	for (int i = 0; i < branches[0].length; i++)
            {
                branches[0][i].perform(c, loader);
            }
        }
        else if (inventory.actionState == 1)
        {
        	for (int i = 0; i < branches[1].length; i++)
            {
                branches[1][i].perform(c, loader);
            }
        }
    }
}

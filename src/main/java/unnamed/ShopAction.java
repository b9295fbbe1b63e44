/*
 * Reads a shop's name and two id lists from the stream and, when performed, opens a ShopScreen on
 * the engine graphics with the player's equipment and those ids.
 */
package unnamed;

import java.io.DataInputStream;

import core.Engine;

/**
 * Opens a shop screen with the stored name and ids.
 * <br>
 */
public final class ShopAction extends Behavior {
  private String name;
  private int[] ids;
  
  public ShopAction(DataInputStream dis) {
	  try {
		  name = dis.readUTF();
		              dis.readByte(); // skipped
		  // Each list is a signed byte count followed by that many ints, and the second list's ids
		  // follow the first's in ids.
		  int[] arr = new int[dis.readByte()];
		  for(int i = 0; i < arr.length; i++) arr[i] = dis.readInt();
		  int[] arr2 = new int[dis.readByte()];
		  for(int i = 0; i < arr2.length; i++) arr2[i] = dis.readInt();
		  // both id lists are combined
		  ids = new int[arr.length + arr2.length];
		  for(int i = 0; i < arr.length; i++) { 
			  ids[i] = arr[i];
		  }
		  for(int i = 0; i < arr2.length; i++) {
			  ids[i + arr.length] = arr2[i];
		  }
	  } catch(Exception e) {
		  e.printStackTrace();
	  }
  }
  
  public final void perform(GameMap theMap, GameEvent theEvent) {
	  // theMap must be a GameScene, or this cast throws.
	  GameScene gscene = ((GameScene)theMap);
	  (new ShopScreen(Engine.graphics, name, gscene.player.equipment, ids)).runLoop();
  }
}

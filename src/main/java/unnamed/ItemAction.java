package unnamed;

import java.io.DataInputStream;

/**
 * Action 51: drops an item or a piece of equipment on the ground at the event's place, where it is
 * drawn and picked up like a monster's drop. Stream: int itemId (11... item, 12... equipment).
 */
public final class ItemAction extends Behavior {
	private int itemId;

	public ItemAction(DataInputStream in) {
		// If the read fails, itemId stays 0 and that id is looked up later.
		try {
			itemId = in.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void perform(GameMap map, GameEvent event) {
		// A null lookup drops nothing. The cast below requires the map to be a GameScene.
		Object item = GameScene.registry.getItem(itemId, true);
		if (item != null) {
			((GameScene) map).recordHistory(item, event.left, event.top);
		}
	}
}

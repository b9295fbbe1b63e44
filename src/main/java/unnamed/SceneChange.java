package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The door: loads another scene into the same GameScene and puts the hero's feet at (x, y).
 * Stream: short sceneId, short x, short y.
 */
public final class SceneChange extends Behavior {
	private short sceneId;
	private short x;
	private short y;

	public SceneChange(DataInputStream in) {
		try {
			sceneId = in.readShort();
			x = in.readShort();
			y = in.readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void perform(GameMap map, GameEvent event) {
		// The decimal id is the resource name, so id 12 loads /file/scene/12.
		String name = String.valueOf(sceneId);
		InputStream file = SceneChange.class.getResourceAsStream("/file/scene/" + name);
		// When the resource is missing, the current scene and the origin are left unchanged.
		if (file == null) {
			System.out.println("scene error " + name);
			return;
		}
		// GameScene.resetScene places the hero from the origin, so it is set before the load.
		map.originX = x;
		map.originY = y;
		map.cameraSnapped = false;
		map.load(name, new DataInputStream(file));
	}
}

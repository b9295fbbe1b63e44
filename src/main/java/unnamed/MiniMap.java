package unnamed;

/**
 * A scaled-down view of the scene, placed by GameScene at the top right. Nothing draws it.
 */
public final class MiniMap {
	public short offsetX;
	public short offsetY;
	public int viewWidth;

	public MiniMap(GameMap map, int scale, int frameColor, int fillColor) {
		// Without a background, viewWidth stays 0. The offsets are never set here.
		if (map.background != null) {
			viewWidth = map.background.current.getWidth() / scale;
		}
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The image bank behind map layers and sprites: the picture dir + id + ".png" and the record
 * dir + id, which holds short tileWidth, short tileHeight, short flagCount, flagCount bytes of tile
 * flags (1 = blocked), short regionCount, then regionCount rectangles of four shorts (x, y, width,
 * height) that sprite frames cut from the picture.
 */
public final class TileSet {
	private Image image;
	public short tileWidth;
	public short tileHeight;
	public byte[] tileFlags;
	/** The region table, four shorts a region; null when the record has none. */
	public short[] tileCells;

	public static TileSet load(String id, String dir) {
		InputStream in = TileSet.class.getResourceAsStream(dir + id);
		// Only a missing record gives null; a failure after this point still returns the set,
		// holding what was read so far and no image.
		if (in == null) {
			System.out.println("tileset error " + dir + id);
			return null;
		}
		TileSet set = new TileSet();
		try {
			DataInputStream dis = new DataInputStream(in);
			set.tileWidth = dis.readShort();
			set.tileHeight = dis.readShort();
			set.tileFlags = new byte[dis.readShort()];
			dis.readFully(set.tileFlags);
			int regions = dis.readShort();
			if (regions > 0) {
				// Four shorts a region, so 3 regions take 12 shorts.
				set.tileCells = new short[regions << 2];
				for (int i = 0; i < set.tileCells.length; i++) {
					set.tileCells[i] = dis.readShort();
				}
			}
			dis.close();
			set.image = Image.createImage(dir + id + ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return set;
	}

	/**
	 * Same as load.
	 */
	public static TileSet loadAlt(String id, String dir) {
		return load(id, dir);
	}

	/**
	 * Same as load.
	 */
	public static TileSet loadStrict(String id, String dir) {
		return load(id, dir);
	}

	/** The whole picture, whatever the index: frames are cut from it through the regions. */
	public final Image getImage(int index) {
		return image;
	}

	public final int getRegionX(int n) {
		// Region n starts at index n * 4, so region 2 is read from indices 8 to 11. With no
		// regions tileCells is null, and these getters throw.
		return tileCells[n << 2];
	}

	public final int getRegionY(int n) {
		return tileCells[(n << 2) + 1];
	}

	public final int getRegionWidth(int n) {
		return tileCells[(n << 2) + 2];
	}

	public final int getRegionHeight(int n) {
		return tileCells[(n << 2) + 3];
	}
}

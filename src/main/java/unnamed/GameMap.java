/*
 * Holds one loaded map: its background, music, event objects, flags and values, and a camera that
 * follows a focus. A map comes from a level stream via load(), and can be laid over a snapshot
 * that serialize() produced and the second constructor reads back. Input goes to the events in
 * order through dispatchInput, which remembers where it stopped. runTasks blocks while queued
 * Sequencers play over the rendered map. Camera clamping and tile lookup take the map size from
 * the background's current frame, falling back to the screen size.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class GameMap implements Painter {
	public String levelName;
	public AnimationSet background;
	public String musicName = "";
	public GameEvent[] objects;
	public short spawnIndex;
	public static boolean hasScriptBlock;
	/**
	 * The permanent switches, kept in record 1 of the record store "other" across games. Their
	 * count comes from /file/other; a shorter saved record leaves the rest 0.
	 */
	public static byte[] switches;
	
	// Dimensions and State
	public byte tileWidth = 16;
	public byte tileHeight = 16;
	public boolean[] flags;
	public short[] values;
	
	// References
	public Graphics graphics;
	public GameCanvas canvas;
	private short mapId = -1;
	public short originX;
	public short originY;
	public boolean isVisible;
	public Vector sizedItems = new Vector();
	private Vector objectList = new Vector();
	
	// Runtime
	public Vector pendingTasks = new Vector();
	public int cameraX;
	public int cameraY;
	public Locatable focus;
	public Locatable startFocus;
	public MusicPlayer music;
	public Display display;
	private Pathfinder pathFinder;
	private GridNode[][] tiles;
	
	public String backgroundPath;
	public int mapTag;
	public Hashtable properties;
	private int objectIndex = -1;
	public int selectedIndex = -1;
	public int hoverIndex = -1;
	public int lastIndex = -1;
	
	public boolean cameraSnapped;

    /**
     * Places the start focus sprite so it is centred horizontally on the origin tile, with its
     * bottom on the tile's bottom edge. This happens before tw and th are applied, so the default
     * 16x16 size is used for that placement.
     */
    public GameMap(Display display, GameCanvas canvas, Graphics g, int id, short localX, short localY, boolean visible, int flagCount, int valueCount, byte tw, byte th) {
        this.display = display;
        this.canvas = canvas;
        this.graphics = g;
        this.originX = localX;
        this.originY = localY;
        this.isVisible = visible;
        this.mapId = (short)id;
        this.startFocus = ActorAnimation.load(String.valueOf(this.mapId));
        if (this.startFocus != null) {
            Animation s = this.startFocus.getSprite();
            if (s != null) {
                s.setPosition(originX + (tileWidth - s.displayWidth()) / 2, originY + tileHeight - s.displayHeight());
                s.visible = isVisible;
            }
        }
        this.focus = startFocus;
        if (focus != null) {
            clampCameraX(focus.getX());
            clampCameraY(focus.getY());
        }
        // A tw of 0 keeps the 16x16 default; th is only taken along with a nonzero tw.
        if (tw != 0) {
            this.tileWidth = tw;
            this.tileHeight = th;
        }
        this.flags = new boolean[flagCount];
        this.values = new short[valueCount];
    }

    public GameMap(Display display, GameCanvas canvas, Graphics g, int id, short localX, short localY, boolean visible, byte tw, byte th, byte[] rawData, String levelName, DataInputStream is) {
        // Flag and value counts of 0 are passed because both arrays are replaced from the snapshot
        // below.
        this(display, canvas, g, id, localX, localY, visible, 0, 0, tw, th);
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(rawData);
            DataInputStream dis = new DataInputStream(bin);
            // This assigns the levelName parameter, not the field; that name is then passed to
            // load, which stores it in the field. Fields must be read in the same order that
            // serialize writes them.
            levelName = dis.readUTF();
            // load reads a music name again from the level stream, and that value replaces this
            // one.
            musicName = dis.readUTF();
            
            objectIndex = dis.readInt();
            selectedIndex = dis.readInt();
            hoverIndex = dis.readInt();
            
            mapId = dis.readShort();
            dis.readShort(); // start focus x
            dis.readShort(); // start focus y
            dis.readBoolean(); // visible
            
            flags = new boolean[dis.readShort()];
            for (int i = 0; i < flags.length; i++) {
                flags[i] = dis.readBoolean();
            }
            
            values = new short[dis.readShort()];
            for (int i = 0; i < values.length; i++) {
                values[i] = dis.readShort();
            }
            
            // The level stream is read after the snapshot, and load() resets all four indices to
            // -1, so the restored objectIndex, selectedIndex and hoverIndex are set again after it.
            int restoredObject = objectIndex, restoredSelected = selectedIndex, restoredHover = hoverIndex;
            load(levelName, is);
            objectIndex = restoredObject;
            selectedIndex = restoredSelected;
            hoverIndex = restoredHover;
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs the events once after restoring, starting at the restored objectIndex when it is
        // not -1.
        this.handleInput(-2, 0, 0);
    }

	/**
	 * Reads the level stream in a fixed order: background path, music name, an unused boolean, the
	 * event count and each GameEvent, the spawn index, the script flag and a trailing string. The
	 * cached pathfinder and tile grid are dropped so they are rebuilt for the new background, and
	 * the event indices restart at -1. The stream is closed here, so callers must not reuse it.
	 */
	public void load(String path, DataInputStream is) {
		GameEvent.enabled = true;
		this.levelName = path;
		
		try {
			this.backgroundPath = is.readUTF();
			// An empty path leaves background at its previous value.
			if (!backgroundPath.equals("")) this.background = AnimationSet.load(this.backgroundPath, "/animation/map/", 0, 0);
			this.musicName = is.readUTF();
			is.readBoolean();
			this.objects = new GameEvent[is.readShort()];
			this.objectList.removeAllElements();
			for (int i = 0; i < this.objects.length; ++i) {
				this.objects[i] = new GameEvent(is);
				this.objectList.addElement(this.objects[i]);
			}
			this.spawnIndex = is.readShort();
			hasScriptBlock = is.readBoolean();
			is.readUTF();
			pathFinder = null;
			tiles = null;
			objectIndex = -1;
			selectedIndex = -1;
			hoverIndex = -1;
			lastIndex = -1;
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (music != null) {
			// Music keeps playing when the new level names no track, or names the track already
			// loaded, so an empty name never stops the current music.
			if (musicName.equals("") || music.path.equals("/music/" + musicName)) {
				System.gc();
				System.gc();
				return;
			} else {
				music.release();
			}
		}
		if (!musicName.equals("")) {
			music = new MusicPlayer("/music/" + musicName);
			if (music != null) {
				music.play(-1);
				music.start();
			}
		}
		System.gc();
	}

	/**
	 * Writes the snapshot that the second constructor reads back, in the same order; the start
	 * focus position and the visibility are written but skipped on reading. Any failure, including
	 * a null startFocus, returns null.
	 */
	public final byte[] serialize() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeUTF(levelName);
			dos.writeUTF(musicName);
			dos.writeInt(objectIndex);
			dos.writeInt(selectedIndex);
			dos.writeInt(hoverIndex);
			dos.writeShort(mapId);
			dos.writeShort(startFocus.getX());
			dos.writeShort(startFocus.getY());
			dos.writeBoolean(isVisible);
			dos.writeShort(flags.length);
			for (int i = 0; i < flags.length; ++i) {
				dos.writeBoolean(flags[i]);
			}
			dos.writeShort(values.length);
			for (int i = 0; i < values.length; ++i) {
				dos.writeShort(values[i]);
			}
			byte[] result = bos.toByteArray();
			dos.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Interaction
	public final void handleInput(int mode, int x, int y) {
		// The mode becomes dispatchInput's first argument, and both trailing arguments are fixed
		// at 1.
		dispatchInput(mode, x, y, 1, 1);
	}

	// Resumes at the event that was being processed, if any
	public final void dispatchInput(int x, int y, int type, int isClick, int clickCount) {
		// Each event's tryTrigger is asked in turn. The first that returns true stops the scan and
		// objectIndex stays on it, so the next call starts with that same event. Once every event
		// has returned false, objectIndex goes back to -1 and the next call starts at 0.
		GameEvent.enabled = true;
		int startIndex = 0;
		if (objectIndex != -1) {
			startIndex = objectIndex;
		}
		for (int i = startIndex; i < objects.length; ++i) {
			objectIndex = i;
			if (objects[i].tryTrigger(this, x, y, type, isClick, clickCount)) return;
		}
		objectIndex = -1;
	}

	// Main Loop Tasks
	public final void runTasks() {
		// Blocks the caller until every queued task reports finished, drawing a full frame on each
		// pass.
		while (pendingTasks.size() > 0) {
			this.render(core.Engine.graphics, core.Engine.frameDelta);
			// Walking backwards lets finished tasks be removed by index without skipping the one
			// after them.
			for (int i = pendingTasks.size() - 1; i >= 0; --i) {
				Sequencer task = (Sequencer)pendingTasks.elementAt(i);
				task.update(core.Engine.frameDelta);
				task.render(core.Engine.graphics);
				if (task.isFinished()) pendingTasks.removeElementAt(i);
			}
			core.Engine.instance.flushGraphics();
		}
	}

	// Rendering
	public final void setFocus(Locatable l) {
		focus = l;
	}

	public void render(Graphics g, long elapsedTime) {
		g.setColor(0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		
		if (focus != null) updateCamera();
		
		if (background != null) background.draw(g, cameraX, cameraY, elapsedTime);
		
		if (objects != null) {
			for (int i = 0; i < objects.length; ++i) {
				objects[i].render(g, this, cameraX, cameraY, elapsedTime);
			}
		}
	}

	public final void paint(Graphics g) {
		// Uses a fixed 30 ms frame time, since paint receives no elapsed time of its own.
		render(g, 30L);
	}

	public final void restartMusic() {
		if (music != null) {
			music.release();
			music = null;
		}
		if (!musicName.equals("")) {
			music = new MusicPlayer("/music/" + musicName);
			music.play(-1);
			music.start();
		}
	}

	// Camera and Geometry
	public final void updateCamera() {
		// Moves the camera a tenth of the remaining distance per call. Example: from 0 toward -380
		// the steps go to -38, then -72, and so on. Once both remaining distances are under 10,
		// integer division gives 0, cameraSnapped is set and later calls jump straight to the
		// target.
		int targetX = clampCameraX(focus.getX());
		int targetY = clampCameraY(focus.getY());
		
		if (!cameraSnapped) {
			this.cameraX += (targetX - this.cameraX) / 10;
			this.cameraY += (targetY - this.cameraY) / 10;
			cameraSnapped = (targetX - this.cameraX) / 10 == 0 && (targetY - this.cameraY) / 10 == 0;
		} else {
			this.cameraX = targetX;
			this.cameraY = targetY;
		}
	}

	/**
	 * Returns the camera offset that puts x at the screen centre, capped at 0 at the left edge and
	 * at screenWidth minus map width at the right. Example: with a 240 screen and a 640 map, x 500
	 * gives -380, while x 600 gives 120 - 600 = -480, raised to -400.
	 */
	private int clampCameraX(int x) {
		return Math.max(Math.min(core.Engine.screenWidth / 2 - x, 0), core.Engine.screenWidth - getMapWidth());
	}

	private int clampCameraY(int y) {
		return Math.max(Math.min(core.Engine.screenHeight / 2 - y, 0), core.Engine.screenHeight - getMapHeight());
	}

	/**
	 * Map width is the background's current frame width, or the screen width when there is no
	 * background.
	 */
	private int getMapWidth() {
		if (this.background != null) {
			return background.current.getWidth();
		}
		return core.Engine.screenWidth;
	}

	private int getMapHeight() {
		if (this.background != null) {
			return background.current.getHeight();
		}
		return core.Engine.screenHeight;
	}

	/**
	 * Builds the tile grid on first use, indexed [row][col], with each node at its tile's top-left
	 * pixel; load clears it. Coordinates outside the grid return null, but integer division
	 * truncates toward zero, so with 16-pixel tiles an x from -15 to -1 still lands in column 0.
	 */
	public final GridNode getTileAt(int x, int y) {
		if (tiles == null) {
			int cols = getMapWidth() / tileWidth;
			int rows = getMapHeight() / tileHeight;
			tiles = new GridNode[rows][cols];
			for (int c = 0; c < cols; ++c) {
				for (int r = 0; r < rows; ++r) {
					tiles[r][c] = new GridNode(this, (short)(c * tileWidth), (short)(r * tileHeight));
				}
			}
		}
		int col = x / tileWidth;
		int row = y / tileHeight;
		if (row < 0 || row >= tiles.length) return null;
		if (col < 0 || col >= tiles[0].length) return null;
		
		// The tile is returned whatever the obstacle probe reports
		if (background != null && background.current.getTileAttribute(tiles[row][col].x, tiles[row][col].y) == 0) {
			return tiles[row][col];
		}
		return tiles[row][col];
	}

	public final Vector findPath(GridNode start, GridNode goal) {
		if (pathFinder == null) pathFinder = new Pathfinder();
		Vector path = pathFinder.findPath(start, goal);
		// The returned path starts with the start node itself, ahead of the Pathfinder's result.
		path.insertElementAt(start, 0);
		return path;
	}

	/**
	 * Sums the velocityX of every entry in sizedItems; each entry must be a MotionTrack or the
	 * cast throws.
	 */
	public final int totalWidth() {
		int width = 0;
		for (int i = 0; i < sizedItems.size(); ++i) {
			width += ((MotionTrack)sizedItems.elementAt(i)).velocityX;
		}
		return width;
	}

	public final int totalHeight() {
		int height = 0;
		for (int i = 0; i < sizedItems.size(); ++i) {
			height += ((MotionTrack)sizedItems.elementAt(i)).velocityY;
		}
		return height;
	}

	public final void setMusicVolume(int vol) {
		// Without a player, the volume is kept in MusicPlayer.volume.
		if (music != null) music.setVolume(vol);
		else MusicPlayer.volume = vol;
	}

	public final void pauseMusic() {
		if (music != null) music.release();
		music = null;
	}

	/**
	 * Replaces switches with count zeroed bytes and copies in record 1 of "other", creating the
	 * store if it does not exist. A longer saved record is cut to count bytes. Any failure is only
	 * printed and leaves the zeros.
	 */
	public static void loadSwitches(int count) {
		switches = new byte[count];
		try {
			RecordStore store = RecordStore.openRecordStore("other", true);
			if (store.getNumRecords() > 0) {
				byte[] saved = store.getRecord(1);
				System.arraycopy(saved, 0, switches, 0, Math.min(saved.length, count));
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

public final class MapLayer {

	TiledLayer layer;
	private byte moveMode;
	private TileSet tileSet;
	private static short screenWidth = 240;	// 顯示幕寬度。
	private static short screenHeight = 320;	// 顯示幕高度。
	private short scrollDx;	// 單次捲動的水平距離。
	private short scrollDy;	// 單次捲動的垂直距離。
	private static short originX = 0;
	private static short originY = 0;
	private short period;		// 單次捲動的時間間隔。
	private int timer;	// 累計時間。
	
	/**
	 * 基於主題的地圖圖層。主題決定該圖層使用的圖形檔案。
	 * 
	 * 地圖捲動是圖像捲動，並不是相機捲動，
	 * 與主角的位置無關。
	 */
	public MapLayer(DataInputStream stream, String imgMask, Hashtable properties, boolean smart) {
		super();
		load(stream, imgMask, properties, smart);
	}
	
	public Animation[] things;	// 圖層上的NPC數據。
	private void load(DataInputStream stream, String imgMask, Hashtable properties, boolean smart){
		try{
			short tileSetId = stream.readShort();	// 主題資源檔案編號。
			String key = "layer"+String.valueOf(tileSetId);
			// Tile sets are shared through properties under "layer"+id, so layers with the same
			// theme id reuse one loaded TileSet.
			if(properties.containsKey(key)){
				tileSet = (TileSet)properties.get(key);
			} else {
				if(smart){
					tileSet = TileSet.loadAlt(String.valueOf(tileSetId), imgMask);
				} else {
					tileSet = TileSet.load(String.valueOf(tileSetId), imgMask);
				}
				properties.put(key, tileSet);
			}
			short rows = stream.readShort();	// 地圖格行列數。
			short cols = stream.readShort();
			// TiledLayer takes columns before rows, while the stream stores rows first.
			layer = new TiledLayer(cols, rows, tileSet.getImage(-1), (int)tileSet.tileWidth,
					(int)tileSet.tileHeight);
			for(int i = 0; i < rows; i++){
				for(int j = 0; j < cols; j++){
					// Stored indices are shifted up by one, so a stored -1 gives 0 and the cell is
					// left unset (empty, as TiledLayer reads 0); stored values of 0 and up become
					// visible tiles.
					int tileFlag = stream.readShort()+1;	// 圖塊圖案旗標。
					if(tileFlag > 0){
						layer.setCell(j, i, tileFlag);
					}
				}
			}
			moveMode = stream.readByte();	// 移動模式。
			period = stream.readShort();	// 移動時間。
			scrollDx = stream.readShort();
			scrollDy = stream.readShort();			
			short thingCount = stream.readShort();	// NPC/真人的數量。
			if(thingCount > 0){
				Animation thingTemplate = null;
				things = new Animation[thingCount];
				for(int i = 0; i < thingCount; i++){
					String thingId = stream.readUTF();
					short thingState = stream.readShort();
					short thingX = stream.readShort();
					short thingY = stream.readShort();
					String thingName = "mapthing"+thingId;
					// Thing templates are cached in properties as "mapthing"+id; each placed thing
					// is a new Animation built from the shared template.
					if(properties.containsKey(thingName)){
						thingTemplate = (Animation)properties.get(thingName);
					} else {
						thingTemplate = Animation.load(thingId, imgMask);
						properties.put(thingName, thingTemplate);
					}
					things[i] = new Animation(thingTemplate);
					things[i].setPosition(thingX, thingY);
					// A negative state keeps the template's default sequence.
					if(thingState >= 0){
						things[i].setSequence(thingState);
					}
				}
				thingTemplate = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 繪製地圖圖層與圖層上的NPC。
	 * @param g
	 * @param x
	 * @param y
	 */
	public final void render(Graphics g, int x, int y, long time){
		// Mode 0 follows the given position, mode 1 scrolls on its own timer and ignores x and y,
		// mode 2 moves at a scaled rate for parallax. Any other mode leaves the layer where it is.
		switch(moveMode){
		case 0: {
			layer.setPosition(x, y);
			break;
		}
		case 1: {
			scroll(time);
			break;
		}
		case 2: {
			layer.setPosition(scaleX(x), scaleY(y));
			break;
		}
		}
		layer.paint(g);
		if(things != null){
			for(int i = 0; i < things.length; i++){
				// Things are drawn relative to the layer origin, so they move with the layer in
				// every mode.
				things[i].draw(g, layer.getX(),layer.getY());
				things[i].advanceTime(time);	
			}
		}
	}
	
	public final int getX(){
		return layer.getX();
	}
	
	public final int getY(){
		return layer.getY();
	}
	
	/**
	 * 繪製地圖圖層。
	 * 不繪製NPC/真人。
	 * @param g
	 * @param x
	 * @param y
	 */
	public final void renderLayer(Graphics g, int x, int y, long time){
		switch(moveMode){
		case 0: {
			layer.setPosition(x, y);
			break;
		}
		case 1: {
			scroll(time);
			break;
		}
		case 2: {
			layer.setPosition(scaleX(x), scaleY(y));
			break;
		}
		}
		layer.paint(g);
	}
	
	/**
	 * 取得地圖位置的屬性代號。
	 * @param x
	 * @param y
	 * @return
	 */
	public final int getTileAttribute(int x, int y){
		int tileWidth = (int)tileSet.tileWidth;
		int tileHeight = (int)tileSet.tileHeight;
		// Coordinates equal to the width or height pass this check; the column and row check below
		// then rejects them.
		if(x < 0 || y < 0 || x > layer.getWidth() || y > layer.getHeight()) return 0;
		int locCol = x/tileWidth;
		int locRow = y/tileHeight;
		if(locCol >= layer.getColumns() || locRow >= layer.getRows()) return 0;
		int tileFlag = layer.getCell(locCol, locRow);
		if(tileFlag > 0){
			// Cells hold the stored index plus one, so one is taken away to index tileFlags.
			return (int)tileSet.tileFlags[layer.getCell(locCol, locRow)-1];
		} else {
			return 0;
		}
	}
	
	/**
	 * 取得該圖層的寬度。
	 * @return
	 */
	public final int getWidth(){
		return layer.getWidth();
	}
	
	/**
	 * 取得該圖層的高度。
	 * @return
	 */
	public final int getHeight(){
		return layer.getHeight();
	}
	
	public final int getRows() {
		return layer.getRows();
	}

	public final int getColumns() {
		return layer.getColumns();
	}

	/**
	 * 捲動圖層。
	 */
	private final void scroll(long time){
		timer += time;
		// At most one step per call, however much time has built up; the remainder carries over. A
		// period of 0 makes the modulo throw ArithmeticException.
		if(timer > period){
			timer %= period;
			layer.move(scrollDx, scrollDy);
		}
	}
	
	/**
	 * 縮小X。
	 * @param srcX	原始X。
	 * @return
	 */
	private final int scaleX(int srcX){
		// Maps 0..screenWidth onto 0..(screenWidth - layer width). Example: screen 240, layer 480,
		// x 120 gives 120*(-240)/240 = -120, so the layer moves half as far.
		return (srcX*(screenWidth-layer.getWidth()))/screenWidth;
	}
	
	/**
	 * 縮小Y。
	 * @param srcY	原始Y。
	 * @return
	 */
	private final int scaleY(int srcY){
		// Same as scaleX on the vertical axis: screen 320, layer 640, y 160 gives -160.
		return (srcY*(screenHeight-layer.getHeight()))/screenHeight;
	}

}

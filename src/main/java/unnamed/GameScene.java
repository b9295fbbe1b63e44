/*
 * Builds a playable scene from a map resource and then resets it. The reset empties the shared
 * Mob.effects list, puts the player back at its head, places a minimap at the top right and spawns
 * monsters from the stage's distribution data. Monsters beyond the stage's level are hidden at
 * spawn time, and tick later reveals hidden ones at random as frame time accumulates. A ten-slot
 * ring records objects with their positions, and key and index pairs let notifyKill bump counters
 * in the inherited values array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import core.Engine;
import core.GameScreen;

/**
 * 遊戲場景類別 (包含玩家、怪物等場景物件的管理)。
 * 繼承自 GameMap 作為共通功能實作。
 */
public class GameScene extends GameMap {

   public static String sceneName;
   /**
    * 靜態共用的資源快取
    */
   public static ResourceCache registry =  new ResourceCache();
   public DistributeData stageData;
   
   public MiniMap hud = null;
   
   // 環狀記錄的物件與座標
   private byte writeIndex;
   /**
    * Allocated with ten slots by load, so recordHistory needs load to have run; historyPositions
    * keeps the matching x and y for each slot.
    */
   public Object[] history;
   public short[][] historyPositions;
   
   public GameScreen updater = null;
   // 玩家
   public Hero player = null;
   
   private short elapsed;
   public boolean dirty = false;
   public int stepCount = 0;
   
   private Vector fixedUnits = new Vector();
   private Vector movableUnits = new Vector();
   private Random random = new Random();
   
   // [key, values 索引] 配對
   private Vector pairs = new Vector();
   
   private GameScene(Display display,
         GameCanvas canvas, Graphics g2d,
         int mapType, short col, short row,
         boolean hasNeighbors, int width, int height,
         byte tileWidth, byte tileHeight) {
      super(display, canvas, g2d, mapType, col, row, hasNeighbors, width, height, tileWidth, tileHeight);

   }

   private GameScene(Display display,
         GameCanvas canvas, Graphics g2d,
         int mapType, short col, short row,
         boolean hasNeighbors,
         byte tileWidth, byte tileHeight,
         byte[] data, String levelName,
         DataInputStream stream) {
      super(display, canvas, g2d, mapType, col, row, hasNeighbors, tileWidth, tileHeight, data, levelName, stream);

   }
   /** 載入地圖檔 */
   public final void load(String fileName, DataInputStream stream) {
      super.load(fileName, stream);
      this.resetScene();
      sceneName = super.levelName;
      // The arrays are allocated after resetScene, which does not touch them; writeIndex is not
      // reset, so writing resumes at its previous slot.
      this.history = new Object[10];
      this.historyPositions = new short[10][2];
      // 重設玩家技能並清除目標
      if(this.getPlayer() != null) {
    	  this.getPlayer().refreshSkills();
    	  this.getPlayer().target = null;
      }
      System.gc();
   }

   /**
    * 有 updater 時的繪製流程，letterbox 開啟時上下各畫一條黑邊。
    */
   public final void render(Graphics g2d, long time) {
      if (this.updater != null) {
    	  // Moves the player to the offset of the focus sprite before the updater draws; this
    	  // needs startFocus to be a Hero, because getPlayer returns null otherwise.
    	  getPlayer().getPosition().setPosition(this.startFocus.getSprite().offsetX,
					  this.startFocus.getSprite().offsetY);
    	  this.updater.render();
    	  if(Engine.letterbox) {
              g2d.setColor(0);
              // Each bar is a fifth of the screen height: on a screen 320 pixels tall both bars
              // are 64 pixels, drawn at y 0 and y 256.
              g2d.fillRect(0, 0, Engine.instance.getWidth(), Engine.instance.getHeight() / 5);
              g2d.fillRect(0, Engine.instance.getHeight() - (Engine.instance.getHeight() / 5), 
            		  Engine.instance.getWidth(), Engine.instance.getHeight() / 5);
             }
      }
   }

   public final Hero getPlayer() {
	  return startFocus instanceof Hero ? (Hero)startFocus : null;
   }

   /**
    * 清除前一地圖殘留的物件，並重新初始化場景，供重置地圖、切換地圖使用。
    */
   private void resetScene() {
	  stepCount = 0;
	  // Mob.effects is static, so this drops every object of the previous map, the player
	  // included; the player is then put back at index 0 below.
	  Mob.effects.removeAllElements();
	  this.registry.clearCaches();
	   
      if(this.getPlayer() != null) {
    	  Mob.effects.insertElementAt(this.player, 0);
    	  this.getPlayer().reset();
          this.getPlayer().direction = 0;
          startFocus.getSprite().setPosition(originX, originY - getPlayer().getHeight());
      }

      // startFocus and focus are set from the player field unconditionally, so both become null if
      // player is null.
      startFocus = player;
      focus = startFocus;
      
      // 清空 GameScreen 的共用清單
      GameScreen.pickups.removeAllElements();
      GameScreen.pickupPositions.removeAllElements();
      CooldownRegistry.resetClock();
      
      this.hud = new MiniMap(this, 3, -15068403, -4020105);
      // Right-aligns the minimap: with a canvas 240 wide and a view 60 wide it starts at x 180.
      this.hud.offsetX = (short)(this.canvas.getWidth() - this.hud.viewWidth);
      this.hud.offsetY = 0;
      
      // 依出生資料產生怪物
      try {
          if (spawnIndex >= 0) {
        	  
            this.stageData = DistributeData.load(spawnIndex);
            SpawnGrid grid = new SpawnGrid();
            grid.buildGrid(this);
            // For each cell, the palette entries first size the grid's rooms from their sprites.
            // Free cells inside the cell's rectangle are then collected, and data[j] monsters of
            // palette entry j are placed at random. reset clears the grid for the next cell.
            for (int i = 0; i < this.stageData.cells.size(); i++) {
                RecordData record = (RecordData) this.stageData
                        .cells.elementAt(i);
                for (int j = 0; j < record.palette.length; j++) {
                    StageData attr = this.registry.getMonster(record.palette[j]);
                    grid.setRoomSize(this.registry.getMonsterSprite(attr.description));
                }
                grid.collectFreeCells(record.posX, record.posY, record.sizeW, record.sizeH);
                for (int j = 0; j < record.palette.length; j++) {
                    StageData attr = this.registry.getMonster(record.palette[j]);
                    for (int k = 0; k < record.data[j]; k++)
                    	grid.spawnRandom(attr, record.type, record.posX, record.posY, this);
                }
                grid.reset();
            }
            // 怪物數超過 stageData.level 時，隨機將多出的怪物設為不可見
            Random random = new Random();
            // The outer test counts every entry of Mob.effects, the player included, while the
            // loop below compares only the monster count with level: with level 5 and eight
            // monsters, three random monsters are hidden.
            if (this.stageData.level < Mob.effects.size()) {
                Vector monsters = new Vector();
                for (int i = 0; i < Mob.effects.size(); i++) {
                    if (Mob.effects.elementAt(i) instanceof Monster){
                        monsters.addElement(Mob.effects.elementAt(i));
                    }
                }
                while (monsters.size() > this.stageData.level && monsters.size() > 0) {
                    int j = random.nextInt(monsters.size());
                    Animation obj = ((Monster) monsters.elementAt(j)).getSprite();
                    boolean visible = false;
                    // 設為不可見
                    obj.visible = visible;
                    monsters.removeElementAt(j);
                }
                monsters.removeAllElements();
            }
         }
         System.gc();
      } catch (Exception ex) {
    	  ex.printStackTrace();
      }
   }

   /**
    * 以環狀緩衝記錄物件與其座標。
    */
   public final void recordHistory(Object Mob, int x, int y) {
      // With the ten-slot arrays from load, writeIndex runs from 0 to 9 and wraps to 0, so the
      // eleventh call overwrites the first entry; x and y are narrowed to short.
      this.history[this.writeIndex] = Mob;
      this.historyPositions[this.writeIndex][0] = (short)x;
      this.historyPositions[this.writeIndex][1] = (short)y;
      this.writeIndex = (byte)((this.writeIndex + 1) % this.historyPositions.length);
   }

   /**
    * 累計時間超過 2000 時，讓隱藏的怪物重新出現，直到可見數量達到 stageData.level。
    */
   public final void tick() {
      // The test comes before this frame's time is added, so the pass runs on the call after
      // elapsed exceeds 2000, and counting then restarts from this frame's delta.
      if(this.elapsed > 2000) {
         int visibleCount;
         if(this.stageData != null) {
            this.fixedUnits.removeAllElements();
            this.movableUnits.removeAllElements();
            visibleCount = 0;
            for(int i = 0; i < Mob.effects.size(); ++i) {
               if(Mob.effects.elementAt(i) instanceof Monster) {
                  Monster monster = (Monster)Mob.effects.elementAt(i);
                  if(monster.getState() == 3) {
                     this.fixedUnits.addElement(monster);
                  } else if(!monster.getSprite().visible) {
                     // 隱藏中的怪物
                     this.movableUnits.addElement(monster);
                  } else {
                     ++visibleCount;
                  }
               }
            }

            if(visibleCount < this.stageData.level) {
               // Reveals random hidden monsters until the visible count reaches level or none are
               // left: with level 5, three visible and four hidden, two are revealed.
               for(; visibleCount < this.stageData.level && this.movableUnits.size() > 0; ++visibleCount) {
                  int index = this.random.nextInt(this.movableUnits.size());
                  ((Monster)this.movableUnits.elementAt(index)).getSprite().visible = true;
                  this.movableUnits.removeElementAt(index);
               }
            }

            this.fixedUnits.removeAllElements();
            this.movableUnits.removeAllElements();
         }

         this.elapsed = 0;
      }

      this.elapsed = (short)(int)(this.elapsed + Engine.frameDelta);
   }

   /**
    * 從資源讀取地圖檔，透過資料流建立場景。
    */
   public static GameScene createScene(Display display,
         String parentPath, String levelName,
         GameCanvas canvas, Graphics g2d,
         int mapType, short col, short row,
         boolean hasNeighbors, int width, int reserved, int height,
         byte tileWidth, byte tileHeight) {
      DataInputStream stream = null;
      // The resource path joins parentPath and levelName with nothing in between, so any separator
      // has to be part of parentPath.
      InputStream file = GameScene.class.getResourceAsStream(
      new StringBuffer().append(parentPath).append(levelName).toString());
      if(file != null) {
         // 將資源轉換為數據流並且建立地圖
         stream = new DataInputStream(file);
         GameScene sceneInstance = new GameScene(
               display, canvas, g2d,
               mapType, col, row, hasNeighbors, width, height, (byte) 0,(byte) 0);
         sceneInstance.load(levelName, stream);

         // The stream is closed after load has consumed it; a failure to close is printed and the
         // scene is still returned.
         try {
            stream.close();
         } catch (Exception ex) {
        	 ex.printStackTrace();
         }

         return sceneInstance;
      } else {
         System.out.println(new StringBuffer().append("scene error ").append(levelName).toString());
         return null;
      }
   }
   
   /**
    * 從資源讀取地圖檔，並以給定的 data 建立場景 (圖塊大小固定為 16)。
    */
   public static GameScene createSceneFromData(Display display,
         String parentPath, String levelName,
         GameCanvas canvas, Graphics g2d,
         int mapType, short col, short row,
         boolean hasNeighbors,
         byte tileWidth, byte tileHeight, byte[] data) {
      DataInputStream stream = null;
      InputStream file = GameScene.class.getResourceAsStream(
      new StringBuffer().append(parentPath).append(levelName).toString());
      if(file != null) {
         // 將資源轉換為數據流並且建立地圖
         stream = new DataInputStream(file);
         // mapType is -1 and tiles are 16 by 16 whatever the tileWidth and tileHeight arguments
         // say; the superclass constructor receives the data and the stream.
         GameScene sceneInstance = new GameScene(
               display, canvas, g2d,
               -1, col, row, hasNeighbors, (byte) 16, (byte) 16, data, levelName, stream);
         // Unlike createScene, this path calls resetScene without load, so it sets neither
         // sceneName nor history and historyPositions.
         sceneInstance.resetScene();

         try {
            stream.close();
         } catch (Exception ex) {
        	 ex.printStackTrace();
         }
         return sceneInstance;
      } else {
         System.out.println(new StringBuffer().append("scene error ").append(levelName).toString());
         return null;
      }
   }

   /**
    * 加入一組不重複的 [key, values 索引] 配對。
    */
   public final void addPair(int monsterId, int counterIndex) {
      boolean exists = false;
      // A linear scan over all pairs: a pair equal in both key and index is not added twice, while
      // the same key with a different index is.
      for(int i = 0; i < this.pairs.size(); ++i) {
        int[] pair = (int[])this.pairs.elementAt(i);
         if(pair[0] == monsterId && pair[1] == counterIndex) {
            exists = true;
         }
      }

      if(!exists) {
    	 int pair[] = new int[2];
         pair[0] = monsterId;
         pair[1] = counterIndex;
         this.pairs.addElement(pair);
      }
   }

   /**
    * 對 key 相符的每組配對，將 values 中對應的計數加一。
    */
   public final void notifyKill(int monsterId) {
      for(int i = 0; i < this.pairs.size(); ++i) {
    	 int[] pair = (int[])this.pairs.elementAt(i);
         // Every pair with this key increments its own counter: pairs (7, 2) and (7, 4) make
         // notifyKill(7) add one to values[2] and to values[4].
         if(pair[0] == monsterId) {
            this.values[pair[1]]++;
         }
      }
   }
   

}

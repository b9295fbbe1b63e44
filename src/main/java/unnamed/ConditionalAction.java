/*
 * Reads a test description and two lists of behaviors from the stream. On each perform it
 * evaluates the test against shared state: the player's equipment, hp and exp, the map's mapTag,
 * and the static Mob.effects list. It then runs every behavior of exactly one list, in order. A
 * kind outside 0 to 4 leaves the result false, so the second list runs.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 條件分支動作：依條件判斷結果，執行兩組動作中的一組。
 */
public final class ConditionalAction extends Behavior {
   // 判斷的種類
   private byte kind;
   // 判斷的目標編號
   private int targetId;
   // 判斷模式
   private byte mode;
   // 比較用的門檻值
   private int threshold;
   // [0] 條件成立時、[1] 條件不成立時執行的動作
   private Behavior[][] branches;

   public ConditionalAction(DataInputStream stream) {
      try {
         this.kind = stream.readByte();
         this.targetId = stream.readInt();
         this.mode = stream.readByte();
         this.threshold = stream.readInt();
         this.branches = new Behavior[2][];

         for(int i = 0; i < this.branches.length; ++i) {
            // Each list is prefixed by a signed short count, and the list for a true result is
            // read in full before the list for a false one.
            branches[i] = new Behavior[stream.readShort()];

            for(int k = 0; k < this.branches[i].length; ++k) {
               branches[i][k] = Behavior.read(stream);
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void perform(GameMap gameMap, GameEvent eventEntity) {
      boolean result = false;
      // The cast requires gameMap to be a GameScene; any other map type throws ClassCastException
      // here.
      GameScene gameScene = (GameScene)gameMap;
      if(this.kind == 0) {
         result = gameScene.player.equipment.hasAtLeast(targetId, threshold);
      } else if(this.kind == 1) {
         if(mode == 0) {
            // 檢查目前 index 的欄位中是否有 category 相符的項目
            for(int k = 0; k < gameScene.player.equipment.cache[gameScene.player.equipment.index].length; ++k) {
               
            	if(gameScene.player.equipment.cache[gameScene.player.equipment.index][k] != null) {
                  // In this branch threshold is compared with an item kind rather than a count,
                  // and targetId is not consulted.
                  if(gameScene.player.equipment.cache[gameScene.player.equipment.index][k].getKind() == this.threshold) {
                     result = true;
                     break;
                  }
               }
            }
         } else {
            if(gameScene.player.equipment.hasAtLeast(this.threshold, 1)) {
               result = true;
            }
         }
      } else if(this.kind == 2) {
         // Each mode tests with >=, so reaching the threshold is enough: with threshold 50 and hp
         // 50 the result is true. Mode values other than 0, 1 and 2 leave it false.
         if(mode == 0) {
            if(gameScene.mapTag >= this.threshold) {
               result = true;
            }
         } else if(mode == 1) {
            if(gameScene.player.hp >= this.threshold) {
               result = true;
            }
         } else if(mode == 2 && gameScene.player.exp >= this.threshold) {
            result = true;
         }
      } else if(this.kind == 3) {
         if(gameScene.player.equipment.counter >= this.threshold) {
            result = true;
         }
      } else if(this.kind == 4) {
          // 場上所有 Monster 的狀態皆為 3 時才成立
          result = true;
          // With no Monster in Mob.effects the loop finds nothing and the result stays true.
          for(int i = 0; i < Mob.effects.size(); i++) {
              if (Mob.effects.elementAt(i) instanceof Monster) {
                  Monster m = (Monster)Mob.effects.elementAt(i);
                  if (m.getState() != 3) {
                      result = false;
                      break;
                  }
              }
          }
      }

      if(result) {
         for(int i = 0; i < this.branches[0].length; ++i) {
            this.branches[0][i].perform(gameMap, eventEntity);
         }
      } else {
         for(int i = 0; i < this.branches[1].length; ++i) {
            this.branches[1][i].perform(gameMap, eventEntity);
         }
      }

   }
}

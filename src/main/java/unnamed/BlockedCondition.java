/*
 * Reads one flag index byte when it is built, then on each apply reports whether the event passed
 * in is blocked under that index; a failed read leaves the index at 0.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 依事件阻斷狀態判斷的觸發條件。
 */
public final class BlockedCondition extends Trigger {
   // 被檢查的事件阻擋狀態序號
   private byte flagId;

   public BlockedCondition(DataInputStream stream) {
      try {
         this.flagId = stream.readByte();
      } catch (Exception ex) {
    	  ex.printStackTrace();
      }
   }

   /**
    * 回傳事件是否被標記為 flagId 的阻斷狀態。
    */
   public final boolean apply(GameMap gameMap, GameEvent eventEntity) {
      return eventEntity.isBlocked(this.flagId);
   }
}

/*
 * Reads a target byte, an operation and an amount, then on perform adds, subtracts or assigns the
 * amount to the map's mapTag.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 對 gameMap.mapTag 做增加、減少或設定的動作。
 */
public final class CounterAction extends Behavior {
   // 目標對象 (讀入但未使用)
   private byte targetType;
   // 操作類型 (0. 增, 1. 減, 2. 設定成指定的值)
   private byte operation;
   // 數字大小
   private int amount;

   public CounterAction(DataInputStream stream) {
      try {
         this.targetType = stream.readByte();
         this.operation = stream.readByte();
         this.amount = stream.readInt();
      } catch (Exception ex) {
    	  ex.printStackTrace();
      }
   }

   public final void perform(GameMap gameMap, GameEvent eventEntity) {
      // For example, mapTag 3 with operation 1 and amount 5 becomes -2; an operation above 2
      // leaves mapTag unchanged.
      switch (this.operation) {
         case 0:
        	 gameMap.mapTag += this.amount;
            break;
         case 1:
        	 gameMap.mapTag -= this.amount;
            break;
         case 2:
        	 gameMap.mapTag = this.amount;
      }

   }
}

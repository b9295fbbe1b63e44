/*
 * Finds one living target in the static Mob.effects list and raises its HP or MP, either by a
 * fixed amount or by a percentage of its maximum, optionally showing the change as a popup. A Hero
 * is matched by stageId; a Monster is matched by its data id and only while its hp is above 0.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 對指定的 Hero 或存活中的 Monster 增加 HP 或 MP 的動作。
 */
public final class ModifyStatAction extends Behavior {
   // 目標類別 (0: Hero, 其他: Monster)
   private byte targetType;
   // 目標編號
   private int targetId;
   
   // 0: HP, 其他: MP
   private byte mode;
   // 0: 直接使用 amount, 其他: 依最大值與 amount 百分比計算
   private byte operation;
   // 數值或百分比
   private int amount;
   // 是否顯示數值提示
   private boolean notify;

   public ModifyStatAction(DataInputStream stream) {
      try {
         this.targetType = stream.readByte();
         this.targetId = stream.readInt();
         this.mode = stream.readByte();
         this.operation = stream.readByte();
         this.amount = stream.readInt();
         this.notify = stream.readBoolean();
      } catch (Exception ex) {
    	  ex.printStackTrace();
      }
   }

   public final void perform(GameMap gameMap, GameEvent eventEntity) {
      Mob entity = null;
      for(int i = 0; i < Mob.effects.size(); ++i) {
         if(this.targetType == 0) {
             if(Mob.effects.elementAt(i) instanceof Hero) {
                Hero hero = (Hero)Mob.effects.elementAt(i);
                if(hero.stageId == this.targetId)
                   entity = hero;
             }
          } else if(Mob.effects.elementAt(i) instanceof Monster) {
        	  Monster monster = (Monster)Mob.effects.elementAt(i);
              
              if(monster.data.id == this.targetId && monster.hp > 0) {
                  entity = monster;
               }
            }

         // The check sits inside the loop, so the first match in list order gets the change and
         // the break ends the search; with no match nothing happens.
         if(entity != null) {
        	 // 依 mode 與 operation 計算數值並套用
            int value = 0;
            if(this.mode == 0) {
               if(this.operation == 0) {
                  value = this.amount;
                  entity.addHp(value);
                  
               } else {
                  // This adds amount percent of the maximum. For example, a max of 200 with amount
                  // 10 adds 20.
                  value = (int)(entity.getMaxHp() * ((double)this.amount / 100.0D));
                  entity.addHp(value);
                  
               }
            } else if(this.operation == 0) {
               value = this.amount;
               entity.addMp(value);
               
            } else {
               // As with HP, the percentage is truncated toward zero: a maximum MP of 150 with
               // amount 15 adds 22.
               value = (int)(entity.getMaxMp() * ((double)this.amount / 100.0D));
               entity.addMp(value);
               
            }

            if(this.notify) {
               // The popup shows the computed value narrowed to short.
               DamagePopup.spawn(entity, (short)value, (byte) 0);
            }
            break;
         }
         
      }
   }
}

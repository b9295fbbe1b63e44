package unnamed;

import java.io.DataInputStream;

/**
 * 物件參照：記下 gameMap.objects 中的索引與一個附帶值。
 */
final class ObjectRef {
   // gameMap.objects 中的索引
   private short index;
   short value;

   public ObjectRef(DataInputStream stream) {
      try {
         this.index = stream.readShort();
         this.value = stream.readShort();
      } catch (Exception ex) {
    	  ex.printStackTrace();
      }
   }

   /**
    * 取出 gameMap 中 index 對應的物件。
    */
   public final GameEvent resolve(GameMap gameMap) {
	   // If index is outside the objects array, an ArrayIndexOutOfBoundsException is thrown.
	   return gameMap.objects[index];
   }
}

/*
 * Reads a zone's type, origin and size from the stream in that order; if a read fails, that field
 * and every later one stay 0.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 區域資訊：從資料流讀取類型、原點座標與大小。
 */
public final class SpawnZone {
   // 區域類型
   public byte type;
   public short originX;
   public short originY;
   public short sizeX;
   public short sizeY;

   public SpawnZone(DataInputStream stream) {
      try {
         this.type = stream.readByte();
         this.originX = stream.readShort();
         this.originY = stream.readShort();
         this.sizeX = stream.readShort();
         this.sizeY = stream.readShort();
      } catch (Exception ex) {
    	  ex.printStackTrace();
      }
   }
   
   /**
    * type 為 4、5、6、7 時回傳 true。
    */
   static boolean isSpecialType(int type) {
      // The order of the tests does not matter; any value outside 4 to 7, such as 0 or 8, gives
      // false.
      return type == 4 || type == 7 || type == 6 || type == 5;
   }
}

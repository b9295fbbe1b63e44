package unnamed;

import java.io.DataInputStream;

/**
 * 從資料流讀取單一 byte 值的元素。
 */
public final class ValueEffect extends StreamElement {
   public byte level; 

   public ValueEffect(DataInputStream stream) {
      try {
         // If the read fails, level stays 0.
         level = stream.readByte();
      } catch(Exception ex) {
         ex.printStackTrace();
      }
   }
}

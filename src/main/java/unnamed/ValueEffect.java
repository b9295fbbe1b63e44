package unnamed;

import java.io.DataInputStream;

/**
 * 從資料流讀取單一 byte 值的元素。
 */
public final class ValueEffect extends StreamElement {
   public byte sequence;

   public ValueEffect(DataInputStream stream) {
      try {
         // If the read fails, sequence stays 0.
         sequence = stream.readByte();
      } catch(Exception ex) {
         ex.printStackTrace();
      }
   }
}

package unnamed;

/**
 * Crc32.
 */
final class Crc32 {

  /**
   * to make CRC calculation faster we cache the CRC on the first
   * data process run.
   */
  private static int[] crcTable;

  static int crc32(byte[] buffer, int offset, int length) {

    // init crcTable
    if (crcTable == null) {
      // The 256-entry table is built on the first call from the reflected polynomial 0xEDB88320.
      crcTable = new int[0x1 << 8];

      for (int i = 0; i < 0x1 << 8; i++) {
        int crc = i;

        for (int j = 0; j < 8; j++) {
          if ((crc & 0x1) == 0x1) {
            crc = 0xEDB88320 ^ (crc >>> 1);

          } else {
            crc = crc >>> 1;
          }
        }

        crcTable[i] = crc;
      }
    }

    // calculate crc
    int crc = -1;

    for (int i = offset; i < offset + length; i++) {
      // buffer[i] is sign-extended, but the & 0xFF keeps only the low byte of the XOR.
      int tableIndex = (crc ^ buffer[i]) & 0xFF;

      crc = crcTable[tableIndex] ^ (crc >>> 8);
    }

    return ~crc;
  }
}

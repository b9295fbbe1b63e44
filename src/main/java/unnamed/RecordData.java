/*
 * Holds one record's type, position, size, palette and byte arrays.
 */
package unnamed;

public final class RecordData
{
	public byte type;
	public short posX;
	public short posY;
	public short sizeW;
	public short sizeH;

	public int[] palette;
	public byte[] data;
	public byte[] flags;
	public byte[] extra;
}

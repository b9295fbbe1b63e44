package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Distribution data loaded from a resource under "/battlefile/distribute/".
 * Reads sequentially from a DataInputStream: two unused strings, cell
 * records (each with a list of entries), a skipped byte and a level byte.
 */
public class DistributeData
{
    /* ── Fields ───────────────────────────────────────────────────────── */

    /** Last byte of the stream. */
    public byte level;

    /** Vector of RecordData objects; null when the stream has no cells. */
    public Vector cells;

    /** Class used to look up the resource. */

    /* ── Constructor ──────────────────────────────────────────────────── */

    /**
     * Parses the distribution data from the given input stream.
     *
     * @param id the resource ID
     * @param in the DataInputStream to read from
     */
    private DistributeData(int id, DataInputStream in)
    {
        try
        {
            // Two header strings, not used
            in.readUTF();
            in.readUTF();

            // Read number of cells
            int cellCount = in.readByte();

            // cells stays null when the count is zero or negative, so callers must check it before
            // iterating.
            if (cellCount > 0)
                cells = new Vector();

            // Read each cell record
            for (byte b = 0; b < (byte) cellCount; b++)
            {
                RecordData cell = new RecordData();
                cell.type = in.readByte();
                cell.posX = in.readShort();
                cell.posY = in.readShort();
                cell.sizeW = in.readShort();
                cell.sizeH = in.readShort();
                cells.addElement(cell);

                // Read the cell's entries
                int numEntries = in.readByte();
                // The four arrays share one length and index, so entry i is palette[i], data[i],
                // flags[i] and extra[i].
                cell.palette = new int[numEntries];
                cell.data = new byte[numEntries];
                cell.flags = new byte[numEntries];
                cell.extra = new byte[numEntries];

                // numEntries is at most 127 as a signed byte, so the byte counter cannot overflow
                // before the loop ends.
                for (byte entry = 0; entry < numEntries; entry++)
                {
                    cell.palette[entry] = in.readInt();
                    cell.data[entry] = in.readByte();
                    cell.flags[entry] = in.readByte();
                    cell.extra[entry] = in.readByte();
                }
            }

            // Skip one byte, then read the level
            in.readByte();
            level = in.readByte();
        }
        catch (Exception ex)
        {
            // A read failure leaves the object partly filled; load still returns it rather than
            // null.
            System.out.println("Loading failed at DistributeData");
        }
    }

    /* ── Static Factory ───────────────────────────────────────────────── */

    /**
     * Loads a DistributeData instance from a resource file.
     * Resource path: "/battlefile/distribute/{id}"
     *
     * @param id the distribution ID number
     * @return the loaded DistributeData, or null if resource not found
     */
    public static DistributeData load(int id)
    {
        // The class is resolved once and cached, then reused for every later resource lookup.
        Class cls = DistributeData.class;
        StringBuffer sb = new StringBuffer().append("/battlefile/distribute/");
        sb.append(id);

        InputStream in = cls.getResourceAsStream(sb.toString());
        // A missing resource returns null, whereas a corrupt one returns a partly filled object.
        if (in == null)
        {
            System.out.println((new StringBuffer())
                               .append("\u5730\u5716\u5206\u4f48\u6a94\u7de8\u865f")
                               .append(id)
                               .append("\u6c92\u6709\u8cc7\u6599").toString());
            return null;
        }

        DataInputStream dis = new DataInputStream(in);
        DistributeData result = new DistributeData(id, dis);
        try
        {
            // A close failure is only printed; the already parsed result is still returned.
            dis.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

}

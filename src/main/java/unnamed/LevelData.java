package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Per-level stat growth tables. Each table row is {fromLevel, toLevel, perLevelAmount}, inclusive
 * on both ends.
 */
public class LevelData
{

    private LevelData(int id, DataInputStream datainputstream)
    {
        readTables(datainputstream);
    }

    /**
     * Tables are read in a fixed order that must match the file and skipLevel; the sums below are
     * not in that order and atk and def have no sum method. Each count is a signed byte, so at
     * most 127 rows.
     */
    private void readTables(DataInputStream datainputstream)
    {
        try
        {
            expTable = new short[datainputstream.readByte()][3];
            for(int row = 0; row < expTable.length; row++)
            {
                for(int col = 0; col < 3; col++)
                    expTable[row][col] = datainputstream.readShort();

            }

            goldTable = new short[datainputstream.readByte()][3];
            for(int row = 0; row < goldTable.length; row++)
            {
                for(int col = 0; col < 3; col++)
                    goldTable[row][col] = datainputstream.readShort();

            }

            hpTable = new short[datainputstream.readByte()][3];
            for(int row = 0; row < hpTable.length; row++)
            {
                for(int col = 0; col < 3; col++)
                    hpTable[row][col] = datainputstream.readShort();

            }

            mpTable = new short[datainputstream.readByte()][3];
            for(int row = 0; row < mpTable.length; row++)
            {
                for(int col = 0; col < 3; col++)
                    mpTable[row][col] = datainputstream.readShort();

            }

            atkTable = new short[datainputstream.readByte()][3];
            for(int row = 0; row < atkTable.length; row++)
            {
                for(int col = 0; col < 3; col++)
                    atkTable[row][col] = datainputstream.readShort();

            }

            defTable = new short[datainputstream.readByte()][3];
            for(int row = 0; row < defTable.length; row++)
            {
                for(int col = 0; col < 3; col++)
                    defTable[row][col] = datainputstream.readShort();

            }

            spdTable = new short[datainputstream.readByte()][3];
            for(int row = 0; row < spdTable.length; row++)
            {
                for(int col = 0; col < 3; col++)
                    spdTable[row][col] = datainputstream.readShort();

            }

            lukTable = new short[datainputstream.readByte()][3];
            for(int row = 0; row < lukTable.length; row++)
            {
                for(int col = 0; col < 3; col++)
                    lukTable[row][col] = datainputstream.readShort();

            }

            evaTable = new short[datainputstream.readByte()][3];
            for(int row = 0; row < evaTable.length; row++)
            {
                for(int col = 0; col < 3; col++)
                    evaTable[row][col] = datainputstream.readShort();

            }

            critTable = new short[datainputstream.readByte()][3];
            for(int row = 0; row < critTable.length; row++)
            {
                for(int col = 0; col < 3; col++)
                    critTable[row][col] = datainputstream.readShort();

            }

            hitTable = new short[datainputstream.readByte()][3];
            for(int row = 0; row < hitTable.length; row++)
            {
                for(int col = 0; col < 3; col++)
                    hitTable[row][col] = datainputstream.readShort();

            }

            resTable = new short[datainputstream.readByte()][3];
            for(int row = 0; row < resTable.length; row++)
            {
                for(int col = 0; col < 3; col++)
                    resTable[row][col] = datainputstream.readShort();

            }

            System.gc();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Sums the amount for every level from each row's start up to level. Rows {1,5,10} and {6,10,20}
     * with level 7 give 5*10 + 2*20 = 90. Row order does not matter, but overlapping rows add twice.
     */
    public final short cumulativeExp(int level)
    {
        short total = 0;
        for(int row = 0; row < expTable.length; row++)
            if(level > expTable[row][1])
                total += (short)((expTable[row][1] - expTable[row][0] + 1) * expTable[row][2]);
            else
            if(level >= expTable[row][0] && level <= expTable[row][1])
                total += (short)((level - expTable[row][0] + 1) * expTable[row][2]);

        return total;
    }

    public final short cumulativeGold(int level)
    {
        short total = 0;
        for(int row = 0; row < goldTable.length; row++)
            if(level > goldTable[row][1])
                total += (short)((goldTable[row][1] - goldTable[row][0] + 1) * goldTable[row][2]);
            else
            if(level >= goldTable[row][0] && level <= goldTable[row][1])
                total += (short)((level - goldTable[row][0] + 1) * goldTable[row][2]);

        return total;
    }

    public final short cumulativeHp(int level)
    {
        short total = 0;
        for(int row = 0; row < hpTable.length; row++)
            if(level > hpTable[row][1])
                total += (short)((hpTable[row][1] - hpTable[row][0] + 1) * hpTable[row][2]);
            else
            if(level >= hpTable[row][0] && level <= hpTable[row][1])
                total += (short)((level - hpTable[row][0] + 1) * hpTable[row][2]);

        return total;
    }

    public final short cumulativeMp(int level)
    {
        short total = 0;
        for(int row = 0; row < mpTable.length; row++)
            if(level > mpTable[row][1])
                total += (short)((mpTable[row][1] - mpTable[row][0] + 1) * mpTable[row][2]);
            else
            if(level >= mpTable[row][0] && level <= mpTable[row][1])
                total += (short)((level - mpTable[row][0] + 1) * mpTable[row][2]);

        return total;
    }

    public final short cumulativeSpd(int level)
    {
        short total = 0;
        for(int row = 0; row < spdTable.length; row++)
            if(level > spdTable[row][1])
                total += (short)((spdTable[row][1] - spdTable[row][0] + 1) * spdTable[row][2]);
            else
            if(level >= spdTable[row][0] && level <= spdTable[row][1])
                total += (short)((level - spdTable[row][0] + 1) * spdTable[row][2]);

        return total;
    }

    public final short cumulativeHit(int level)
    {
        short total = 0;
        for(int row = 0; row < hitTable.length; row++)
            if(level > hitTable[row][1])
                total += (short)((hitTable[row][1] - hitTable[row][0] + 1) * hitTable[row][2]);
            else
            if(level >= hitTable[row][0] && level <= hitTable[row][1])
                total += (short)((level - hitTable[row][0] + 1) * hitTable[row][2]);

        return total;
    }

    public final short cumulativeEva(int level)
    {
        short total = 0;
        for(int row = 0; row < evaTable.length; row++)
            if(level > evaTable[row][1])
                total += (short)((evaTable[row][1] - evaTable[row][0] + 1) * evaTable[row][2]);
            else
            if(level >= evaTable[row][0] && level <= evaTable[row][1])
                total += (short)((level - evaTable[row][0] + 1) * evaTable[row][2]);

        return total;
    }

    public final short cumulativeCrit(int level)
    {
        short total = 0;
        for(int row = 0; row < critTable.length; row++)
            if(level > critTable[row][1])
                total += (short)((critTable[row][1] - critTable[row][0] + 1) * critTable[row][2]);
            else
            if(level >= critTable[row][0] && level <= critTable[row][1])
                total += (short)((level - critTable[row][0] + 1) * critTable[row][2]);

        return total;
    }

    public final short cumulativeLuk(int level)
    {
        short total = 0;
        for(int row = 0; row < lukTable.length; row++)
            if(level > lukTable[row][1])
                total += (short)((lukTable[row][1] - lukTable[row][0] + 1) * lukTable[row][2]);
            else
            if(level >= lukTable[row][0] && level <= lukTable[row][1])
                total += (short)((level - lukTable[row][0] + 1) * lukTable[row][2]);

        return total;
    }

    public final short cumulativeRes(int level)
    {
        short total = 0;
        for(int row = 0; row < resTable.length; row++)
            if(level > resTable[row][1])
                total += (short)((resTable[row][1] - resTable[row][0] + 1) * resTable[row][2]);
            else
            if(level >= resTable[row][0] && level <= resTable[row][1])
                total += (short)((level - resTable[row][0] + 1) * resTable[row][2]);

        return total;
    }

    // Skips the twelve tables of one level record
    private static void skipLevel(DataInputStream datainputstream)
    {
        try
        {
            byte count;
            count = datainputstream.readByte();
            for(int row = 0; row < count; row++)
            {
                for(int col = 0; col < 3; col++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int row = 0; row < count; row++)
            {
                for(int col = 0; col < 3; col++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int row = 0; row < count; row++)
            {
                for(int col = 0; col < 3; col++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int row = 0; row < count; row++)
            {
                for(int col = 0; col < 3; col++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int row = 0; row < count; row++)
            {
                for(int col = 0; col < 3; col++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int row = 0; row < count; row++)
            {
                for(int col = 0; col < 3; col++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int row = 0; row < count; row++)
            {
                for(int col = 0; col < 3; col++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int row = 0; row < count; row++)
            {
                for(int col = 0; col < 3; col++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int row = 0; row < count; row++)
            {
                for(int col = 0; col < 3; col++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int row = 0; row < count; row++)
            {
                for(int col = 0; col < 3; col++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int row = 0; row < count; row++)
            {
                for(int col = 0; col < 3; col++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int row = 0; row < count; row++)
            {
                for(int col = 0; col < 3; col++)
                    datainputstream.readShort();

            }

            System.gc();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * File layout: a record count byte, then per record an int id followed by its twelve tables.
     * Records are scanned in order and the first matching id wins.
     */
    public static LevelData loadLevel(int id)
    {
        InputStream inputstream = LevelData.class.getResourceAsStream("/battlefile/lv/LvData");
        if(inputstream != null)
        {
            DataInputStream datainputstream = new DataInputStream(inputstream);
            try
            {
                byte count = datainputstream.readByte();
                for(int j = 0; j < count; j++)
                {
                    // The id is read before the tables, so on a match the stream is positioned at
                    // the first table.
                    if(datainputstream.readInt() == id)
                    {
                        return new LevelData(id, datainputstream);
                    }
                    skipLevel(datainputstream);
                }

            }
            catch(Exception exception)
            {
                // A read failure falls through and returns null, the same as an id that was not
                // found.
                System.out.println(exception);
            }
            finally
            {
                try { datainputstream.close(); } catch(IOException ioexception) { }
            }
            System.gc();
        } else
        {
            System.out.println("\u7B49\u7D1A\u8CC7\u6599\u932F\u8AA4");
        }
        // Reached for both a missing file and an id not present; the caller gets null.
        System.out.println((new StringBuffer()).append("\u672A\u6709\u7B49\u7D1A\u7DE8\u865F\uFF1A").append(id).toString());
        return null;
    }

    private short expTable[][];
    private short goldTable[][];
    private short hpTable[][];
    private short mpTable[][];
    private short atkTable[][];
    private short defTable[][];
    private short spdTable[][];
    private short lukTable[][];
    private short hitTable[][];
    private short evaTable[][];
    private short critTable[][];
    private short resTable[][];

}

/*
 * Holds the growth tables of one level record from the resource "/battlefile/lv/LvData". loadLevel
 * reads each record's int id, then either builds a LevelData from the tables that follow or lets
 * skipLevel pass over them. Each of the twelve tables is a byte row count followed by rows of
 * three shorts, and readTables reads them in one fixed order. The cumulative methods turn a level
 * into a total by adding, for each row, its per-level amount times the number of levels the row
 * covers up to that level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LevelData
{

    /**
     * The id is not stored, and the stream must already sit just after the record's id.
     */
    private LevelData(int i, DataInputStream datainputstream)
    {
        readTables(datainputstream);
    }

    private void readTables(DataInputStream datainputstream)
    {
        try
        {
            // Each row is {first level, last level, amount per level}; the row count is a signed
            // byte, so one table holds at most 127 rows.
            expTable = new short[datainputstream.readByte()][3];
            for(int i = 0; i < expTable.length; i++)
            {
                for(int l = 0; l < 3; l++)
                    expTable[i][l] = datainputstream.readShort();

            }

            // Blocks must stay in the same order as in skipLevel, since both walk the same bytes;
            // moving one shifts every table after it.
            goldTable = new short[datainputstream.readByte()][3];
            for(int j = 0; j < goldTable.length; j++)
            {
                for(int i1 = 0; i1 < 3; i1++)
                    goldTable[j][i1] = datainputstream.readShort();

            }

            hpTable = new short[datainputstream.readByte()][3];
            for(int k = 0; k < hpTable.length; k++)
            {
                for(int j1 = 0; j1 < 3; j1++)
                    hpTable[k][j1] = datainputstream.readShort();

            }

            mpTable = new short[datainputstream.readByte()][3];
            for(int l1 = 0; l1 < mpTable.length; l1++)
            {
                for(int k2 = 0; k2 < 3; k2++)
                    mpTable[l1][k2] = datainputstream.readShort();

            }

            atkTable = new short[datainputstream.readByte()][3];
            for(int i2 = 0; i2 < atkTable.length; i2++)
            {
                for(int l2 = 0; l2 < 3; l2++)
                    atkTable[i2][l2] = datainputstream.readShort();

            }

            defTable = new short[datainputstream.readByte()][3];
            for(int j2 = 0; j2 < defTable.length; j2++)
            {
                for(int i3 = 0; i3 < 3; i3++)
                    defTable[j2][i3] = datainputstream.readShort();

            }

            // In the file spd, luk and eva come before crit, hit and res.
            spdTable = new short[datainputstream.readByte()][3];
            for(int k3 = 0; k3 < spdTable.length; k3++)
            {
                for(int l3 = 0; l3 < 3; l3++)
                    spdTable[k3][l3] = datainputstream.readShort();

            }

            lukTable = new short[datainputstream.readByte()][3];
            for(int i4 = 0; i4 < lukTable.length; i4++)
            {
                for(int j3 = 0; j3 < 3; j3++)
                    lukTable[i4][j3] = datainputstream.readShort();

            }

            evaTable = new short[datainputstream.readByte()][3];
            for(int k4 = 0; k4 < evaTable.length; k4++)
            {
                for(int l4 = 0; l4 < 3; l4++)
                    evaTable[k4][l4] = datainputstream.readShort();

            }

            critTable = new short[datainputstream.readByte()][3];
            for(int i5 = 0; i5 < critTable.length; i5++)
            {
                for(int j4 = 0; j4 < 3; j4++)
                    critTable[i5][j4] = datainputstream.readShort();

            }

            hitTable = new short[datainputstream.readByte()][3];
            for(int k5 = 0; k5 < hitTable.length; k5++)
            {
                for(int l5 = 0; l5 < 3; l5++)
                    hitTable[k5][l5] = datainputstream.readShort();

            }

            resTable = new short[datainputstream.readByte()][3];
            for(int j5 = 0; j5 < resTable.length; j5++)
            {
                for(int i6 = 0; i6 < 3; i6++)
                    resTable[j5][i6] = datainputstream.readShort();

            }

            System.gc();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * A row whose last level is below i adds its whole span times its amount, the row containing i
     * adds only the levels from its first up to i, and rows starting above i add nothing. Rows
     * {1,10,5} and {11,20,8} at i=15 give 10*5=50 plus (15-11+1)*8=40, so 90.
     */
    public final short cumulativeExp(int i)
    {
        short total = 0;
        for(int j = 0; j < expTable.length; j++)
            if(i > expTable[j][1])
                total += (short)((expTable[j][1] - expTable[j][0] + 1) * expTable[j][2]);
            else
            if(i >= expTable[j][0] && i <= expTable[j][1])
                total += (short)((i - expTable[j][0] + 1) * expTable[j][2]);

        return total;
    }

    /**
     * The same rule applied to goldTable: one row {1,50,3} gives (4-1+1)*3=12 at level 4 and the
     * full 50*3=150 at level 60.
     */
    public final short cumulativeGold(int i)
    {
        short total = 0;
        for(int j = 0; j < goldTable.length; j++)
            if(i > goldTable[j][1])
                total += (short)((goldTable[j][1] - goldTable[j][0] + 1) * goldTable[j][2]);
            else
            if(i >= goldTable[j][0] && i <= goldTable[j][1])
                total += (short)((i - goldTable[j][0] + 1) * goldTable[j][2]);

        return total;
    }

    /**
     * Rows {1,5,20} and {6,10,30} at i=6 give 5*20=100 plus 1*30=30, so 130.
     */
    public final short cumulativeHp(int i)
    {
        short total = 0;
        for(int j = 0; j < hpTable.length; j++)
            if(i > hpTable[j][1])
                total += (short)((hpTable[j][1] - hpTable[j][0] + 1) * hpTable[j][2]);
            else
            if(i >= hpTable[j][0] && i <= hpTable[j][1])
                total += (short)((i - hpTable[j][0] + 1) * hpTable[j][2]);

        return total;
    }

    /**
     * A level below every row's start matches nothing, so level 0 against {1,10,4} returns 0.
     */
    public final short cumulativeMp(int i)
    {
        short total = 0;
        for(int j = 0; j < mpTable.length; j++)
            if(i > mpTable[j][1])
                total += (short)((mpTable[j][1] - mpTable[j][0] + 1) * mpTable[j][2]);
            else
            if(i >= mpTable[j][0] && i <= mpTable[j][1])
                total += (short)((i - mpTable[j][0] + 1) * mpTable[j][2]);

        return total;
    }

    /**
     * Rows need not be sorted or disjoint and each row is checked, so overlapping rows both add:
     * {1,5,2} and {3,5,1} at level 4 give 4*2=8 plus 2*1=2, so 10.
     */
    public final short cumulativeSpd(int i)
    {
        short total = 0;
        for(int j = 0; j < spdTable.length; j++)
            if(i > spdTable[j][1])
                total += (short)((spdTable[j][1] - spdTable[j][0] + 1) * spdTable[j][2]);
            else
            if(i >= spdTable[j][0] && i <= spdTable[j][1])
                total += (short)((i - spdTable[j][0] + 1) * spdTable[j][2]);

        return total;
    }

    /**
     * An empty table returns 0. Row {1,3,7} at i=3 is not above the last level, so it takes the
     * range branch: 3*7=21.
     */
    public final short cumulativeHit(int i)
    {
        short total = 0;
        for(int j = 0; j < hitTable.length; j++)
            if(i > hitTable[j][1])
                total += (short)((hitTable[j][1] - hitTable[j][0] + 1) * hitTable[j][2]);
            else
            if(i >= hitTable[j][0] && i <= hitTable[j][1])
                total += (short)((i - hitTable[j][0] + 1) * hitTable[j][2]);

        return total;
    }

    /**
     * A negative per-level amount lowers the total: {1,2,-3} at level 2 gives -6.
     */
    public final short cumulativeEva(int i)
    {
        short total = 0;
        for(int j = 0; j < evaTable.length; j++)
            if(i > evaTable[j][1])
                total += (short)((evaTable[j][1] - evaTable[j][0] + 1) * evaTable[j][2]);
            else
            if(i >= evaTable[j][0] && i <= evaTable[j][1])
                total += (short)((i - evaTable[j][0] + 1) * evaTable[j][2]);

        return total;
    }

    /**
     * Each product and the running total are narrowed to short, so the result stays within the
     * short range.
     */
    public final short cumulativeCrit(int i)
    {
        short total = 0;
        for(int j = 0; j < critTable.length; j++)
            if(i > critTable[j][1])
                total += (short)((critTable[j][1] - critTable[j][0] + 1) * critTable[j][2]);
            else
            if(i >= critTable[j][0] && i <= critTable[j][1])
                total += (short)((i - critTable[j][0] + 1) * critTable[j][2]);

        return total;
    }

    /**
     * Row {5,9,2} at level 7 adds (7-5+1)*2=6.
     */
    public final short cumulativeLuk(int i)
    {
        short total = 0;
        for(int j = 0; j < lukTable.length; j++)
            if(i > lukTable[j][1])
                total += (short)((lukTable[j][1] - lukTable[j][0] + 1) * lukTable[j][2]);
            else
            if(i >= lukTable[j][0] && i <= lukTable[j][1])
                total += (short)((i - lukTable[j][0] + 1) * lukTable[j][2]);

        return total;
    }

    /**
     * The same summation, applied to the last table in the record.
     */
    public final short cumulativeRes(int i)
    {
        short total = 0;
        for(int j = 0; j < resTable.length; j++)
            if(i > resTable[j][1])
                total += (short)((resTable[j][1] - resTable[j][0] + 1) * resTable[j][2]);
            else
            if(i >= resTable[j][0] && i <= resTable[j][1])
                total += (short)((i - resTable[j][0] + 1) * resTable[j][2]);

        return total;
    }

    // Skips the twelve tables of one level record
    private static void skipLevel(DataInputStream datainputstream)
    {
        try
        {
            byte count;
            // Each table is read as its row count and three shorts per row, and the values are
            // discarded, so afterwards the stream sits at the next record's id.
            count = datainputstream.readByte();
            for(int i = 0; i < count; i++)
            {
                for(int i1 = 0; i1 < 3; i1++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int j = 0; j < count; j++)
            {
                for(int j1 = 0; j1 < 3; j1++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int k = 0; k < count; k++)
            {
                for(int k1 = 0; k1 < 3; k1++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int l = 0; l < count; l++)
            {
                for(int l1 = 0; l1 < 3; l1++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int i1 = 0; i1 < count; i1++)
            {
                for(int i2 = 0; i2 < 3; i2++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int j2 = 0; j2 < count; j2++)
            {
                for(int j1 = 0; j1 < 3; j1++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int k2 = 0; k2 < count; k2++)
            {
                for(int k1 = 0; k1 < 3; k1++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int l2 = 0; l2 < count; l2++)
            {
                for(int l1 = 0; l1 < 3; l1++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int i3 = 0; i3 < count; i3++)
            {
                for(int i2 = 0; i2 < 3; i2++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int j3 = 0; j3 < count; j3++)
            {
                for(int j2 = 0; j2 < 3; j2++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int k3 = 0; k3 < count; k3++)
            {
                for(int k2 = 0; k2 < 3; k2++)
                    datainputstream.readShort();

            }

            count = datainputstream.readByte();
            for(int l3 = 0; l3 < count; l3++)
            {
                for(int l2 = 0; l2 < 3; l2++)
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
     * Returns the first record whose id matches, so later records with the same id are never
     * reached; returns null when the resource is missing, the id is absent or a read fails.
     */
    public static LevelData loadLevel(int id)
    {
        InputStream inputstream = LevelData.class.getResourceAsStream("/battlefile/lv/LvData");
        if(inputstream != null)
        {
            DataInputStream datainputstream = new DataInputStream(inputstream);
            try
            {
                // The record count is a signed byte placed before all records.
                byte count = datainputstream.readByte();
                for(int j = 0; j < count; j++)
                {
                    if(datainputstream.readInt() == id)
                    {
                        // Returning here still runs the finally block, so the stream is closed
                        // after the tables have been read.
                        return new LevelData(id, datainputstream);
                    }
                    // A record that does not match must be consumed in full so the next readInt
                    // lands on the next id.
                    skipLevel(datainputstream);
                }

            }
            catch(Exception exception)
            {
                System.out.println(exception);
            }
            finally
            {
                try { datainputstream.close(); } catch(IOException ioexception) { }
            }
            System.gc();
        } else
        {
            // A missing resource prints this message and then the not-found message below as well.
            System.out.println("\u7B49\u7D1A\u8CC7\u6599\u932F\u8AA4");
        }
        // Reached on every path that does not return a record, including a caught exception.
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

/*
 * Holds one hero's name, stats, appearance strings, skill pairs and description. loadHero opens
 * "/battlefile/hero/" followed by the number, and the private constructor passes that stream to
 * readFrom. readFrom fills the fields in the file's fixed order. The public constructor instead
 * builds a placeholder with a default name and skin and an empty skill array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class HeroData
{

    public HeroData()
    {
        // -1 marks a rank that has not been read; readFrom overwrites it on success.
        rank = -1;
        name = "\u89D2\u8272";
        skin = "7";
        skillPairs = new int[0][0];
    }

    private HeroData(int i, DataInputStream datainputstream)
    {
        rank = -1;
        readFrom(datainputstream);
    }

    private void readFrom(DataInputStream datainputstream)
    {
        try
        {
            name = datainputstream.readUTF();
            job = (short)datainputstream.readInt();
            // An int between job and maxHp is read and discarded so that the later fields stay
            // aligned.
            datainputstream.readInt();
            maxHp = datainputstream.readInt();
            attack = datainputstream.readInt();
            defense = datainputstream.readInt();
            speed = datainputstream.readInt();
            rank = datainputstream.readInt();
            skin = datainputstream.readUTF();
            model = datainputstream.readUTF();
            // The skill count is a signed byte and is followed by that many pairs of ints.
            skillPairs = new int[datainputstream.readByte()][2];
            for(int i = 0; i < skillPairs.length; i++)
            {
                skillPairs[i][0] = datainputstream.readInt();
                skillPairs[i][1] = datainputstream.readInt();
            }

            description = datainputstream.readUTF();
            System.gc();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    public static HeroData loadHero(int i)
    {
        (new StringBuffer()).append("").append(i).toString();
        InputStream inputstream = HeroData.class.getResourceAsStream((new StringBuffer()).append("/battlefile/hero/").append(i).toString());
        if(inputstream != null)
        {
            DataInputStream datainputstream = new DataInputStream(inputstream);
            HeroData hero = new HeroData(i, datainputstream);
            try { datainputstream.close(); } catch(IOException ioexception) { }
            return hero;
        } else
        {
            // A missing file prints a message and returns null.
            System.out.println((new StringBuffer()).append("\u4EBA\u7269\u7DE8\u865F").append(i).append("\u6C92\u6709\u8CC7\u6599").toString());
            return null;
        }
    }

    public String name;
    public short job;
    public int maxHp;
    public int attack;
    public int defense;
    public int speed;
    public int rank;
    public String skin;
    public String description;
    public String model;
    public int skillPairs[][];

}

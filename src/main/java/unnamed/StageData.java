/*
 * Reads one stage's record from a data stream: name, level, flags, size, spawn, exit and start
 * points, description, three skill slots, scroll speed, time limit and three variable-length
 * tables. Several stream values are read only to skip them, so the read order must match the
 * resource layout exactly. The skill slots are filled from GameScene.registry, which must be set
 * before a stage is read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StageData
{

    public int id;
    public String name;
    public short level;
    public boolean isLocked;
    public boolean isPassable;
    public byte kind;
    public short tileWidth;
    public short tileHeight;
    public short spawnX;
    public short spawnY;
    public short exitX;
    public short exitY;
    public short startX;
    public short startY;
    public short scrollSpeed;
    public int timeLimit;
    public SkillData tileSets[];
    private byte tileFlags[];
    public int spawnTable[][];
    private byte collisionMap[][];
    private byte tileData[][];
    public String description;

    /**
     * description starts empty, so a failed read leaves an empty string rather than null; the
     * no-argument constructor leaves every field at its Java default.
     */
    public StageData(int index, DataInputStream inputstream)
    {
        description = "";
        id = index;
        readFrom(inputstream);
    }

    public StageData()
    {
    }

    private void readFrom(DataInputStream inputstream)
    {
        tileSets = new SkillData[3];
        tileFlags = new byte[3];
        // Loads the shared AI table (entry -1) before this stage's skills are looked up.
        GameScene.registry.getAi(-1);
        try
        {
            name = inputstream.readUTF();
            level = inputstream.readShort();
            isLocked = inputstream.readBoolean();
            inputstream.readBoolean();
            isPassable = inputstream.readBoolean();
            kind = inputstream.readByte();
            tileWidth = inputstream.readShort();
            tileHeight = inputstream.readShort();
            spawnX = inputstream.readShort();
            spawnY = inputstream.readShort();
            inputstream.readShort();
            inputstream.readShort();
            exitX = inputstream.readShort();
            exitY = inputstream.readShort();
            startX = inputstream.readShort();
            startY = inputstream.readShort();
            inputstream.readByte();
            inputstream.readShort();
            inputstream.readShort();
            inputstream.readShort();
            inputstream.readShort();
            inputstream.readShort();
            inputstream.readShort();
            description = inputstream.readUTF();
            // Each of the three slots has an int id and a flag byte. A negative id leaves the slot
            // null, but its flag is still read.
            for(int i = 0; i < tileSets.length; i++)
            {
                int id = inputstream.readInt();
                if(id >= 0)
                    tileSets[i] = GameScene.registry.getSkill(id, true);
                tileFlags[i] = inputstream.readByte();
            }

            scrollSpeed = inputstream.readShort();
            timeLimit = inputstream.readInt();
            // Table sizes are single signed bytes; rows are 2 bytes for tileData, 2 ints for
            // spawnTable and 3 bytes for collisionMap.
            tileData = new byte[inputstream.readByte()][2];
            for(int i = 0; i < tileData.length; i++)
                inputstream.readFully(tileData[i]);

            spawnTable = new int[inputstream.readByte()][2];
            for(int i = 0; i < spawnTable.length; i++)
            {
                for(int j = 0; j < 2; j++)
                    spawnTable[i][j] = inputstream.readInt();

            }

            collisionMap = new byte[inputstream.readByte()][3];
            for(int i = 0; i < collisionMap.length; i++)
                inputstream.readFully(collisionMap[i]);

            inputstream.readByte();
            inputstream.readShort();
            inputstream.readShort();
            System.gc();
        }
        catch(IOException ioexception)
        {
            // A read failure stops at that point, leaving later fields and tables at their
            // defaults.
            ioexception.printStackTrace();
        }
    }
}

package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A stack of MapLayer frames read from one resource; current is the frame used for position
 * queries.
 */
public final class AnimationSet
{

    private AnimationSet(DataInputStream datainputstream, String s, int i, int j, boolean flag)
    {
        readFrames(datainputstream, s, false);
    }

    /**
     * Stream layout: a frame count byte, that many frames sharing one Hashtable, then the index
     * byte of the current frame. Read errors are only printed, leaving frames possibly null.
     */
    private void readFrames(DataInputStream datainputstream, String s, boolean flag)
    {
        try
        {
            Hashtable hashtable = new Hashtable();
            int i = datainputstream.readByte();
            frames = new MapLayer[i];
            for(int j = 0; j < i; j++)
                frames[j] = new MapLayer(datainputstream, s, hashtable, flag);

            // The index byte is signed, so it must be below the frame count and under 128.
            current = frames[datainputstream.readByte()];
            datainputstream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void draw(Graphics g, int i, int j, long l)
    {
        // Drawn from the last frame to the first, so frame 0 is painted on top.
        for(int k = frames.length - 1; k >= 0; k--)
            frames[k].render(g, i, j, l);

    }

    public final void setPosition(int i, int j)
    {
        for(int k = frames.length - 1; k >= 0; k--)
            frames[k].layer.setPosition(i, j);

    }

    public final int getX()
    {
        return current.layer.getX();
    }

    public final int getY()
    {
        return current.layer.getY();
    }

    public static AnimationSet load(String s, String s1, int i, int j)
    {
        // The path is folder plus file name concatenated, so the folder must end with a slash.
        InputStream inputstream = AnimationSet.class.getResourceAsStream((new StringBuffer()).append(s1).append(s).toString());
        if(inputstream != null)
        {
            DataInputStream datainputstream = new DataInputStream(inputstream);
            AnimationSet sprite1 = new AnimationSet(datainputstream, s1, 0, 0, false);
            try
            {
                // readFrames already closed the stream; this second close is tolerated.
                datainputstream.close();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            return sprite1;
        } else
        {
            System.out.println((new StringBuffer()).append("newsprite error ").append(s).toString());
            return null;
        }
    }

    public MapLayer frames[];
    public MapLayer current;

}

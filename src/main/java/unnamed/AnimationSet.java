/*
 * Loads a set of MapLayer frames from a class resource and draws or moves them as one. load opens
 * folder followed by name, and the private constructor passes the stream to readFrames. readFrames
 * reads a byte frame count, builds each MapLayer from the same stream with one Hashtable shared by
 * all of them, then reads a byte index that picks current. draw and setPosition act on every
 * frame, while getX and getY report only the current frame's layer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class AnimationSet
{

    private AnimationSet(DataInputStream datainputstream, String folder, int x, int y, boolean smart)
    {
        readFrames(datainputstream, folder, false);
    }

    private void readFrames(DataInputStream datainputstream, String folder, boolean smart)
    {
        try
        {
            Hashtable hashtable = new Hashtable();
            int count = datainputstream.readByte();
            frames = new MapLayer[count];
            for(int n = 0; n < count; n++)
                frames[n] = new MapLayer(datainputstream, folder, hashtable, smart);

            // The index byte comes after all frame records, so it can only be read once every
            // MapLayer has consumed its own data.
            current = frames[datainputstream.readByte()];
            datainputstream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void draw(Graphics g, int x, int y, long time)
    {
        // Runs from the last frame to the first, so frames[0] is rendered last and ends up over
        // the others.
        for(int n = frames.length - 1; n >= 0; n--)
            frames[n].render(g, x, y, time);

    }

    public final void setPosition(int x, int y)
    {
        for(int n = frames.length - 1; n >= 0; n--)
            frames[n].layer.setPosition(x, y);

    }

    public final int getX()
    {
        return current.layer.getX();
    }

    public final int getY()
    {
        return current.layer.getY();
    }

    public static AnimationSet load(String name, String folder, int x, int y)
    {
        // The path is folder and name joined directly, so folder must end with a slash, as in
        // "/animation/interface1/" plus "map1.map".
        InputStream inputstream = AnimationSet.class.getResourceAsStream((new StringBuffer()).append(folder).append(name).toString());
        if(inputstream != null)
        {
            DataInputStream datainputstream = new DataInputStream(inputstream);
            AnimationSet set = new AnimationSet(datainputstream, folder, 0, 0, false);
            try
            {
                datainputstream.close();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            return set;
        } else
        {
            // On a missing resource a message is printed and the caller gets null.
            System.out.println((new StringBuffer()).append("newsprite error ").append(name).toString());
            return null;
        }
    }

    public MapLayer frames[];
    public MapLayer current;

}

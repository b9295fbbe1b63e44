/*
 * Static helpers for measuring fonts, saving a byte array to a record store, reading a UTF-8 text
 * resource into lines, and loading images and sprites. Most failure paths print or return null
 * instead of throwing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public class GameUtil {

	public static int charsFitting(final Graphics g, final int width, final char c)
    {
        // Counts how many full-width '天' characters fit in width; c is not used.
        return width / g.getFont().charWidth('天');
    }
	 public static int getStringWidth(final Graphics g, final String s)
    {
        return g.getFont().stringWidth(s);
    }

	 public static int getFontHeight(final Graphics g)
    {
        final Font font = g.getFont();
        return font.getHeight();
    }

	 public static int getCharWidth(final Graphics g)
    {
        // Width of one full-width character, the same measure that charsFitting divides by.
        return g.getFont().charWidth('天');
    }


	private static RecordStore openStore(final String s)
    {
        try
        {
            // Creates the store if it is absent. On any failure it prints the trace and returns
            // null.
            return RecordStore.openRecordStore(s, true, 1, false);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

	public static void saveRecord(final String name, final byte[] data, final int index)
    {
        RecordStore recordstore = null;
        try
        {
            // If openStore returns null, the next call throws and lands in the catch, so nothing
            // is written.
            recordstore = openStore(name);
            // 一律寫入第1筆紀錄。
            if (1 > recordstore.getNumRecords()) {
            	// Record IDs start at 1. The first save adds record 1, and every later save
            	// overwrites that record whole with the new bytes.
            	recordstore.addRecord(data, 0,data.length);
            } else {
            	recordstore.setRecord(1, data, 0,data.length);
            }
            recordstore.closeRecordStore();
        }
        catch (Exception e)
        {
            // A failed write still closes the store it opened.
            try { recordstore.closeRecordStore(); } catch (Exception closeError) { }
        }
    }
    public static Vector readLines(final String filename){
        try {
        	// A missing resource or any read error makes the method return null instead of a list.
        	InputStreamReader isr = new InputStreamReader(GameUtil.class.getResourceAsStream(filename),"UTF-8");
	        StringBuffer line = new StringBuffer();
	        Vector lines = new Vector();
	        int k = 0;
	        while ((k = isr.read()) != -1)
	        {
	        	char ch = (char)k;
	        	// Splits on '\n', drops '\r' and BOM characters. Text after the last newline is
	        	// added below as the last line.
	        	if (ch == '\n')
	            {
	        		lines.addElement(line.toString());
	        		line.delete(0, line.length());
	        	}
	        	else if (ch != '\r' && ch != 0xfeff){
	        		line.append(ch);
	        	}
	        }
	        if (line.length() > 0) lines.addElement(line.toString());
	    	isr.close();
	        return lines;
        } catch (Exception e){
        	return null;
        }
    }
    public static Image loadImage(final String s) {
        Image image = null;
        try {
            image = Image.createImage(s);
        }
        catch (final IOException e) {
            System.out.println(new StringBuffer().append("圖片").append(s).append("error").toString());
        }
        return image;
    }
    public static Sprite createSprite(final String s, final int i, final int j) {
        final Image image = loadImage(s);
        // Splits the image into i frames side by side. Frame width is image width / i and frame
        // height is the full height, so a 96-pixel-wide image with i = 4 gives 24-pixel-wide
        // frames. j is not used.
        return new Sprite(image, image.getWidth() / i, image.getHeight());
    }
}

/*
 * Dialogue layout settings: SceneItem lines plus pause, speed, alignment and wrap values, either
 * set to defaults or read by load from a resource keyed by screen width. alignOffset places the
 * lines' combined height inside a given area.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import core.Engine;

public class SpeakModel {
    public SceneItem[] lines;
    public int pauseTicks;
    public byte speed;
    public byte align;
    public byte wrapMode;

    /**
     * Default model with one blank line, 50 pause ticks and speed 3.
     */
    public SpeakModel() {
        lines = new SceneItem[1];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new SceneItem();
        }
        pauseTicks = 50;
        speed = 3;
        align = 0;
        wrapMode = 0;
    }

    private SpeakModel(DataInputStream stream) {
        try {
            // Fields are read in a fixed order: a signed byte for the line count, the lines, a
            // short, then three bytes. Any failure is printed and leaves the later fields at zero
            // or null.
            lines = new SceneItem[stream.readByte()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = new SceneItem(stream);
            }
            pauseTicks = stream.readShort();
            speed = stream.readByte();
            align = stream.readByte();
            wrapMode = stream.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures the lines from the smallest offsetY to the largest offsetY + height. Align 1 gives
     * 0, 2 centres, 3 aligns to the bottom, and any other value keeps minY. Lines at 10 and 40,
     * each 20 high, span 50, so a 100-high area centres them at 25.
     */
    public final int alignOffset(int totalH) {
        int minY = 99999;
        int maxY = -99999;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].offsetY < minY) {
                minY = lines[i].offsetY;
            }
            if (lines[i].offsetY + lines[i].height > maxY) {
                maxY = lines[i].offsetY + lines[i].height;
            }
        }
        int height = maxY - minY;
        int offset = minY;
        switch (align) {
            case 1:
                offset = 0;
                break;
            case 2:
                offset = (short) ((totalH - height) / 2);
                break;
            case 3:
                offset = (short) (totalH - height);
        }
        return offset;
    }

    public static SpeakModel load(int index) {
        Class clazz = SpeakModel.class;
        // Screen width and index are appended with no separator, so width 240 and index 3 open
        // /file/speakmodel/2403; a missing resource returns null.
        InputStream input = clazz.getResourceAsStream(new StringBuffer().append("/file/speakmodel/").append(Engine.screenWidth).append(index).toString());
        try {
            if (input == null) {
                return null;
            }
            DataInputStream data = new DataInputStream(input);
            SpeakModel model = new SpeakModel(data);
            data.close();
            return model;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("對話格式 ").append(index).append("有問題").toString());
            return null;
        }
    }

}

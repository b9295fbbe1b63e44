/*
 * Static drawing, storage and resource helpers for a MIDP game. The text helpers split a string
 * into fixed-count lines by dividing a pixel width by the width of the CJK character U+4E00, so
 * every character is assumed to be that wide. drawCharWrapped instead measures each character. The
 * nine-slice and tiling painters re-frame and move the caller's Sprite for every tile and leave it
 * at the last tile drawn. The record store helpers open or create a store by name and write one
 * record, and readTextLines loads a resource as text and hands it to splitLines.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public class GraphicsUtil {

    // 获取一行能放下多少个汉字
    private static int charsPerLine(Graphics g, int width, char c) {
        // Integer division drops any partial character: 140 px with 12 px glyphs gives 11.
        return width / g.getFont().charWidth(c);
    }

    //  字体高度
    private static int lineHeight(Graphics g) {
        return g.getFont().getHeight();
    }

    // 宽度固定按140计算
    public static void drawTextBlock(Graphics g, String s, int x, int y, int width) {
        int perLine = 140;
        // Example: with a 12 px glyph, 140 / 12 = 11 characters per line, so a 25-character string
        // gives 2 full lines plus a third line of rest = 3 characters.
        perLine = charsPerLine(g, perLine, '\u4E00');
        int lines = s.length() / perLine;
        int rest;
        if((rest = s.length() % perLine) != 0) {
            lines++;
        }
        int height = lineHeight(g);
        // Each line is drawn with anchor 0, which MIDP treats as top-left, one font height below
        // the previous line. An empty string gives zero lines and draws nothing.
        for(int line = 0; line < lines; line++) {
            int count = perLine;
            if(line == lines - 1 && rest != 0) {
                count = rest;
            }
            g.drawSubstring(s, line * perLine, count, x, y + line * height, 0);
        }

    }

    /**
     * Uses the same layout as drawTextBlock but measures against the given width, and returns the
     * pixel height drawn. The local height first holds the per-line character count and is then
     * reused for the font height.
     */
    public static int drawTextBlockHeight(Graphics g, String s, int x, int y, int width) {
        int height = 0;
        height = charsPerLine(g, width, '\u4E00');
        int lines = s.length() / height;
        int rest;
        if((rest = s.length() % height) != 0) {
            lines++;
        }
        int perLine = height;
        height = lineHeight(g);
        for(int line = 0; line < lines; line++) {
            int count = perLine;
            if(line == lines - 1 && rest != 0) {
                count = rest;
            }
            g.drawSubstring(s, line * perLine, count, x, y + line * height, 0);
        }

        // Example: 25 characters at 11 per line with a 16 px font return 3 * 16 = 48.
        return lines * height;
    }

    /**
     * Rounds up, giving the line count drawTextBlockHeight would draw for the same width, without
     * drawing anything.
     */
    public static int countTextLines(Graphics graphics, String text, int width) {
        int charsPerLine = charsPerLine(graphics, width, '\u4E00');
        int lines = text.length() / charsPerLine;
        if(text.length() % charsPerLine != 0) {
            ++lines;
        }

        return lines;
    }

    // 固定按64像素宽换行
    public static void drawCharWrapped(Graphics g, String s, int x, int y, int width) {
        // offsetX and offsetY are the pen position relative to (x, y).
        int offsetX = 0;
        int offsetY = 0;
        for(int idx = 0; idx < s.length(); idx++) {
            if(s.charAt(idx) != '\n') {
                int widthJ = g.getFont().charWidth(s.charAt(idx));
                // A character that fits within 64 px of the row is drawn in place; otherwise it
                // starts the next row at column zero, so rows hold whole characters. Example: 12
                // px glyphs fit 5 per row (60 px), and the sixth goes to the next row with offsetX
                // = 12.
                if(offsetX + widthJ <= 64) {
                    g.drawChar(s.charAt(idx), x + offsetX, y + offsetY, 0);
                    offsetX += widthJ;
                } else {
                    offsetY += g.getFont().getHeight();
                    g.drawChar(s.charAt(idx), x, y + offsetY, 0);
                    offsetX = 0 + widthJ;
                }
            } else {
                // A newline is not drawn; it only moves the pen to the start of the next row.
                offsetX = 0;
                offsetY += g.getFont().getHeight();
            }
        }

    }

    // 查看是否有指定名称的 存档（RecordStore）
    public static boolean recordStoreExists(String name) {
        String records[];
        // listRecordStores returns null when the MIDlet suite owns no stores, and that case falls
        // through to false.
        if((records = RecordStore.listRecordStores()) != null) {
            for(int idx = 0; idx < records.length; idx++) {
                if(records[idx].equals(name)) {
                    return true;
                }
            }

        }
        return false;
    }

    // 打开存档
    private static RecordStore openRecordStore(String records) {
        // Returns null on any failure, so callers must handle a null store.
        RecordStore recordStore;
        try {
            // 第二个参数为true 指定的RecordStore不存在时创建
            recordStore = RecordStore.openRecordStore(records, true, RecordStore.AUTHMODE_ANY, false);
        }catch(Exception exception){
            exception.printStackTrace();
            recordStore = null;
        }
        return recordStore;
    }

    // 储存数据
    // records 存档名
    // saveData 存档数据
    // index 存档索引
    public static void saveRecord(String records, byte saveData[],int index) {
        // Any failure, including a null store from openRecordStore, is caught and the write is
        // silently skipped.
        try{
            RecordStore recordStore = openRecordStore(records);
            // index大于现有的存档数量 则添加存档到最后 否则覆盖该索引的存档
            if(index > recordStore.getNumRecords()) {
                recordStore.addRecord(saveData, 0, saveData.length);
            }else {
                recordStore.setRecord(index, saveData, 0, saveData.length);
            }
            recordStore.closeRecordStore();
        }catch(Exception ex){
            return;
        }
    }

    // 加载图片
    public static Image loadImage(String path) {
        // Returns null when the resource cannot be read, after printing the path and the
        // exception.
        Image image;
        try {
            image = Image.createImage(path);
        }catch(IOException ioException){
            System.out.println("createimage error- " + path);
            System.out.println(ioException);
            image = null;
        }
        return image;
    }

    // 创建精灵
    public static Sprite createSprite(String imagePath, int frameWidth, int frameHeight) {
        // The image from loadImage is passed on as is, so a missing resource reaches the Sprite
        // constructor as null.
        Image image = loadImage(imagePath);
        return new Sprite(image, frameWidth, frameHeight);
    }

    public static Sprite createSprite(Image image, int frameWidth, int frameHeight) {
        return new Sprite(image, 16, 16);
    }

    public static void paintDigits(Graphics graphics, Sprite digitSprite, int x, int y, int digitWidth, int number, byte align) {
        // Digits are painted from least to most significant, with the frame set to the digit
        // value, so the sprite's frames 0 to 9 must hold the glyphs 0 to 9.
        byte digitCount = GeometryUtil.digitCount(number);
        int remaining = number;
        for(int i = 0; i < digitCount; ++i) {
            digitSprite.setFrame(remaining % 10);
            // align 0 treats x as the left edge and align 1 as the right edge; any other value
            // paints every digit at the sprite's current position. Example: 305 with digitWidth 8
            // and align 0 puts 5 at x+16, 0 at x+8 and 3 at x; with align 1 each digit is 24 px
            // further left.
            if(align == (byte)0) {
                ((Layer)digitSprite).setPosition(x + (digitCount - 1 - i) * digitWidth, y);
            } else if(align == (byte)1) {
                ((Layer)digitSprite).setPosition(x - digitWidth * digitCount + (digitCount - 1 - i) * digitWidth, y);
            }
            digitSprite.paint(graphics);
            remaining /= 10;
        }
    }
    public static Sprite createSpriteFromPath(String imagePath) {
        Image image = loadImage(imagePath);
        return new Sprite(image);
    }
    // 九宫格绘制边框 中间用颜色填充
    public static  void paintFramedFill(Graphics graphics, Sprite sprite, int color, int x, int y, int w, int h){
        // The tile size comes from the sprite's frame size. Frames 0 to 8 are read as a 3x3 grid:
        // 0, 1 and 2 form the top row, 3 and 5 the sides, and 6, 7 and 8 the bottom row.
        int tW = ((Layer)sprite).getWidth();
        int tH = ((Layer)sprite).getHeight();

        // The tile count per axis comes from GeometryUtil.ceilDiv of the box size by the tile
        // size.
        int tmpW = GeometryUtil.ceilDiv(w, tW);
        int tmpH = GeometryUtil.ceilDiv(h, tH);
        for ( int tmpX = 0; tmpX < tmpW; tmpX++){
            for ( int tmpY = 0; tmpY < tmpH; tmpY++){
                // Tiles that are neither a corner nor an edge keep isChange false and are not
                // painted; the colour fill covers them instead.
                boolean isChange = true;

                // Corners are tested first, so with a single column or row the left or top corner
                // frame wins over the right or bottom one.
                if (tmpX == 0 && tmpY == 0){
                    sprite.setFrame(0);
                }
                else if (tmpX == 0 && tmpY == tmpH -1){
                    sprite.setFrame(6);
                }
                else if (tmpX == tmpW -1 && tmpY == 0){
                    sprite.setFrame(2);
                }
                else if (tmpX == tmpW -1 && tmpY == tmpH -1){
                    sprite.setFrame(8);
                }
                else if (tmpX == 0 && tmpY != 0 && tmpY != tmpH - 1){
                    sprite.setFrame(3);
                }
                else if (tmpY == 0 && tmpX != tmpW && tmpX != 0){
                    sprite.setFrame(1);
                }
                else if (tmpX == tmpW - 1 && tmpY != 0 && tmpY != tmpH - 1){
                    sprite.setFrame(5);
                }
                else if (tmpY == tmpH - 1 && tmpX != 0 && tmpX != tmpW ){
                    sprite.setFrame(7);
                }
                else
                    isChange = false;
                if (isChange){

                    int a = 0;
                    int b = 0;
                    // The last column and row are pinned to the right and bottom edges, so when w
                    // is not a multiple of tW the last tile overlaps its neighbour instead of
                    // spilling over. Example: w = 40, tW = 16 and three columns give tiles at x,
                    // x+16 and x+24.
                    if (tmpX == tmpW - 1){
                        a = (x + w) - tW;
                    }
                    else {
                        a = x + (tmpX ) * tW ;
                    }

                    if (tmpY == tmpH - 1){
                        b = (y + h) - tH;
                    }
                    else {
                        b = y + (tmpY ) * tH ;
                    }
                    ((Layer)sprite).setPosition(a,b);
                    sprite.paint(graphics);
                }
            }
        }
        graphics.setColor(color);
        // The fill covers the inside up to the pinned edge tiles. With w or h smaller than two
        // tiles, the size is zero or negative.
        graphics.fillRect(x + tW, y  + tH, w - 2 * tW, h - 2 * tH);
    }
    // 九宫格绘制 中间用第4帧平铺
    public static void paintFramedBox(Graphics graphics, Sprite sprite, int x, int y, int w, int h) {
        // Uses the same grid and pinning as paintFramedFill, but interior tiles are painted with
        // frame 4 instead of a colour fill. The sprite ends on the frame and position of the last
        // tile.
        int tW = ((Layer)sprite).getWidth();
        int tH = ((Layer)sprite).getHeight();

        int tmpW = GeometryUtil.ceilDiv(w, tW);
        int tmpH = GeometryUtil.ceilDiv(h, tH);

        for ( int tmpX = 0; tmpX < tmpW; tmpX++){
            for ( int tmpY = 0; tmpY < tmpH; tmpY++){
                    if (tmpX == 0 && tmpY == 0){
                        sprite.setFrame(0);
                    }
                    else if (tmpX == 0 && tmpY == tmpH -1){
                        sprite.setFrame(6);
                    }
                    else if (tmpX == tmpW -1 && tmpY == 0){
                        sprite.setFrame(2);
                    }
                    else if (tmpX == tmpW -1 && tmpY == tmpH -1){
                        sprite.setFrame(8);
                    }
                    else if (tmpX == 0 && tmpY != 0 && tmpY != tmpH - 1){
                        sprite.setFrame(3);
                    }
                    else if (tmpY == 0 && tmpX != tmpW && tmpX != 0){
                        sprite.setFrame(1);
                    }
                    else if (tmpX == tmpW - 1 && tmpY != 0 && tmpY != tmpH - 1){
                        sprite.setFrame(5);
                    }
                    else if (tmpY == tmpH - 1 && tmpX != 0 && tmpX != tmpW ){
                        sprite.setFrame(7);
                    }
                    else
                        sprite.setFrame(4);

                    int a = 0;
                    int b = 0;
                    if (tmpX == tmpW - 1){
                        a = (x + w) - tW;
                    }
                    else {
                        a = x + (tmpX ) * tW ;
                    }

                    if (tmpY == tmpH - 1){
                        b = (y + h) - tH;
                    }
                    else {
                        b = y + (tmpY ) * tH ;
                    }
                    ((Layer)sprite).setPosition(a,b);
                    sprite.paint(graphics);
            }
        }
    }
    // 平铺绘制 相邻两块重叠overlapX/overlapY像素
    public static void paintTiled(Graphics graphics, Sprite sprite, int x, int y, int w, int h, int overlapX, int overlapY){
        // Tiles step by the sprite size minus the overlap, and the last column and row are pinned
        // to the right and bottom edges. Example: w = 100, 32 px tiles and overlapX = 4 give a
        // step of 28; with 4 columns the tiles sit at x, x+28, x+56 and x+68.
        int cols = GeometryUtil.ceilDiv(w, ((Layer)sprite).getWidth() - overlapX);
        int rows = GeometryUtil.ceilDiv(h, ((Layer)sprite).getHeight() - overlapY);
        int row = 0;
        for(int col = 0; col < cols; ++col) {
            for(row = 0; row < rows; ++row) {
                int px = x;
                int py = y;
                if(col == cols - 1) {
                    px = x + w - ((Layer)sprite).getWidth();
                } else {
                    px = x + col * (((Layer)sprite).getWidth() - overlapX);
                }

                if(row == rows - 1) {
                    py = y + h - ((Layer)sprite).getHeight();
                } else {
                    py = y + row * (((Layer)sprite).getHeight() - overlapY);
                }

                ((Layer)sprite).setPosition(px, py);
                sprite.paint(graphics);
            }
        }

    }

    // 将图片的颜色亮度降为40%
    public static Image darkenImage(Image srcImage, int x, int y, int width, int height, int alpha) {
        int imgSize = width * height;
        int srcPixels[] = new int[imgSize];
        // Pixels are read as a width by height block starting at the image's top-left corner.
        srcImage.getRGB(srcPixels, 0, width, 0, 0, width, height);
        for(int i = 0; i < srcPixels.length; i++) {
            // Each RGB channel is scaled to 40 percent with integer division, and the alpha byte
            // is kept. Example: red 200, green 100 and blue 50 become 80, 40 and 20.
            int blue = (40 * (srcPixels[i] & 0xff)) / 100;
            int green = (40 * (0xff & srcPixels[i] >> 8)) / 100;
            int red = (40 * (0xff & srcPixels[i] >> 16)) / 100;
            int alpha2 = srcPixels[i] & 0xff000000;
            srcPixels[i] = alpha2 + (red << 16) + (green << 8) + blue;
        }
        Image destImage;
        // true keeps the copied alpha channel in the new image; the source image's pixels are only
        // read.
        destImage = Image.createRGBImage(srcPixels, width, height, true);
        return destImage;
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The comparisons use >=, so rectangles that only touch count as overlapping: x1 = 0, w1 =
        // 10 and x2 = 10 return true when the y ranges also meet. The while body returns on its
        // first pass.
        while((x1 + w1 >= x2) && (y1 + h1 >= y2) && (x2 + w2 >= x1)  && (y2 + h2 >= y1)) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(String str) {
        if(str == null) {
            return true;
        }
        if(str.equals("")) {
            return true;
        }
        return false;
    }

    public static String[] readTextLines(String filePath, String charset) {
        StringBuffer filePathBuf = new StringBuffer("");
        try {
            // Any exception, such as a missing resource or an unsupported charset, is swallowed
            // and the text read so far is split. A failure therefore still returns at least one,
            // possibly empty, line.
            InputStream inputStream = GraphicsUtil.class.getResourceAsStream(filePath);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
            boolean isFirstData = true;
            int chara;
            while((chara = inputStreamReader.read()) != -1) {
                char tmpCh = (char)chara;
                // Only the first character is checked for U+FEFF, and only when charset is exactly
                // "UTF-8".
                if(isFirstData) {
                    if(charset.equals("UTF-8") && chara == 65279) {
                        // 跳过UTF-8的BOM
                    }else {
                        filePathBuf.append(tmpCh);
                    }
                }else {

                    filePathBuf.append(tmpCh);
                }
                isFirstData = false;
            }
            inputStreamReader.close();
        }catch(Exception ex){
        }
        // Lines are split on newline only; splitLines also drops a trailing carriage return from
        // each line.
        return splitLines(filePathBuf.toString(), "\n");
    }

    // 按分隔符拆分字符串 每行去掉分隔符前的一个字符（\r）
    private static String[] splitLines(String filePathBuf, String separator) {
            // start marks the beginning of the current line. The text after the last separator is
            // added every time, so a trailing newline yields a final empty string. Example:
            // "a\r\nb\n" gives "a", "b" and "".
            int start = 0;

        int position = 0;
        Vector vector = new Vector();
        do {
            if((position = filePathBuf.indexOf(separator, start)) != -1) {
                // Each line drops the '\r' just before the separator, if there is one.
                vector.addElement(filePathBuf.substring(start, position > start && filePathBuf.charAt(position - 1) == '\r' ? position - 1 : position));
                // Advancing by one character assumes a one-character separator.
                start = position + 1;
                continue;
            }

            vector.addElement(filePathBuf.substring(start));
            break;
        } while(true);
        String lines[] = new String[vector.size()];
        for(int i = 0; i < lines.length; i++) {
            lines[i] = (String)vector.elementAt(i);
        }

        return lines;
    }
}

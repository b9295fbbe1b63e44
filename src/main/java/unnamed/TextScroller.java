/*
 * Scrolls one string through a clipped box: update moves it on a timer, and paint draws it clipped
 * to the box and then restores a full-screen clip. In mode 0 the text runs right to left one pixel
 * per step and drops leading characters once they leave the box. Mode 1 scrolls the wrapped lines
 * upward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import core.Engine;

// 注意这个类支持多行滚动文字 但是不使用了
public final class TextScroller {
    
    private String text;
    private byte mode = 0; // 0 单行横向滚动 1 多行纵向滚动
    private byte charIndex;
    private short scrollX;
    private short scrollY;
    private short left;
    private short top;
    private short boxWidth;
    private short boxHeight;
    private short elapsed = 0;
    public short interval = 0;

    public TextScroller(String text, int x, int y, int width, int height, int mode) {
        this.mode = 0;
        this.left = (short)x;
        this.top = (short)y;
        // 宽度固定为140
        this.boxWidth = 140;
        this.boxHeight = (short)height;
        this.scrollX = this.left;
        this.scrollY = this.top;
        this.setText((String)null);

    }

    public final void setText(String text) {
        if(this.text == null || this.text != null && !this.text.equals(text)) {
            this.text = text;
            this.charIndex = 0;
            
            // New text starts two thirds of the way across the box: left 10 and width 140 give 10
            // + 280 / 3 = 103. Passing the same text again keeps the current position.
            this.scrollX = (short)(this.left + ((this.boxWidth << 1) / 3));
            this.interval = 0;
        }

    }

    public final void update(Graphics graphics, long delta) {
        // elapsed is a short, and a step is taken on any call where it exceeds interval; with
        // interval 0 that is every call with a positive delta.
        this.elapsed = (short)(this.elapsed + delta);

        if (this.elapsed > interval) {
            this.elapsed = 0;
            TextScroller textScroller = this;
            if (text != null && textScroller.text.length() > 0) {
                if (textScroller.mode == 0) { // mode == 0 single line
                    textScroller.scrollY = textScroller.top;
                    // Once the first visible character has moved wholly left of the box, it is
                    // dropped and its width is added back to scrollX so the rest does not jump.
                    // Example: left 10, a 12 px glyph and scrollX -3 give -3 + 12 = 9 < 10, so
                    // scrollX becomes 9 and charIndex 1, then 8 after the decrement.
                    if (textScroller.scrollX + graphics.getFont().charWidth(textScroller.text.charAt(textScroller.charIndex)) < textScroller.left) {
                        textScroller.scrollX = (short) (textScroller.scrollX + graphics.getFont().charWidth(textScroller.text.charAt(textScroller.charIndex)));
                        ++textScroller.charIndex;
                        // Once every character is gone, the text restarts from two thirds across.
                        if (textScroller.charIndex >= textScroller.text.length()) {
                            textScroller.scrollX = (short) (textScroller.left + ((textScroller.boxWidth << 1) / 3));
                            textScroller.charIndex = 0;
                        }
                    }

                    --textScroller.scrollX;
                    return;
                }

                if (textScroller.mode == 1) { // mode == 1 multi line
                    textScroller.scrollX = textScroller.left;
                    int height = GraphicsUtil.countTextLines(graphics, textScroller.text, textScroller.boxWidth) * graphics.getFont().getHeight();
                    // Text shorter than the box stays at the top. Taller text scrolls up and
                    // re-enters from the bottom once it is fully above the box.
                    if (height < textScroller.boxHeight) {
                        textScroller.scrollY = textScroller.top;
                        return;
                    }

                    if (textScroller.scrollY + height < textScroller.top) {
                        textScroller.scrollY = (short) (textScroller.top + textScroller.boxHeight);
                    }

                    --textScroller.scrollY;
                }
            }

        }

    }

    public final void paint(Graphics graphics, int x, int y) {
        if(this.text == null) {
            return;
        }

        // Drawing is clipped to the stored box, and afterwards the clip is reset to the full
        // Engine screen, replacing any clip the caller had set.
        graphics.setClip(this.left, this.top, this.boxWidth, this.boxHeight);

        try {
            if(this.mode == 0) {
                graphics.drawString(this.text.substring(this.charIndex), this.scrollX, this.top, 0);
            } else if(this.mode == 1) {
                GraphicsUtil.drawTextBlockHeight(graphics, this.text, this.left, this.scrollY, this.boxWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        graphics.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class NumberRenderer {

	/**
	 * Index 10 holds the minus sign that drawNumber uses.
	 */
	private static String digits = "0123456789-"; // 數字圖檔中自定義的字元集
	/**
	 * 轉場效果。
	 * 以黑色覆蓋層疊加，alpha 由 0 逐步增加，使畫面漸暗。
	 */
	public static void fadeIn(GameCanvas canvas, Graphics g2d, int[] colorBuffer, int screenWidth) {
		try {
			// 總共分 10 個階段
			for (int i = 0, argb = 0; i < 10; i++) {
				// 填入現階段的色彩
				fillColor(g2d, colorBuffer, argb);
				// 將畫面推送上渲染緩衝區
				canvas.flushGraphics();
				// alpha 增加 25
				argb = (((0xFF << 24) & argb) >> 24) + 25 << 24;
			}
		} catch (Exception ignored) { }
	}
	/**
	 * 轉場效果。
	 * 每階段重繪畫面後疊上黑色覆蓋層，alpha 逐步減少，使畫面由黑漸顯。
	 */
	public static void fadeOut(GameCanvas canvas, Graphics g2d, Painter painter, int[] colorBuffer, int screenWidth) {
		try {
			for (int i = 0, argb = 0xFF000000; i < 10; i++) {
				painter.paint(g2d);
				// 填入現階段的色彩
				fillColor(g2d, colorBuffer, argb);
				// 將畫面推送上渲染緩衝區
				canvas.flushGraphics();
				// alpha 減少 25
				argb = (((0xFF << 24) & argb) >> 24) - 25 << 24;
			}
		} catch (Exception ignored) { }
	}
	/**
	 * 對整個剪輯區域進行顏色填補。
	 * 只有在 buffer 第一格與顏色不同時才重新填入整個 buffer。
	 */
	private static void fillColor(Graphics g2d, int[] colorBuffer, int color) {
		// 如果不等於要填入的色彩，全部套上該色彩
		if (colorBuffer[0] != color)
			for (int i = colorBuffer.length - 1; i >= 0; i--)
				colorBuffer[i] = color;
		// 將顏色緩衝陣列逐行繪製鋪滿剪輯區域
		for (int y = 0; y < g2d.getClipHeight(); y++)
			g2d.drawRGB(colorBuffer, 0, colorBuffer.length, 0,
					y + g2d.getClipY(),
					g2d.getClipWidth() + g2d.getClipX(),
					1, true);
	}
	/**
	 * 繪製條紋式轉場效果。
	 * 每 32px 一條綠色直條，寬度逐步縮小 (opening) 或放大。
	 */
	public static void drawWipe(Graphics g2d, Painter painter, int wipeType,
			int chessWidth, int chessHeight, boolean opening) {

		// 條紋寬度與已繪製次數
		int w = (opening ? 32 : 0), n = 0;
		// Each width change takes 5 frames, so a full 32-step wipe draws 160 frames. The loop also
		// blocks the caller until it finishes.
		do {
			// 重繪畫面
			if (painter != null)
				painter.paint(g2d);
			// 每 32px 畫一條寬度為 w 的直條
			for (int i = 0; i < chessWidth; i += 32) {
				g2d.setColor(0x00FF00);
				g2d.fillRect(i, 0, w, chessHeight);
			}
			n++;
			if (opening) {
				if (n % 5 == 0) w--;
				if (w == 0) break;
			} else {
				if (n % 5 == 0) w++;
				if (w == 32) break;
			}
		} while (true);
	}
	
	/**
	 * 在畫面上繪製數字。
	 * 每位數字間隔 16px，由右至左繪製。
	 */
	public static void drawNumber(Graphics g2d, int value, int x, int y) {

		int digitCount = 0, n = Math.abs(value);
		// 計算要畫幾位數
		while (n > 0) {
			// For value 0 this loop does not run; zero still takes one digit below.
			n -= n % 10;
			n /= 10;
			++digitCount;
		}
		// 從最右邊一位開始向左繪製
		x += (Math.max(digitCount, 1) - 1) << 4;
		
		// Zero has no digits in the loop below, so its "0" is drawn on its own here.
		if (value == 0)
			g2d.drawChar(digits.charAt(0), x, y, 0);

		// 負數旗標紀錄，最後若為負值則手動加一個減號
		boolean isNegative = value < 0;
		// Math.abs(Integer.MIN_VALUE) stays negative, so for that input no digits are drawn.
		value = Math.abs(value);
		int j = 0;
		
		// 逐位取出個位數並繪製
		while (value > 0) {
			n = value % 10;
			g2d.drawChar(digits.charAt(n),
					x - (j << 4), y, 0);
			value -= n;
			value /= 10;
			j++;
		}

		// 若本身即為負數，則畫出字元集末端的 "-"
		if (isNegative)
			g2d.drawChar(digits.charAt(10),
					x - (j << 4), y, 0);

	}
}

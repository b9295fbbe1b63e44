/*
 * Shows a dialogue box over the current GameMap and reveals its text one character at a time. load
 * uses PackReader to find an entry in a speak file, and the private constructor reads the title,
 * color ranges, text, marker tables, model, attachments and shake level from it. run then loops
 * until the box is dismissed, calling paint on each pass; paint redraws the map and every model
 * line, and mainPaint and paintTxt lay out the text from pageStart to cursor. run advances cursor
 * and pageStart and paint reads them, and paint must run before any paging call because it sets
 * columnWidth.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.GameCanvas;
import core.Engine;

public class SpeakBox
{
	private int            shakeX        = 0;
	private int            shakeY        = 0;
	private int            cursorX       = 0;
	private int            cursorY       = 0;
	private String         title;            // Speak title
	/**
	 * Rows of {color, start, end}; paintTxt colors positions from start up to but not including
	 * end.
	 */
	private int[][]        colorRanges;
	private String         text;             // Speak text
	/**
	 * Rows of {text position, index into the map's flags}.
	 */
	private short[][]      toggleMarks;
	/**
	 * Rows of {text position, index into the map's values}.
	 */
	private short[][]      iconMarks;
	SpeakModel          model;
	private int            scrollOffset;
	/**
	 * Characters per row, recomputed by paint; it stays zero until a text line is painted, and the
	 * scroll checks guard against that.
	 */
	private int            columnWidth;
	private int            rowsPerPage;
	/**
	 * Text index of the first visible character; scrollTo moves it by whole pages, and advance and
	 * the up key move it by one row.
	 */
	private int            pageStart;
	private int            cursor;
	private Attachment[]   attachments;      // Attachment
	private Animation        portrait;
	private byte[]         charOffsets;      // 文字的座標偏移
	private byte[]         charStates;       // 文字的狀態
	private boolean        faceVisible   = true;
	private byte           shakeLevel;
	private ScreenShaker   shaker;           //震動
	private Sprite         upArrow;
	private Sprite         nextArrow;
	private Sprite         waitIcon;
	private int            waitTicks;

	// 預設訊息文字
	public SpeakBox()
	{
		// Builds a box from built-in text without a speak file; charOffsets and charStates are
		// sized to the text because paint indexes them per character.
		title = "預設";
		colorRanges = new int[0][3];
		text = "測試用的測試用的\n測試用的測試用的測試用的測試用的測試用的測試用\n的測試用的測試用的測試用的測試用的測試用的測試用的測試用的";
		charOffsets = new byte[text.length()];
		charStates = new byte[text.length()];
		toggleMarks = new short[0][2];
		iconMarks = new short[0][2];
		model = new SpeakModel();
		rowsPerPage = 3;
	}

	/**
	 * Reads fields in file order, so the stream must already sit at the entry, which load arranges
	 * through PackReader; a failed read leaves the later fields at their defaults.
	 */
	private SpeakBox(DataInputStream dis)
	{
		try
		{
			title = dis.readUTF();
			colorRanges = new int[dis.readByte()][3];
			for (int i = 0; i < colorRanges.length; i++)
			{
				colorRanges[i][0] = dis.readInt();
				colorRanges[i][1] = dis.readShort();
				colorRanges[i][2] = dis.readShort();
			}
			text = dis.readUTF();
			toggleMarks = new short[dis.readByte()][2];
			for (int i = 0; i < toggleMarks.length; i++)
			{
				toggleMarks[i][0] = dis.readShort();
				toggleMarks[i][1] = dis.readShort();
			}
			iconMarks = new short[dis.readByte()][2];
			for (int i = 0; i < iconMarks.length; i++)
			{
				iconMarks[i][0] = dis.readShort();
				iconMarks[i][1] = dis.readShort();
			}
			model = SpeakModel.load(dis.readShort());
			byte attachCount;
			if ((attachCount = dis.readByte()) > 0)
			{
				attachments = new Attachment[attachCount];
				for (int i = 0; i < attachments.length; i++)
				{
					attachments[i] = new Attachment(this, dis);
				}
			}
			if (model != null)
			{
				// The model's speed also sets the number of rows per page, and mainPaint divides a
				// line's height by it to space the rows.
				rowsPerPage = model.speed;
			}
			else
			{
				System.out.println("no Speakmodel");
			}
			shakeLevel = dis.readByte();
			charOffsets = new byte[text.length()];
			charStates = new byte[text.length()];
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param g
	 *            GameMap
	 * @return false
	 */
	public final boolean run(GameMap g)
	{
		// Stores the map for paint and loops until the box is dismissed, always returning false;
		// wrapMode chooses between the two paging schemes.
		this.screen = g;
		boolean b = false;
		if (model.wrapMode == 0)
		{
			int key = 0;
			g.paint(g.graphics);
			core.Engine.instance.waitForKeyRelease(); // 先把按鍵清空
			while (true)
			{
				b = this.paint();
				screen.canvas.flushGraphics();
				key = core.Engine.instance.getKeyStates();
				if (key == Engine.SOFT_LEFT)
				{
					key = 0;
				}
				else if (key == Engine.SOFT_RIGHT)
				{
					key = 0;
				}
				if (!isFinished())
				{
					if (b) // 按鍵換頁
					{
						// When paint reports that the text ran past the page, a key moves
						// pageStart to the page holding the cursor.
						if (key != 0)
						{
							scrollTo(cursor);
						}
						continue;
					}
					if (key != 0) // 按鍵直接顯示到頁尾
					{
						// Otherwise a key reveals the rest of the page, capped at the last
						// character: pageStart 30, page size 30 and text length 50 give cursor 49.
						cursor = Math.min(pageStart + pageSize() - 1, text.length() - 1);
						scrollTo(cursor);
						core.Engine.instance.waitForKeyRelease();
						continue;
					}
					// One character is revealed per pauseTicks of collected time, and the
					// remainder is kept: pauseTicks 50 and 120 collected reveal two characters and
					// keep 20.
					scrollOffset += core.Engine.frameDelta;
					while (scrollOffset > model.pauseTicks)
					{
						if (cursor + 1 < text.length())
						{
							cursor++;
						}
						scrollOffset -= model.pauseTicks;
					}
				}
				else if (key != 0)
				{
					core.Engine.instance.waitForKeyRelease();
					return false;
				}
			}
		}
		else if (model.wrapMode == 1)
		{
			// 加入箭頭和等待圖示
			upArrow = GameUtil.createSprite("/images/speak/if_up.png", 2, 1);
			// These sprites are created only in this mode, so renderPortrait draws arrows only
			// when wrapMode is 1.
			nextArrow = GameUtil.createSprite("/images/speak/if_next.png", 2, 1);
			waitIcon = GameUtil.createSprite("/images/speak/if_5.png", 2, 1);
			waitIcon.setFrameSequence(new int[]{0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1}); // 設置秒數

			int key = 0;
			g.paint(g.graphics);
			core.Engine.instance.waitForKeyRelease();
			while (true)
			{
				waitTicks--;
				b = this.paint();
				key = core.Engine.instance.getKeyStates();
				if (key == Engine.SOFT_LEFT)
				{
					key = 0;
				}
				else if (key == Engine.SOFT_RIGHT)
				{
					key = 0;
				}
				// Once the text is finished, up and down scroll by one row and set the arrow to
				// frame 1, which renderPortrait shows for one paint and then resets; fire closes
				// the box.
				if (isFinished())
				{
					if (key == GameCanvas.UP_PRESSED)
					{
						// 換頁上
						boolean b2 = false;
						if (canScrollBack())
						{
							pageStart -= columnWidth;
							b2 = true;
						}
						if (b2)
						{
							upArrow.setFrame(1);
						}
					}
					else if (key == GameCanvas.DOWN_PRESSED)
					{
						// 換頁下
						boolean advance = advance();
						if (advance)
						{
							nextArrow.setFrame(1);
						}
					}
					else if (key == GameCanvas.FIRE_PRESSED || waitTicks == 0)
					{
						return false;
					}
					// The wait icon is placed 17 pixels right of the last drawn character.
					waitIcon.nextFrame();
					waitIcon.setPosition(cursorX + 17, cursorY);
					waitIcon.paint(g.graphics);
				}
				else // 立刻顯示文字
				{

					// In this mode overflow moves the page down one row, not a whole page.
					if (b)
					{
						advance();
					}
					int pauseTicks = model.pauseTicks;
					if (key == GameCanvas.FIRE_PRESSED)
					{
						cursor = text.length() - 1;
					}
					scrollOffset += core.Engine.frameDelta;
					while (scrollOffset > pauseTicks)
					{
						if (cursor < text.length() - 1)
						{
							cursor++;
						}
						scrollOffset -= pauseTicks;
					}
				}
				g.canvas.flushGraphics();
			}

		}
		return false;
	}

	/**
	 * 判斷文字是否已全部顯示
	 * 
	 * @return 文字全部顯示且震動結束時返回 <code>true</code>.
	 */

	private boolean isFinished()
	{
		// Finishing needs the cursor on the last character, no shake still running, and every
		// character in state 1 or higher.
		if (text.length() - 1 == cursor)
		{
			if (shaker == null || shaker.isFinished())
			{
				for (int n = 0; n < charStates.length; ++n)
				{
					if (charStates[n] < 1)
					{
						return false;
					}
				}
				return true;
			}
			return false;
		}
		else
		{
			return false;
		}
	}


	private GameMap screen;

	/**
	 * 繪製對話框
	 * 
	 * @return Whether or not the text is breaking to the next page.
	 */
	public final boolean paint()
	{
		screen.paint(screen.graphics);
		Displayable cs = screen.canvas;
		Graphics g = screen.graphics;
		// Each revealed character's bounce offset is incremented by one per paint; a character
		// whose offset is zero switches to state 3 and stops changing.
		for (int n = 0; n <= cursor; ++n)
		{
			switch (charStates[n])
			{
			case 0: // 文字動態
				if (charOffsets[n] != 0)
				{
					charOffsets[n] += 1; // 調字跳動的反彈力道

				}
				else
				{
					charStates[n] = 3;
				}
				break;
			}
		}
		boolean b = false;
		int w = cs.getHeight();
		int y = model.alignOffset(w);
		// Lines are drawn from the last index down, so lower-index lines are painted over higher
		// ones.
		for (int n = model.lines.length - 1; n >= 0; n--)
		{
			switch (model.lines[n].kind)
			{
			// 附加物
			case 0:
				if (attachments != null)
				{
					for (int i = 0; i < attachments.length; i++)
					{
						if (model.align == 0)
						{
							attachments[i].paint(g, n, screen.canvas, true);
						}
						else
						{
							attachments[i].paintAt(g, n, y, true);
						}

					}
				}
				break;
			// 對話框頭像動畫+震動效果
			case 1:
				renderPortrait(cs, g, model.lines[n], y);
				break;
			// 文字內容(打字效果)
			case 2:
				g.setColor(model.lines[n].delay);
				// columnWidth counts how many '天' glyphs fit the line's width, so the page size is
				// refreshed before mainPaint lays out the text.
				columnWidth = GameUtil.charsFitting(g, model.lines[n].width, '天');
				b = mainPaint(screen, model.lines[n], model.align, y);
				if (b && portrait != null)
				{
					portrait.setPosition(cursorX + 12, cursorY - 15);
					portrait.draw(g, 0, 0);
					portrait.advanceTime(20L);
				}
				break;
			case 3: // 標題(Title)
				g.setColor(model.lines[n].delay);
				if (model.align == 0)
				{
					g.drawString(title, model.lines[n].computeX(screen.canvas.getWidth()), model.lines[n].computeY(screen.canvas.getHeight()), 0);
				}
				else
				{
					g.drawString(title, model.lines[n].offsetX, y + model.lines[n].offsetY, 0);
				}
				break;
			case 4: // 頭像肖像
				// Keeps the animation in the portrait field, which case 2 reuses when the page
				// overflows in a later paint.
				portrait = model.lines[n].getAnimation();
				if (portrait != null)
				{
					if (model.align == 0)
					{
						portrait.draw(g, model.lines[n].computeX(screen.canvas.getWidth()), model.lines[n].computeY(screen.canvas.getHeight()));
					}
					else
					{
						portrait.draw(g, model.lines[n].offsetX, y + model.lines[n].offsetY);
					}
					portrait.advanceTime(core.Engine.frameDelta);
				}
				break;
			case 5: // 額外方框(附加物)
				if (attachments != null)
				{
					for (int i = 0; i < attachments.length; i++)
					{
						if (model.align == 0)
						{
							attachments[i].paint(g, n, screen.canvas, !isFinished());
						}
						else
						{
							attachments[i].paintAt(g, n, y, !isFinished());
						}
					}
				}
				break;
			}
		}
		screen.graphics.setColor(0x000000);
		return b;
	}

	/**
	 * 頭像&震動效果
	 */
	private void renderPortrait(Displayable gs, Graphics g, SceneItem sub, int y)
	{
		// 對話框的頭像
		Animation portraiture = sub.getAnimation();
		int offX = 0;
		int offY = 0;
		// The shaker is created on first use with an amplitude of twice shakeLevel (level 3 gives
		// 6); when it finishes, shakeLevel is zeroed so no further shaking runs.
		if (shakeLevel > 0)
		{

			if (shaker == null)
			{
				shaker = new ScreenShaker();
				shaker.start(0, shakeLevel << 1, 2, 0, 3);
			}
			shaker.update();
			shakeX = shaker.offsetX;
			shakeY = shaker.offsetY;
			if (shaker.isFinished())
			{
				shakeLevel = 0;
				shakeX = 0;
				shakeY = 0;
			}
		}
		if (portraiture != null && faceVisible)
		{
			if (model.align == 0)
			{
				offX = sub.computeX(gs.getWidth()) + shakeX;
				offY = sub.computeY(gs.getHeight()) + shakeY;
				portraiture.draw(g, sub.computeX(gs.getWidth()) + shakeX, sub.computeY(gs.getHeight()) + shakeY);
			}
			else
			{
				offX = sub.offsetX + shakeX;
				offY = y + sub.offsetY + shakeY;
				portraiture.draw(g, sub.offsetX + shakeX, y + sub.offsetY + shakeY);
			}
			portraiture.advanceTime(core.Engine.frameDelta);
			if (model.wrapMode == 1)
			{
				if (canScrollBack())
				{
					upArrow.setPosition(offX + portraiture.displayWidth() - upArrow.getWidth(), offY + 2);
					upArrow.paint(g);
					if (upArrow.getFrame() == 1)
					{
						upArrow.setFrame(0);
					}
				}
				if (canScrollForward())
				{
					nextArrow.setPosition(offX + portraiture.displayWidth() - nextArrow.getWidth(), offY + portraiture.displayHeight() - nextArrow.getHeight() - 2);
					nextArrow.paint(g);
					if (nextArrow.getFrame() == 1)
					{
						nextArrow.setFrame(0);
					}
				}
			}
		}
	}

	/**
	 * 開始文字內容
	 */
	private boolean mainPaint(GameMap screen, SceneItem sub, byte align, int y)
	{
		// Places the characters from pageStart to cursor on a grid: index h within the page gives
		// column h % columnWidth and row h / columnWidth. With columnWidth 10, h 23 is column 3,
		// row 2.
		boolean b = false;
		int h = 0;
		for (int pageCursor = pageStart; pageCursor <= cursor; pageCursor++)
		{
			// The first character past the page stops drawing and returns true, which tells run to
			// page.
			if (pageCursor < pageStart + pageSize())
			{
				h = pageCursor - pageStart;
				if (align == 0)
				{
					cursorX = sub.computeX(screen.canvas.getWidth()) + h % columnWidth * GameUtil.getCharWidth(screen.graphics);
					cursorY = sub.computeY(screen.canvas.getHeight()) + h / columnWidth * (sub.height / model.speed);
				}
				else
				{
					cursorX = sub.offsetX + h % columnWidth * GameUtil.getCharWidth(screen.graphics);
					cursorY = y + sub.offsetY + h / columnWidth * (sub.height / model.speed);
				}
				screen.graphics.setColor(sub.delay);
				paintTxt(cursorX, cursorY, pageCursor, screen);
			}
			else
			{
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * 文字顯示
	 */
	private void paintTxt(int x, int y, int k, GameMap s)
	{
		if (colorRanges != null)
		{
			for (int i = 0; i < colorRanges.length; i++)
			{
				if (k >= colorRanges[i][1] && k < colorRanges[i][2])
				{
					s.graphics.setColor(colorRanges[i][0]);
				}
			}
		}
		// Line breaks are not drawn but still take a grid cell, because mainPaint counts every
		// index.
		if (text.charAt(k) != '\n' && text.charAt(k) != '\r')
		{
			if (text.charAt(k) != '%')
			{
				if (charStates[k] == 0)
				{
					s.graphics.drawChar(text.charAt(k), x, y, 0);
				}
				else
				{
					s.graphics.drawChar(text.charAt(k), x, y + charOffsets[k], 0);
				}
			}
			else
			{
				// A '%' is never drawn itself: a matching toggle mark draws '開' when its flag is
				// set and '關' otherwise, and a matching icon mark draws a number three character
				// widths to the right.
				for (int i = 0; i < toggleMarks.length; i++)
				{
					if (k == toggleMarks[i][0])
					{
						if (s.flags[toggleMarks[i][1]])
						{
							s.graphics.drawChar('開', x, y, 0);
						}
						else
						{
							s.graphics.drawChar('關', x, y, 0);
						}
					}
				}

				for (int i = 0; i < iconMarks.length; i++)
				{
					if (k == iconMarks[i][0])
					{
						short num = s.values[iconMarks[i][1]];
						NumberRenderer.drawNumber(s.graphics, num, x + GameUtil.getCharWidth(s.graphics) * 3, y);
					}
				}
			}
		}
	}

	/**
	 * 取得每一頁能寫多少的個數
	 * 
	 * @return 列數*行數
	 */
	private int pageSize()
	{
		int i = columnWidth * rowsPerPage;
		return i;
	}

	private void scrollTo(int cursor)
	{
		// Rounds down to the page that holds the cursor: cursor 45 with page size 30 gives
		// pageStart 30. Cursors on the first page leave pageStart unchanged. A zero page size
		// would fail the division, so this runs only after paint.
		if (cursor >= pageSize())
		{
			pageStart = (cursor / pageSize()) * pageSize();
		}
	}

	/**
	 * @return Whether or not an up-arrow should be painted.
	 */
	private boolean canScrollBack()
	{
		if (columnWidth != 0 && pageStart - columnWidth >= 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * @return Whether or not a down-arrow should be painted.
	 */
	private boolean canScrollForward()
	{
		if (columnWidth != 0 && pageStart + pageSize() < text.length())
		{
			return true;
		}
		return false;
	}

	private boolean advance()
	{
		boolean ret;
		// Moves down one row, and only when more text lies beyond the page.
		if (ret = canScrollForward())
		{
			pageStart += columnWidth;
		}
		return ret;
	}

	/**
	 * Load a speak box from the given speak file and entry key.
	 *
	 * @param lang
	 *            String, entry key inside the file.
	 * @param spk
	 *            String, file name under /file/speak/.
	 * @return A new speak box, or null if the file is missing.
	 */
	public static SpeakBox load(String lang, String spk)
	{
		// Opens the file on the class path, lets PackReader move the stream to the lang entry,
		// reads the box, then closes the stream.
		Class owner = SpeakBox.class;

		InputStream inputStream;
		if ((inputStream = owner.getResourceAsStream("/file/speak/".concat(String.valueOf(spk)))) != null)
		{
			PackReader reader = new PackReader(new DataInputStream(inputStream), lang);
			SpeakBox speakbox = new SpeakBox(reader.stream);
			reader.close();
			return speakbox;
		}
		// Only a missing file reaches here; read errors inside the entry are printed by the
		// constructor, and a box is still returned.
		System.out.println("Speak error " + spk + " " + lang);
		return null;
	}


}

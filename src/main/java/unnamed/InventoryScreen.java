/*
 * A modal inventory picker that runs its own blocking loop. It merges the bag's stacks by item
 * name into a 6-by-4 paged grid. The player picks an item, then a quantity, then confirms or
 * cancels, and the result is left in actionState. The constructor loads the sprites and builds the
 * item list, and runLoop must then be called. Each pass reads the keys, draws the panel for the
 * current phase, paints the soft-key buttons and flushes. All input and drawing code shares the
 * phase byte, the cursor fields and the parallel items and counts arrays.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import core.Engine;
import javax.microedition.lcdui.game.GameCanvas;

public final class InventoryScreen {
    /**
     * Result the caller reads after runLoop returns: 2 when the chosen item's slot and quantity
     * matched targetId and targetCount, 1 when confirmed without a match, and 0 when backed out of
     * the grid.
     */
    public byte actionState;

    /**
     * Slot and quantity that the confirmation is checked against; only an exact match on both
     * leads to a discard.
     */
    private int targetId;
    private int targetCount;

    private AnimationSet map;

    /**
     * Top-left corner and size of the map animation's current frame, centred on the engine screen
     * size; the sub-panels and the soft-key bar are placed relative to these.
     */
    private short panelX;
    private short panelY;
    private short panelWidth;
    private short panelHeight;

    private Graphics graphics;

    private Inventory bag;
    /**
     * Parallel arrays filled by buildItemList: items[i] is a merged item and counts[i] its summed
     * amount. A discard lowers the count, and a slot set to null no longer draws or can be picked.
     */
    private Object[] items;
    private int[] counts;

    /**
     * Cursor position: column wraps from 0 to 5, row is clamped to 0 to 3, and pageIndex counts
     * the rows scrolled, so the selected slot is pageIndex*6 + row*6 + column.
     */
    private byte column;
    private byte row;
    private byte pageIndex;

    /**
     * Chosen amount, kept between 0 and the selected item's count by the left and right keys, and
     * reset to 0 whenever the grid phase is re-entered.
     */
    private short quantity = 0;

    private boolean finished = false;
    /**
     * 1 is the item grid, 2 the quantity panel and 3 the confirm menu; runLoop dispatches both
     * input and drawing on this value.
     */
    private byte phase = 1;

    private Animation listMenu;

    private Sprite numberSprite;
    private Sprite quantitySprite;
    private Sprite backgroundSprite;
    private Sprite gridCell;
    private Sprite cellCursor;
    private Sprite frameSprite;
    private Sprite mapFrame;
    private Sprite closeSprite;
    private Sprite cursorSprite;
    private Sprite barSprite;
    private Sprite buttonSprite;
    private int frameColor;

    private TextScroller descriptionBox;
    private Sprite infoSprite;
    private int infoColor;

    private byte menuIndex = 0;
    private Sprite[] confirmIcons;
    private Sprite[] selectIcons;
    private Sprite[] cancelIcons;

    private byte scrollPage;
    private short scrollX;
    private String selectedName;
    /**
     * 0 highlights the confirm row and 1 the cancel row; the up and down keys wrap between them.
     */
    private byte confirmIndex = 0;

    public InventoryScreen(Graphics g, Inventory inv, int id, int count) {
        graphics = g;
        bag = inv;
        targetId = id;
        targetCount = count;

        // A failed load is printed and construction goes on, so every sprite after the one that
        // threw stays null.
        try {
            map = AnimationSet.load("1.map", Engine.interfaceAnimPath, 0, 0);
            listMenu = Animation.load("156", Engine.interfaceAnimPath);
            numberSprite = GraphicsUtil.createSprite("/images/interface1/number_1.png", 6, 9);
            quantitySprite = GraphicsUtil.createSprite("/images/interface1/selectNum.png", 14, 13);
            GraphicsUtil.createSpriteFromPath("/images/interface1/cash.png");
            Image bgImg = Image.createImage("/images/interface1/bg8.png");
            new Sprite(bgImg);
            // Frames are a third of the image in each direction, so each of these framed sprites
            // holds nine frames for the GraphicsUtil box painters.
            backgroundSprite = new Sprite(bgImg, bgImg.getWidth() / 3, bgImg.getHeight() / 3);
            gridCell = GraphicsUtil.createSpriteFromPath("/images/interface1/Lattice.png");
            cellCursor = GraphicsUtil.createSpriteFromPath("/images/interface1/Lattice_r.png");
            barSprite = GraphicsUtil.createSpriteFromPath("/images/interface1/bat_sof.png");
            buttonSprite = GraphicsUtil.createSprite("/images/interface1/OKCANCEL.png", 39, 8);
            Image frameImg = Image.createImage("/images/interface1/fframe_m.png");
            // Reads the centre pixel of the frame image as a packed ARGB int and keeps it as the
            // fill colour for the quantity and confirm panels.
            int[] px = new int[1];
            frameImg.getRGB(px, 0, 1, frameImg.getWidth() / 2, frameImg.getHeight() / 2, 1, 1);
            frameColor = px[0];
            frameSprite = new Sprite(frameImg, frameImg.getWidth() / 3, frameImg.getHeight() / 3);
            closeSprite = GraphicsUtil.createSpriteFromPath("/images/interface1/xx.png");
            cursorSprite = GraphicsUtil.createSpriteFromPath("/images/interface1/cursor.png");
            confirmIcons = new Sprite[2];
            confirmIcons[0] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/Confir_1.png");
            confirmIcons[1] = confirmIcons[0];
            selectIcons = new Sprite[2];
            selectIcons[0] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/sel1.png");
            selectIcons[1] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/sel2.png");
            cancelIcons = new Sprite[2];
            cancelIcons[0] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/Cancel_1.png");
            cancelIcons[1] = cancelIcons[0];
            // Centres the panel on the screen: with a 240-wide screen and a 200-wide map frame,
            // panelX is (240 - 200) / 2 = 20.
            panelX = (short) ((Engine.screenWidth - map.current.getWidth()) / 2);
            panelY = (short) ((Engine.screenHeight - map.current.getHeight()) / 2);
            panelWidth = (short) map.current.getWidth();
            panelHeight = (short) map.current.getHeight();
            Image mapFrameImg = GraphicsUtil.loadImage("/images/interface1/fframe_m.png");
            mapFrame = new Sprite(mapFrameImg, mapFrameImg.getWidth() / 3, mapFrameImg.getHeight() / 3);
            mapFrameImg.getRGB(px, 0, 1, mapFrameImg.getWidth() / 2, mapFrameImg.getHeight() / 2, 1, 1);
            Image infoFrameImg = GraphicsUtil.loadImage("/images/interface1/infoframe.png");
            infoSprite = new Sprite(infoFrameImg, infoFrameImg.getWidth() / 3, infoFrameImg.getHeight() / 3);
            // The same one-element buffer is reused, so infoColor holds the centre pixel from this
            // last read, the info frame's.
            infoFrameImg.getRGB(px, 0, 1, infoFrameImg.getWidth() / 2, infoFrameImg.getHeight() / 2, 1, 1);
            infoColor = px[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        buildItemList();
        Engine.instance.waitForKeyRelease();
    }

    /**
     * Loops until close sets finished. Each key branch matches only when the key state equals that
     * one constant, so two keys held together match none.
     */
    public final void runLoop() {
        while (!finished) {
            int key = Engine.instance.getKeyStates();
            switch (phase) {
                default:
                    break;
                case 1: { // 物品列表
                    drawItemGrid();
                    if (key == GameCanvas.FIRE_PRESSED) {
                        if (items != null && items.length > 0) {
                            // Fire moves on to the quantity panel only from an in-range, non-null
                            // slot whose count is not -1; an empty grid stays in phase 1.
                            int idx = selectedIndex();
                            if (idx >= items.length || items[idx] == null || this.counts[idx] == -1) {
                                break;
                            }
                            phase = 2;
                        }
                        break;
                    }
                    if (key == GameCanvas.UP_PRESSED) {
                        row--;
                        if (row < 0) {
                            row = 0;
                            // Moving up past row 0 scrolls back one row instead of wrapping, and
                            // stops at page 0.
                            pageIndex--;
                            if (pageIndex < 0) {
                                pageIndex = 0;
                            }
                        }
                        scrollX = (short) (panelX + (panelWidth - 160) / 2 + 160 - 3);
                        break;
                    }
                    if (key == GameCanvas.DOWN_PRESSED) {
                        row++;
                        if (row > 3) {
                            row = 3;
                            // Scrolls down one row only while items lie beyond the 24 visible
                            // slots. With 30 items at pageIndex 0, 30 > 24, so it scrolls to 1;
                            // there 30 > 30 fails and the grid stops.
                            if (items.length > pageIndex * 6 + 18 + 6) {
                                pageIndex++;
                            }
                        }
                        scrollPage++;
                        if (scrollPage > 3) {
                            scrollPage = 3;
                        }
                        scrollX = (short) (panelX + (panelWidth - 160) / 2 + 160 - 3);
                        break;
                    }
                    if (key == GameCanvas.LEFT_PRESSED) {
                        scrollX = (short) (panelX + (panelWidth - 160) / 2 + 160 - 3);
                        column--;
                        if (column < 0) {
                            // Columns wrap around, unlike rows, because a sideways move never
                            // changes the page.
                            column = 5;
                        }
                        break;
                    }
                    if (key == GameCanvas.RIGHT_PRESSED) {
                        scrollX = (short) (panelX + (panelWidth - 160) / 2 + 160 - 3);
                        column++;
                        if (column > 5) {
                            column = 0;
                        }
                        break;
                    }
                    break;
                }
                case 2: { // 数量选择
                    drawQuantityPanel();
                    if (key == GameCanvas.FIRE_PRESSED) {
                        // A quantity of zero cannot be confirmed, so fire does nothing until the
                        // right key has raised it.
                        if (quantity > 0) {
                            phase = 3;
                        }
                        break;
                    }
                    if (key == GameCanvas.LEFT_PRESSED) {
                        quantity--;
                        if (quantity < 0) {
                            quantity = 0;
                        }
                        break;
                    }
                    if (key == GameCanvas.RIGHT_PRESSED) {
                        // Raises the quantity by one and caps it at the merged count; with 5 in
                        // the slot, a sixth press leaves it at 5.
                        int idx = pageIndex * 6 + column + row * 6;
                        quantity++;
                        if (quantity > this.counts[idx]) {
                            quantity = (short) this.counts[idx];
                        }
                        if (items[idx] instanceof Equipment) {
                            getClass();
                            break;
                        }
                        if (!(items[idx] instanceof ItemData)) {
                            break;
                        }
                        getClass();
                        break;
                    }
                    break;
                }
                case 3: { // 确认
                    drawConfirmPanel();
                    if (key == GameCanvas.FIRE_PRESSED) {
                        if (confirmIndex == 0) {
                            try {
                                // Only ItemData carries a slot, so any other entry keeps -1 and
                                // counts as a mismatch unless targetId is -1.
                                int targetSlot = -1;
                                if (items[selectedIndex()] instanceof ItemData) {
                                    ItemData item = (ItemData) items[selectedIndex()];
                                    targetSlot = item.slot;
                                }
                                if (targetSlot == targetId && quantity == targetCount) {
                                    int idx = pageIndex * 6 + column + row * 6;
                                    // bag.discard decides whether the removal happens. Only when
                                    // it returns true are the local counts lowered, and a stack
                                    // that reaches 0 becomes null, leaving an empty cell.
                                    // actionState is 2 on a match either way.
                                    if (quantity > 0 && bag.discard(items[idx], quantity)) {
                                        counts[idx] -= quantity;
                                        if (counts[idx] <= 0) {
                                            items[idx] = null;
                                        }
                                    }
                                    actionState = 2;
                                } else {
                                    actionState = 1;
                                }
                                // Both outcomes end the loop. If anything in this block throws,
                                // the exception is printed and the loop keeps running.
                                close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Choosing cancel clears the quantity and goes straight back to the
                            // grid.
                            quantity = 0;
                            getClass();
                            phase = 1;
                        }
                        break;
                    }
                    if (key == GameCanvas.UP_PRESSED) {
                        confirmIndex--;
                        if (confirmIndex < 0) {
                            confirmIndex = 1;
                        }
                        break;
                    }
                    if (key == GameCanvas.DOWN_PRESSED) {
                        confirmIndex++;
                        if (confirmIndex > 1) {
                            confirmIndex = 0;
                        }
                        break;
                    }
                    break;
                }
            }
            // The left soft key moves forward one phase under the same checks as fire. From phase
            // 3, though, it wraps to the grid and resets the quantity, with no discard and no
            // change to actionState.
            if (key == Engine.SOFT_LEFT) { // confirm soft key
                boolean canAdvance = true;
                // The grid is left forward only from a selectable cell, as with the fire key.
                if (phase == 1) {
                    int idx = selectedIndex();
                    if (items == null || idx >= items.length || items[idx] == null || this.counts[idx] == -1) {
                        canAdvance = false;
                    }
                }
                if (phase == 2) {
                    getClass();
                    if (quantity == 0) {
                        canAdvance = false;
                    }
                }
                if (canAdvance) {
                    phase++;
                    if (phase > 3) {
                        phase = 1;
                        quantity = 0;
                    }
                }
            } else if (key == Engine.SOFT_RIGHT) { // back soft key
                // The right soft key steps back one phase. Backing out of the grid closes the
                // screen with actionState 0, and returning to the grid clears the quantity.
                phase--;
                if (phase <= 0) {
                    close();
                    actionState = 0;
                    phase = 1;
                }
                if (phase == 1) {
                    quantity = 0;
                }
                // Repaints each panel from the grid up to the new phase in order, so they are
                // layered the same way as when moving forward.
                for (int i = 0; i <= phase; i++) {
                    switch (i) {
                        case 1: {
                            drawItemGrid();
                            break;
                        }
                        case 2: {
                            drawQuantityPanel();
                            break;
                        }
                        case 3: {
                            drawConfirmPanel();
                            break;
                        }
                    }
                }
            }
            // 绘制按钮
            barSprite.setPosition(panelX + 5, panelY + panelHeight - 1 - barSprite.getHeight() - 5);
            barSprite.paint(graphics);
            // Button frame 0 sits just right of the left bar and frame 1 just left of the right
            // bar, both on the bar's row near the panel bottom. They are drawn after the phase
            // content on every pass, so they stay on top.
            buttonSprite.setFrame(0);
            buttonSprite.setPosition(barSprite.getX() + barSprite.getWidth() + 1, barSprite.getY());
            buttonSprite.paint(graphics);
            barSprite.setPosition(panelX + panelWidth - barSprite.getWidth() - 5, barSprite.getY());
            barSprite.paint(graphics);
            buttonSprite.setFrame(1);
            buttonSprite.setPosition(barSprite.getX() - 1 - buttonSprite.getWidth(), barSprite.getY());
            buttonSprite.paint(graphics);
            // One flush per pass shows the phase drawing and the buttons together.
            Engine.instance.flushGraphics();
        }
    }

    /**
     * Merges the bag's stacks. primaryCounts[0] holds ids and primaryCounts[1] the matching
     * amounts, and entries whose item has the same name are summed into one slot, in first-seen
     * order. Ids {5, 5, 7} with amounts {2, 3, 1}, where 5 and 7 give different items, produce
     * counts {5, 1}. Ids of 0 or less, and ids for which the registry returns null, are skipped.
     */
    private void buildItemList() {
        Vector vec = new Vector();
        Hashtable table = new Hashtable();
        for (int i = 0; i < bag.primaryCounts[0].length; i++) {
            if (bag.primaryCounts[0][i] > 0) {
                ItemData item = GameScene.registry.getThing(bag.primaryCounts[0][i], false);
                if (item != null) {
                    // Keying on the name merges different ids that share a name; the int[] holder
                    // lets the total grow in place without another put.
                    if (table.containsKey(item.name)) {
                        int[] cnt = (int[]) table.get(item.name);
                        cnt[0] += bag.primaryCounts[1][i];
                    } else {
                        table.put(item.name, new int[]{bag.primaryCounts[1][i]});
                        vec.addElement(item);
                    }
                }
            }
        }
        items = new Object[vec.size()];
        counts = new int[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            items[i] = vec.elementAt(i);
            if (items[i] instanceof ItemData) {
                ItemData it = (ItemData) items[i];
                counts[i] = ((int[]) table.get(it.name))[0];
            }
        }
    }

    /**
     * Draws the 24 visible cells row by row, starting at item pageIndex*6, so each page step
     * shifts the grid by one row. The cell under the cursor also fills the info box with its
     * item's name and scrolling description.
     */
    private void drawItemGrid() {
        GraphicsUtil.paintFramedBox(graphics, mapFrame, panelX, panelY, map.current.getWidth(), 128);
        map.draw(graphics, panelX, panelY, Engine.frameDelta);
        ItemData selectedItem = null;
        int idx = pageIndex * 6;
        int gridX = (Engine.instance.getWidth() - map.current.getWidth()) / 2;
        int gridY = (Engine.instance.getHeight() - map.current.getHeight()) / 2;
        int bgTileH = gridY + 42;
        GraphicsUtil.paintTiled(graphics, backgroundSprite, gridX + 16, bgTileH - 20, 144, 96, backgroundSprite.getWidth() / 3, backgroundSprite.getHeight() / 3);
        int cellX = gridX + 16 + (24 - gridCell.getWidth()) / 2;
        int cellY = gridY + 42 + (24 - gridCell.getHeight()) / 2;
        // Centres the 172-wide info box. The shift applies after the subtraction, so a 200-wide
        // map gives (200 - 172) >> 1 = 14.
        int infoX = gridX + (map.current.getWidth() - 172 >> 1);
        int infoY = gridY + 139 - 20;
        // Created on the first draw because its line height comes from the current Graphics font;
        // later passes only change its text.
        if (descriptionBox == null) {
            descriptionBox = new TextScroller(null, infoX + 15, infoY + 10 + graphics.getFont().getHeight() + 3, 140, graphics.getFont().getHeight() + 4, 0);
            descriptionBox.interval = 60;
        }
        GraphicsUtil.paintFramedFill(graphics, infoSprite, infoColor, infoX, infoY, 172, 64);
        int iconOffX = (gridCell.getWidth() - ItemData.getIconSprite().getWidth()) / 2;
        int iconOffY = (gridCell.getHeight() - ItemData.getIconSprite().getHeight()) / 2;
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 6; c++) {
                int drawX = cellX + c * 24;
                int drawY = cellY + r * 24 - 20;
                gridCell.setPosition(drawX, drawY);
                gridCell.paint(graphics);
                // Empty and out-of-range cells show only the lattice. An item's icon frame is its
                // category, and its count is drawn at the cell's lower right.
                if (idx < items.length && idx < items.length && items[idx] instanceof ItemData) {
                    ItemData data = (ItemData) items[idx];
                    ItemData.getIconSprite().setFrame(data.category);
                    ItemData.getIconSprite().setPosition(drawX + iconOffX, drawY + iconOffY);
                    ItemData.getIconSprite().paint(graphics);
                    int numOffX = drawX + gridCell.getWidth() - 2;
                    int numOffY = drawY + gridCell.getHeight() - 2 - numberSprite.getHeight();
                    GraphicsUtil.paintDigits(graphics, numberSprite, numOffX, numOffY, numberSprite.getWidth(), counts[idx], (byte) 1);
                    // Recorded before the cursor test for the same cell, so the info box drawn
                    // just below can use it in this iteration.
                    if (idx == selectedIndex()) {
                        selectedItem = (ItemData) items[idx];
                    }
                }
                if (column == c && row == r) {
                    cellCursor.setPosition(drawX + (gridCell.getWidth() - cellCursor.getWidth()) / 2, drawY + (gridCell.getHeight() - cellCursor.getHeight()) / 2);
                    cellCursor.paint(graphics);
                    if (selectedItem != null) {
                        graphics.setColor(0, 0, 0);
                        graphics.drawString(selectedItem.name, infoX + 15, infoY + 10, 0);
                        graphics.setColor(0, 0, 0);
                        descriptionBox.setText(selectedItem.iconName);
                        descriptionBox.paint(graphics, 0, 0);
                    }
                }
                idx++;
            }
        }
        // Called once per grid draw with the frame delta, whichever cell is selected.
        descriptionBox.update(graphics, Engine.frameDelta);
    }

    /**
     * Draws a 160 by 60 panel 10 pixels below the panel top, with the selected item's icon and
     * name beside a lattice cell and the quantity between two cursor arrows.
     */
    private void drawQuantityPanel() {
        int panelW = 160;
        int panelH = 60;
        int panelXpos = panelX + (panelWidth - panelW) / 2;
        int panelYpos = panelY + 10;
        int idx = pageIndex * 6 + column + row * 6;
        Math.max(Equipment.getDefenseSprite().getHeight(), graphics.getFont().getHeight());
        GraphicsUtil.paintFramedFill(graphics, frameSprite, frameColor, panelXpos, panelYpos, panelW, panelH);
        int itemX = panelXpos + 34;
        int itemY = panelYpos + 10;
        Sprite itemSprite = null;
        gridCell.setPosition(itemX, itemY);
        gridCell.paint(graphics);
        if (items[idx] != null) {
            // ItemData uses the shared icon sheet at its category frame. Equipment and Card
            // entries get a sprite from Equipment.getFrameSprite by category and tier, a Card
            // through its cached Equipment.
            if (items[idx] instanceof ItemData) {
                ItemData item = (ItemData) items[idx];
                selectedName = item.name;
                itemSprite = ItemData.getIconSprite();
                itemSprite.setFrame(item.category);
            } else if (items[idx] instanceof Equipment) {
                Equipment eq = (Equipment) items[idx];
                selectedName = eq.name;
                itemSprite = Equipment.getFrameSprite(eq.category, eq.tier);
            } else if (items[idx] instanceof Card) {
                Card card = (Card) items[idx];
                Equipment eq = card.getCached();
                selectedName = eq.name;
                itemSprite = Equipment.getFrameSprite(eq.category, eq.tier);
            }
            itemSprite.setPosition(itemX + (gridCell.getWidth() - itemSprite.getWidth()) / 2, itemY + (gridCell.getHeight() - itemSprite.getHeight()) / 2);
            itemSprite.paint(graphics);
            boolean canPurchase = true;
            if (items[idx] instanceof ItemData) {
                ItemData item = (ItemData) items[idx];
                if (item.price > bag.counter) {
                    canPurchase = false;
                }
            } else if (!(items[idx] instanceof Equipment)) {
                canPurchase = false;
            }
            if (canPurchase) {
                graphics.setColor(0, 0, 0);
            } else {
                graphics.setColor(0, 0, 0);
            }
            graphics.drawString(selectedName, itemX + gridCell.getWidth() + 2, itemY, 0);
        }
        closeSprite.setPosition(panelXpos + 51, panelYpos + 35);
        closeSprite.paint(graphics);
        // Transform 2 is Sprite.TRANS_MIRROR, so the left arrow is the cursor mirrored. The
        // transform is reset to 0 before the right arrow so the shared sprite is not left
        // mirrored.
        cursorSprite.setTransform(2);
        cursorSprite.setPosition(panelXpos + 67, panelYpos + 34);
        cursorSprite.paint(graphics);
        // Centres the digits in the 24-pixel gap between the arrows; two digits 14 pixels wide
        // give (24 - 28) / 2 = -2, so the number overhangs by 2 pixels on each side.
        int digitOffsetX = (24 - GeometryUtil.digitCount(quantity) * quantitySprite.getWidth()) / 2;
        GraphicsUtil.paintDigits(graphics, quantitySprite, cursorSprite.getX() + cursorSprite.getWidth() + digitOffsetX, cursorSprite.getY(), quantitySprite.getWidth(), quantity, (byte) 0);
        cursorSprite.setTransform(0);
        cursorSprite.setPosition(cursorSprite.getX() + cursorSprite.getWidth() + 24, cursorSprite.getY());
        cursorSprite.paint(graphics);
    }

    /**
     * Draws the 70 by 60 confirm menu 75 pixels below the panel top: confirm on the first row,
     * cancel on the second, and the listMenu animation as a marker on the row confirmIndex
     * selects.
     */
    private void drawConfirmPanel() {
        int panelW = 70;
        int panelH = 60;
        int panelXpos = panelX + (panelWidth - panelW) / 2;
        int panelYpos = panelY + 75;
        GraphicsUtil.paintFramedFill(graphics, frameSprite, frameColor, panelXpos, panelYpos, panelW, panelH);
        int px = panelXpos;
        int py = panelYpos;
        Graphics g = graphics;
        g.setColor(0xFFFFFF);
        px += 5;
        Sprite sprite = null;
        Sprite[] arr = confirmIcons;
        for (int i = 0; i < 2; i++) {
            // confirmIndex picks which entry of each icon pair is drawn; the second row sits one
            // icon height plus 5 pixels below the first.
            switch (confirmIndex) {
                case 0: {
                    sprite = arr[0];
                    sprite.setPosition(px + listMenu.displayWidth() + 5, py + 6 + 2);
                    sprite.paint(graphics);
                    cancelIcons[1].setPosition(px + listMenu.displayWidth() + 5, py + 6 + 2 + (arr[0].getHeight() + 5));
                    cancelIcons[1].paint(graphics);
                    break;
                }
                case 1: {
                    sprite = arr[1];
                    sprite.setPosition(px + listMenu.displayWidth() + 5, py + 6 + 2);
                    sprite.paint(graphics);
                    cancelIcons[0].setPosition(px + listMenu.displayWidth() + 5, py + 6 + 2 + (arr[0].getHeight() + 5));
                    cancelIcons[0].paint(graphics);
                    break;
                }
            }
        }
        listMenu.advanceTime(Engine.frameDelta);
        // Rows start 6 pixels below the panel top and step by the icon height plus 5, so an
        // 11-pixel icon puts the marker at py+6 or py+22.
        listMenu.setPosition(px + 2, py + 6 + (arr[0].getHeight() + 5) * confirmIndex);
        listMenu.draw(graphics, 0, 0);
    }

    /**
     * Waits on the engine's key release, then sets the flag runLoop checks, so the current pass
     * still paints the buttons and flushes before the loop exits.
     */
    private void close() {
        Engine.instance.waitForKeyRelease();
        finished = true;
    }

    /**
     * Slot under the cursor: with pageIndex 1, row 2 and column 3 it is 6 + 12 + 3 = 21. It can be
     * past items.length, so the grid-phase callers check the bound.
     */
    private int selectedIndex() {
        return pageIndex * 6 + column + row * 6;
    }
}

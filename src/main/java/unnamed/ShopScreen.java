/*
 * A modal shop screen that runs its own input and draw loop until it is closed, letting the player
 * buy listed items with the wallet's money or sell what the wallet holds. Each pass of runLoop
 * reads the key state once and hands it to a four-step state machine: service menu, item grid,
 * quantity picker, confirmation. Every draw routine repaints the layer for its step. loadItems
 * fills the parallel arrays items, prices and counts that the grid, picker and confirm panels all
 * index with the same formula, pageIndex*6 + cursorRow*6 + cursorColumn. A trade is committed only
 * in the confirm step, through the wallet's insert or discard followed by adjustCounter.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import core.Engine;
import javax.microedition.lcdui.game.GameCanvas;

public final class ShopScreen {
    private Graphics graphics;
    /**
     * Item ids offered for sale; in buy mode loadItems resolves each one through the registry into
     * items and prices.
     */
    private int[] itemIds;
    /**
     * Current list shown in the grid, rebuilt by loadItems for each mode; a sold entry is set to
     * null so its cell shows empty.
     */
    private Object[] items;
    /**
     * Unit price per entry of items, at the same index: the full price in buy mode and a quarter
     * of it in sell mode.
     */
    private int[] prices;
    /**
     * Sell-mode only: stack totals for stackable items, -1 for cards found in the wallet's cache
     * (they cannot be sold), 1 for other cards. Every read is guarded by mode 1.
     */
    private int[] counts;
    private String title = "Store";
    /**
     * Source of money (counter) and of sellable goods; also receives bought items.
     */
    private Inventory wallet;
    /**
     * Set by exitScreen; runLoop finishes its current pass and then returns.
     */
    private boolean finished = false;
    /**
     * 0 service menu, 1 item grid, 2 quantity picker, 3 confirmation.
     */
    private byte state = 0;
    /**
     * 0 buying, 1 selling; set by loadItems from menuSelection.
     */
    private byte mode = 0;
    private AnimationSet frame;
    private Sprite softButton;
    private Sprite okButton;
    private Sprite cancelButton;
    private Sprite cashIcon;
    private Sprite frameSprite;
    /**
     * Colour sampled from the centre pixel of the frame image and used as the fill inside
     * frameSprite's border.
     */
    private int frameColor;
    private Sprite cursorSprite;
    private Sprite digitSprite;
    private Animation headerPanel;
    private Sprite backdrop;
    private Sprite closeIcon;
    /**
     * Row offset of the grid view: each step moves the view by one row of six cells, not by a
     * whole page of 24.
     */
    private byte pageIndex;
    private Sprite[] buyButtons;
    private Sprite[] sellButtons;
    private Sprite[] cancelButtons;
    private Sprite infoBar;
    private Sprite slotSprite;
    private Sprite selectorSprite;
    private Sprite dialogSprite;
    private int dialogColor;
    private Sprite soldMark;
    private short panelWidth;
    private short panelHeight;
    private short panelX;
    private short panelY;
    /**
     * Selected grid column, wrapping within 0..5.
     */
    private byte cursorColumn;
    private byte scrollRow;
    /**
     * Amount being traded, clamped to 0..99 and reset to 0 whenever the grid is shown again.
     */
    private byte quantity = 0;
    /**
     * Selected visible grid row, clamped to 0..3; moving past either edge scrolls pageIndex
     * instead.
     */
    private byte cursorRow;
    /**
     * Confirm panel choice: 0 is the trade action, 1 is cancel.
     */
    private byte buttonIndex = 0;
    /**
     * Service menu choice: 0 buy, 1 sell, 2 leave.
     */
    private byte menuSelection;
    /**
     * Name last set by paintItemSlot or paintItemIcon, read by paintItemSlot to label the slot.
     */
    private String itemName;
    /**
     * X position of the scrolling description text; it moves one pixel left each frame and is
     * reset to the bar's right edge on every cursor move.
     */
    private short textX;
    /**
     * Index of the first description character still drawn; characters that have scrolled fully
     * out of view are dropped from the front.
     */
    private int textIndex = 0;

    /**
     * Stores the caller's graphics, wallet and id list, then loads every sprite. If any load
     * throws, the exception is printed and the constructor still returns, so fields assigned after
     * the failing step stay null.
     */
    public ShopScreen(Graphics g, String shopName, Inventory wallet, int[] itemIds) {
        this.graphics = g;
        this.title = shopName;
        this.wallet = wallet;
        this.itemIds = itemIds;

        try {
            // Load all shop resources
            this.frame = AnimationSet.load("frame.map", Engine.interfaceAnimPath, 0, 0);
            this.headerPanel = Animation.load("19", Engine.interfaceAnimPath);
            this.digitSprite = GraphicsUtil.createSprite("/images/interface1/number_1.png", 6, 9);
            this.cashIcon = GraphicsUtil.createSpriteFromPath("/images/interface1/cash.png");

            // Tiled backdrop and info bar frame share one image
            Image tiledBg = Image.createImage("/images/interface1/bg8.png");
            // The same image is used whole for the tiled grid backdrop and, cut into a 3x3 grid of
            // frames, as the nine-part border for the info bars.
            this.backdrop = new Sprite(tiledBg);
            this.infoBar = new Sprite(tiledBg, tiledBg.getWidth() / 3, tiledBg.getHeight() / 3);

            // Item slot sprites
            this.slotSprite = GraphicsUtil.createSpriteFromPath("/images/interface1/Lattice.png");
            this.selectorSprite = GraphicsUtil.createSpriteFromPath("/images/interface1/Lattice_r.png");

            // Buttons
            this.softButton = GraphicsUtil.createSpriteFromPath("/images/interface1/bat_sof.png");
            this.okButton = GraphicsUtil.createSpriteFromPath("/images/interface1/bat_ok.png");
            this.cancelButton = GraphicsUtil.createSpriteFromPath("/images/interface1/bat_cancel.png");

            // 9-patch frame for dialogs
            Image shopFrame = Image.createImage("/images/interface1/fframe_m.png");
            // Reads one pixel at the image centre; that colour fills the inside of boxes drawn
            // with the 3x3-frame sprite below.
            int[] fgColor = new int[1];
            shopFrame.getRGB(fgColor, 0, 1, shopFrame.getWidth() / 2, shopFrame.getHeight() / 2, 1, 1);
            this.frameColor = fgColor[0];
            this.frameSprite = new Sprite(shopFrame, shopFrame.getWidth() / 3, shopFrame.getHeight() / 3);

            // Misc sprites
            this.closeIcon = GraphicsUtil.createSpriteFromPath("/images/interface1/xx.png");
            this.cursorSprite = GraphicsUtil.createSpriteFromPath("/images/interface1/cursor.png");
            this.soldMark = GraphicsUtil.createSpriteFromPath("/images/interface1/us.png");

            // Context menu buttons
            this.buyButtons = new Sprite[2];
            this.buyButtons[0] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/buy1.png");
            this.buyButtons[1] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/buy2.png");
            this.sellButtons = new Sprite[2];
            this.sellButtons[0] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/sel1.png");
            this.sellButtons[1] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/sel2.png");
            this.cancelButtons = new Sprite[2];
            this.cancelButtons[0] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/Cancel_1.png");
            this.cancelButtons[1] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/Cancel_2.png");

            // Center the main frame
            int padX = Engine.screenWidth - this.frame.current.getWidth();
            // Centres the panel on screen: with a 240 wide screen and a 200 wide frame, panelX is
            // (240-200)/2 = 20.
            this.panelX = (short) (padX / 2);

            int padY = Engine.screenHeight - this.frame.current.getHeight();
            this.panelY = (short) (padY / 2);

            // Width and height are stored as shorts along with the position, and every later panel
            // layout is computed from these four values.
            this.panelWidth = (short) this.frame.current.getWidth();
            this.panelHeight = (short) this.frame.current.getHeight();

            // Dialog background frame
            Image dialogFrame = GraphicsUtil.loadImage("/images/interface1/fframe_m.png");
            // Second copy of the bordered frame, with its own sampled fill colour, used only by
            // showInfoDialog.
            this.dialogSprite = new Sprite(dialogFrame, dialogFrame.getWidth() / 3, dialogFrame.getHeight() / 3);
            int[] dialogColorBuf = new int[1];
            dialogFrame.getRGB(dialogColorBuf, 0, 1, dialogFrame.getWidth() / 2, dialogFrame.getHeight() / 2, 1, 1);
            this.dialogColor = dialogColorBuf[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Requests a collection after the many image loads.
        System.gc();
    }

    /**
     * Blocks the caller until exitScreen sets finished. Each pass reads keys once, runs the
     * handler for the current state (which also draws that state's layer), then applies soft keys,
     * draws the soft-button bar and flushes. Keys are compared with ==, so a press only counts
     * when it is the sole key in the bitmask.
     */
    public final void runLoop() {
        while (!finished) {
            int keyStates = Engine.instance.getKeyStates();
            // State 0 = menu, State 1 = item list, State 2 = quantity, State 3 = confirm
            switch (state) {
                // Service menu: FIRE acts on menuSelection through loadItems, which either opens
                // the grid in buy or sell mode or closes the shop.
                case 0: // Context menu (Buy/Sell/Cancel)
                    drawDialog();
                    if (keyStates == GameCanvas.FIRE_PRESSED) {
                        loadItems();
                    } else if (keyStates == GameCanvas.UP_PRESSED) {
                        // Up and down wrap through the three entries, for example 0 up to 2 and 2
                        // down to 0.
                        menuSelection = (byte) (menuSelection - 1);
                        if (menuSelection < 0) menuSelection = 2;
                    } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                        menuSelection = (byte) (menuSelection + 1);
                        if (menuSelection > 2) menuSelection = 0;
                    }
                    break;

                case 1: // Item list grid
                    drawItemList();
                    if (items != null && items.length > 0) {
                        if (keyStates == GameCanvas.FIRE_PRESSED) {
                            // Linear index into items: with pageIndex 1, row 2 and column 3 it is
                            // 6 + 12 + 3 = 21. A cell past the end of the list or holding null
                            // ignores FIRE.
                            int itemIndex = pageIndex * 6 + cursorColumn + (cursorRow * 6);
                            if (itemIndex < items.length && items[itemIndex] != null) {
                                if (mode == 0) {
                                    // Buy mode -- check gold
                                    if (canAfford(itemIndex)) {
                                        // Buying needs canAfford to pass for one unit; selling
                                        // needs the entry not to be marked -1 in counts.
                                        state = 2;
                                    }
                                } else if (mode == 1 && counts[itemIndex] != -1) {
                                    // Sell mode -- item is not marked
                                    state = 2;
                                }
                            }
                        } else if (keyStates == GameCanvas.UP_PRESSED) {
                            cursorRow = (byte) (cursorRow - 1);
                            if (cursorRow < 0) {
                                cursorRow = 0;
                                // Scroll up a row
                                pageIndex = (byte) (pageIndex - 1);
                                // Pressing up on the top row scrolls the view up one row instead,
                                // stopping at the first row.
                                if (pageIndex < 0) pageIndex = 0;
                            }
                            // Each cursor move restarts the description marquee at the bar's right
                            // edge, 3 px inside it, from its first character.
                            textX = (short) (panelX + (panelWidth - 160) / 2 + 160 - 3);
                            textIndex = 0;
                        } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                            cursorRow = (byte) (cursorRow + 1);
                            if (cursorRow > 3) {
                                cursorRow = 3;
                                // Scroll down a row
                                if (items.length > pageIndex * 6 + 6 * 4) {
                                    // Scrolls down only while the list extends past the 24 visible
                                    // cells: with 30 items, offset 0 scrolls to 1 (30 > 24), then
                                    // stops (30 > 30 fails).
                                    pageIndex = (byte) (pageIndex + 1);
                                }
                            }
                            scrollRow = (byte) (scrollRow + 1);
                            if (scrollRow > 3) scrollRow = 3;
                            textX = (short) (panelX + (panelWidth - 160) / 2 + 160 - 3);
                            textIndex = 0;
                        } else if (keyStates == GameCanvas.LEFT_PRESSED) {
                            textX = (short) (panelX + (panelWidth - 160) / 2 + 160 - 3);
                            textIndex = 0;
                            cursorColumn = (byte) (cursorColumn - 1);
                            // Columns wrap, so left from column 0 lands on column 5 and right from
                            // 5 lands on 0.
                            if (cursorColumn < 0) cursorColumn = 5;
                        } else if (keyStates == GameCanvas.RIGHT_PRESSED) {
                            textX = (short) (panelX + (panelWidth - 160) / 2 + 160 - 3);
                            textIndex = 0;
                            cursorColumn = (byte) (cursorColumn + 1);
                            if (cursorColumn > 5) cursorColumn = 0;
                        }
                    }
                    break;

                case 2: // Quantity selector
                    drawQuantityPanel();
                    if (keyStates == GameCanvas.FIRE_PRESSED) {
                        // The picker cannot advance with a zero amount.
                        if (quantity > 0) state = 3;
                    } else if (keyStates == GameCanvas.LEFT_PRESSED) {
                        // Left lowers the amount and stops at 0.
                        quantity = (byte) (quantity - 1);
                        if (quantity < 0) quantity = 0;
                    } else if (keyStates == GameCanvas.RIGHT_PRESSED) {
                        quantity = (byte) (quantity + 1);
                        if (quantity > 99) quantity = 99;
                        // Validate affordability
                        boolean canProceed = true;
                        // Right raises the amount (capped at 99), then checks the new amount and
                        // steps back by one if it is not allowed.
                        int itemIdx = pageIndex * 6 + cursorColumn + cursorRow * 6;
                        if (mode == 0) {
                            // Buying: the total must fit the wallet's money. With price 30 and 100
                            // money, going to 4 gives 120 > 100, so the message box appears and
                            // the amount drops back to 3.
                            if (quantity * prices[itemIdx] > wallet.counter) {
                                canProceed = false;
                                showInfoDialog("金額不足");
                            }
                        }
                        if (canProceed) {
                            if (items[itemIdx] instanceof Equipment) {
                                if (mode == 1 && quantity > 1) quantity = 1;
                            } else if (items[itemIdx] instanceof ItemData) {
                                // Selling a stackable item: the amount may not exceed the total
                                // held across every stack with this item's slot id.
                                ItemData it = (ItemData) items[itemIdx];
                                if (mode == 1) {
                                    int count = ownedItemCount(it.slot);
                                    if (count < quantity) canProceed = false;
                                }
                            } else if (items[itemIdx] instanceof Card) {
                                // Equipment and cards are sold one at a time, so the amount is
                                // capped at 1 in sell mode.
                                if (mode == 1 && quantity > 1) quantity = 1;
                            }
                        }
                        // Undoes the increment for a refused amount; the clamp keeps it from going
                        // below 0.
                        if (!canProceed) quantity = (byte) (quantity - 1);
                        if (quantity < 0) quantity = 0;
                    }
                    break;

                case 3: // Confirmation dialog
                    drawConfirmPanel();
                    if (keyStates == GameCanvas.FIRE_PRESSED) {
                        // FIRE on the confirm panel commits only when the action button (index 0)
                        // is selected; choosing cancel just returns to the grid.
                        state = 3;
                        if (buttonIndex == 0 && mode == 0) {
                            // Buy: add to wallet
                            int idx = pageIndex * 6 + cursorColumn + cursorRow * 6;
                            // Money is deducted only if insert reports success: buying 3 at price
                            // 20 subtracts 60.
                            if (wallet.insert(items[idx], quantity)) {
                                wallet.adjustCounter(-1 * prices[idx] * quantity);
                            }
                        } else if (buttonIndex == 0 && mode == 1) {
                            // Sell: remove from wallet
                            int idx = pageIndex * 6 + cursorColumn + cursorRow * 6;
                            // A successful discard empties the grid cell and credits price times
                            // amount; the price is already the quarter-rate sell price.
                            if (quantity > 0 && wallet.discard(items[idx], quantity)) {
                                items[idx] = null;
                                wallet.adjustCounter(prices[idx] * quantity);
                            }
                        }
                        // In every case the amount is reset and the grid is shown again.
                        quantity = 0;
                        state = 1;
                    } else if (keyStates == GameCanvas.UP_PRESSED) {
                        // Two buttons, wrapping in both directions.
                        buttonIndex = (byte) (buttonIndex - 1);
                        if (buttonIndex < 0) buttonIndex = 1;
                    } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                        buttonIndex = (byte) (buttonIndex + 1);
                        if (buttonIndex > 1) buttonIndex = 0;
                    }
                    break;

                default:
                    break;
            }

            // Soft keys: advance and back
            if (keyStates == Engine.SOFT_LEFT) {
                // The left soft key mirrors FIRE on the menu; in later states it moves one step
                // forward only when that step's FIRE conditions would hold.
                if (state == 0) {
                    loadItems();
                } else {
                    boolean canExit = true;
                    // A zero amount cannot leave the quantity picker.
                    if (state == 2 && quantity == 0) canExit = false;
                    // Nor can it leave the item list unless the select key could: the cell must
                    // hold an item that can be bought, or in sell mode one that is not marked.
                    if (state == 1) {
                        int itemIndex = pageIndex * 6 + cursorColumn + (cursorRow * 6);
                        // In buy mode the cell must pass canAfford; in sell mode it must not be
                        // marked -1.
                        if (items == null || itemIndex >= items.length || items[itemIndex] == null
                                || (mode == 0 ? !canAfford(itemIndex) : counts[itemIndex] == -1)) canExit = false;
                    }
                    // Moving forward past the confirm step returns to the grid with the amount
                    // cleared, without committing the trade; only FIRE commits.
                    if (canExit && ++state > 3) {
                        state = 1;
                        quantity = 0;
                    }
                }
            } else if (keyStates == Engine.SOFT_RIGHT) {
                // The right soft key steps back one state; stepping back to the menu or below
                // closes the shop through exitScreen, and state is set to 1 so the grid is drawn
                // for the pass that finishes.
                state = (byte) (state - 1);
                if (state <= 0) {
                    exitScreen();
                    state = 1;
                }
                if (state == 1) quantity = 0;
                // Repaints every layer from the menu up to the new state, in order, so the panel
                // now on top is drawn over the ones below it.
                for (int i = 0; i <= state; i++) {
                    switch (i) {
                        case 0: drawDialog(); break;
                        case 1: drawItemList(); break;
                        case 2: drawQuantityPanel(); break;
                        case 3: drawConfirmPanel(); break;
                        default: break;
                    }
                }
            }

            // Draw soft buttons
            if (state > 0) {
                // The softButton sprite is painted twice, at the bottom-left corner with the ok
                // label to its right, then at the bottom-right corner with the cancel label to its
                // left; its second position sets the shared row height.
                softButton.setPosition(panelX + 5, panelY + panelHeight - 1 - softButton.getHeight() - 5);
                softButton.paint(graphics);
                okButton.setPosition(softButton.getX() + softButton.getWidth() + 1, softButton.getY());
                okButton.paint(graphics);
                softButton.setPosition(panelX + panelWidth - softButton.getWidth() - 5, softButton.getY());
                softButton.paint(graphics);
                cancelButton.setPosition(softButton.getX() - 1 - cancelButton.getWidth(), softButton.getY());
                cancelButton.paint(graphics);
            }

            // Shows everything drawn during this pass.
            Engine.instance.flushGraphics();
        }
    }

    /**
     * Draws the service menu in a 160x140 box centred on screen; the entries are stacked upward
     * from the bottom of the box.
     */
    private void drawDialog() {
        // With a 240x320 screen the box starts at (40, 90).
        int dialogX = (Engine.screenWidth - 160) / 2;
        int dialogY = (Engine.screenHeight - 140) / 2;

        headerPanel.setPosition(dialogX, dialogY);
        headerPanel.draw(graphics, 0, 0);

        // Greeting text; the second line starts below the first
        int greetX = dialogX + 10;
        // The inner call draws the first greeting and returns its block height, which becomes the
        // y offset for the second greeting.
        int greetY = dialogY + 10;
        graphics.setColor(0);
        GraphicsUtil.drawTextBlockHeight(graphics, "需要有什麼服務嗎？", greetX,
                greetY + GraphicsUtil.drawTextBlockHeight(graphics, "歡迎光臨。", greetX, greetY, 145), 145);

        int boxWidth = 160;
        int boxHeight = 140;
        int menuX = dialogX;
        int menuY = dialogY - 5;
        int iconOffset = 5;
        int itemGap = 2;

        // Menu layout
        graphics.getFont().getHeight();
        graphics.setColor(0xFFFFFF);
        // Centres a label two CJK characters wide: the width of one character shifted left by 1
        // gives two. With 12 px characters, x is menuX + (160-24)/2 = menuX + 68.
        int menuCenterX = menuX + (boxWidth - (graphics.getFont().charWidth('\u4e00') << 1)) / 2;
        // Each row is as tall as the larger of cursor and button image, plus a 2 px gap.
        int itemHeight = Math.max(cursorSprite.getHeight(), buyButtons[0].getHeight()) + itemGap;
        // Centres the cursor vertically within its row.
        int cursorAdjust = (itemHeight - cursorSprite.getHeight()) / 2;

        // Highlight selected menu item
        cursorSprite.setPosition(menuCenterX - cursorSprite.getWidth() - itemGap,
                menuY + boxHeight - iconOffset - itemHeight * (3 - menuSelection) + cursorAdjust);
        // Row k sits itemHeight*(3-k) above the box's lower edge, so selection 0 puts the cursor
        // beside the top entry (buy) and 2 beside the bottom entry (cancel).
        cursorSprite.paint(graphics);

        // In each two-image array, index 0 is the look for the selected entry and index 1 the look
        // for the others.
        switch (menuSelection) {
            case 0: // Buy selected
                buyButtons[0].setPosition(menuCenterX, menuY + boxHeight - iconOffset - itemHeight * 3);
                buyButtons[0].paint(graphics);
                sellButtons[1].setPosition(menuCenterX, menuY + boxHeight - iconOffset - itemHeight * 2);
                sellButtons[1].paint(graphics);
                cancelButtons[1].setPosition(menuCenterX, menuY + boxHeight - iconOffset - itemHeight * 1);
                cancelButtons[1].paint(graphics);
                break;

            case 1: // Sell selected
                buyButtons[1].setPosition(menuCenterX, menuY + boxHeight - iconOffset - itemHeight * 3);
                buyButtons[1].paint(graphics);
                sellButtons[0].setPosition(menuCenterX, menuY + boxHeight - iconOffset - itemHeight * 2);
                sellButtons[0].paint(graphics);
                cancelButtons[1].setPosition(menuCenterX, menuY + boxHeight - iconOffset - itemHeight * 1);
                cancelButtons[1].paint(graphics);
                break;

            case 2: // Cancel selected
                buyButtons[1].setPosition(menuCenterX, menuY + boxHeight - iconOffset - itemHeight * 3);
                buyButtons[1].paint(graphics);
                sellButtons[1].setPosition(menuCenterX, menuY + boxHeight - iconOffset - itemHeight * 2);
                sellButtons[1].paint(graphics);
                cancelButtons[0].setPosition(menuCenterX, menuY + boxHeight - iconOffset - itemHeight * 1);
                cancelButtons[0].paint(graphics);
                break;

            default:
                break;
        }
    }

    /**
     * Runs the menu choice: 0 fills the lists for buying, 1 fills them from the wallet for
     * selling, anything else closes the shop. Both list modes move to the grid.
     */
    private void loadItems() {
        if (menuSelection == 0) {
            // Buy mode: load all items by ID
            mode = 0;
            // counts is not rebuilt for buying; all of its reads check for sell mode first.
            state = 1;
            items = new Object[itemIds.length];
            prices = new int[itemIds.length];

            for (int i = 0; i < items.length; i++) {
                // Entries are resolved one-to-one with itemIds, so the grid keeps the order of the
                // given ids.
                items[i] = GameScene.registry.getItem(itemIds[i], false);
                // The price field depends on the type: ItemData uses price, Equipment uses flags,
                // a Card uses flags of its resolved equipment. Other types leave price 0.
                if (items[i] instanceof ItemData) {
                    prices[i] = ((ItemData) items[i]).price;
                } else if (items[i] instanceof Equipment) {
                    prices[i] = ((Equipment) items[i]).flags;
                } else if (items[i] instanceof Card) {
                    prices[i] = ((Card) items[i]).resolve(false).flags;
                }
            }

            // Requests a collection after creating the item objects.
            System.gc();
        } else if (menuSelection == 1) {
            // Sell mode: load from wallet
            mode = 1;
            state = 1;
            // sellList keeps display order; stackCounts maps an item name to a one-element int
            // array so a total can be added to in place.
            Vector sellList = new Vector();
            Hashtable stackCounts = new Hashtable();

            // Add primary slot equipment
            for (int i = 0; i < wallet.primarySlots.length; i++) {
                // Each occupied slot has its equipment looked up by libraryIndex and cached on the
                // entry before the entry itself is listed.
                if (wallet.primarySlots[i] != null) {
                    Equipment eq = GameScene.registry.getEquipment(wallet.primarySlots[i].libraryIndex, true);
                    wallet.primarySlots[i].setCached(eq);
                    sellList.addElement(wallet.primarySlots[i]);
                }
            }

            // Add secondary slot equipment
            for (int i = 0; i < wallet.secondarySlots.length; i++) {
                if (wallet.secondarySlots[i] != null) {
                    Equipment eq = GameScene.registry.getEquipment(wallet.secondarySlots[i].libraryIndex, true);
                    wallet.secondarySlots[i].setCached(eq);
                    sellList.addElement(wallet.secondarySlots[i]);
                }
            }

            // Add stackable items, merged by name
            for (int i = 0; i < wallet.primaryCounts[0].length; i++) {
                // primaryCounts row 0 holds item ids and row 1 the matching amounts; an id of 0 or
                // below marks an unused stack.
                if (wallet.primaryCounts[0][i] > 0) {
                    ItemData item = GameScene.registry.getThing(wallet.primaryCounts[0][i], false);
                    // Non-consumable items only; two stacks with the same name, say 3 and 5,
                    // produce one listed entry with a total of 8.
                    if (item != null && !item.consumable) {
                        // Only the first stack with a given name is listed; later stacks just add
                        // to that name's total.
                        if (stackCounts.containsKey(item.name)) {
                            ((int[]) stackCounts.get(item.name))[0] += wallet.primaryCounts[1][i];
                        } else {
                            stackCounts.put(item.name, new int[]{wallet.primaryCounts[1][i]});
                            sellList.addElement(item);
                        }
                    }
                }
            }

            // Transfer to arrays
            items = new Object[sellList.size()];
            // The three arrays are sized to the list, so an empty wallet gives empty arrays and an
            // empty grid.
            prices = new int[sellList.size()];
            counts = new int[sellList.size()];

            for (int i = 0; i < sellList.size(); i++) {
                items[i] = sellList.elementAt(i);
                if (items[i] instanceof ItemData) {
                    ItemData item = (ItemData) items[i];
                    // Sell price is a quarter of the buy price, using integer division: 30 gives
                    // 7.
                    prices[i] = item.price / 4;
                    // The total comes from the merge map, which is keyed by name.
                    counts[i] = ((int[]) stackCounts.get(item.name))[0];
                } else if (items[i] instanceof Card) {
                    Card card = (Card) items[i];
                    Equipment eq = card.resolve(true);
                    // Cards sell for a quarter of their resolved equipment's flags value.
                    prices[i] = eq.flags / 4;
                    boolean isPacked = false;

                    // Cards found in the cache are marked and cannot be sold
                    for (int j = 0; j < 2; j++) {
                        // Searches both cache rows for an entry whose key equals the card's key.
                        for (int k = 0; k < wallet.cache[j].length; k++) {
                            if (wallet.cache[j][k] != null && wallet.cache[j][k].key == card.key) {
                                // A match marks the card -1: the grid overlays soldMark on it and
                                // neither FIRE nor the left soft key will select it.
                                counts[i] = -1;
                                isPacked = true;
                                break;
                            }
                        }
                        // A card not found in the cache gets a count of 1; entries that are
                        // neither ItemData nor Card keep count 0 and price 0.
                        if (!isPacked) counts[i] = 1;
                    }
                }
            }
        } else {
            // The third entry closes the shop.
            exitScreen();
        }
    }

    /**
     * Draws the grid screen from top to bottom: a 25 px header, a 160x104 grid, a 19 px
     * name-and-price bar and a 19 px scrolling description bar, with 3 px between them.
     */
    private void drawItemList() {
        // Draw main frame
        frame.setPosition(panelX, panelY);
        // The frame is drawn at the panel position and advanced by the engine's frame time.
        frame.draw(graphics, panelX, panelY, Engine.frameDelta);

        int boxHeight = 25;
        int margin = 12;
        int gridX, gridY, gridWidth, gridHeight, textPadding;

        // Header area: title on left, cash on right
        graphics.setColor(55, 24, 24);
        // Centres the title text vertically inside the 25 px header.
        int titleY = panelY + (boxHeight - graphics.getFont().getHeight()) / 2;
        // Buy mode shows the shop name passed to the constructor; sell mode shows a fixed heading.
        if (mode == 0) {
            graphics.drawString(title, panelX + margin, titleY, 0);
        } else {
            graphics.drawString("出售物品", panelX + margin, titleY, 0);
        }
        // The cash icon sits 12 px inside the right edge, and the wallet total is painted just to
        // its left.
        cashIcon.setPosition(panelX + panelWidth - margin - cashIcon.getWidth(), panelY + 10);
        cashIcon.paint(graphics);
        GraphicsUtil.paintDigits(graphics, digitSprite,
                cashIcon.getX() - 1, cashIcon.getY(),
                digitSprite.getWidth(), wallet.counter, (byte) 1);

        // Item grid: 6 columns, 4 rows (24 visible slots)
        gridX = panelX + (panelWidth - 160) / 2;
        // The grid is 160 wide, centred horizontally in the panel, directly below the header.
        gridY = panelY + boxHeight;
        gridWidth = 160;
        gridHeight = 104;
        Equipment.getWeaponSprite().getHeight();

        // Draw tiled background
        GraphicsUtil.paintTiled(graphics, backdrop, gridX, gridY, gridWidth, gridHeight,
                backdrop.getWidth() / 3, backdrop.getHeight() / 3);

        // Slots start 8 px right of and 9 px below the grid corner, spaced 5 px across and 2 px
        // down.
        int slotStartX = gridX + 8;
        int slotStartY = gridY + 9;
        int slotWidth = slotSprite.getWidth();
        int slotHeight = slotSprite.getHeight();
        int iconWidth = ItemData.getIconSprite().getWidth();
        int iconHeight = ItemData.getIconSprite().getHeight();
        // Offsets that centre an item icon inside a slot.
        int iconCenterX = (slotWidth - iconWidth) / 2;
        int iconCenterY = (slotHeight - iconHeight) / 2;
        int gapX = 5;
        int gapY = 2;

        // Draw all 24 slots with their items
        for (int col = 0; col < 6; col++) {
            // Draws all 24 cells, 6 by 4; cells whose index is past the list end keep an empty
            // slot.
            for (int row = 0; row < 4; row++) {
                int slotX = slotStartX + (col * (slotWidth + gapX));
                int slotY = slotStartY + (row * (slotHeight + gapY));
                slotSprite.setPosition(slotX, slotY);
                slotSprite.paint(graphics);

                // Same index formula as the input code: pageIndex*6 + row*6 + col.
                int itemIndex = pageIndex * 6 + (row * 6) + col;
                // paintItemIcon itself skips null entries, so sold items show an empty slot.
                if (itemIndex < items.length) {
                    paintItemIcon(slotX + iconCenterX, slotY + iconCenterY, itemIndex);
                }
            }
        }

        // Draw cursor on selected slot
        selectorSprite.setPosition(slotStartX + cursorColumn * (selectorSprite.getWidth() + gapX),
                slotStartY + cursorRow * (selectorSprite.getHeight() + gapY));
        // The selector is stepped by its own size plus the slot gaps.
        selectorSprite.paint(graphics);

        // Draw overlays: stack counts or marks
        for (int col = 0; col < 6; col++) {
            // Second pass, after the selector, so overlays are drawn over it.
            for (int row = 0; row < 4; row++) {
                // Anchor at the slot's bottom-right inner corner: slot origin + width - 1, origin
                // + height - 1.
                int markX = slotStartX + (col * (slotWidth + gapX)) - 1 + slotWidth;
                int markY = slotStartY + (row * (slotHeight + gapY)) - 1 + slotHeight;

                int itemIndex = pageIndex * 6 + (row * 6) + col;
                // Overlays appear only while selling: stack totals for stackable items, soldMark
                // for marked cards and equipment.
                if (itemIndex < items.length && mode == 1) {
                    if (items[itemIndex] instanceof ItemData) {
                        // Show stack count
                        GraphicsUtil.paintDigits(graphics, digitSprite,
                                markX, markY - digitSprite.getHeight(),
                                digitSprite.getWidth(), counts[itemIndex], (byte) 1);
                    } else if (items[itemIndex] instanceof Card) {
                        // Show mark
                        if (counts[itemIndex] == -1) {
                            // soldMark is placed so its bottom-right corner meets the slot's
                            // corner.
                            soldMark.setPosition(markX - soldMark.getWidth(), markY - soldMark.getHeight());
                            soldMark.paint(graphics);
                        }
                    } else if (items[itemIndex] instanceof Equipment) {
                        // Show mark
                        if (counts[itemIndex] == -1) {
                            soldMark.setPosition(markX - soldMark.getWidth(), markY - soldMark.getHeight());
                            soldMark.paint(graphics);
                        }
                    }
                }
            }
        }

        // Item info bar: name on left, price on right
        boxHeight = 19;
        gridX = panelX + (panelWidth - 160) / 2;
        // Bar top is 25 + 104 + 3 = 132 px below the panel top.
        gridY = panelY + 25 + 104 + 3;
        gridWidth = 160;
        gridHeight = boxHeight;
        // Drawn as a 160-wide nine-part border using infoBar's 3x3 frames.
        GraphicsUtil.paintFramedBox(graphics, infoBar, gridX, gridY, gridWidth, gridHeight);
        // textPadding is reused to hold the selected cell's index.
        textPadding = pageIndex * 6 + (cursorRow * 6) + cursorColumn;
        graphics.setColor(34, 83, 98);

        // Name goes on the left; the unit price is painted 5 px inside the right edge.
        if (items.length > 0 && textPadding < items.length) {
            if (items[textPadding] instanceof ItemData) {
                graphics.drawString(((ItemData) items[textPadding]).name, gridX + 1, gridY, 0);
            } else if (items[textPadding] instanceof Equipment) {
                graphics.drawString(((Equipment) items[textPadding]).name, gridX + 1, gridY, 0);
            } else if (items[textPadding] instanceof Card) {
                graphics.drawString(((Card) items[textPadding]).getCached().name, gridX + 1, gridY, 0);
            }

            // Shows the unit price from prices, quarter-rate when selling.
            GraphicsUtil.paintDigits(graphics, digitSprite,
                    gridX + gridWidth - 5, gridY + (gridHeight - digitSprite.getHeight()) / 2,
                    digitSprite.getWidth(), prices[textPadding], (byte) 1);
        }

        // Description bar: scrolling text
        gridX = panelX + (panelWidth - 160) / 2;
        // Bar top is 132 + 19 + 3 = 154 px below the panel top.
        gridY = panelY + 25 + 104 + 3 + 19 + 3;
        gridWidth = 160;
        gridHeight = boxHeight;
        // gridHeight still holds the 19 px bar height set for the info bar.
        GraphicsUtil.paintFramedBox(graphics, infoBar, gridX, gridY, gridWidth, gridHeight);

        if (items.length > 0) {
            String description = null;
            // Text source depends on the type: iconName for ItemData, description for Equipment or
            // for a Card's cached equipment.
            textPadding = pageIndex * 6 + cursorColumn + cursorRow * 6;

            if (textPadding < items.length) {
                if (items[textPadding] instanceof ItemData) {
                    description = ((ItemData) items[textPadding]).iconName;
                } else if (items[textPadding] instanceof Equipment) {
                    description = ((Equipment) items[textPadding]).description;
                } else if (items[textPadding] instanceof Card) {
                    description = ((Card) items[textPadding]).getCached().description;
                }
            }

            if (description != null && description.length() > 0) {
                // Marquee: once the first drawn character is wholly left of the bar, it is dropped
                // and textX moves right by its width so the rest stays in place. For example textX
                // = gridX-13 and width 12 gives gridX-1 < gridX, so textX becomes gridX-1 and
                // textIndex becomes 1.
                if (textX + graphics.getFont().charWidth(description.charAt(textIndex)) < gridX) {
                    textX += graphics.getFont().charWidth(description.charAt(textIndex));
                    textIndex++;
                    // When the last character has been dropped, the text restarts from the bar's
                    // right edge.
                    if (textIndex >= description.length()) {
                        textX = (short) (gridX + 160);
                        textIndex = 0;
                    }
                }

                graphics.setColor(55, 24, 24);
                // Clips drawing to the bar's 154 px interior so the scrolling text cannot spill
                // over the border.
                graphics.setClip(gridX + 3, gridY, 154, 19);
                try {
                    // Any exception while drawing is printed so the frame can still finish.
                    graphics.drawString(description.substring(textIndex), textX, gridY, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Restores a full-screen clip for everything drawn later.
                graphics.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
                // One pixel of scroll per frame.
                textX--;
            }
        }
    }

    /**
     * Draws the quantity picker as a 160x72 overlay centred in the panel: a 48 px top box with the
     * item and a 24 px bottom box with the total price. Its local size and position variables hide
     * the fields of the same names.
     */
    private void drawQuantityPanel() {
        int panelWidth = 160;
        int panelHeight = 48 + 24;  // includes price bar
        // Centres within the main panel: a 200 wide panel gives an offset of (200-160)/2 = 20.
        int panelX = this.panelX + (this.panelWidth - panelWidth) / 2;
        int panelY = this.panelY + (this.panelHeight - panelHeight) / 2;
        int padding = 5;
        int quantityX = 24;

        // Same cell index as the grid cursor, so the picker always shows the cell that was
        // selected.
        int selectedIndex = pageIndex * 6 + cursorColumn + cursorRow * 6;
        Math.max(Equipment.getDefenseSprite().getHeight(), graphics.getFont().getHeight());
        int itemRowHeight = 24;

        // Top box: item slot
        GraphicsUtil.paintFramedFill(graphics, frameSprite, frameColor, panelX, panelY, panelWidth, panelHeight - itemRowHeight);

        // Bottom box: quantity and price
        GraphicsUtil.paintFramedFill(graphics, frameSprite, frameColor, panelX, panelY + panelHeight - itemRowHeight, panelWidth, itemRowHeight);

        // Draw item slot with icon
        paintItemSlot(panelX + 34, panelY + 10, selectedIndex);

        // Quantity marker
        closeIcon.setPosition(panelX + 51, panelY + 35);
        // Marker drawn before the amount.
        closeIcon.paint(graphics);

        // Left arrow (mirrored cursor)
        cursorSprite.setTransform(Sprite.TRANS_MIRROR);
        // The mirrored cursor serves as the left arrow; the transform is cleared again below
        // because the same sprite is drawn plainly by other panels.
        cursorSprite.setPosition(panelX + 67, panelY + 34);
        cursorSprite.paint(graphics);

        // Quantity number, centered between the arrows
        int digitCount = GeometryUtil.digitCount(quantity);
        // Centres the digits in the 24 px gap between the arrows: 2 digits of width 6 give a
        // (24-12)/2 = 6 px inset.
        int paddingX = (quantityX - digitCount * digitSprite.getWidth()) / 2;
        GraphicsUtil.paintDigits(graphics, digitSprite,
                cursorSprite.getX() + cursorSprite.getWidth() + paddingX,
                cursorSprite.getY(), digitSprite.getWidth(), quantity, (byte) 0);

        // Right arrow
        cursorSprite.setTransform(0);
        // Right arrow placed after the left arrow plus the 24 px gap.
        cursorSprite.setPosition(cursorSprite.getX() + cursorSprite.getWidth() + quantityX, cursorSprite.getY());
        cursorSprite.paint(graphics);

        // Cash and price
        cashIcon.setPosition(panelX + panelWidth - padding - cashIcon.getWidth(), panelY + 48 + (itemRowHeight - cashIcon.getHeight()) / 2);
        // Cash icon centred vertically in the 24 px bottom box, 5 px from its right edge.
        cashIcon.paint(graphics);
        // Total is unit price times amount, painted left of the icon.
        GraphicsUtil.paintDigits(graphics, digitSprite,
                cashIcon.getX() - 2, cashIcon.getY(),
                digitSprite.getWidth(), quantity * prices[selectedIndex], (byte) 1);
    }

    /**
     * Draws the confirmation overlay as three stacked boxes 48, 24 and 40 px tall (112 total),
     * centred in the panel: item, amount, then action/cancel menu with the total price.
     */
    private void drawConfirmPanel() {
        int panelWidth = 160;
        int itemRowHeight = 112;
        int panelX = this.panelX + (this.panelWidth - panelWidth) / 2;
        // The 112 px height centres the stack vertically: a 200 tall panel gives an offset of 44.
        int panelY = this.panelY + (this.panelHeight - itemRowHeight) / 2;
        // The menu box starts 48 + 24 = 72 px below the overlay top.
        int cashOffset = 72;

        int selectedIndex = pageIndex * 6 + cursorColumn + cursorRow * 6;

        // Top box: item slot
        graphics.setColor(0xFFFFFF);
        // All three boxes use the same bordered frame and sampled fill colour.
        GraphicsUtil.paintFramedFill(graphics, frameSprite, frameColor, panelX, panelY, panelWidth, 48);

        // Middle box: count
        GraphicsUtil.paintFramedFill(graphics, frameSprite, frameColor, panelX, panelY + 48, panelWidth, 24);

        // Bottom box: menu and cash
        GraphicsUtil.paintFramedFill(graphics, frameSprite, frameColor, panelX, panelY + 48 + 24, panelWidth, 40);

        // Draw item slot and icon
        paintItemSlot(panelX + 34, panelY + 10, selectedIndex);

        // Quantity marker and count
        int countY = panelY + 48 + (closeIcon.getHeight() - 40) / 2;
        // With a 10 px tall marker, (10-40)/2 = -15, so the marker row sits at panelY + 33.
        closeIcon.setPosition(panelX - closeIcon.getWidth() + 53, countY);
        closeIcon.paint(graphics);
        // The amount is drawn 106 px in from the overlay's left edge, shifted left by two digit
        // widths.
        GraphicsUtil.paintDigits(graphics, digitSprite,
                panelX - (digitSprite.getWidth() << 1) + 106, countY,
                digitSprite.getWidth(), quantity, (byte) 1);

        // Menu (Buy or Sell, Cancel)
        int menuY = panelY + cashOffset;
        graphics.setColor(0xFFFFFF);
        // Same two-character centring as drawDialog's menu.
        int menuCenterX = panelX + (panelWidth - (graphics.getFont().charWidth('\u4e00') << 1)) / 2;

        // Select correct sprite set
        Sprite[] menuSprites = null;
        // The action button images follow the mode: buy images when buying, sell images when
        // selling.
        switch (mode) {
            case 0: menuSprites = buyButtons; break;
            case 1: menuSprites = sellButtons; break;
            default: break;
        }

        // Draw menu items with selection highlight
        int menuSpacing = 2;
        for (int i = 0; i < 2; i++) {
            // buttonIndex 0 draws the action image highlighted with cancel plain; 1 swaps the two
            // looks. Cancel sits one action-image height below the action.
            switch (buttonIndex) {
                case 0:
                    menuSprites[0].setPosition(menuCenterX, menuY + 6 + menuSpacing);
                    menuSprites[0].paint(graphics);
                    cancelButtons[1].setPosition(menuCenterX, menuY + 6 + menuSpacing + menuSprites[0].getHeight());
                    cancelButtons[1].paint(graphics);
                    break;

                case 1:
                    menuSprites[1].setPosition(menuCenterX, menuY + 6 + menuSpacing);
                    menuSprites[1].paint(graphics);
                    cancelButtons[0].setPosition(menuCenterX, menuY + 6 + menuSpacing + menuSprites[0].getHeight());
                    cancelButtons[0].paint(graphics);
                    break;

                default:
                    break;
            }
        }
        // Cursor y moves down by one action-image height per button index.
        cursorSprite.setPosition(menuCenterX - cursorSprite.getWidth() - menuSpacing,
                menuY + 6 + menuSprites[0].getHeight() * buttonIndex);
        cursorSprite.paint(graphics);

        // Total price and label
        cashIcon.setPosition(panelX + 106, panelY + cashOffset + (cashIcon.getHeight() - 40) / 2);
        // Total price icon placed 106 px in on the menu box's row.
        cashIcon.paint(graphics);
        GraphicsUtil.paintDigits(graphics, digitSprite,
                cashIcon.getX() - 2, cashIcon.getY(),
                digitSprite.getWidth(), quantity * prices[selectedIndex], (byte) 1);

        graphics.setColor(255, 255, 255);
        // Label drawn at the marker's x, 1 px below the top of the middle box.
        graphics.drawString("共", closeIcon.getX(), panelY + 48 + 1, 0);
    }

    /**
     * Only ItemData is checked against the wallet counter, and only for a single unit; any
     * Equipment or Card counts as affordable.
     */
    private boolean canAfford(int index) {
        // Example: price 50 with 50 money is affordable, because the comparison is <=.
        boolean affordable = false;
        if (items[index] instanceof ItemData) {
            ItemData item = (ItemData) items[index];
            affordable = item.price <= wallet.counter;
        } else if (items[index] instanceof Equipment || items[index] instanceof Card) {
            affordable = true;
        }
        return affordable;
    }

    /**
     * Draws a slot at (x, y) with the item's icon centred in it and the item's name to its right;
     * used by both the picker and the confirm panel. Also sets itemName.
     */
    private void paintItemSlot(int x, int y, int index) {
        Sprite itemIcon = null;
        slotSprite.setPosition(x, y);
        slotSprite.paint(graphics);

        // A sold (null) entry leaves just the empty slot, with no icon or name.
        if (items[index] == null) return;

        // Stackable items share one icon sprite and choose their picture by frame index
        // (category); equipment and cards take a sprite picked by category and tier.
        if (items[index] instanceof ItemData) {
            ItemData item = (ItemData) items[index];
            itemName = item.name;
            itemIcon = ItemData.getIconSprite();
            itemIcon.setFrame(item.category);
        } else if (items[index] instanceof Equipment) {
            Equipment eq = (Equipment) items[index];
            itemName = eq.name;
            itemIcon = Equipment.getFrameSprite(eq.category, eq.tier);
        } else if (items[index] instanceof Card) {
            Equipment eq = (((Card) items[index]).getCached());
            itemName = eq.name;
            itemIcon = Equipment.getFrameSprite(eq.category, eq.tier);
        }

        // Centres the icon inside the slot using both sizes.
        itemIcon.setPosition(x + (slotSprite.getWidth() - itemIcon.getWidth()) / 2,
                y + (slotSprite.getHeight() - itemIcon.getHeight()) / 2);
        itemIcon.paint(graphics);

        // Both branches set the same white text colour.
        if (!canAfford(index) && mode != 1) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(255, 255, 255);
        }

        // Name starts 2 px right of the slot, level with its top.
        graphics.drawString(itemName, x + slotSprite.getWidth() + 2, y, 0);
    }

    // Paints only the item's icon at the given position (grid cells)
    private void paintItemIcon(int x, int y, int index) {
        // The shared ItemData icon sprite has its frame set before each paint, so every cell shows
        // its own item's picture.
        Sprite itemIcon = null;
        if (items[index] != null) {
            if (items[index] instanceof ItemData) {
                ItemData item = (ItemData) items[index];
                itemName = item.name;
                itemIcon = ItemData.getIconSprite();
                itemIcon.setFrame(item.category);
            } else if (items[index] instanceof Card) {
                Equipment eq = ((Card) items[index]).getCached();
                itemName = eq.name;
                itemIcon = Equipment.getFrameSprite(eq.category, eq.tier);
            } else if (items[index] instanceof Equipment) {
                Equipment eq = (Equipment) items[index];
                itemName = eq.name;
                itemIcon = Equipment.getFrameSprite(eq.category, eq.tier);
            }
            itemIcon.setPosition(x, y);
            itemIcon.paint(graphics);
        }
    }

    // Total amount held of the given item across all stacks
    private int ownedItemCount(int itemId) {
        int total = 0;
        // Matches ids in row 0 of primaryCounts and adds the amounts in row 1: stacks of 3 and 5
        // give 8; no match gives 0.
        for (int i = 0; i < wallet.primaryCounts[0].length; i++) {
            if (wallet.primaryCounts[0][i] == itemId) {
                total += wallet.primaryCounts[1][i];
            }
        }
        return total;
    }

    // Shows a message box until any key is pressed
    private void showInfoDialog(String message) {
        // A 160x80 box centred in the panel.
        int dialogX = panelX + (panelWidth - 160) / 2;
        int dialogY = panelY + (panelHeight - 80) / 2;
        boolean dismissed = false;
        // Blocks inside runLoop, redrawing and flushing each pass until any key bit is set;
        // control then returns to the quantity handler.
        while (!dismissed) {
            GraphicsUtil.paintFramedFill(graphics, dialogSprite, dialogColor, dialogX, dialogY, 160, 80);
            graphics.setColor(255, 255, 255);
            GraphicsUtil.drawTextBlock(graphics, message, dialogX + 10, dialogY + 5, 140);
            if (Engine.instance.getKeyStates() != 0) {
                dismissed = true;
            }
            Engine.instance.flushGraphics();
        }
    }

    private void exitScreen() {
        // Waits for the pressed key to be released before marking the screen done; runLoop returns
        // at the end of its current pass.
        Engine.instance.waitForKeyRelease();
        finished = true;
    }
}

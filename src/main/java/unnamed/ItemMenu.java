/*
 * Draws a 6-column by 4-row inventory grid on the map screen, with an info panel for the selected
 * item and a use/discard popup, and handles one key press per call. Each call to reset paints the
 * background, the empty lattice cells, the owned item icons with their counts and, when the cursor
 * is active, the red cursor, the item name and its scrolling description. It then flushes the
 * canvas and reacts to the pending key. State kept between calls is the scroll offset, the cursor
 * cell, the cursorActive focus flag and actionMode, which FIRE sets so that the next call opens
 * the action popup.
 */
package unnamed;

import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import core.Engine;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.Canvas;

final class ItemMenu implements Controllable {
    /**
     * Row offset of the view: the first visible slot is scrollX * 6, and DOWN raises it to at most
     * 6, so slots 0 to 59 can be reached.
     */
    private byte scrollX;
    /**
     * 0 means browsing; FIRE with the cursor active sets 1, which makes the next frame open the
     * action popup, and it returns to 0 once the popup has been answered.
     */
    private byte actionMode;
    /**
     * Cursor cell within the visible grid, column 0..5 and row 0..3, clamped by the arrow-key
     * handling.
     */
    private byte cursorCol;
    private byte cursorRow;
    /**
     * Only the width and height of this sprite are used, to centre icons inside lattice cells and
     * to place the count digits.
     */
    private Sprite slotBackground;
    /**
     * Built lazily on the first paint because its position depends on the current font height.
     */
    private TextScroller descriptionBox;
    /**
     * False means the grid is unfocused and left/right switch to neighbouring screens; true means
     * the arrows move the cursor inside the grid.
     */
    private boolean cursorActive;
    private final MapScreen screen;

    public ItemMenu(MapScreen mapScreen) {
        this.screen = mapScreen;
        this.actionMode = 0;
        this.slotBackground =null;
        GraphicsUtil.createSpriteFromPath("/images/interface1/bat_m.png");
        GraphicsUtil.createSpriteFromPath("/images/interface1/bat_g.png");
        GraphicsUtil.createSpriteFromPath("/images/interface1/cash.png");
        // The slot background image is cut into 16x16 frames, and that frame size drives the
        // centring offsets used when painting.
        this.slotBackground = GraphicsUtil.createSprite(
                GraphicsUtil.loadImage("/images/interface1/item_bg.png"), 16, 16);
        System.gc();
    }

    public final byte getKind() 
    { 
        return 0; 
    }

    public final boolean isDone() { 
        // Returns true while the cursor is active inside the grid; leaving the menu is signalled
        // through screen.done instead.
        return this.cursorActive; 
    }

    public final void reset() {
        // Painting and item actions sit inside the try, so a failure there only prints a trace,
        // and the key handling below still runs and keyState is still cleared.
        try {
            // Index of the item shown in the top-left cell; for example scrollX 2 gives 12, so the
            // first visible cell shows item 12.
            int x = this.scrollX * 6;
            int mapX = this.screen.getMapX();
            int mapY = this.screen.getMapY();
            // Tiles the background over a 144x96 area at (mapX+16, mapY+42), using a third of the
            // sprite's width and height as the tile size.
            GraphicsUtil.paintTiled(this.screen.graphics, this.screen.backgroundSprite, 
                    mapX + 16, mapY + 42, 16 * 9, 16 * 6, 
                    ((Layer)this.screen.backgroundSprite).getWidth() / 3, 
                    ((Layer)this.screen.backgroundSprite).getHeight() / 3);

            // Centres the lattice sprite in 24-pixel cells; for example a 22-pixel lattice gives
            // an offset of (24-22)/2 = 1.
            int startX = mapX + 16 + (24 - ((Layer) MapScreen.getLatticeSprite(this.screen)).getWidth()) / 2;
            int startY = mapY + 42 + (24 - ((Layer) MapScreen.getLatticeSprite(this.screen)).getHeight()) / 2;
            
            // The empty lattice is drawn first so that the item icons painted afterwards sit on
            // top of it.
            for (int col = 0; col < 6; col++) {
                for (int row = 0; row < 4; row++) {
                    ((Layer) MapScreen.getLatticeSprite(this.screen))
                            .setPosition(startX + col * 24, startY + row * 24);
                    MapScreen.getLatticeSprite(this.screen).paint(this.screen.graphics);
                }
            }
            // The 172-pixel panel is centred in the map width; the subtraction binds before the
            // shift, so a width of 240 gives (240-172)>>1 = 34.
            int statusX = mapX + (this.screen.getMapWidth() - 172 >> 1);
            int statusY = mapY + 157 - 18;
            
            GraphicsUtil.paintFramedFill(this.screen.graphics, 
                    MapScreen.getInfoFrame(this.screen), 
                    MapScreen.getInfoColor(this.screen),
                    statusX, statusY, 172, 64);
            
            if (this.descriptionBox == null) {
                // The box sits below the name line, which is drawn at statusY+10: it starts one
                // font height plus 3 lower, is 140 wide and is one line plus 4 tall.
                this.descriptionBox = new TextScroller(null,
                        statusX + 15,
                        statusY + 10 + this.screen.graphics.getFont().getHeight() + 3,
                        140,
                        this.screen.graphics.getFont().getHeight() + 4,
                        0);
                this.descriptionBox.interval = 60;
            }
            
            // Cells are walked row by row while x counts up, so cell (row, col) shows item
            // scrollX*6 + row*6 + col, the same formula used for itemIndex below.
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 6; col++) {
                    int cellX = startX + col * 24;
                    int cellY = startY + row * 24;
                    // Offsets that centre the 16x16 slot inside a lattice cell.
                    int offsetX = (((Layer) MapScreen.getLatticeSprite(this.screen)).getWidth() - ((Layer) this.slotBackground).getWidth()) / 2;
                    int offsetY = (((Layer) MapScreen.getLatticeSprite(this.screen)).getHeight() - ((Layer) this.slotBackground).getHeight()) / 2;
                    
                    // Empty or out-of-range slots draw nothing, but x still advances, which keeps
                    // each cell aligned with its array index.
                    if (x < MapScreen.getIconItems(this.screen).length &&
                            MapScreen.getIconItems(this.screen)[x] != null) {
                        Sprite bg = StatusBar.itemBgSprite;
                        bg.setFrame(0);
                        ((Layer) bg).setPosition(cellX + offsetX, cellY + offsetY);
                        bg.paint(this.screen.graphics);
                        
                        // The icon frame is chosen by the item's category.
                        ItemData.getIconSprite().setFrame(MapScreen.getIconItems(this.screen)[x].category);
                        ((Layer) ItemData.getIconSprite()).setPosition(cellX + offsetX, cellY + offsetY);
                        ItemData.getIconSprite().paint(this.screen.graphics);
                        
                        // The count comes from primaryCounts[1][x] and is anchored at the slot's
                        // right edge, one digit height above its bottom edge.
                        GraphicsUtil.paintDigits(this.screen.graphics,
                                MapScreen.getNumberSprite(this.screen),
                                cellX + offsetX + ((Layer) this.slotBackground).getWidth(),
                                cellY + offsetY + ((Layer) this.slotBackground).getHeight()
                                        - ((Layer) MapScreen.getNumberSprite(this.screen)).getHeight(),
                                ((Layer) MapScreen.getNumberSprite(this.screen)).getWidth(),
                                MapScreen.getGameState(this.screen).equipment.primaryCounts[1][x],
                                (byte) 1);
                    }
                    x++;
                }
            }
            
            if (this.cursorActive) {
                int cursorOffsetX = (((Layer) MapScreen.getLatticeSprite(this.screen)).getWidth() -
                        ((Layer) MapScreen.getLatticeRedSprite(this.screen)).getWidth()) / 2;
                int cursorOffsetY = (((Layer) MapScreen.getLatticeSprite(this.screen)).getHeight() -
                        ((Layer) MapScreen.getLatticeRedSprite(this.screen)).getHeight()) / 2;
                
                ((Layer) MapScreen.getLatticeRedSprite(this.screen)).setPosition(
                        startX + cursorOffsetX + this.cursorCol * 24,
                        startY + cursorOffsetY + this.cursorRow * 24);
                
                MapScreen.getLatticeRedSprite(this.screen).paint(this.screen.graphics);
                // Array index of the cursor cell; for example scrollX 1, row 2, col 3 gives 6 + 12
                // + 3 = 21.
                int itemIndex = this.scrollX * 6 + this.cursorRow * 6 + this.cursorCol;
                
                if (itemIndex < MapScreen.getIconItems(this.screen).length &&
                        MapScreen.getIconItems(this.screen)[itemIndex] != null) {
                    this.screen.graphics.setColor(55, 24, 24);
                    this.screen.graphics.drawString(
                            MapScreen.getIconItems(this.screen)[itemIndex].name,
                            statusX + 15, statusY + 10, 0);
                    
                    String description = MapScreen.getIconItems(this.screen)[itemIndex].iconName;
                    if (description != null) {
                        this.screen.graphics.setColor(55, 24, 24);
                        // The scroller is advanced by the frame delta on every frame the item is
                        // selected, so long descriptions keep moving.
                        this.descriptionBox.update(this.screen.graphics, Engine.frameDelta);
                        this.descriptionBox.setText(description);
                        this.descriptionBox.paint(this.screen.graphics, 0, 0);
                    }
                    
                    // The popup opens only in the frame after FIRE set actionMode to 1, and it is
                    // anchored beside the cursor cell.
                    if (this.actionMode != 0 && this.actionMode == 1) {
                        int menuX = 0;
                        int menuY = 0;
                        
                        // For columns 4 and 5 the popup is pulled to a fixed x three cells in;
                        // otherwise it opens just right of the cursor.
                        if (this.cursorCol > 3) {
                            menuX = startX + cursorOffsetX + 72;
                        } else {
                            menuX = startX + cursorOffsetX + this.cursorCol * 24 +
                                    ((Layer) MapScreen.getLatticeRedSprite(this.screen)).getWidth();
                        }
                        
                        // For rows 2 and 3 the popup starts at the cursor's top; for rows 0 and 1
                        // it starts just below the cursor.
                        if (this.cursorRow > 1) {
                            menuY = startY + cursorOffsetY + this.cursorRow * 24;
                        } else {
                            menuY = startY + cursorOffsetY + this.cursorRow * 24 +
                                    ((Layer) MapScreen.getLatticeRedSprite(this.screen)).getHeight();
                        }
                        
                        byte[] menuItems = new byte[]{0, 2, 3};
                        // The result is treated as 0 for use and 1 for discard; any other result
                        // leaves the item untouched.
                        byte selectedAction = this.screen.selectItem(menuX, menuY, menuItems);
                        boolean confirmed;
                        
                        if (selectedAction == 0) {
                            // Only stackable items can be used; any other item shows a message and
                            // the popup closes.
                            if (MapScreen.getIconItems(this.screen)[itemIndex].stackable) {
                                confirmed = this.screen.confirmDialog(
                                        "確定使用嗎？", 
                                        MapScreen.getIconItems(this.screen)[itemIndex]);
                                if (confirmed) {
                                    Hero hero = MapScreen.getGameState(this.screen);
                                    ItemData item = MapScreen.getIconItems(this.screen)[itemIndex];
                                    
                                    // Effects apply only to stackable items whose level is 0 or at
                                    // least hero.level, and one unit is removed.
                                    if (item != null && (item.level == 0 || item.level >= hero.level) && 
                                            item.stackable) {
                                        hero.strength += item.value;
                                        hero.agility += item.durability;
                                        hero.addHp(item.minLevel);
                                        hero.addMp(item.weight);
                                        hero.equipment.discard(item, 1);
                                    }
                                    
                                    // Once no units of this item's slot remain, any quick-slot
                                    // entries pointing at it are cleared: slotData columns 7 and 6
                                    // of the current index are set to -1 along with values[5] and
                                    // values[4], and the grid entry is nulled so it is no longer
                                    // drawn.
                                    if (!MapScreen.getGameState(this.screen).equipment.hasAtLeast(
                                            MapScreen.getIconItems(this.screen)[itemIndex].slot, 1)) {
                                        if (item.slot == 
                                                MapScreen.getGameState(this.screen).equipment.slotData
                                                [MapScreen.getGameState(this.screen).equipment.index][7]) {
                                            MapScreen.getGameState(this.screen).equipment.values[5] = null;
                                            MapScreen.getGameState(this.screen).equipment.slotData
                                            [MapScreen.getGameState(this.screen).equipment.index][7] = -1;
                                        }
                                        
                                        if (item.slot == 
                                                MapScreen.getGameState(this.screen).equipment.slotData
                                                [MapScreen.getGameState(this.screen).equipment.index][6]) {
                                            MapScreen.getGameState(this.screen).equipment.values[4] = null;
                                            MapScreen.getGameState(this.screen).equipment.slotData
                                            [MapScreen.getGameState(this.screen).equipment.index][6] = -1;
                                        }
                                        
                                        MapScreen.getIconItems(this.screen)[itemIndex] = null;
                                    }
                                }
                            } else {
                                this.screen.showMessage("這樣物品在此不可使用");
                            }
                            this.actionMode = 0;
                            
                        } else if (selectedAction == 1) {
                            if (MapScreen.getIconItems(this.screen)[itemIndex].tradable) {
                                confirmed = this.screen.confirmDialog(
                                        "確定丟棄嗎？", 
                                        MapScreen.getIconItems(this.screen)[itemIndex]);
                                if (confirmed) {
                                    // Discarding removes the whole stack, because the count passed
                                    // is the item's full count from primaryCounts[1].
                                    MapScreen.getGameState(this.screen).equipment.discard(
                                        MapScreen.getIconItems(this.screen)[itemIndex], 
                                        MapScreen.getGameState(this.screen).equipment.primaryCounts[1][itemIndex]);
                                    MapScreen.getIconItems(this.screen)[itemIndex] = null;
                                }
                            } else {
                                this.screen.showMessage("不可丟棄");
                            }
                            this.actionMode = 0;
                        }
                        
                        this.actionMode = 0;
                    }
                }
            }
            
            // Pushes the finished off-screen frame to the display once per call.
            this.screen.canvas.flushGraphics();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // NUM1 and NUM3 switch to the previous or next entry in activeScreens whether or not the
        // grid is focused, and they drop focus.
        if (this.screen.keyState == Canvas.KEY_NUM1) {
            this.screen.input = (Controllable) this.screen.activeScreens.previous().value;
            this.cursorActive = false;
        } else if (this.screen.keyState == Canvas.KEY_NUM3) {
            this.screen.input = (Controllable) this.screen.activeScreens.next().value;
            this.cursorActive = false;
        } else if (this.screen.keyState == GameCanvas.UP_PRESSED) {
            if (this.cursorActive) {
                // UP scrolls before it moves: while scrollX is above 0 the cursor stays put and
                // the view moves up, and only at scrollX 0 does the row decrease, clamped at 0.
                if (this.scrollX > 0) {
                    --this.scrollX;
                } else if (--this.cursorRow < 0) {
                    this.cursorRow = 0;
                }
            }
        } else if (this.screen.keyState == GameCanvas.DOWN_PRESSED) {
            // DOWN moves the cursor first; stepping past row 3 keeps it on row 3 and scrolls
            // instead, with scrollX capped at 6.
            if (this.cursorActive && ++this.cursorRow > 3) {
                if (this.scrollX < 6) {
                    ++this.scrollX;
                }
                this.cursorRow = 3;
            }
        } else if (this.screen.keyState == GameCanvas.LEFT_PRESSED) {
            // Left and right change screens only while the grid is unfocused; when it is focused
            // they move the cursor column.
            if (!this.cursorActive) {
                this.screen.input = (Controllable) this.screen.activeScreens.previous().value;
                this.cursorActive = false;
            } else if (--this.cursorCol < 0) {
                this.cursorCol = 0;
            }
        } else if (this.screen.keyState == GameCanvas.RIGHT_PRESSED) {
            if (!this.cursorActive) {
                this.screen.input = (Controllable) this.screen.activeScreens.next().value;
                this.cursorActive = false;
            } else if (++this.cursorCol > 5) {
                this.cursorCol = 5;
            }
        } else if (this.screen.keyState == GameCanvas.FIRE_PRESSED) {
            // The first FIRE focuses the grid and the second requests the action popup, which
            // opens on the next frame.
            if (!this.cursorActive) {
                this.cursorActive = true;
            } else if (this.actionMode == 0) {
                this.actionMode = 1;
            }
        } else if (this.screen.keyState == Engine.SOFT_RIGHT) {
            // Soft right first drops focus and, on a press while unfocused, closes the menu; soft
            // left closes it only when unfocused.
            if (this.cursorActive) {
                this.cursorActive = false;
            } else if (!this.cursorActive) {
                this.screen.done = true;
            }
        } else if (this.screen.keyState == Engine.SOFT_LEFT) {
            if (!this.cursorActive) {
                this.screen.done = true;
            }
        }
        // Cleared on every call so that each key press is handled once.
        this.screen.keyState = 0;
    }
}

/*
 * Runs the equipment screen for the current player side. It shows the card in equipment slot 0 and
 * a grid of pack cards, and lets the player put a grid card into slot 0 or clear that slot. reset
 * is the per-frame step: it handles the key in screen.keyState, clears it, redraws the whole menu
 * and flushes the canvas. Control moves through states. While closed, arrows switch screens. FIRE
 * opens the menu with the highlight on the equipped slot. A second FIRE sets actionState and shows
 * a selectItem prompt, where choice 0 enters slot mode and any other choice empties the slot. In
 * slot mode, FIRE equips the selected card. The menu reads and writes MapScreen state directly:
 * keyState, input, done and the equipment cache.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import core.Engine;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.Canvas;

final class EquipmentMenu implements Controllable {
   /**
    * A value of 1 makes the next part of reset call screen.selectItem once; reset then sets it
    * back to 0 whatever the choice.
    */
   private byte actionState;
   /**
    * Grid column from 0 to 3; LEFT and RIGHT wrap it at both ends.
    */
   private byte selColumn;
   /**
    * Stays 0 after every key, because UP clamps it and DOWN resets it, so vertical movement
    * happens through scrollRow.
    */
   private byte selRow;
   /**
    * True while the cursor browses the pack grid instead of the equipped slot.
    */
   private boolean slotMode;
   private Vector items;
   private Sprite equipBg;
   private Sprite packBg;
   private Sprite selectHighlight;
   private Sprite magicWindow;
   private Sprite openButton;
   private Sprite equippedMark;
   /**
    * 0 or 1: which row of four pack items is shown in the single visible grid row.
    */
   private byte scrollRow;
   /**
    * Reused array filled by currentSlots; the grid compares item keys against it to draw the
    * equipped mark.
    */
   private Card[] equippedSlots;
   private TextScroller descBox;
   /**
    * False means LEFT, RIGHT and the number keys switch to other screens; true means keys drive
    * this menu.
    */
   private boolean isOpen;
   private final MapScreen screen;

   public EquipmentMenu(MapScreen screen) {
      this.screen = screen;
      this.actionState = 0;
      this.slotMode = false;
      this.scrollRow = 0;
      screen.getMapX();
      screen.getMapY();
      this.items = new Vector();
      this.rebuildItems();
      this.equippedMark = GraphicsUtil.createSpriteFromPath("/images/interface1/us.png");
      this.magicWindow = GraphicsUtil.createSpriteFromPath("/images/interface1/magicwind.png");
      this.openButton = GraphicsUtil.createSpriteFromPath("/images/interface1/OPEN.png");
      this.equipBg = GraphicsUtil.createSpriteFromPath("/images/interface1/weaponequipbg.png");
      this.packBg = GraphicsUtil.createSpriteFromPath("/images/interface1/packweaponbg.png");
      this.selectHighlight = GraphicsUtil.createSpriteFromPath("/images/interface1/weaponselect.png");
      this.equippedSlots = new Card[2];

      try {
         Image image = Image.createImage("/images/+-.png");
         new Sprite(image, image.getWidth() / 2, image.getHeight());
      } catch (IOException e) {
         e.printStackTrace();
      }

      System.gc();
   }

   public final boolean isDone() {
      return this.isOpen;
   }

   /**
    * Exceptions anywhere in the step are caught and printed, so state changed before the failure
    * stays changed and the frame may not be flushed.
    */
   public final void reset() {
      try {
         // NUM1 and NUM3 hand input to the previous or next entry of screen.activeScreens whatever
         // the menu state, and close this menu.
         if (this.screen.keyState == Canvas.KEY_NUM1) {
            this.screen.input = (Controllable)this.screen.activeScreens.previous().value;
            this.isOpen = false;
         } else if (this.screen.keyState == Canvas.KEY_NUM3) {
            this.screen.input = (Controllable)this.screen.activeScreens.next().value;
            this.isOpen = false;
         } else if (this.screen.keyState == GameCanvas.UP_PRESSED) {
            if (this.isOpen && this.slotMode) {
               // Moving up from row 0 while scrolled first undoes the scroll instead of moving the
               // cursor.
               if (this.selRow == 0 && this.scrollRow == 1) {
                  this.scrollRow = 0;
               } else if (--this.selRow < 0) {
                  this.selRow = 0;
               }
            }
         } else if (this.screen.keyState == GameCanvas.DOWN_PRESSED) {
            // Any DOWN in slot mode puts selRow straight back to 0, so its only effect is to move
            // scrollRow from 0 to 1; when scrollRow is already 1, nothing changes.
            if (this.isOpen && this.slotMode && ++this.selRow > 0) {
               this.selRow = 0;
               if (this.scrollRow == 0) {
                  ++this.scrollRow;
               }
            }
         } else if (this.screen.keyState == GameCanvas.LEFT_PRESSED) {
            if (!this.isOpen) {
               this.screen.input = (Controllable)this.screen.activeScreens.previous().value;
               this.isOpen = false;
            } else if (this.slotMode && --this.selColumn < 0) {
               this.selColumn = 3;
            }
         } else if (this.screen.keyState == GameCanvas.RIGHT_PRESSED) {
            if (!this.isOpen) {
               this.screen.input = (Controllable)this.screen.activeScreens.next().value;
               this.isOpen = false;
            } else if (this.slotMode && ++this.selColumn > 3) {
               this.selColumn = 0;
            }
         } else if (this.screen.keyState == GameCanvas.FIRE_PRESSED) {
            if (!this.isOpen) {
               this.isOpen = true;
            } else if (this.slotMode) {
               boolean canEquip = true;
               if (0 == 4 || 0 == 5) {
                  Card selected = this.selectedItem();
                  Card slotFour = MapScreen.getGameState(this.screen).equipment.cache[this.screen.playerSide][4];
                  boolean alreadyEquipped;
                  if (selected != null && slotFour != null && selected.key == slotFour.key) {
                     alreadyEquipped = true;
                  } else {
                     Card slotFive = MapScreen.getGameState(this.screen).equipment.cache[this.screen.playerSide][5];
                     alreadyEquipped = selected != null && slotFive != null && selected.key == slotFive.key;
                  }

                  if (alreadyEquipped) {
                     canEquip = false;
                  }
               }

               if (canEquip) {
                  if (this.selectedItem() != null) {
                     // The selected card goes into cache slot 0 of the player side. If its
                     // isActive reports true, slot 1 of the same side is also emptied. Items and
                     // the unit are then refreshed, and the highlight returns to the equipped
                     // slot.
                     Card chosen = (Card)this.items.elementAt(this.selectedIndex());
                     Card[] slots = MapScreen.getGameState(this.screen).equipment.cache[this.screen.playerSide];
                     slots[0] = chosen;
                     if (chosen.isActive()) {
                        MapScreen.getGameState(this.screen).equipment.cache[this.screen.playerSide][1] = null;
                     }
                  }

                  this.rebuildItems();
                  this.screen.updateUnit(this.screen.playerSide);
                  this.slotMode = false;
               }
            } else if (this.actionState == 0) {
               if (0 == 1) {
                  if (MapScreen.getGameState(this.screen).equipment.cache[this.screen.playerSide][0] != null && MapScreen.getGameState(this.screen).equipment.cache[this.screen.playerSide][0].isActive()) {
                     this.screen.showMessage("雙手武器無法裝備盾");
                  } else {
                     this.actionState = 1;
                  }
               } else {
                  // The option prompt is not shown here; it appears further down in this same
                  // call, where actionState is checked.
                  this.actionState = 1;
               }
            }
         } else if (this.screen.keyState == Engine.SOFT_RIGHT) {
            // Each press backs out one level: first slot mode, then the open menu, then it sets
            // screen.done.
            if (this.slotMode) {
               this.slotMode = false;
            } else if (this.isOpen) {
               this.isOpen = false;
            } else if (!this.isOpen) {
               this.screen.done = true;
            }
         } else if (this.screen.keyState == Engine.SOFT_LEFT && !this.isOpen) {
            this.screen.done = true;
         }

         // Cleared so the same key is not handled again on the next call.
         this.screen.keyState = 0;
         int mapX = this.screen.getMapX();
         int mapY = this.screen.getMapY();
         GraphicsUtil.paintFramedFill(this.screen.graphics, MapScreen.getInfoFrame(this.screen), MapScreen.getInfoColor(this.screen), mapX + 2, mapY + 34, 80, 60);
         // Centres the 172-pixel description frame. Example: map width 240 gives (240 - 172) >> 1
         // = 34.
         int descX = mapX + (this.screen.getMapWidth() - 172 >> 1);
         int descY = mapY + 139;
         GraphicsUtil.paintFramedFill(this.screen.graphics, MapScreen.getInfoFrame(this.screen), MapScreen.getInfoColor(this.screen), descX, descY, 172, 64);
         if (this.descBox == null) {
            // Created once. Its text area is 140 pixels wide and two font lines plus 4 pixels
            // high; its text is replaced each frame further down.
            this.descBox = new TextScroller((String)null, descX + 15, descY + 10, 140, (this.screen.graphics.getFont().getHeight() << 1) + 4, 0);
            this.descBox.interval = 60;
         }

         int iconOffsetX = (this.equipBg.getWidth() - Equipment.getWeaponSprite().getWidth()) / 2;
         int iconOffsetY = (this.equipBg.getHeight() - Equipment.getDefenseSprite().getHeight()) / 2;

         // Equipped slot
         for(int i = 0; i < 1; ++i) {
            for(int j = 0; j < 1; ++j) {
               int slotX = mapX + 81;
               int slotY = mapY + 41;
               this.equipBg.setPosition(slotX, slotY);
               this.equipBg.paint(this.screen.graphics);
               Card equipped;
               if ((equipped = MapScreen.getGameState(this.screen).equipment.cache[this.screen.playerSide][0]) != null) {
                  this.magicWindow.setPosition(slotX + this.equipBg.getWidth() - this.magicWindow.getWidth() - 6, slotY + this.equipBg.getHeight() - this.magicWindow.getHeight() - 6);
                  this.magicWindow.paint(this.screen.graphics);
                  Equipment info = equipped.resolve(false);
                  Sprite icon = Equipment.getFrameSprite(info.category, info.tier);
                  icon.setPosition(this.magicWindow.getX(), this.magicWindow.getY());
                  icon.paint(this.screen.graphics);
               }
            }
         }

         // Pack grid
         int cellWidth = (this.screen.getMapWidth() - 10) / 4;
         int cellHeight = 5 + this.packBg.getHeight();
         int gridX = mapX + 2 + (this.screen.getMapWidth() - cellWidth * 3) / 2;
         int gridY = mapY + 99;

         // Only three cell backgrounds are painted, while items below are placed in four columns
         // and selColumn reaches 3.
         for(int col = 0; col < 3; ++col) {
            for(int row = 0; row < 1; ++row) {
               this.packBg.setPosition(gridX + col * cellWidth, gridY + row * cellHeight);
               this.packBg.paint(this.screen.graphics);
            }
         }

         Card[] slots = this.currentSlots();
         // The clip is four cells wide and one cell high, so only items in row scrollRow are
         // visible. Example: with scrollRow 1, index 4 lands on the visible row, and index 0 is
         // one row above it and is clipped.
         this.screen.graphics.setClip(gridX, gridY, cellWidth << 2, cellHeight);

         for(int index = 0; index < this.items.size(); ++index) {
            int markX = gridX + index % 4 * cellWidth + iconOffsetX;
            // Items are laid out four per row.
            int markY = gridY + (index / 4 - this.scrollRow) * cellHeight + iconOffsetY;
            Card item = (Card)this.items.elementAt(index);
            Equipment itemInfo = item.resolve(false);
            Sprite icon = Equipment.getFrameSprite(itemInfo.category, itemInfo.tier);
            // Like markY, this position follows scrollRow.
            this.magicWindow.setPosition(gridX + index % 4 * cellWidth + this.equipBg.getWidth() - this.magicWindow.getWidth() - 10, gridY + (index / 4 - this.scrollRow) * cellHeight + this.equipBg.getHeight() - this.magicWindow.getHeight() - 10);
            this.magicWindow.paint(this.screen.graphics);
            icon.setPosition(this.magicWindow.getX(), this.magicWindow.getY());
            icon.paint(this.screen.graphics);

            // Items whose key matches an equipped card get the mark near the bottom right of their
            // icon.
            for(int s = 0; s < slots.length; ++s) {
               if (slots[s] != null && slots[s].key == item.key) {
                  this.equippedMark.setPosition(markX + icon.getWidth() - this.equippedMark.getHeight(), markY + icon.getHeight() - this.equippedMark.getHeight());
                  this.equippedMark.paint(this.screen.graphics);
               }
            }
         }

         // The clip is restored to the whole canvas before the highlight, the buttons and the
         // description are drawn.
         this.screen.graphics.setClip(0, 0, this.screen.canvas.getWidth(), this.screen.canvas.getHeight());
         if (this.isOpen && !this.slotMode) {
            int offsetX = (this.equipBg.getWidth() - this.selectHighlight.getWidth()) / 2;
            int offsetY = (this.equipBg.getHeight() - this.selectHighlight.getHeight()) / 2;
            this.selectHighlight.setPosition(mapX + 81 + offsetX, mapY + 41 + offsetY);
            this.selectHighlight.paint(this.screen.graphics);
         } else if (this.isOpen && this.slotMode) {
            int offsetX = (this.packBg.getWidth() - this.selectHighlight.getWidth()) / 2;
            int offsetY = (this.packBg.getHeight() - this.selectHighlight.getHeight()) / 2;
            this.selectHighlight.setPosition(gridX + this.selColumn * cellWidth + offsetX, gridY + this.selRow * cellHeight + offsetY);
            this.selectHighlight.paint(this.screen.graphics);
         }

         this.openButton.setPosition(mapX + 81 + this.equipBg.getWidth() - 16, mapY + 41);
         this.openButton.paint(this.screen.graphics);
         if (this.actionState == 1) {
            int offsetX = (this.equipBg.getWidth() - this.selectHighlight.getWidth()) / 2;
            int offsetY = (this.equipBg.getHeight() - this.selectHighlight.getHeight()) / 2;
            // Offers the options 4 and 5 below the equipped slot. A result of 0 enters slot mode;
            // any other result empties slot 0 and refreshes the items and the unit.
            if (this.screen.selectItem(mapX + 81 + offsetX - 20, mapY + 41 + this.equipBg.getHeight() + offsetY, new byte[]{4, 5}) == 0) {
               if (!this.slotMode) {
                  this.slotMode = true;
                  this.screen.keyState = 0;
               }
            } else {
               MapScreen.getGameState(this.screen).equipment.cache[this.screen.playerSide][0] = null;
               this.rebuildItems();
               this.screen.updateUnit(this.screen.playerSide);
            }

            this.actionState = 0;
         }

         Equipment info = null;
         boolean hasInfo = false;
         // Source of the description: the equipped card when the menu is open outside slot mode,
         // or the selected grid card in slot mode. Nothing is shown while the menu is closed or
         // when that slot or cell is empty.
         if (this.isOpen && !this.slotMode) {
            Card shown;
            if ((shown = this.currentSlots()[0]) != null) {
               hasInfo = true;
               info = shown.resolve(true);
            }
         } else if (this.isOpen && this.slotMode) {
            this.screen.graphics.setColor(55, 24, 24);
            Card shown;
            if ((shown = this.selectedItem()) != null) {
               hasInfo = true;
               info = shown.resolve(true);
            }
         }

         if (hasInfo) {
            this.screen.graphics.setColor(55, 24, 24);
            this.descBox.setText(info.description);
            // The text box is advanced by Engine.frameDelta each frame, with the interval set at
            // creation.
            this.descBox.update(this.screen.graphics, Engine.frameDelta);
            this.descBox.paint(this.screen.graphics, 0, 0);
            if (info.name != null && !info.name.equals("")) {
               this.screen.graphics.setColor(55, 24, 24);
               // The name is wrapped to 64 pixels inside the upper-left info frame and is skipped
               // when null or empty.
               GraphicsUtil.drawCharWrapped(this.screen.graphics, info.name, mapX + 2 + 7, mapY + 34 + 10, 64);
            }
         }

         // Every frame ends by pushing the whole redrawn menu to the canvas.
         this.screen.canvas.flushGraphics();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final byte getKind() {
      return 1;
   }

   /**
    * filter is 0 here, so the items are the primary-slot cards with cached category 0 to 3, kept
    * in slot order. The secondary-slot loop adds only for filter values 2 to 5. Panels are
    * refreshed afterwards because equipping or clearing changes what they show.
    */
   private void rebuildItems() {
      this.items.removeAllElements();
      int filter = 0;

      int i;
      Card card;
      for(i = 0; i < MapScreen.getGameState(this.screen).equipment.primarySlots.length; ++i) {
         if ((card = MapScreen.getGameState(this.screen).equipment.primarySlots[i]) != null && (filter == 1 && card.getCached().category == 4 || filter == 0 && (card.getCached().category == 1 || card.getCached().category == 2 || card.getCached().category == 0 || card.getCached().category == 3))) {
            this.items.addElement(card);
         }
      }

      for(i = 0; i < MapScreen.getGameState(this.screen).equipment.secondarySlots.length; ++i) {
         if ((card = MapScreen.getGameState(this.screen).equipment.secondarySlots[i]) != null) {
            if (filter == 2 && card.getCached().category == 5) {
               this.items.addElement(card);
            } else if (filter == 3 && card.getCached().category == 6) {
               this.items.addElement(card);
            } else if ((filter == 4 || filter == 5) && card.getCached().category == 7) {
               this.items.addElement(card);
            }
         }
      }

      this.screen.refreshPanels();
      this.screen.updatePanels();
   }

   /**
    * Index = (scrollRow + selRow) * 4 + selColumn. Example: scrollRow 1, selRow 0 and selColumn 2
    * give 6.
    */
   private int selectedIndex() {
      return (this.scrollRow << 2) + (this.selRow << 2) + this.selColumn;
   }

   /**
    * Refreshes entry 0 from the equipment cache on every call and returns the shared array.
    */
   private Card[] currentSlots() {
      this.equippedSlots[0] = MapScreen.getGameState(this.screen).equipment.cache[this.screen.playerSide][0];
      if (0 == 4) {
         this.equippedSlots[1] = MapScreen.getGameState(this.screen).equipment.cache[this.screen.playerSide][0 + 1];
      }

      if (0 == 5) {
         this.equippedSlots[1] = MapScreen.getGameState(this.screen).equipment.cache[this.screen.playerSide][0 - 1];
      }

      return this.equippedSlots;
   }

   /**
    * Returns null when the cursor is past the last item; for example, with 3 items, column 3 on
    * scroll row 0 gives index 3.
    */
   private Card selectedItem() {
      int index;
      return (index = this.selectedIndex()) < this.items.size() ? (Card)this.items.elementAt(index) : null;
   }
}

/*
 * Draws one frame of a three-item system menu over the map screen each time reset is called, then
 * acts on the key held in game.keyState. The selecting flag splits input into two modes. While it
 * is false, Fire gives the list focus, and Left, Right, 1 and 3 hand input to the previous or next
 * screen in activeScreens. While it is true, Up and Down move the selection and Fire runs the
 * chosen item. The key is cleared at the end so that it is acted on only once.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import core.Engine;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.Canvas;

/**
 * Save/system menu. Shows a small centered menu with items:
 *   [0] Save progress (儲存進度)
 *   [1] Music volume (音樂音量)
 *   [2] Exit game (離開遊戲)
 *
 * Up/Down moves the selection, Left/Right adjust the volume while it is
 * selected, Fire opens the menu or runs the selected item.
 */
final class SaveMenu implements Controllable
{
    private final MapScreen game;
    private byte selectedIndex;
    /**
     * True while the item list has focus; isDone returns this flag.
     */
    private boolean selecting;
    private String[] options;

    // Volume display
    private Sprite volumeIcon;
    private Sprite volumeBar;
    private Sprite itemSprite;

    public SaveMenu(MapScreen game)
    {
        this.game = game;
        options = new String[] { "儲存進度", "音樂音量", "離開遊戲" };
        selectedIndex = 0;

        volumeIcon = GraphicsUtil.createSpriteFromPath("/images/volume.png");
        Image barImg = GraphicsUtil.loadImage("/images/volume_bar.png");
        // The bar image is split into six frames of equal width; the meter's bar j uses frame j.
        volumeBar = new Sprite(barImg, barImg.getWidth() / 6, barImg.getHeight());
        // Frame 2i is item i's plain look and frame 2i+1 its highlighted look.
        itemSprite = GraphicsUtil.createSprite("/images/interface1/sysitem.png", 76, 20);
        System.gc();
    }

    public final byte getKind()
    {
        return 2;
    }

    public final boolean isDone()
    {
        return selecting;
    }

    public final void reset()
    {
        int mapX = game.getMapX();
        int mapY = game.getMapY();
        int mapW = game.getMapWidth();

        int menuW = 111;
        int menuH = 111;
        int menuX = mapX + (game.getMapWidth() - menuW) / 2;
        int menuY = mapY + 56;

        // Draw menu background
        GraphicsUtil.paintTiled(game.graphics, game.backgroundSprite,
                menuX, menuY, menuW, menuH,
                game.backgroundSprite.getWidth() / 3,
                game.backgroundSprite.getHeight() / 3);

        // Draw each menu item
        for (int i = 0; i < options.length; i++)
        {
            // Highlighting requires i to equal selectedIndex, so disabled only matters for the
            // save item at index 0 while hasScriptBlock is set.
            boolean highlighted = selecting && i == selectedIndex;
            boolean disabled = (selectedIndex == 0 && GameMap.hasScriptBlock);

            // A blocked save item keeps its plain frame in grey even when highlighted; for
            // example, item 2 highlighted uses frame 5.
            if (highlighted)
            {
                if (disabled)
                {
                    game.graphics.setColor(100, 100, 100);
                    itemSprite.setFrame(i << 1);
                }
                else
                {
                    game.graphics.setColor(32, 10, 0);
                    itemSprite.setFrame((i << 1) + 1);
                }
            }
            else
            {
                if (i == 0 && GameMap.hasScriptBlock)
                {
                    game.graphics.setColor(100, 100, 100);
                    itemSprite.setFrame(i << 1);
                }
                else
                {
                    game.graphics.setColor(136, 91, 65);
                    itemSprite.setFrame(i << 1);
                }
            }

            int itemX = mapX + (mapW - itemSprite.getWidth()) / 2;
            // Items sit in 37-pixel rows starting at menuY, with each sprite centered vertically
            // in its row and horizontally in the map width.
            int itemY = menuY + (37 - itemSprite.getHeight()) / 2;
            itemSprite.setPosition(itemX, itemY + i * 37);
            itemSprite.paint(game.graphics);
        }

        // Draw volume slider if on volume selection
        if (selectedIndex == 1)
        {
            int vw = volumeIcon.getWidth() + 16;
            // The width grows by an eighth when it is not a multiple of 8: a 30-pixel icon gives
            // 46, then 46 + 5 = 51.
            if (vw % 8 != 0)
                vw += vw / 8;
            int vh = volumeIcon.getHeight() + 16;
            if (vh % 8 != 0)
                vh += vh / 8;

            int vx = (Engine.screenWidth - vw) / 2;
            int vy = (Engine.screenHeight - vh) / 2;

            GraphicsUtil.paintFramedFill(game.graphics, MapScreen.getFrameMedium(game),
                    MapScreen.getFrameColor(game), vx, vy, vw, vh);

            volumeIcon.setPosition(vx + 8, vy + 8);
            volumeIcon.paint(game.graphics);

            // The stored volume is 16 times the level, so a volume of 48 draws three bars.
            short volLevel = (short) (MusicPlayer.volume / 16);
            for (int j = 0; j < volLevel; j++)
            {
                volumeBar.setFrame(j);
                // Bars start 34 pixels right of the icon and advance by one frame width each.
                volumeBar.setPosition(volumeIcon.getX() + 37 + j * volumeBar.getWidth() - 3,
                        volumeIcon.getY());
                volumeBar.paint(game.graphics);
            }
        }

        game.canvas.flushGraphics();

        // === Input handling ===
        if (game.keyState == Canvas.KEY_NUM1)
        {
            // Keys 1 and 3 pass input to the neighbouring screen in either mode and drop the list
            // focus.
            game.input = (Controllable) game.activeScreens.previous().value;
            selecting = false;
        }
        else if (game.keyState == Canvas.KEY_NUM3)
        {
            game.input = (Controllable) game.activeScreens.next().value;
            selecting = false;
        }
        else if (game.keyState == GameCanvas.UP_PRESSED)
        {
            // Up and Down wrap the selection within 0 to 2 and have no effect until the list has
            // focus.
            if (selecting)
            {
                selectedIndex--;
                if (selectedIndex < 0)
                    selectedIndex = 2;
            }
        }
        else if (game.keyState == GameCanvas.DOWN_PRESSED)
        {
            if (selecting)
            {
                selectedIndex++;
                if (selectedIndex > 2)
                    selectedIndex = 0;
            }
        }
        else if (game.keyState == GameCanvas.LEFT_PRESSED)
        {
            if (!selecting)
            {
                game.input = (Controllable) game.activeScreens.previous().value;
                selecting = false;
            }
            else if (selectedIndex == 1) // volume decrease
            {
                // Lowering from level 0 stays at 0; the new level is stored back, times 16,
                // through the scene.
                int vol = MusicPlayer.volume / 16;
                vol--;
                if (vol < 0)
                    vol = 0;
                game.host.scene.setMusicVolume(vol << 4);
            }
        }
        else if (game.keyState == GameCanvas.RIGHT_PRESSED)
        {
            if (!selecting)
            {
                game.input = (Controllable) game.activeScreens.next().value;
                selecting = false;
            }
            else if (selectedIndex == 1) // volume increase
            {
                int vol = MusicPlayer.volume / 16;
                vol++;
                // Raising caps the level at 6, so pressing Right at level 6 keeps it at 6 and the
                // volume at 96.
                if (vol >= 7)
                    vol = 6;
                game.host.scene.setMusicVolume(vol << 4);
            }
        }
        else if (game.keyState == GameCanvas.FIRE_PRESSED)
        {
            if (!selecting)
            {
                // The first Fire only gives the list focus; running an item needs a second press.
                selecting = true;
            }
            else
            {
                // Item 1 has no Fire action; its volume changes only through Left and Right.
                switch (selectedIndex)
                {
                    case 0: // SAVE
                        // Saving is refused while GameMap.hasScriptBlock is set; otherwise the
                        // message shown depends on whether host.saveGame returned true.
                        if (GameMap.hasScriptBlock)
                        {
                            game.showMessage("禁止存檔");
                        }
                        else if (game.host.saveGame("arpg"))
                        {
                            game.showMessage("存檔完成");
                        }
                        else
                        {
                            game.showMessage("存檔失敗");
                        }
                        break;

                    case 2: // EXIT
                        // Exit ends this menu, stops the host and then switches Engine.scene.
                        game.done = true;
                        game.host.stop();
                        Engine.scene = 2;
                        break;
                }
            }
        }
        else if (game.keyState == Engine.SOFT_RIGHT)
        {
            // Soft right first drops list focus and closes the menu only when pressed without
            // focus; soft left closes only when the list has no focus.
            if (selecting)
            {
                selecting = false;
            }
            else
            {
                game.done = true;
            }
        }
        else if (game.keyState == Engine.SOFT_LEFT)
        {
            if (!selecting)
            {
                game.done = true;
            }
        }

        // Clearing the key stops the next call from acting on the same press again.
        game.keyState = 0;
    }
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import core.Engine;

/**
 * In-game menu loop: lets the player pick an item from an animated menu
 * and then runs the chosen item (key help text, volume, event stop).
 */
public final class MenuLoop
{
    private GameCanvas canvas;
    private Graphics graphics;
    private GameMap game;
    private SpriteMenu menu;

    /**
     * Menu item chosen when the loop ended; -1 when cancelled.
     */
    public int selection;
    private boolean finished;
    /** Overlay painted behind the menu; may be null. */
    private Painter backdrop;

    /**
     * Creates the menu loop with a painting overlay behind the menu.
     */
    public MenuLoop(GameMap game, Painter backdrop)
    {
        this.selection = -1;
        this.canvas = game.canvas;
        this.graphics = game.graphics;
        this.game = game;
        this.backdrop = backdrop;
        // Places the menu 100 pixels above the bottom of the canvas.
        int menuY = ((Displayable) canvas).getHeight() - 100;
        this.menu = new SpriteMenu(0, menuY, null);
        // The opening animation runs to completion inside the constructor, blocking until done.
        slideInMenu();
    }

    /**
     * Plays the menu's opening animation.
     */
    private void slideInMenu()
    {
        menu.setMode(0);
        // Busy loop with no sleep; it relies on the menu's own timing to reach finished.
        while (!menu.isFinished())
        {
            menu.paintScroll(graphics);
            canvas.flushGraphics();
        }
    }

    /**
     * Main menu loop. Runs until an item is confirmed or the menu is
     * cancelled, then runs the chosen item.
     */
    public final void run()
    {
        while (!finished)
        {
            drawFrame();
            canvas.flushGraphics();
            int keys = canvas.getKeyStates();

            // Keys are compared for equality, so pressing two keys at once matches no branch.
            if (keys == GameCanvas.FIRE_PRESSED)
            {
                // Confirm selection
                selection = menu.selected;
                finished = true;
            }
            else if (keys == GameCanvas.UP_PRESSED)
            {
                // Move up, wrapping around
                menu.selected = (menu.selected - 1 + menu.count) % menu.count;
            }
            else if (keys == GameCanvas.DOWN_PRESSED)
            {
                // Move down, wrapping around
                menu.selected = (menu.selected + 1) % menu.count;
            }
            else if (keys == Engine.SOFT_LEFT)
            {
                // Cancel: play the closing animation
                menu.setMode(1);
                while (!menu.isFinished())
                {
                    // The backdrop is repainted each frame during closing so the sliding menu
                    // leaves no trail.
                    if (backdrop != null)
                        backdrop.paint(graphics);
                    menu.paintScroll(graphics);
                    canvas.flushGraphics();
                }
                selection = -1;
                finished = true;
            }
        }

        switch (selection)
        {
            // Items 0 and 1 only end the loop; selection is left for the caller to act on.
            case 0:
                break;

            case 1:
                break;

            case 2: // Key help text
            {
                Vector lines = GameUtil.readLines("/keyabout.txt");
                TextScreen scr = new TextScreen(canvas, graphics, lines);
                scr.setListener(new MapOverlay(this));
                scr.run();
                break;
            }

            case 3: // Volume
            {
                // The bar starts at the current level in steps of 16, with 7 levels.
                VolumeBar vb = new VolumeBar(canvas, graphics, game.music,
                                            MusicPlayer.volume / 16, 7, 16);
                vb.setPosition(menu.x + 55, menu.getItemY(3) + 3);
                // The frame timer is reset so time spent in the menu does not count toward the
                // bar's timing.
                Engine.instance.resetFrameTimer();
                while (!vb.handleInput())
                {
                    drawFrame();
                    menu.paint(graphics);
                    vb.paint();
                    canvas.flushGraphics();
                }
                break;
            }

            case 4: // Stop event triggering
                // Disables event triggering for everything; tryTrigger then returns true at once.
                GameEvent.enabled = false;
                break;
        }
    }

    /**
     * Draws one frame: backdrop + menu.
     */
    private void drawFrame()
    {
        if (backdrop != null)
            backdrop.paint(graphics);
        menu.paint(graphics);
    }
}

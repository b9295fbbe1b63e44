package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A game event (interactive object) placed on the map.
 * Game events can be triggered, have collision rectangles,
 * and play the animation of their active handler.
 *
 * Loaded from binary files in "/file/event/" via a custom
 * deserialization constructor.
 */
public final class GameEvent implements Locatable
{
    /** Left edge of collision rectangle in world/screen coordinates. */
    public int left;

    /** Top edge of collision rectangle. */
    public int top;

    /** Width of collision rectangle. */
    public int width;

    /** Height of collision rectangle. */
    public int height;

    /** All handlers of this event. */
    public EventPage[] handlers;

    /**
     * Shared by all events; when false tryTrigger returns true before checking any handler.
     */
    public static boolean enabled = true;

    /** Index of the last resolved active handler (-1 = no active handler). */
    public byte activeIndex = -1;

    /** Animation of the active handler. */
    public ActorAnimation animation;

    /** MotionTracks whose offsets are added to the event's position. */
    public Vector children;

    /** Class used to look up the resource. */

    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Constructs a GameEvent from a DataInputStream.
     * Binary format: left(short), top(short), width(short), height(short),
     * handlerCount(short), then handlerCount EventPage objects.
     */
    public GameEvent(DataInputStream in)
    {
        try
        {
            this.left = in.readShort();
            this.top = in.readShort();
            this.width = in.readShort();
            this.height = in.readShort();
            // The handler count is a signed short, so a negative value makes array creation fail
            // and the constructor leave handlers null.
            this.handlers = new EventPage[in.readShort()];

            for (int i = 0; i < handlers.length; i++)
            {
                handlers[i] = new EventPage(in);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Created outside the try so children is never null, even after a read failure.
        this.children = new Vector();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Animation access
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Returns a Animation from the current animation, aligned to the event's
     * position. Returns null if no animation is active.
     */
    public final Animation getSprite()
    {
        if (animation == null)
        {
            return null;
        }
        Animation s = animation.getSprite();
        s.setPosition(getAlignedX(s), getAlignedY(s));
        return s;
    }

    /**
     * Returns the animation's looping flag.
     * Returns true when no animation is active.
     */
    public final boolean isAnimationDone()
    {
        if (animation == null)
            return true;
        // Returns the looping flag itself, so an animation that loops counts as done.
        return animation.looping;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Position helpers
    // ─────────────────────────────────────────────────────────────────────────

    /** Returns the X position after summing all attached MotionTracks' velocityX offsets. */
    private int sumOffsetX()
    {
        int x = this.left;
        for (int i = 0; i < children.size(); i++)
        {
            MotionTrack mt = (MotionTrack) children.elementAt(i);
            // Offsets are truncated each step, so fractional velocities do not carry over between
            // tracks.
            x = (int) (x + mt.velocityX);
        }
        return x;
    }

    /** Returns the Y position after summing all attached MotionTracks' velocityY offsets. */
    private int sumOffsetY()
    {
        int y = this.top;
        for (int i = 0; i < children.size(); i++)
        {
            MotionTrack mt = (MotionTrack) children.elementAt(i);
            y = (int) (y + mt.velocityY);
        }
        return y;
    }

    /**
     * Returns the X coordinate for drawing, centering the sprite within the
     * event's collision rectangle (width/2 - sprite.canvasWidth/2 offset).
     */
    public final int getAlignedX(Animation sprite)
    {
        // Centres horizontally: width 32 with a 20-wide sprite gives an offset of 6.
        return sumOffsetX() + (width - (sprite != null ? sprite.canvasWidth : (short) 0)) / 2;
    }

    /**
     * Returns the Y coordinate for drawing, positioning the sprite so its
     * bottom edge aligns with the event's bottom edge (top + height - sprite.canvasHeight).
     */
    public final int getAlignedY(Animation sprite)
    {
        // Bottom-aligns: height 32 with a 40-tall sprite gives an offset of -8, drawing above the
        // top.
        return sumOffsetY() + height - (sprite != null ? sprite.canvasHeight : (short) 0);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Input triggering
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Shortcut for {@link #tryTrigger} with trigger mode 2.
     * Tests with a 1x1 bounding box at the origin.
     */
    public final boolean triggerDefault(GameMap map, int x, int y, int attackerLevel)
    {
        // The coordinates and level passed in are ignored; the box used is always 1x1 at the
        // origin.
        return tryTrigger(map, 2, 0, 0, 1, 1);
    }

    /**
     * Core trigger resolution: iterates through handlers in reverse order
     * and executes the first one whose condition matches and whose
     * mode fits the trigger situation.
     * <p>
     * Returns true if a scene-change action ran, or if events are disabled.
     * Updates {@link #activeIndex} and resolves the new animation target.
     * <p>
     * The loop runs from the last handler (or the map's selected index,
     * if lower) down to 0.
     * </p>
     *
     * @param map          the game map
     * @param triggerMode  -2=check only, otherwise the interaction type
     * @param x, y, w, h   the bounding box of the interaction
     * @return true if a scene-change action was executed
     */
    public final boolean tryTrigger(GameMap map, int triggerMode,
                                     int x, int y, int w, int h)
    {
        int count = handlers.length - 1;
        // A selected index below the last handler limits the search to handlers at or below it.
        if (map.selectedIndex != -1 && map.selectedIndex < count)
        {
            count = map.selectedIndex;
        }
        for (int i = count; i >= 0; i--)
        {
            // Checked inside the loop, so an event with no handlers returns false even when
            // disabled.
            if (!enabled)
            {
                return true;
            }

            // Modes 0, 1 and 3 require the interaction box to overlap the event.
            if (triggerMode == 1 || triggerMode == 0 || triggerMode == 3)
            {
                // The box tested is always this event's own rectangle, so the result does not
                // depend on i.
                if (!overlaps(x, y, w, h))
                {
                    continue;
                }
            }

            // Check condition
            if (!handlers[i].checkConditions(map, this))
            {
                continue;
            }

            // Set before running actions so they can see which handler fired; always cleared to -1
            // before returning.
            map.selectedIndex = i;

            if (activeIndex != i)
            {
                activeIndex = (byte) i;
                // The animation is replaced only when the handler changes, so it keeps its
                // progress otherwise.
                animation = handlers[i].resolveTarget();
            }

            // Mode -2 = just check, don't execute
            if (triggerMode == -2)
            {
                map.selectedIndex = -1;
                return false;
            }

            // Execute actions if mode matches
            if (triggerMode == handlers[i].mode)
            {
                boolean sceneTransition = false;
                if (handlers[i].actions != null)
                {
                    // Actions after a SceneChange are not run, because the loop breaks right after
                    // it.
                    map.hoverIndex = 0;
                    for (int j = 0; j < handlers[i].actions.length; j++)
                    {
                        handlers[i].actions[j].run(map, this);
                        if (handlers[i].actions[j] instanceof SceneChange)
                        {
                            sceneTransition = true;
                            break;
                        }
                    }
                }
                map.selectedIndex = -1;
                return sceneTransition;
            }

            // Only the first matching handler is considered; a mode mismatch ends the search
            // without trying lower ones.
            map.selectedIndex = -1;
            return false;
        }
        return false;
    }

    /**
     * Finds the first handler, from the last one down, that overlaps the
     * given box and whose conditions match. Returns its index if its mode
     * is 3, otherwise -1.
     */
    public final int findTriggerIndex(GameMap map, int mode, int x, int y, int w, int h)
    {
        for (int i = handlers.length - 1; i >= 0; i--)
        {
            // This does not depend on i, so a non-overlapping box skips every handler and returns
            // -1.
            if (!overlaps(x, y, w, h))
                continue;
            if (!handlers[i].checkConditions(map, this))
                continue;

            // The first handler that matches decides the result; a match with another mode gives
            // -1.
            return (handlers[i].mode == 3) ? i : -1;
        }
        return -1;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Rendering
    // ─────────────────────────────────────────────────────────────────────────

    public final void render(Graphics g, GameMap map, int drawX, int drawY, long delta)
    {
        if (animation == null)
        {
            return;
        }
        Animation sprite = animation.getSprite();
        // The sprite is moved to the aligned position before timing advances and it is drawn.
        sprite.setPosition(getAlignedX(sprite), getAlignedY(sprite));
        if (!sprite.paused)
        {
            sprite.advanceTime(delta);
        }
        sprite.draw(g, drawX, drawY);
        // The animation updates after drawing, so changes appear in the next frame.
        animation.update(map, this, delta);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Collision / blocking
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Tests AABB overlap: does the parameter rectangle (x,y,w,h) overlap
     * with this event's collision rectangle (left, top, width, height)?
     */
    public final boolean overlaps(int x, int y, int w, int h)
    {
        // Edges use >=, so rectangles that only touch still count as overlapping.
        if (left + width >= x
                && top + height >= y
                && x + w >= left
                && y + h >= top)
        {
            return true;
        }
        return false;
    }

    /**
     * Always returns false. Stub for checking if this event blocks
     * movement in the given direction.
     */
    public final boolean isBlocked(int direction)
    {
        // Every direction returns false, so events never block movement.
        switch (direction)
        {
            case 0: return false;
            case 1: return false;
            case 2: return false;
            case 3: return false;
        }
        return false;
    }

    public final int getX()
    {
        return sumOffsetX();
    }

    public final int getY()
    {
        return sumOffsetY();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Loading
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Loads and parses a GameEvent from a binary resource file.
     * The file is read from "/file/event/{name}"; returns null if not found.
     *
     * @param name the event filename
     * @return the parsed GameEvent, or null
     */
    public static GameEvent load(String name)
    {
        // The class is resolved once and cached for later loads.
        InputStream in = GameEvent.class
                .getResourceAsStream("/file/event/" + name);
        try
        {
            if (in == null)
            {
                return null;
            }
            DataInputStream dis = new DataInputStream(in);
            GameEvent event = new GameEvent(dis);
            // If the constructor failed partway, close still runs and the partial event is
            // returned.
            dis.close();
            return event;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks if any trigger handler is now active (scene change condition met)
     * without actually executing it. Used to pre-check for pending transitions.
     *
     * @return true if a handler whose conditions match has a scene-change action
     */
    public final boolean checkTrigger(GameMap map)
    {
        for (int i = handlers.length - 1; i >= 0; i--)
        {
            if (!handlers[i].checkConditions(map, this))
                continue;

            // Unlike tryTrigger, this checks every matching handler and ignores mode and overlap.
            if (handlers[i].checkConditions(map, this) && handlers[i].actions != null)
            {
                for (int j = 0; j < handlers[i].actions.length; j++)
                {
                    if (handlers[i].actions[j] instanceof SceneChange)
                        return true;
                }
            }
        }
        return false;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Direction helpers (static utility methods)
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Sets the sprite's sequence for a direction. Directions 0, 1, 2 and 3
     * select sequences 6, 7, 4 and 5; any other direction moves a sequence
     * below 4 up by 4. The sequence is only set if it differs from the
     * current one.
     *
     * @param sprite    the Animation to modify
     * @param direction the direction (0-3)
     */
    public static void setDirection(Animation sprite, int direction)
    {
        if (sprite == null)
        {
            return;
        }
        int seq = sprite.sequenceIndex;
        // An unset sequence of -1 is treated as 0 and then moved up to 4.
        if (seq == -1)
            seq++;

        if (seq < 4)
        {
            seq += 4; // move from sequences 0-3 to 4-7
        }
        // Directions 0 to 3 replace the sequence outright, so the +4 above only matters for other
        // directions.
        if (direction == 0) seq = 6;
        else if (direction == 1) seq = 7;
        else if (direction == 2) seq = 4;
        else if (direction == 3) seq = 5;

        // Setting the same sequence again would restart it, so it is set only when it changes.
        if (sprite.sequenceIndex != seq)
        {
            sprite.setSequence(seq);
        }
    }

    /**
     * Changes the current sequence (moved into 4-7) by a transition table
     * chosen by the direction, and sets it if it differs.
     *
     * @param sprite    the Animation to modify
     * @param direction selects the transition table (0-3)
     */
    public static void rotateDirection(Animation sprite, int direction)
    {
        if (sprite == null)
        {
            return;
        }
        int seq = sprite.sequenceIndex;
        if (seq == -1)
            seq++;

        if (seq < 4)
            seq += 4;

        // Sequences not listed for a direction are left unchanged, e.g. direction 0 keeps 6 and 7.
        if (direction == 0)
        {
            switch (seq)
            {
                case 4: seq = 7; break;
                case 5: seq = 6; break;
            }
        }
        else if (direction == 1)
        {
            switch (seq)
            {
                case 6: seq = 5; break;
                case 7: seq = 4; break;
            }
        }
        else if (direction == 2)
        {
            switch (seq)
            {
                case 5: seq = 4; break;
                case 6: seq = 5; break;
            }
        }
        else if (direction == 3)
        {
            switch (seq)
            {
                case 4: seq = 5; break;
                case 7: seq = 6; break;
            }
        }

        if (sprite.sequenceIndex != seq)
        {
            sprite.setSequence(seq);
        }
    }

    /**
     * Same as {@link #rotateDirection}, but subtracts 4 from the result
     * before setting it and does not check the sprite for null.
     *
     * @param sprite    the Animation to modify
     * @param direction selects the transition table (0-3)
     */
    public static void turnDirection(Animation sprite, int direction)
    {
        // Unlike rotateDirection this does not check for null, so a null sprite throws.
        int seq = sprite.sequenceIndex;
        if (seq == -1)
            seq++;

        if (seq < 4)
            seq += 4;

        if (direction == 0)
        {
            switch (seq)
            {
                case 4: seq = 7; break;
                case 5: seq = 6; break;
            }
        }
        else if (direction == 1)
        {
            switch (seq)
            {
                case 6: seq = 5; break;
                case 7: seq = 4; break;
            }
        }
        else if (direction == 2)
        {
            switch (seq)
            {
                case 5: seq = 4; break;
                case 6: seq = 5; break;
            }
        }
        else if (direction == 3)
        {
            switch (seq)
            {
                case 4: seq = 5; break;
                case 7: seq = 6; break;
            }
        }

        // Moves the result back into 0 to 3, e.g. 7 becomes 3.
        seq -= 4;
        if (sprite.sequenceIndex != seq)
        {
            sprite.setSequence(seq);
        }
    }

}

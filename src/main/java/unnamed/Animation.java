/*
 * Holds a frame-based sprite animation read from a binary resource and plays it back. The stream
 * gives a canvas size, tile sets, renderers, frame cells and sequences, where each keyframe is
 * four shorts: frame index, x offset, y offset and transform. setSequence picks the active
 * keyframe array, and the advanceTime methods move frameIndex through it, each frame lasting as
 * long as its cell's layerId. draw renders the current cell either straight to the target Graphics
 * or through an offscreen buffer that turns it into a single-colour silhouette.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation
{

    public short canvasWidth;
    public short canvasHeight;
    public TileSet animations[];
    public SpriteLayer frames[];
    public Renderer layers[];
    private boolean clipEnabled;
    public short sequences[][];
    public Animation children[];
    public int offsetX;
    public int offsetY;
    public int frameIndex;
    public short currentSequence[];
    public boolean visible;
    public boolean paused;
    private boolean useBuffer;
    private Image buffer;
    private Graphics bufferGraphics;
    private int bufferPixels[];
    private int drawColor;
    public int state;
    public int elapsed;
    public byte sequenceIndex;

    /**
     * setSequence(-1) runs after reading, so playback starts on a sequence that plays all frames
     * in order.
     */
    private Animation(DataInputStream inputstream, String mediaPath, boolean strict)
    {
        canvasWidth = 100;
        canvasHeight = 100;
        visible = true;
        useBuffer = true;
        drawColor = -1;
        state = 0;
        elapsed = 0;
        readFrom(inputstream, mediaPath, false);
        setSequence(-1);
    }

    /**
     * Copies share the source's arrays by reference, including sequences, frames and children.
     * Position, visibility, state and elapsed time start at defaults, and each copy gets its own
     * draw buffer.
     */
    public Animation(Animation from)
    {
        canvasWidth = 100;
        canvasHeight = 100;
        visible = true;
        useBuffer = true;
        drawColor = -1;
        state = 0;
        elapsed = 0;
        canvasWidth = from.canvasWidth;
        canvasHeight = from.canvasHeight;
        animations = from.animations;
        frames = from.frames;
        layers = from.layers;
        clipEnabled = from.clipEnabled;
        sequenceIndex = from.sequenceIndex;
        sequences = from.sequences;
        currentSequence = from.currentSequence;
        frameIndex = from.frameIndex;
        children = from.children;
    }

    private void readFrom(DataInputStream inputstream, String mediaPath, boolean strict)
    {
        try
        {
            canvasWidth = inputstream.readShort();
            canvasHeight = inputstream.readShort();
            // Each tile set is named by its int id as a decimal string and is looked up relative
            // to mediaPath.
            animations = new TileSet[inputstream.readByte()];
            for(int i = 0; i < animations.length; i++)
                if(strict)
                    animations[i] = TileSet.loadStrict(String.valueOf(inputstream.readInt()), mediaPath);
                else
                    animations[i] = TileSet.load(String.valueOf(inputstream.readInt()), mediaPath);

            layers = new Renderer[inputstream.readShort()];
            for(int i = 0; i < layers.length; i++)
            {
                byte type = inputstream.readByte();
                // Renderer types other than 0 and 1 leave that slot null.
                switch(type)
                {
                case 0:
                    layers[i] = new ImageSprite(inputstream);
                    break;

                case 1:
                    layers[i] = new AlignedDrawCommand(inputstream);
                    break;
                }
            }

            frames = new SpriteLayer[inputstream.readShort()];
            for(int i = 0; i < frames.length; i++)
                frames[i] = new SpriteLayer(inputstream);

            clipEnabled = inputstream.readBoolean();
            byte totalSequences = inputstream.readByte();
            if(totalSequences > 0)
            {
                sequences = new short[totalSequences][];
                for(int i = 0; i < totalSequences; i++)
                {
                    // Sequence names are read only to skip them; sequences are used by index.
                    inputstream.readUTF();
                    short totalKeyframes = inputstream.readShort();
                    if(totalKeyframes > 0)
                    {
                        // four shorts per keyframe: frame, x offset, y offset, transform
                        short data[] = new short[totalKeyframes << 2];
                        for(int j = 0; j < totalKeyframes; j++)
                        {
                            data[j << 2] = inputstream.readShort();
                            data[(j << 2) + 1] = inputstream.readShort();
                            data[(j << 2) + 2] = inputstream.readShort();
                            // The transform is stored as a byte in the stream but widened into the
                            // fourth short.
                            data[(j << 2) + 3] = inputstream.readByte();
                        }

                        sequences[i] = data;
                    } else
                    {
                        // An empty sequence becomes one all-zero keyframe (frame 0, no offset,
                        // transform 0), so playback still finds one keyframe.
                        sequences[i] = new short[4];
                    }
                }

            }
            // Children start as null slots that setChild fills later; the trailing flag is read
            // and discarded.
            children = new Animation[inputstream.readByte()];
            inputstream.readBoolean();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * When sequences is null and index is not -1, only sequenceIndex changes and the current
     * sequence stays.
     */
    public final void setSequence(int index)
    {
        sequenceIndex = (byte)index;
        // Example with 3 frames: the built array is {0,0,0,0, 1,0,0,0, 2,0,0,0}. frameIndex is not
        // reset on this path, unlike when a stored sequence is chosen.
        if(index == -1 || (sequences != null && index >= sequences.length))
        {
            // play every frame in order
            currentSequence = new short[frames.length << 2];
            for(int i = 0; i < frames.length; i++)
                currentSequence[i << 2] = (short)i;

        } else
        if(sequences != null)
        {
            currentSequence = sequences[index];
            frameIndex = 0;
        }
    }

    /**
     * Advances one keyframe with wrap-around and reports whether it wrapped: with 3 keyframes,
     * frameIndex 2 becomes 0 and the method returns true.
     */
    public final boolean nextFrame()
    {
        int i = frameIndex + 1;
        frameIndex = i % (currentSequence.length / 4);
        if(i >= currentSequence.length / 4)
            return true;
        else
            return false;
    }

    /**
     * Can skip several frames in one call. With durations 100 and 20, elapsed 50 plus delta 180
     * gives 230, which leaves 30 and moves on; 30 then exceeds 20, leaving 10 on the next frame.
     * Returns true if any frame advanced. The comparison is strict, so an elapsed time equal to a
     * duration waits for another call.
     */
    public final boolean advanceTime(long delta)
    {
        boolean flag = false;
        elapsed += delta;
        for(; elapsed > currentFrameDuration(); nextFrame())
        {
            elapsed %= currentFrameDuration();
            flag = true;
        }

        return flag;
    }

    /**
     * Plays through once. On the last keyframe, once its duration is reached it returns true
     * without advancing or resetting elapsed, so later calls keep returning true. Earlier frames
     * advance at most one per call and keep the remainder of elapsed.
     */
    public final boolean advanceTimeLoop(long delta)
    {
        elapsed += delta;
        if(frameIndex == currentSequence.length / 4 - 1 && elapsed >= currentFrameDuration())
            return true;
        if(elapsed >= currentFrameDuration())
        {
            elapsed %= currentFrameDuration();
            nextFrame();
        }
        return false;
    }

    /**
     * Uses the cell's layerId as its duration and counts values below 1 as 1. This keeps
     * advanceTime from taking a modulo by zero, and it makes elapsed shrink on every pass of its
     * loop.
     */
    private int currentFrameDuration()
    {
        SpriteLayer cell = null;
        if((cell = currentCell()) != null && cell.layerId >= 1)
            return cell.layerId;
        else
            return 1;
    }

    /**
     * Before returning the cell it writes the keyframe transform and the canvas size into static
     * SpriteLayer fields. Being static, those fields hold the values of whichever Animation called
     * this last. An out-of-range keyframe or frame index prints the array sizes and returns null.
     */
    public final SpriteLayer currentCell()
    {
        try
        {
            SpriteLayer.alignment = currentSequence[(frameIndex << 2) + 3];
            SpriteLayer.viewWidth = canvasWidth;
            SpriteLayer.viewHeight = canvasHeight;
            return frames[currentSequence[frameIndex << 2]];
        }
        catch(Exception ex)
        {
            System.out.println((new StringBuffer()).append(frames.length).append(" ").append(currentSequence.length).append(" ").append(frameIndex).toString());
        }
        return null;
    }

    /**
     * Slots at or beyond the children count are ignored.
     */
    public final void setChild(Animation child, int slot)
    {
        if(slot < children.length)
            children[slot] = child;
    }

    public final void moveBy(int dx, int dy)
    {
        offsetX += dx;
        offsetY += dy;
    }

    public final void setPosition(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }

    /**
     * The draw position is x,y plus the keyframe's offsets, and offsetX/offsetY add the
     * animation's own placement. The keyframe transform is combined with state to give the
     * renderer flags.
     */
    public final void draw(Graphics g, int x, int y)
    {
        if(!visible)
            return;
        int flags = 0;
        flags = Renderer.combineTransform(currentSequence[(frameIndex << 2) + 3], state);
        int nextX = x + frameOffsetX();
        int nextY = y + frameOffsetY();
        int startClipX = g.getClipX();
        int startClipY = g.getClipY();
        int startClipWidth = g.getClipWidth();
        int startClipHeight = g.getClipHeight();
        // The clip covers the canvas at the final drawing position and is restored at the end.
        if(clipEnabled)
            g.setClip(nextX + offsetX, nextY + offsetY, canvasWidth, canvasHeight);
        SpriteLayer frame = currentCell();
        if(frame == null)
            return;
        if(useBuffer && frame.visible)
        {
            // The buffer, its Graphics and the pixel array are created at canvas size on the first
            // buffered draw and reused afterwards.
            if(buffer == null)
            {
                buffer = Image.createImage(canvasWidth, canvasHeight);
                bufferGraphics = buffer.getGraphics();
                bufferPixels = new int[canvasWidth * canvasHeight];
            }
            // The clear uses whatever colour bufferGraphics currently holds; only pixels that end
            // up exactly opaque black turn transparent below.
            bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        }
        // In the buffered path the cell is drawn at canvas-relative nextX,nextY and the whole
        // buffer is then placed at offsetX,offsetY. Otherwise both offsets are applied directly.
        if(useBuffer && frame.visible)
            frame.draw(bufferGraphics, this, nextX, nextY, flags);
        else
            frame.draw(g, this, offsetX + nextX, offsetY + nextY, flags);
        if(useBuffer && frame.visible)
        {
            // black pixels become transparent, all others take the draw color
            buffer.getRGB(bufferPixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
            for(int pixel = 0; pixel < bufferPixels.length; pixel++)
            {
                int color = bufferPixels[pixel];
                // With the default drawColor of -1, which is 0xFFFFFFFF, every other pixel becomes
                // opaque white.
                if(color == 0xff000000)
                    bufferPixels[pixel] = 0;
                else
                    bufferPixels[pixel] = drawColor;
            }

            // The final true makes drawRGB use the alpha channel, so the zeroed pixels are
            // transparent.
            g.drawRGB(bufferPixels, 0, buffer.getWidth(), offsetX, offsetY, buffer.getWidth(), buffer.getHeight(), true);
        }
        g.setClip(startClipX, startClipY, startClipWidth, startClipHeight);
    }

    /**
     * Sums the raw layerId values over the current sequence; unlike currentFrameDuration, values
     * below 1 are not raised to 1.
     */
    public final int totalDuration()
    {
        int sum = 0;
        for(int i = 0; i < currentSequence.length / 4; i++)
            sum += frameDurationAt(i);

        return sum;
    }

    public final int frameDurationAt(int index)
    {
        return frames[currentSequence[index << 2]].layerId;
    }

    /**
     * Reports canvasHeight instead of canvasWidth when isRotated holds (state 4, 5, 6 or 7);
     * displayHeight swaps the other way.
     */
    public final int displayWidth()
    {
        int width = canvasWidth;
        if(isRotated())
            width = canvasHeight;
        return width;
    }

    public final int displayHeight()
    {
        int height = canvasHeight;
        if(isRotated())
            height = canvasWidth;
        return height;
    }

    private boolean isRotated()
    {
        if(state == 4 || state == 7 || state == 6 || state == 5)
            return true;
        else
            return false;
    }

    /**
     * Reads the current keyframe's x offset, the second of its four shorts; frameOffsetY reads the
     * third.
     */
    public final int frameOffsetX()
    {
        return currentSequence[(frameIndex << 2) + 1];
    }

    public final int frameOffsetY()
    {
        return currentSequence[(frameIndex << 2) + 2];
    }

    /**
     * dir is also passed as the media path, so tile sets are looked up in the animation file's
     * directory. A missing resource prints its name and returns null.
     */
    public static Animation load(String filename, String dir)
    {
        InputStream stream = Animation.class.getResourceAsStream((new StringBuffer()).append(dir).append(filename).toString());
        if(stream != null)
        {
            DataInputStream inputstream = new DataInputStream(stream);
            Animation sprite = new Animation(inputstream, dir, false);
            try
            {
                inputstream.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            return sprite;
        } else
        {
            System.out.println((new StringBuffer()).append("newsprite error ").append(filename).toString());
            return null;
        }
    }

    /**
     * Same as advanceTimeLoop, except that a frame change discards leftover time: with duration
     * 100 and elapsed 130, the next frame starts at 0, not 30.
     */
    public final boolean advanceTimeReset(long delta)
    {
        elapsed += delta;
        if(frameIndex == currentSequence.length / 4 - 1 && elapsed >= currentFrameDuration())
            return true;
        if(elapsed >= currentFrameDuration())
        {
            elapsed = 0;
            nextFrame();
        }
        return false;
    }
}

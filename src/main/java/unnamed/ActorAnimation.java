/*
 * Loads an actor's scripted animation from a binary resource under /file/man/ and plays it back as
 * a looping list of steps. load opens the stream and the private constructor reads the header
 * fields, an optional Animation sprite and the steps. update is then called each frame with the
 * elapsed time and the map or event being driven. Steps run one at a time from stepIndex: motion
 * tracks move their host or the map's focus sprite, value effects switch the sprite's sequence,
 * and timers wait. getX and getY report the sprite's offset for Locatable.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ActorAnimation implements Locatable
{

    private byte direction;
    private byte state;
    public byte layer;
    private int speed;
    public boolean looping;
    private StreamElement steps[];
    public Animation sprite;
    private int stepIndex;

    private ActorAnimation(DataInputStream inputstream)
    {
        readFrom(inputstream);
    }

    /**
     * Field order matches the resource layout. Any read failure is printed and leaves the
     * remaining fields at their defaults, so steps may stay null and update then does nothing.
     */
    private void readFrom(DataInputStream inputstream)
    {
        try
        {
            String mediaPath = inputstream.readUTF();
            String spriteFile = "";
            // An empty sprite name leaves sprite null; otherwise the sprite is read from
            // /animation/<mediaPath>/.
            if(!(spriteFile = inputstream.readUTF()).equals(""))
                sprite = Animation.load(spriteFile, (new StringBuffer()).append("/animation/").append(mediaPath).append("/").toString());
            direction = inputstream.readByte();
            state = inputstream.readByte();
            layer = inputstream.readByte();
            speed = inputstream.readShort();
            looping = inputstream.readBoolean();
            short totalSteps = inputstream.readShort();
            // A count of zero or less keeps steps null, which update treats as having nothing to
            // play.
            if(totalSteps > 0)
            {
                steps = new StreamElement[totalSteps];
                for(int i = 0; i < steps.length; i++)
                    steps[i] = StreamElement.readElement(inputstream);

            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void update(GameMap map, GameEvent host, long delta)
    {
        if(steps == null)
            return;
        // Only state 2 plays steps; any other state freezes the actor on its current step.
        if(state == 2)
        {
            if(steps[stepIndex] instanceof MotionTrack)
            {
                MotionTrack track = (MotionTrack)steps[stepIndex];
                track.update(speed, delta);
                // The track is listed with the host event's children when there is a host, else
                // with the map's sized items. It is added only once, so repeated calls over
                // several frames don't duplicate it.
                Vector store = map.sizedItems;
                if(host != null)
                    store = host.children;
                if(!store.contains(track))
                    store.addElement(track);
                // When the interval completes, the whole velocity, truncated to int, is applied
                // once to the host's position or to the map focus sprite. The track is then
                // dropped and the next step begins; with 3 steps, index 2 wraps to 0.
                if(track.checkInterval(speed))
                {
                    if(host != null)
                    {
                        host.left = (int)(host.left + track.velocityX);
                        host.top = (int)(host.top + track.velocityY);
                    } else
                    {
                        map.startFocus.getSprite().moveBy((int)track.velocityX, (int)track.velocityY);
                    }
                    store.removeElement(track);
                    stepIndex = (stepIndex + 1) % steps.length;
                }
            } else
            if(steps[stepIndex] instanceof ValueEffect)
            {
                // The sequence change and the advance happen in the same call, so a value effect
                // never holds the actor for a frame.
                ValueEffect valEffect = (ValueEffect)steps[stepIndex];
                if(sprite != null)
                    sprite.setSequence(valEffect.sequence);
                stepIndex = (stepIndex + 1) % steps.length;
            } else
            if(steps[stepIndex] instanceof Timer)
            {
                Timer interval = (Timer)steps[stepIndex];
                if(interval.update(delta))
                    stepIndex = (stepIndex + 1) % steps.length;
            }
        }
    }

    /**
     * The direction byte doubles as the sprite's sequence index. Indexes at or past the sprite's
     * sequence count fall back to playing all frames in Animation.setSequence.
     */
    public final void setDirection(int dir)
    {
        direction = (byte)dir;
        if(sprite != null)
            sprite.setSequence(direction);
    }

    public final Animation getSprite()
    {
        return sprite;
    }

    /**
     * Returns null when the resource is missing. A failure while closing only prints the path, and
     * the animation already read is still returned.
     */
    public static ActorAnimation load(String path)
    {
        InputStream opener = ActorAnimation.class.getResourceAsStream((new StringBuffer()).append("/file/man/").append(path).toString());
        if(opener != null)
        {
            DataInputStream inputstream = new DataInputStream(opener);
            ActorAnimation animation = new ActorAnimation(inputstream);
            try
            {
                inputstream.close();
            }
            catch(IOException ioexception)
            {
                System.out.println((new StringBuffer()).append("/file/man/").append(path).toString());
            }
            return animation;
        } else
        {
            return null;
        }
    }

    /**
     * -1 stands for no position when there is no sprite.
     */
    public final int getX()
    {
        if(sprite != null)
            return sprite.offsetX;
        else
            return -1;
    }

    public final int getY()
    {
        if(sprite != null)
            return sprite.offsetY;
        else
            return -1;
    }

}

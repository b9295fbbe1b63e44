/*
 * Produces a decaying back-and-forth screen shake along one of eight directions. start arms a
 * shake with an amplitude and a repeat count. After that, update either computes offsetX and
 * offsetY for the caller to use, or applyTo moves a Graphics translation directly each frame. Both
 * shrink the swing every second call and flip its sign on every call. Both also share tick,
 * stepCount, direction and duration, so they act on the same shake.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ScreenShaker
{

    private static Random random = new Random();
    private boolean shaking;
    private boolean pendingStart;
    private byte direction;
    private int multiplier;
    private int amplitude;
    public short offsetX;
    public short offsetY;
    private int stepCount;
    private short tick;
    private int offset;
    private int duration;
    private byte shakeType;

    public ScreenShaker()
    {
        shaking = false;
        pendingStart = false;
        multiplier = 1;
        amplitude = 0;
    }

    /**
     * A request weaker than the magnitude of the current amplitude is ignored, so a stronger shake
     * that is still running is not replaced. Setting multiplier to 2 makes each step shrink the
     * swing by 2 times stepCount.
     */
    public final void start(int type, int amplitude, int ignored, int direction, int duration)
    {
        shakeType = (byte)type;
        if(amplitude >= Math.abs(this.amplitude))
        {
            offset = amplitude;
            this.amplitude = amplitude;
            multiplier = 2;
            shaking = true;
            pendingStart = true;
            this.direction = (byte)direction;
            this.duration = duration;
        }
    }

    /**
     * duration counts the remaining shake cycles; update stops once it reaches 0.
     */
    public final boolean isFinished()
    {
        if(duration == 0)
            return true;
        else
            return false;
    }

    /**
     * Offsets are zeroed on even ticks and accumulate on odd ones, so each odd call swings back
     * toward rest. Example with amplitude 6 and direction 3: offsetX goes 6, -4, 0, 0, 0, then
     * offset resets to 6 with duration one lower. Each step's swing is the original amplitude
     * minus 2 times stepCount, with the current sign kept.
     */
    public final void update()
    {
        if(!isFinished())
        {
            tick++;
            if(tick % 2 == 0)
            {
                stepCount++;
                if(Math.abs(offset) >= Math.abs(multiplier * stepCount))
                {
                    if(offset >= 0)
                        offset = amplitude - multiplier * stepCount;
                    else
                        offset = -(Math.abs(offset) - multiplier * stepCount);
                } else
                {
                    offset = amplitude;
                    stepCount = 0;
                    tick = 0;
                    duration--;
                    // Shake type 1 picks a new random direction from 0 to 7 for each cycle.
                    if(shakeType == 1)
                        direction = (byte)random.nextInt(8);
                }
                offsetX = 0;
                offsetY = 0;
                tick = 0;
            }
            // Directions: 0 is negative y, 1 positive y, 2 negative x, 3 positive x, and 4 to 7
            // are the four diagonals.
            switch(direction)
            {
            case 0:
                offsetY -= offset;
                break;

            case 1:
                offsetY += offset;
                break;

            case 2:
                offsetX -= offset;
                break;

            case 3:
                offsetX += offset;
                break;

            case 4:
                offsetX -= offset;
                offsetY -= offset;
                break;

            case 5:
                offsetX += offset;
                offsetY += offset;
                break;

            case 6:
                offsetX += offset;
                offsetY -= offset;
                break;

            case 7:
                offsetX -= offset;
                offsetY += offset;
                break;
            }
            offset = -offset;
        }
    }

    /**
     * Graphics translation is cumulative, so the recorded offsetX/offsetY are undone before each
     * new swing is applied. The first call after start only removes the translation left by the
     * previous shake.
     */
    public final void applyTo(Graphics g)
    {
        if(shaking)
            if(pendingStart)
            {
                g.translate(-offsetX, -offsetY);
                offsetX = 0;
                offsetY = 0;
                tick = 0;
                pendingStart = false;
                stepCount = 0;
            } else
            {
                tick++;
                if(tick % 2 == 0)
                {
                    stepCount++;
                    // Here the amplitude itself decays. Starting from 6, it becomes -6 after the
                    // first swing, then -(6-2) = -4, then 4 after the flip, then -(4-4) = 0, which
                    // ends the shake. Because start compares against this field, a new shake only
                    // needs to match the remaining magnitude.
                    if(Math.abs(amplitude) >= Math.abs(multiplier * stepCount))
                    {
                        if(amplitude >= 0)
                            amplitude -= multiplier * stepCount;
                        else
                            amplitude = -(Math.abs(amplitude) - multiplier * stepCount);
                    } else
                    {
                        // When the swing can't shrink any further it is set to 0 and one repeat is
                        // used up.
                        duration--;
                        amplitude = 0;
                    }
                    g.translate(-offsetX, -offsetY);
                    offsetX = 0;
                    offsetY = 0;
                    tick = 0;
                }
                switch(direction)
                {
                case 0:
                    g.translate(0, -amplitude);
                    offsetY -= amplitude;
                    break;

                case 1:
                    g.translate(0, amplitude);
                    offsetY += amplitude;
                    break;

                case 2:
                    g.translate(-amplitude, 0);
                    offsetX -= amplitude;
                    break;

                case 3:
                    g.translate(amplitude, 0);
                    offsetX += amplitude;
                    break;

                case 4:
                    g.translate(-amplitude, -amplitude);
                    offsetX -= amplitude;
                    offsetY -= amplitude;
                    break;

                case 5:
                    g.translate(amplitude, amplitude);
                    offsetX += amplitude;
                    offsetY += amplitude;
                    break;

                case 6:
                    g.translate(amplitude, -amplitude);
                    offsetX += amplitude;
                    offsetY -= amplitude;
                    break;

                case 7:
                    g.translate(-amplitude, amplitude);
                    offsetX -= amplitude;
                    offsetY += amplitude;
                    break;
                }
                // A zero swing ends the shake even while duration is still above 0, with the
                // shake's own translation fully undone.
                if(amplitude == 0)
                {
                    shaking = false;
                    stepCount = 0;
                    tick = 0;
                }
                amplitude = -amplitude;
            }
        Math.abs(g.getTranslateX());
        Math.abs(g.getTranslateY());
    }

}

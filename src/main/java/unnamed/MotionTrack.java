package unnamed;

import java.io.DataInputStream;

/**
 * Movement in one of eight directions at a fixed speed.
 */
public final class MotionTrack extends StreamElement
{

  private byte direction;
  private int speed;
  private long cooldown;
  public float velocityX, velocityY;

  /**
   * Create a new MotionTrack using the given DataInputStream to fill the data
   * members.
   * 
   * @param dis
   *          DataInputStream.
   */
  public MotionTrack(DataInputStream dis)
  {
    try
    {
      this.direction = dis.readByte();
      this.speed = dis.readShort();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void reset()
  {
    this.cooldown = 0;
    this.velocityX = this.velocityY = 0.0f;
  }

  /**
   * Update the MotionTrack with frame time delta.
   * 
   * @param normalizationFactor
   *          int, a certain kind of tick rate normalization.
   * @param millisPerTick
   *          long, delta milliseconds per loop.
   */
  public final void update(int normalizationFactor, long millisPerTick)
  {
    this.cooldown += millisPerTick;
    // Distance grows with the time accumulated in cooldown and is capped per axis below.
    // Diagonal directions are divided by sqrt 2 here, as the cap below divides them.
    float deltaMotionX = (this.isDiagonal()) ? (float) (this.primaryDelta()
        * normalizationFactor * this.cooldown / (1000 * this.speed) / Math
        .sqrt(2.0)) : (float) (this.primaryDelta()
        * normalizationFactor * this.cooldown / (1000 * this.speed));
    float deltaMotionY = (this.isDiagonal()) ? (float) (this.secondaryDelta()
        * normalizationFactor * this.cooldown / (1000 * this.speed) / Math
        .sqrt(2.0)) : (float) (this.secondaryDelta()
        * normalizationFactor * this.cooldown / (1000 * this.speed));
    int primaryDelta = this.primaryDelta();
    int firstStep;
    if (this.isDiagonal())
    {
      firstStep = (int) (primaryDelta / Math.sqrt(2.0));
    }
    else
    {
      firstStep = primaryDelta;
    }
    int secondDelta = this.secondaryDelta();
    int secondStep;
    if (this.isDiagonal())
    {
      secondStep = (int) (secondDelta / Math.sqrt(2.0));
    }
    else
    {
      secondStep = secondDelta;
    }
    // Each axis is clamped to its full per-step delta. For example, with speed 10 on a diagonal,
    // the cap is (int)(10/1.414) = 7.
    if (Math.abs(deltaMotionX) >= Math.abs(firstStep))
    {
      this.velocityX = firstStep;
    }
    else
    {
      this.velocityX = deltaMotionX;
    }
    if (Math.abs(deltaMotionY) >= Math.abs(secondStep))
    {
      this.velocityY = secondStep;
      return;
    }
    this.velocityY = deltaMotionY;
  }

  /**
   * Check whether an interval has elapsed between routine movement updates.
   * 
   * @param milliDelta
   *          int, milliseconds of interval to check.
   * @return boolean, whether interval has elapsed and a motion update should be
   *         done.
   */
  public final boolean checkInterval(int milliDelta)
  {
    boolean result = false;
    // The interval has elapsed when milliDelta*cooldown reaches 1000*speed. For example, with
    // speed 5 and milliDelta 10, that takes 500 ms, and cooldown then resets.
    if (milliDelta * this.cooldown >= 1000 * this.speed)
    {
      result = true;
      this.cooldown = 0L;
    }
    return result;
  }

  /**
   * Directions 0 to 3 are axis-aligned; 4 to 7 are diagonal.
   */
  private boolean isDiagonal()
  {
    if (this.direction >= 4)
    {
      return true;
    }
    return false;
  }

  /**
   * The X component: 2, 4 and 6 give -speed, 3, 5 and 7 give +speed, and 0 and 1 give nothing.
   */
  private int primaryDelta()
  {
    int result = 0;
    switch (this.direction)
    {
      case 0:
      case 1:
      {
        result = 0;
        break;
      }
      case 2:
      case 4:
      case 6:
      {
        result = -this.speed;
        break;
      }
      case 3:
      case 5:
      case 7:
      {
        result = this.speed;
        break;
      }
    }
    return result;
  }

  /**
   * The Y component: 0, 4 and 5 give -speed, 1, 6 and 7 give +speed, and 2 and 3 give nothing.
   */
  private int secondaryDelta()
  {
    int result = 0;
    switch (this.direction)
    {
      case 2:
      case 3:
      {
        result = 0;
        break;
      }
      case 0:
      case 4:
      case 5:
      {
        result = -this.speed;
        break;
      }
      case 1:
      case 6:
      case 7:
      {
        result = this.speed;
        break;
      }
    }
    return result;
  }

}

/*
 * Behavior built from one short read from a stream. tickDue sums frame deltas and reports due once
 * they reach that delay; perform instead sleeps the calling thread for it.
 */
package unnamed;

import java.io.DataInputStream;

public final class DelayEvent extends Behavior {
  private short delayMs;
  private long elapsed;

  public DelayEvent(DataInputStream in) {
    try {
      delayMs = in.readShort();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final boolean tickDue(long delta) {
    boolean due = false;
    elapsed += delta;
    if (elapsed >= delayMs) {
      due = true;
    }
    return due;
  }

  public final void perform(GameMap unused, GameEvent parent) {
    try {
      Thread.sleep(delayMs);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}

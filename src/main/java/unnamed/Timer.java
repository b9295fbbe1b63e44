package unnamed;

import java.io.DataInputStream;

/**
 * Actor step 3: waits a number of milliseconds (one short in the stream). It starts over once the
 * wait is done, because actor step lists repeat.
 */
public final class Timer extends StreamElement {
	private short duration;
	private long elapsed;

	public Timer(DataInputStream in) {
		try {
			duration = in.readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean update(long delta) {
		elapsed += delta;
		if (elapsed < duration) return false;
		// The overshoot is dropped rather than carried into the next wait. A duration of zero or
		// less ends on every update.
		elapsed = 0;
		return true;
	}
}

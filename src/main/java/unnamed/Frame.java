package unnamed;

import java.io.DataInputStream;

/**
 * Actor step 4. It carries no data, and ActorAnimation has no branch for it.
 */
public final class Frame extends StreamElement {
	/**
	 * Reads nothing, so the stream stays at the start of the next step.
	 */
	public Frame(DataInputStream in) {
	}
}

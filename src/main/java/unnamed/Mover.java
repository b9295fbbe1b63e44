package unnamed;

import java.io.DataInputStream;

/**
 * Actor step 2. It carries no data, and ActorAnimation has no branch for it.
 */
public final class Mover extends StreamElement {
	/**
	 * Reads nothing, so the stream position is left unchanged.
	 */
	public Mover(DataInputStream in) {
	}
}

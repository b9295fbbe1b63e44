package unnamed;

/**
 * Geometry helpers shared by movement, combat and the interface. Directions use the eight-way code
 * of Mob.directionVector: 0 is +y (down the screen), 2 is +x, 4 is -y, 6 is -x, and the odd codes
 * are the diagonals between them.
 */
public final class GeometryUtil {

	public static float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Direction of the vector from (x2, y2) to (x1, y1), in 45 degree sectors. A zero vector gives
	 * 0.
	 */
	public static byte directionBetween(int x1, int y1, int x2, int y2) {
		int dx = x1 - x2;
		int dy = y1 - y2;
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		// tan(22.5 degrees) is about 0.41, so an axis wins when the other is under 2/5 of it.
		if (ay * 5 < ax * 2) return (byte) (dx > 0 ? 2 : 6);
		// A zero vector reaches here and gives 0, since dy is not negative.
		if (ax * 5 < ay * 2 || ax + ay == 0) return (byte) (dy < 0 ? 4 : 0);
		if (dx > 0) return (byte) (dy > 0 ? 1 : 3);
		return (byte) (dy > 0 ? 7 : 5);
	}

	/** Wraps any direction value into 0..7. */
	public static byte normalizeDirection(int dir) {
		// Java's remainder keeps the sign, hence the +8: -1 gives 7, and 9 gives 1.
		return (byte) (((dir % 8) + 8) % 8);
	}

	/** Division rounded up, e.g. 15 / 2 gives 8. */
	public static int ceilDiv(int a, int b) {
		int q = a / b;
		// Division truncates toward zero, which already rounds a negative quotient up, so -15 / 2
		// stays -7.
		if (q * b != a && (a > 0) == (b > 0)) q++;
		return q;
	}

	/** Number of decimal digits; 0 has one digit. */
	public static byte digitCount(int n) {
		byte count = 1;
		for (n = Math.abs(n) / 10; n > 0; n /= 10) count++;
		return count;
	}

	/**
	 * The constant deceleration that stops a move started at speed 2s/t after it has covered s in
	 * time t.
	 */
	public static float accelerationFor(float s, float t) {
		// Example: s=10, t=2 gives -5. A start speed of 10 reaches 0 after 2, having covered 20 -
		// 10 = 10.
		return -2 * s / (t * t);
	}

	/** True once a decelerated move of the given duration is over. */
	public static boolean isArcComplete(int elapsed, int distance, int duration) {
		return elapsed >= duration;
	}

	/** X part of a move of length d along dir. */
	public static int directionX(float d, int dir) {
		switch (dir) {
		// A diagonal gets the full d on both axes, so d=10 with dir 1 moves (10, 10). The cast
		// truncates toward zero.
		case 1: case 2: case 3: return (int) d;
		case 5: case 6: case 7: return (int) -d;
		}
		return 0;
	}

	/** Y part of a move of length d along dir. */
	public static int directionY(float d, int dir) {
		switch (dir) {
		case 7: case 0: case 1: return (int) d;
		case 3: case 4: case 5: return (int) -d;
		}
		return 0;
	}
}

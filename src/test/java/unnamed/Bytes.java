/*
 * Writes bytes, booleans, shorts, ints and strings in big-endian order into one growing buffer
 * through chainable calls, so a test can spell out an event record field by field. add appends
 * another builder's bytes for nested bodies, and in, action and condition read everything written
 * so far from a new stream on each call, so a builder can be read more than once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Builds the big-endian records that the game's readers take. */
final class Bytes {
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(buffer);

	Bytes b(int... v) throws IOException {
		for (int x : v) out.writeByte(x);
		return this;
	}

	Bytes z(boolean... v) throws IOException {
		for (boolean x : v) out.writeBoolean(x);
		return this;
	}

	Bytes s(int... v) throws IOException {
		for (int x : v) out.writeShort(x);
		return this;
	}

	Bytes i(int... v) throws IOException {
		for (int x : v) out.writeInt(x);
		return this;
	}

	/**
	 * writeUTF puts a two-byte length before each string's modified UTF-8 bytes.
	 */
	Bytes u(String... v) throws IOException {
		for (String x : v) out.writeUTF(x);
		return this;
	}

	Bytes add(Bytes other) throws IOException {
		out.write(other.buffer.toByteArray());
		return this;
	}

	DataInputStream in() {
		return new DataInputStream(new ByteArrayInputStream(buffer.toByteArray()));
	}

	Behavior action() {
		return Behavior.read(in());
	}

	Trigger condition() {
		return Trigger.read(in());
	}
}

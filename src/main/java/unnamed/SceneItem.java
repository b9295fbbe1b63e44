package unnamed;

import java.io.DataInputStream;

/**
 * One element of a SpeakModel. kind 0 and 5 hold attachments, 1 is the face with its shake,
 * 2 the text box, 3 the title and 4 a portrait. Stream: byte kind, short offsetX, short offsetY,
 * short width, short height, int colour, boolean loop, UTF animation folder, UTF animation file
 * ("" for none), short sequence.
 */
final class SceneItem {
	byte kind;
	short offsetX;
	short offsetY;
	short width;
	short height;
	/** The colour of the text or title. */
	int delay;
	/** Draws the element's attachment mirrored (Animation state 2). */
	boolean loop;
	private String folder = "";
	private String file = "";
	private short sequence;
	private Animation animation;

	/** The text box of the default model: the lower part of the screen. */
	SceneItem() {
		kind = 2;
		offsetX = 8;
		// Negative offsets count from the bottom, so on a 320-pixel screen the box starts at 224.
		offsetY = -96;
		width = 224;
		height = 72;
		// A 24-bit RGB value, which is white.
		delay = 0xFFFFFF;
	}

	SceneItem(DataInputStream in) {
		try {
			kind = in.readByte();
			offsetX = in.readShort();
			offsetY = in.readShort();
			width = in.readShort();
			height = in.readShort();
			delay = in.readInt();
			loop = in.readBoolean();
			folder = in.readUTF();
			file = in.readUTF();
			// A failed read leaves the later fields at their defaults. With file still empty, no
			// animation loads.
			sequence = in.readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A negative offset counts from the right edge of the screen. */
	final int computeX(int screenWidth) {
		// For example, offsetX -96 on a 240-wide screen gives 144.
		return offsetX < 0 ? screenWidth + offsetX : offsetX;
	}

	/** A negative offset counts from the bottom edge of the screen. */
	final int computeY(int screenHeight) {
		return offsetY < 0 ? screenHeight + offsetY : offsetY;
	}

	/** Loads the element's animation on first use; null when it names none. */
	final Animation getAnimation() {
		// An empty file means no animation. A failed load returns null, so the next call tries
		// again.
		if (animation == null && file.length() > 0) {
			animation = Animation.load(file, "/animation/" + folder + "/");
			if (animation != null) animation.setSequence(sequence);
		}
		return animation;
	}
}

/*
 * Steps a frame counter and timer kept here against a shared Animation, leaving that Animation's
 * own sequence, frame, offset and timer as it found them, and accumulates a movement offset.
 * update dereferences target whenever playing is true, so target must be set first.
 */
package core;

import unnamed.Animation;

public final class AnimationPlayer {
	public Animation target = null;
	private boolean loop = false;
	public boolean playing;
	public boolean paused;
	private short elapsed;
	public byte frameIndex;
	public byte animId;
	public short moveX = 0;
	public short moveY = 0;
	
	public AnimationPlayer(Animation animation, boolean loop) {
		playing = true;
		paused = true;
		frameIndex = 0;
		animId = 0;
	}
	
	public final void move(int x, int y) {
		this.moveX += x;
		this.moveY += y;
	}
	
	public final void update(long time) {
		byte lastSequence;
		int lastFrame;
		int lastOffX;
		int lastOffY;
		int lastElapsed;
		
		if (!playing)
			return;
		
		// The shared Animation's state is saved here and restored at the end, because setSequence
		// below switches it to this player's sequence only to read frame counts and durations.
		lastSequence = target.sequenceIndex;
		lastFrame = target.frameIndex;
		lastOffX = target.offsetX;
		lastOffY = target.offsetY;
		lastElapsed = target.elapsed;
		
		target.setSequence(animId);
		if (frameIndex < target.currentSequence.length / 4) {
			elapsed += time;
			
			if (target.frameDurationAt(frameIndex) < elapsed) {
				elapsed = 0;
				// Example: with three frames, moving past frame 2 either wraps to 0 or, without
				// looping, stays on 2.
				if (++frameIndex >= target.frames.length) {
					if (loop) {
						frameIndex = 0;
					}
					else {
						// Without looping it holds the last frame.
						frameIndex = (byte) (target.frames.length - 1);
						elapsed = (short) target.frameDurationAt(frameIndex);
					}
				}
			}
		}
		
		target.setSequence(lastSequence);
		target.frameIndex = lastFrame;
		target.setPosition(lastOffX, lastOffY);
		target.elapsed = lastElapsed;
	}
	
	public final void reset() {
		loop = false;
		elapsed = 0;
		frameIndex = 0;
		playing = false;
		paused = false;
	}
}

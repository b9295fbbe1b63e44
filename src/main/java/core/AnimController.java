/*
 * Puts a shared AnimationPlayer into a held first-frame state at a given point when an animation
 * begins, and clears it back to idle when it ends, while tracking its own active flag and
 * counters.
 */
package core;

import unnamed.SkillData;

public final class AnimController {
	public boolean active = false;
	public byte type;
	public short elapsed;
	public short counter = 0;
	public short pos;
	public short target;
	public AnimationPlayer player;
	
	public AnimController(AnimationPlayer player) {
		this.player = player;
	}
	
	public final void start(SkillData skill, int type, int midX, int midY) {
		active = true;
		target = 0;
		counter = 0;

		this.type = (byte) type;
		player.animId = 0;
		player.frameIndex = 0;
		player.playing = true;
		player.paused = true;
		player.moveX = (short) midX;
		player.moveY = (short) midY;
	}
	
	public final void stop(boolean playSfx) {
		active = false;
		target = 0;
		counter = 0;
		player.reset();
		player.target = null;
		player.moveX = 0;
		player.moveY = 0;
	}
}

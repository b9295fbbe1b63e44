package unnamed;

import core.Engine;

/**
 * The controller of a hero with no weapon in hand: it walks, takes hits and plays skills, and has
 * no default action to chain.
 */
final class SelectionItem extends BattleUnit {

	public SelectionItem(Hero hero, String imgIdle, int x, int y) {
		super(hero, imgIdle, null, null, x, y);
	}

	/** Runs one frame of the current mode; true when its step has finished. */
	public final boolean isHitBy(GameScene scene) {
		// Counts down by elapsed time and stops at 0.
		restTicks = (short) Math.max(restTicks - Engine.frameDelta, 0);
		if (mode == 1) {
			boolean loopDone = activeSprite.advanceTimeLoop(Engine.frameDelta);
			// In mode 1, having no movement left ends the step.
			if (!hasMovement()) return true;
			// Walking restarts when the move direction no longer matches the facing or when the
			// loop ends.
			if (toFacing(GeometryUtil.directionBetween(moveX, moveY, 0, 0)) != getDirection() || loopDone) {
				walk(scene);
			}
			moveTowards(scene, speed);
			return false;
		}
		if (mode == 2) {
			if (tickMovement(scene)) {
				resultCode = 0;
				reset();
				return true;
			}
			return false;
		}
		if (mode == 4) {
			defaultFacing = GeometryUtil.directionBetween(moveX, moveY, 0, 0);
			return updateAction(scene);
		}
		if (mode == 0 && hasMovement()) {
			walk(scene);
			return false;
		}
		return activeSprite.advanceTimeLoop(Engine.frameDelta);
	}

	/** The hit reaction, as WeaponController plays it. */
	public final void moveTo(int action, int dir, boolean blocked) {
		// Reacts only when the unit is not already in mode 2 and isInterruptible returns false.
		if (mode != 2 && !isInterruptible()) {
			direction = (byte) dir;
			mode = 2;
			// When blocked, the action goes through toActionCode first.
			startAction(blocked ? toActionCode(action) : action, dir);
		}
	}

	/** There is no default action, so no combo starts. */
	public final boolean canMoveDir(byte dir) {
		// The facing is still stored even though nothing starts.
		facing = dir;
		return false;
	}
}

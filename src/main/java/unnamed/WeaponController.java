/*
 * Per-frame driver for a hero's battle unit that adds a mode-8 action sequence on top of
 * BattleUnit's walking and movement. canMoveDir with direction 0 or 2 switches to mode 8 and
 * starts result frame 1 or 7. isHitBy then advances that sequence each frame through resultCode.
 * tickMovement hands a finished move with result 5 back to mode 8. When the hero is not on its
 * first turn, the default action is a fixed skill whose animation gets the overlay and extra
 * sprites as children.
 */
package unnamed;

import core.Engine;

final class WeaponController extends BattleUnit {
  private boolean pendingTurn = false;

  public WeaponController(Hero hero, String animPath, String extendPath, String fxPath, int spriteKey, int idx) {
    super(hero, animPath, extendPath, fxPath, spriteKey, idx);
    if (!hero.isFirstTurn) {
      defaultAction = GameScene.registry.getSkill(1703001, false);
      savedSprite = Animation.load(defaultAction.description, Engine.manAnimPath);
      savedSprite.setChild(overlaySprite, 0);
      savedSprite.setChild(extraSprite, 1);
    }
  }

  /**
   * Runs one frame for the current mode and returns true when that mode's work has ended; mode 5
   * and modes without a branch return false. restTicks drops by frameDelta but stops at 0, e.g. 10
   * - 33 gives 0.
   */
  public final boolean isHitBy(GameScene scene) {
    boolean done = false;
    restTicks = (short) (restTicks - Engine.frameDelta);
    restTicks = (short) Math.max(restTicks, 0);
    if (mode == 1) {
      boolean loopDone = activeSprite.advanceTimeLoop(Engine.frameDelta);
      if (!hasMovement()) {
        done = true;
      } else {
        byte toFacing = BattleUnit.toFacing(GeometryUtil.directionBetween(moveX, moveY, 0, 0));
        // Walking restarts when the movement's facing differs from the current direction or
        // advanceTimeLoop reported true.
        if (toFacing != getDirection() || loopDone) {
          walk(scene);
        }
        moveTowards(scene, speed);
      }
    } else if (mode != 5) {
      if (mode == 2) {
        done = tickMovement(scene);
      } else if (mode == 8) {
        boolean finished = false;
        // Results 1 to 4 chain. When advanceTimeReset reports true and facing is not 0, result 1
        // goes to 2, 2 goes to 3, and 3 or 4 finish with 0. With facing 0, a result is only
        // flagged pending once a quarter of the animation has run. The attack is applied on every
        // frame of these results.
        if (resultCode == 1 || resultCode == 2 || resultCode == 3 || resultCode == 4) {
          delayTicks = (short) (delayTicks + Engine.frameDelta);
          if (activeSprite.advanceTimeReset(Engine.frameDelta)) {
            if (facing != 0) {
              if (resultCode + 1 <= 3) {
                finished = finishAction(resultCode + 1);
              } else {
                finished = finishAction(0);
              }
              clearSpriteFlags();
            }
          } else if (delayTicks >= activeSprite.totalDuration() / 4 && facing == 0) {
            hasPendingResult = true;
          }
          applyAttack(scene, defaultAction, 1);
        } else if (resultCode == 7) {
          // Result 7 holds while facing stays 2, and starts result frame 5 when
          // updateActionFlags(delayTicks, 1500) reports true; any other facing starts result frame
          // 3.
          if (facing == 2) {
            delayTicks = (short) (delayTicks + Engine.frameDelta);
            activeSprite.advanceTimeLoop(Engine.frameDelta);
            if (updateActionFlags(delayTicks, 1500)) {
              delayTicks = 0;
              setResultFrame(5, getDirection());
            }
          } else {
            clearSpriteFlags();
            setResultFrame(3, getDirection());
          }
        } else if (resultCode == 5) {
          // Result 5 switches to frame 4 when facing is 0; while there is movement it turns the
          // sprite and moves at half speed.
          if (facing == 0) {
            setResultFrame(4, getDirection());
          }
          if (hasMovement()) {
            byte dir = GeometryUtil.directionBetween(moveX, moveY, 0, 0);
            byte normalized = GeometryUtil.normalizeDirection(dir);
            byte moveFacing = BattleUnit.toFacing(normalized);
            if (getDirection() != moveFacing) {
              Animation sprite = activeSprite;
              // Shifts the sequence by the facing change while keeping its base; e.g. index 13 at
              // facing 1 turning to 3 becomes 15.
              sprite.setSequence(sprite.sequenceIndex - getDirection() + moveFacing);
            }
            moveTowards(scene, speed / 2);
            pendingTurn = true;
          }
          if (pendingTurn && activeSprite.advanceTime(Engine.frameDelta)) {
            pendingTurn = false;
          }
        }
        done = finished;
      } else if (mode == 4) {
        defaultFacing = GeometryUtil.directionBetween(moveX, moveY, 0, 0);
        done = updateAction(scene);
      } else if (mode == 0) {
        if (hasMovement()) {
          walk(scene);
          done = false;
        } else {
          done = activeSprite.advanceTimeLoop(Engine.frameDelta);
        }
      } else if (mode == 3) {
        done = activeSprite.advanceTimeLoop(Engine.frameDelta);
      }
    }
    return done;
  }

  /**
   * Re-attaches the overlay and extra sprites to whatever sprite is active after the base class
   * starts the action.
   */
  public final void beginAction(SkillData skill, int mode) {
    super.beginAction(skill, mode);
    activeSprite.setChild(overlaySprite, 0);
    activeSprite.setChild(extraSprite, 1);
  }

  /**
   * Records dir as facing and always returns false. Modes 2 and 3 ignore it. Directions 0 and 2
   * outside mode 8 switch to mode 8 with the default action, starting result frame 1 or 7 only
   * when resultCode is 0.
   */
  public final boolean canMoveDir(byte dir) {
    facing = dir;
    if (mode == 2 || mode == 3) {
      return false;
    }
    if ((dir == 0 || dir == 2) && mode != 8) {
      currentAction = defaultAction;
      mode = 8;
      if (facing == 0) {
        if (resultCode == 0) {
          setResultFrame(1, getDirection());
        }
      } else if (facing == 2) {
        if (resultCode == 0) {
          setResultFrame(7, getDirection());
        }
      } else {
        resultCode = 0;
      }
    }
    return false;
  }

  /**
   * Starts a mode-2 move unless one is already running or the unit is interruptible. speed is also
   * stored as direction, and with faceMode the action passes through toActionCode first.
   */
  public final void moveTo(int action, int speed, boolean faceMode) {
    if (mode != 2 && !isInterruptible()) {
      int spriteDir = action;
      direction = (byte) speed;
      if (faceMode) {
        spriteDir = BattleUnit.toActionCode(spriteDir);
      }
      mode = 2;
      startAction(spriteDir, speed);
    }
  }

  /**
   * When the base movement ends during result 5, the unit returns to mode 8 at result frame 5 and
   * reports not finished; otherwise the result is cleared and the unit reset.
   */
  public final boolean tickMovement(GameScene scene) {
    boolean finished = super.tickMovement(scene);
    if (finished) {
      if (resultCode == 5) {
        activeSprite.setSequence(getDirection());
        setResultFrame(resultCode, getDirection());
        finished = false;
        mode = 8;
      } else {
        resultCode = 0;
        reset();
      }
    }
    return finished;
  }
}

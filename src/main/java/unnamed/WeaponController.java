package unnamed;

import core.Engine;

final class WeaponController extends BattleUnit {
  private boolean pendingTurn = false;

  /**
   * When this is not the hero's first turn, the default action's sprite gets overlay at child 0
   * and extra at child 1.
   */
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
   * Returns true when the current mode's action has finished. restTicks drops by the frame delta
   * and is clamped at 0.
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
        // Walking restarts on a facing change or when the animation loop completes.
        if (toFacing != getDirection() || loopDone) {
          walk(scene);
        }
        moveTowards(scene, speed);
      }
    } else if (mode != 5) {
      if (mode == 2) {
        done = tickMovement(scene);
      } else if (mode == 8) {
        GameScene scene2 = scene;
        WeaponController self = this;
        boolean done2 = false;
        // Codes 1 to 3 chain upward when the animation ends with a nonzero facing: 1 to 2, 2 to 3,
        // then 3 or 4 to 0. With facing 0, a pending result is flagged after a quarter of the
        // animation.
        if (self.resultCode == 1 || self.resultCode == 2 || self.resultCode == 3 || self.resultCode == 4) {
          self.delayTicks = (short) (self.delayTicks + Engine.frameDelta);
          if (self.activeSprite.advanceTimeReset(Engine.frameDelta)) {
            if (self.facing != 0) {
              if (self.resultCode + 1 <= 3) {
                done2 = self.finishAction(self.resultCode + 1);
              } else {
                done2 = self.finishAction(0);
              }
              self.clearSpriteFlags();
            }
          } else if (self.delayTicks >= self.activeSprite.totalDuration() / 4 && self.facing == 0) {
            self.hasPendingResult = true;
          }
          self.applyAttack(scene2, self.defaultAction, 1);
        } else if (self.resultCode == 7) {
          // Holding facing 2 for 1500 ms switches to code 5, while releasing it switches to code
          // 3.
          if (self.facing == 2) {
            self.delayTicks = (short) (self.delayTicks + Engine.frameDelta);
            self.activeSprite.advanceTimeLoop(Engine.frameDelta);
            if (self.updateActionFlags(self.delayTicks, 1500)) {
              self.delayTicks = 0;
              self.setResultFrame(5, self.getDirection());
            }
          } else {
            self.clearSpriteFlags();
            self.setResultFrame(3, self.getDirection());
          }
        } else if (self.resultCode == 5) {
          if (self.facing == 0) {
            self.setResultFrame(4, self.getDirection());
          }
          if (self.hasMovement()) {
            byte dir = GeometryUtil.directionBetween(self.moveX, self.moveY, 0, 0);
            byte dir2 = GeometryUtil.normalizeDirection(dir);
            byte toFacing2 = BattleUnit.toFacing(dir2);
            if (self.getDirection() != toFacing2) {
              Animation sprite = self.activeSprite;
              // Swaps the direction offset within the sequence: index 10 at direction 2 turning to
              // 3 becomes 11.
              sprite.setSequence(sprite.sequenceIndex - self.getDirection() + toFacing2);
            }
            // Moves at half speed, and pendingTurn lasts until the animation finishes.
            self.moveTowards(scene2, self.speed / 2);
            self.pendingTurn = true;
          }
          if (self.pendingTurn && self.activeSprite.advanceTime(Engine.frameDelta)) {
            self.pendingTurn = false;
          }
        }
        done = done2;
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

  public final void beginAction(SkillData skill, int mode) {
    super.beginAction(skill, mode);
    // Overlay and extra are re-attached at slots 0 and 1 after every beginAction.
    activeSprite.setChild(overlaySprite, 0);
    activeSprite.setChild(extraSprite, 1);
  }

  /**
   * Always returns false. Directions 0 and 2 enter mode 8 with the default action, starting code 1
   * or 7 only from code 0.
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

  public final void moveTo(int action, int speed, boolean faceMode) {
    // Ignored while already moving or while isInterruptible() holds.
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

  public final boolean tickMovement(GameScene scene) {
    boolean finished = super.tickMovement(scene);
    if (finished) {
      // Movement ending during code 5 returns to mode 8 and reports not finished.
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

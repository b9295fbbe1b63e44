/*
 * Extends the battle unit with a label animation that rides on its sprites as an extra child, and
 * with a per-frame state machine. isHitBy is the per-tick update and dispatches on mode. In mode 8
 * it plays result sequences started by canMoveDir, 1 for facing 0 and 7 for facing 2, and in mode
 * 2 it runs tickMovement. moveTo starts a mode-2 action, and when that finishes while resultCode
 * is 5 the unit returns to mode 8 instead of resetting.
 */
package unnamed;

/**
 * 移动单位
 */
final class MobileUnit extends BattleUnit {
  private Animation		labelView;	// 标签
  /**
   * Set while moving under result code 5, and cleared once activeSprite.advanceTime returns true.
   */
  private boolean	hitPending = false;	// 是否处于挂起状态

  public MobileUnit(Hero hero, String unitLabel, String actionThumbnail, String actionName, String labelName, int tileX, int tileY) {
    super(hero, unitLabel, actionThumbnail, actionName, tileX, tileY);
    labelView = Animation.load(labelName, core.Engine.manAnimPath);
    mainSprite.setChild(labelView, 1);
    // Only then is skill 1701001 fetched as the default action, and savedSprite built from its
    // description with the same three children.
    if (!hero.isFirstTurn) {
      defaultAction = GameScene.registry.getSkill(1701001, true);
      savedSprite = Animation.load(defaultAction.description, core.Engine.manAnimPath);
      savedSprite.setChild(overlaySprite, 0);
      savedSprite.setChild(extraSprite, 1);
      savedSprite.setChild(labelView, 2);
    }
  }

  /**
   * Reattaches overlay, extra and label, in slots 0 to 2, to the activeSprite that
   * super.beginAction leaves.
   */
  public final void beginAction(SkillData action, int counter) {
    super.beginAction(action, counter);
    activeSprite.setChild(overlaySprite, 0);
    activeSprite.setChild(extraSprite, 1);
    activeSprite.setChild(labelView, 2);
  }

  public final boolean isHitBy(GameScene scene) {
    // Cast back to short and floored at 0; for example, 10 minus a delta of 33 gives 0.
    restTicks = (short)(restTicks - core.Engine.frameDelta);
    restTicks = (short)Math.max((int) restTicks, 0);
    if (mode == 1) {
      boolean active;
      byte dir;
      active = activeSprite.advanceTimeLoop(core.Engine.frameDelta);

      // 路径
      if (!hasMovement()) {
        return true;
      }
      dir = BattleUnit.toFacing(GeometryUtil.directionBetween(moveX, moveY, 0, 0));

      // 方向已改变或者动画刚完成
      if (dir != getDirection() || active) {
        walk(scene);
      }
      moveTowards(scene, speed);
      return false;
    } else if (mode != 5) {
      if (mode == 2) {
        return tickMovement(scene);
      } else if (mode == 8) {
        boolean finished;
        byte moveFacing;
        finished = false;
        // When the animation completes with a nonzero facing, code 1 steps to 2 and 2 steps to 3,
        // while 3 and 4 end with finishAction(0). With facing 0, a quarter of the animation's
        // duration sets hasPendingResult instead.
        if (resultCode == 1 || resultCode == 2 || resultCode == 3 || resultCode == 4) {
          delayTicks = (short)(delayTicks + core.Engine.frameDelta);
          if (activeSprite.advanceTimeReset(core.Engine.frameDelta)) {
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
          if (facing == 2) {
            delayTicks = (short) (delayTicks + core.Engine.frameDelta);
            activeSprite.advanceTimeLoop(core.Engine.frameDelta);
            if (updateActionFlags(delayTicks, 1500)) {
              delayTicks = 0;
              setResultFrame(5, getDirection());
            }
          } else {
            clearSpriteFlags();
            setResultFrame(3, getDirection());
          }
        } else if (resultCode == 5) {
          // 移动
          if (facing == 0) {
            setResultFrame(4, getDirection());
          }
          if (hasMovement()) {
            byte moveDir = GeometryUtil.directionBetween(moveX, moveY, 0, 0);
            moveFacing = BattleUnit.toFacing(GeometryUtil.normalizeDirection(moveDir));
            // Shifting the sequence by the facing difference keeps the same animation; sequence 12
            // at facing 1, for example, becomes 14 when turned to facing 3.
            if (getDirection() != moveFacing) {
              // 未达到指定方向
              activeSprite.setSequence(activeSprite.sequenceIndex - getDirection() + moveFacing);
            }
            // Moves at half speed while result 5 plays.
            moveTowards(scene, speed / 2);
            hitPending = true;
          }
          if (hitPending && activeSprite.advanceTime(core.Engine.frameDelta)) {
            hitPending = false;
          }
        }
        return finished;
      } else if (mode == 4) {
        defaultFacing = GeometryUtil.directionBetween(moveX, moveY, 0, 0);
        return updateAction(scene);
      } else if (mode == 0) {
        // 普通状态
        if (hasMovement()) {
          walk(scene);
          return false;
        } else {
          return activeSprite.advanceTimeLoop(core.Engine.frameDelta);
        }
      } else if (mode == 3) {
        return activeSprite.advanceTimeLoop(core.Engine.frameDelta);
      }
    }
    return false;
  }

  /**
   * Stores dir as facing even when refusing, and returns false on every path. Only facing 0 or 2
   * outside modes 2, 3 and 8 switches to mode 8, starting result 1 or 7 when no result is active.
   */
  public final boolean canMoveDir(byte dir) {
    facing = dir;
    if (mode == 2 || mode == 3) {
      return false;
    } else {
      if (facing != 0 && facing != 2 || mode == 8) {
        return false;
      }

      currentAction = defaultAction;
      mode = 8;
      if (facing == 0) {
        if (resultCode == 0) {
          setResultFrame(1, getDirection());
        }
        return false;
      } else if (facing == 2) {
        if (resultCode == 0) {
          setResultFrame(7, getDirection());
        }
        return false;
      }

      resultCode = 0;
      return false;
    }
  }

  /**
   * Ignored in mode 2 or while interruptible. A mirror request, or an active result 5, converts
   * the code through toActionCode before the mode-2 action starts.
   */
  public final void moveTo(int actionCode, int dir, boolean mirror) {
    if (mode == 2 || isInterruptible()) {
      return;
    }
    int finalCode = actionCode;
    direction = (byte)dir;
    if (mirror || resultCode == 5) {
      // 需要镜像
      finalCode = BattleUnit.toActionCode(finalCode);
    }
    mode = 2;
    startAction(finalCode, dir);
  }

  /**
   * Under result 5 the unit stays in mode 8 at its current direction and reports unfinished.
   * Otherwise the result is cleared and the unit reset.
   */
  public final boolean tickMovement(GameScene scene) {
    boolean finished;
    if (finished = super.tickMovement(scene)) {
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

  public final boolean isBlocked() {
    return resultCode == 7 || resultCode == 5;
  }
}

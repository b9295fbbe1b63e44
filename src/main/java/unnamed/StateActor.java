/*
 * A battle unit whose per-frame logic is a state machine over the inherited mode and resultCode
 * fields. canMoveDir switches the unit into mode 8 with its default action. isHitBy advances the
 * current mode each frame and returns whether that step finished, and moveTo puts the unit into
 * mode 2 running a given action. The overlay and extra sprites are kept as children 0 and 1 of
 * both the saved and the active sprite.
 */
package unnamed;

import core.Engine;

final class StateActor extends BattleUnit {

    public StateActor(Hero hero, String name, String path, String data, int x, int y) {
        super(hero, name, path, data, x, y);
        // Skill 1701001 is loaded as the default action, and its animation built into savedSprite,
        // only when the hero's isFirstTurn is false.
        if(!hero.isFirstTurn) {
            this.defaultAction = GameScene.registry.getSkill(1701001, true);
            this.savedSprite = Animation.load(this.defaultAction.description, Engine.manAnimPath);
            this.savedSprite.setChild(this.overlaySprite, 0);
            this.savedSprite.setChild(this.extraSprite, 1);
        }
    }

    public final void beginAction(SkillData skill, int index) {
        super.beginAction(skill, index);
        // Re-attached after the base call so the active sprite carries the overlay and extra
        // sprites as children 0 and 1.
        this.activeSprite.setChild(this.overlaySprite, 0);
        this.activeSprite.setChild(this.extraSprite, 1);
    }

    public final boolean canMoveDir(byte dir) {
        // The method always returns false. The direction is stored in facing even when mode 2 or 3
        // makes it refuse.
        this.facing = dir;
        if(this.mode == 2 || this.mode == 3) {
            return false;
        }
        // Only directions 0 and 2 start the default action, and only when the unit is not already
        // in mode 8. With resultCode 0, direction 0 starts action 1 and direction 2 starts action
        // 7.
        if((dir == 0 || dir == 2) && this.mode != 8) {
            this.currentAction = this.defaultAction;
            this.mode = 8;
            if(this.facing == 0) {
                if(this.resultCode == 0) {
                    this.startAction(1, this.getDirection());
                }
                return false;
            }

            if(this.facing == 2) {
                if(this.resultCode == 0) {
                    this.startAction(7, this.getDirection());
                }
            } else {
                this.resultCode = 0;
            }
        }

        return false;
    }

    public final boolean isBlocked() {
        return false;
    }
    public final boolean isHitBy(GameScene scene) {
        // restTicks counts down by the frame time and is clamped at zero.
        this.restTicks = (short)(this.restTicks - Engine.frameDelta);
        this.restTicks = (short)Math.max(this.restTicks, 0);
        boolean result;
        if(this.mode == 1) {
            result = this.activeSprite.advanceTimeLoop(Engine.frameDelta);
            // While moving, walk is re-run when the facing toward the movement differs from the
            // current direction or the loop wrapped. Without movement, mode 1 reports done.
            if(this.hasMovement()) {
                if(BattleUnit.toFacing(GeometryUtil.directionBetween(this.moveX, this.moveY, 0, 0)) != this.getDirection() || result) {
                    this.walk(scene);
                }

                this.moveTowards(scene, this.speed);
                return false;
            }

            return true;
        }

        if(this.mode == 5) {
            return false;
        }

        if(this.mode == 2) {
            return this.tickMovement(scene);
        }

        if(this.mode == 8) {
            result = false;
            // resultCode 1 to 4 is the running attack chain; other codes only choose the next
            // action and return false.
            if(this.resultCode != 1 && this.resultCode != 2 && this.resultCode != 3 && this.resultCode != 4) {
                if(this.resultCode == 7) {
                    if(this.facing == 2) {
                        this.delayTicks = (short)(this.delayTicks + Engine.frameDelta);
                        this.activeSprite.advanceTimeLoop(Engine.frameDelta);
                        // With code 7 and facing 2 the unit holds, and once updateActionFlags
                        // accepts the accumulated ticks against 1500 it switches to action 5.
                        if(this.updateActionFlags(this.delayTicks, 1500)) {
                            this.delayTicks = 0;
                            this.startAction(5, this.getDirection());
                        }
                    } else {
                        this.clearSpriteFlags();
                        this.startAction(3, this.getDirection());
                    }
                } else if(this.resultCode == 5 && this.facing == -1) {
                    this.clearSpriteFlags();
                    this.startAction(4, this.getDirection());
                }

                return false;
            }

            this.delayTicks = (short)(this.delayTicks + Engine.frameDelta);
            // When the animation ends with facing not 0, the chain moves to the next code and
            // wraps past 3 to 0: code 2 calls finishAction(3), while code 3 or 4 calls
            // finishAction(0). With facing 0, reaching a quarter of the animation's duration sets
            // hasPendingResult instead.
            if(this.activeSprite.advanceTimeReset(Engine.frameDelta)) {
                if(this.facing != 0) {
                    if(this.resultCode + 1 <= 3) {
                        result = this.finishAction(this.resultCode + 1);
                    } else {
                        result = this.finishAction(0);
                    }
                    this.clearSpriteFlags();
                }
            } else if(this.delayTicks >= this.activeSprite.totalDuration() / 4 && this.facing == 0) {
                this.hasPendingResult = true;
            }

            // The attack is applied on every frame of a chain step, not only when the step ends.
            this.applyAttack(scene, this.defaultAction, 1);
            return result;
        }

        if(this.mode == 4) {
            this.defaultFacing = GeometryUtil.directionBetween(this.moveX, this.moveY, 0, 0);
            return this.updateAction(scene);
        }

        if(this.mode == 0) {
            if(this.hasMovement()) {
                this.walk(scene);
                return false;
            }

            return this.activeSprite.advanceTimeLoop(Engine.frameDelta);
        } else {
            if(this.mode == 3) {
                return this.activeSprite.advanceTimeLoop(Engine.frameDelta);
            }
            return false;
        }
    }

    public final void moveTo(int destX, int destY, boolean setDefaultState) {
        // Ignored while already in mode 2 or when isInterruptible returns true.
        if(this.mode == 2 || this.isInterruptible()) {
            return;
        }

        // destY serves as the direction and destX as the action; destX is converted by
        // toActionCode when setDefaultState is set.
        this.direction = (byte)destY;
        if(setDefaultState) {
            destX = BattleUnit.toActionCode(destX);
        }

        this.resultCode = 0;
        this.reset();
        this.mode = 2;
        this.startAction(destX, destY);
    }
}

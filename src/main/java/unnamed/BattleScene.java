/*
 * Drives a scripted boss monster through a fixed attack pattern, and paints its body, falling
 * drops, their shadows and two extra sprites. bindTarget is the per-frame entry point. In state 4
 * it runs one pattern step at a time: hops (advanceWalk), slides off and back on screen
 * (stepTowards), an arc (stepProjectile), drop volleys (placeEnemies) and a bonus strike. Most
 * steps finish by moving to state 0, which idles for a random time and then returns to state 4.
 * attacking works as a shared "start this phase" flag: the helpers run their setup when it is true
 * and clear it, and the caller sets it again to begin the next phase. When anything touches a Hero
 * in effects, fireAt applies a skill to that hero.
 */
package unnamed;

import core.Engine;
import core.GameScreen;
import javax.microedition.lcdui.Graphics;

public final class BattleScene extends Monster {
    /**
     * Five drop sprites. All start hidden, and placeEnemies shows the first two to five of them
     * for each volley.
     */
    private Animation[] sprites;
    // per sprite: [0] x, [1] start y, [2] landing y, [3] drawn flag (1), [4] elapsed time, [5] start delay
    private short[][] spriteData;
    private Animation effectSprite;
    private Animation marker;
    /**
     * Path of the image that body currently holds. switchImage compares against it so that it only
     * reloads on a real change.
     */
    private String currentImagePath;
    /**
     * Image ids passed to Animation.load. body switches between the first three as the pattern
     * needs them, and the fourth is used only for bonusSprite.
     */
    private String idleImagePath;
    private String hitImagePath;
    private String deadImagePath;
    private String bonusImagePath;
    /**
     * Skills applied through fireAt. Which one is used depends on what touched the hero: startAnim
     * for hops and the first volley, attackAnim for slides, deathAnim for the arc step, landAnim
     * for the slam, hitAnim for a drop and jumpAnim for the bonus sprite.
     */
    private SkillData attackAnim;
    private SkillData landAnim;
    private SkillData jumpAnim;
    private SkillData deathAnim;
    private SkillData hitAnim;
    private SkillData startAnim;
    /**
     * Armed when patternStep 10 starts and cleared by the first bonus hit, so the bonus strike
     * damages at most one hero once.
     */
    private boolean bonusActive;
    /**
     * One-shot body-contact flag. Only the setup branches of advanceWalk and stepTowards set it,
     * and advanceWalkAnimation clears it on the first contact.
     */
    private boolean hitEnabled;
    private boolean[] spriteHittable;
    /**
     * Counter inside a pattern step. In step 4 it counts finished body sequences, and in step 8 it
     * counts alternating slam and hop rounds from 0 to 5.
     */
    private byte testState;
    /**
     * Body position captured at the start of a move. advanceWalk and stepTowards place the body at
     * this point plus a fraction of the full displacement.
     */
    private short startX;
    private short startY;
    private boolean bonusVisible;
    /**
     * Part of the hop in advanceWalk: 0 while the first sequence plays, 1 during the second, 2
     * when done. stepTowards resets it to 0 and leaves it there.
     */
    private byte subPhase;
    /**
     * Current step of the pattern in state 4: 0 through 11, with 50 placed between 9 and 10.
     */
    private byte patternStep;
    private Animation bonusSprite;
    private int exitOffset;
    private float hitDistance;

    /**
     * Loads the monster record and skills from GameScene.registry, centres the body on screen and
     * prepares the hidden drop sprites. hp and mp are seeded from the record's tileWidth and
     * tileHeight.
     */
    public BattleScene() {
        this.idleImagePath = "3060";
        this.hitImagePath = "3061";
        this.deadImagePath = "3062";
        this.bonusImagePath = "3068";
        this.bonusActive = false;
        this.hitEnabled = false;
        this.testState = 0;
        this.startX = this.startY = 0;
        this.bonusVisible = false;
        this.subPhase = 0;
        this.patternStep = 0;
        this.data = GameScene.registry.getMonster(1402001);
        this.hp = this.data.tileWidth;
        this.mp = this.data.tileHeight;
        this.body = Animation.load(this.idleImagePath, Engine.manAnimPath);
        this.currentImagePath = this.idleImagePath;
        // Centres the body. For example, a 240 by 320 screen and an 80 by 80 body give position
        // (80, 120).
        this.body.setPosition((Engine.screenWidth - this.body.displayWidth()) / 2, (Engine.screenHeight - this.body.displayHeight()) / 2);

        this.marker = Animation.load("3066", Engine.manAnimPath);
        this.marker.frameIndex = 6;
        
        // Starts true so that the first call into pattern step 0 runs its setup, including
        // choosing facing.
        this.attacking = true;
        this.startAnim = GameScene.registry.getSkill(1604001, false);
        this.attackAnim = GameScene.registry.getSkill(1604002, false);
        this.hitAnim = GameScene.registry.getSkill(1604003, false);
        this.deathAnim = GameScene.registry.getSkill(1604004, false);
        this.landAnim = GameScene.registry.getSkill(1604005, false);
        this.jumpAnim = GameScene.registry.getSkill(1604006, false);
        this.sprites = new Animation[5];
        this.spriteData = new short[this.sprites.length][6];
        this.spriteHittable = new boolean[6];

        // Only sprite 0 is loaded from an image, and sprites 1 to 4 are built from it with the
        // Animation copy constructor.
        for (int i = 0; i < this.sprites.length; ++i) {
            if (i == 0) {
                this.sprites[i] = Animation.load("3067", Engine.manAnimPath);
            } else {
                this.sprites[i] = new Animation(this.sprites[0]);
            }

            this.sprites[i].visible = false;
            this.spriteHittable[i] = false;
        }

    }

    /**
     * Moves the body over `x` px in `direction` as a two-part hop. Part 0 is the take-off
     * sequence, part 1 the landing sequence. It returns true once both parts have finished. The
     * first call after attacking is set sets up the image, the sequence and the total travel time.
     */
    private boolean advanceWalk(int x, int direction) {
        if (this.attacking) {
            this.hitEnabled = true;
            this.startX = (short)this.body.offsetX;
            this.startY = (short)this.body.offsetY;
            // Directions 7 and 3 use action 0 (sequences 5 then 6), and 5 and 1 use action 1 (13
            // then 14), both with the dead image. Any other direction uses action 2 on the idle
            // image, with sequences 5 then 6 and movement starting one frame later.
            if (direction == 7 || direction == 3) {
                this.switchImage(this.deadImagePath);
                this.action = 0;
            } else if (direction == 5 || direction == 1) {
                this.switchImage(this.deadImagePath);
                this.action = 1;
            } else {
                this.action = 2;
                if (!this.currentImagePath.equals(this.idleImagePath)) {
                    this.body = Animation.load(this.idleImagePath, Engine.manAnimPath);
                    this.currentImagePath = this.idleImagePath;
                }
            }

            // Needed for action 2, whose Animation.load gives a body with no position set.
            // switchImage already placed the other two.
            this.body.setPosition(this.startX, this.startY);
            this.attacking = false;
            this.index = 0;
            this.subPhase = 0;
            this.frame = 0;
            // frame totals the durations of exactly the frames in which the body moves: the first
            // two frames of the second sequence, plus the first sequence from frame 3 (frame 4 for
            // action 2) to its end. Each sequence entry takes four values, so length/4 is the
            // frame count. With 100 ms frames and a six-frame sequence, frame = 2*100 + 3*100 =
            // 500. Setup ends with the first sequence active.
            switch (this.action) {
                case 0:
                    this.body.setSequence(6);

                    for(int i = 0; i < 2; ++i) {
                        this.frame += this.body.frameDurationAt(i);
                    }

                    this.body.setSequence(5);

                    for(int i = 3; i < this.body.currentSequence.length / 4; ++i) {
                        this.frame += this.body.frameDurationAt(i);
                    }

                    // power is the last frame already added to index. Starting at 2 (or 3)
                    // makes the first frame past it count toward travel.
                    this.power = 2;
                    break;
                case 1:
                    this.body.setSequence(14);

                    for(int i = 0; i < 2; ++i) {
                        this.frame += this.body.frameDurationAt(i);
                    }

                    this.body.setSequence(13);

                    for(int i = 3; i < this.body.currentSequence.length / 4; ++i) {
                        this.frame += this.body.frameDurationAt(i);
                    }

                    this.power = 2;
                    break;
                case 2:
                    this.body.setSequence(6);

                    for(int i = 0; i < 2; ++i) {
                        this.frame += this.body.frameDurationAt(i);
                    }

                    this.body.setSequence(5);

                    for(int i = 4; i < this.body.currentSequence.length / 4; ++i) {
                        this.frame += this.body.frameDurationAt(i);
                    }

                    this.power = 3;
            }
        }

        // inPhase is true in the same frame ranges that were summed into frame, so index can reach
        // frame by the end of the hop.
        boolean inPhase = false;
        if (this.action != 0 && this.action != 1) {
            if (this.subPhase == 0 && this.body.frameIndex > 3 || this.subPhase == 1 && this.body.frameIndex < 2) {
                inPhase = true;
            }
        } else if (this.subPhase == 0 && this.body.frameIndex > 2 || this.subPhase == 1 && this.body.frameIndex < 2) {
            inPhase = true;
        }

        if (inPhase) {
            // index only grows by whole frame durations as frames are passed, so the position
            // moves in steps per frame, not smoothly per tick.
            if (this.power < this.body.frameIndex) {
                // Adds a frame's duration when that frame starts. With power 2 and frameIndex 3,
                // index grows by the duration of frame 3 and power becomes 3. Only one frame is
                // credited per call.
                this.index += this.body.frameDurationAt(this.body.frameIndex);
                ++this.power;
            }

            // dx and dy are the full x px displacement in direction. With frame 500 and index 300
            // the body is 60% of the way there, so 48 px of an 80 px hop.
            int dx = GeometryUtil.directionX((float)x, direction);
            int dy = GeometryUtil.directionY(x, direction);
            // Linear interpolation toward start + (dx, dy). frame must be non-zero, or
            // this divides by zero.
            this.body.setPosition(this.startX + dx * this.index / this.frame, this.startY + dy * this.index / this.frame);
        }

        // When the first sequence completes, the hop switches to the second one. When the second
        // completes, subPhase reaches 2 and the method reports the hop finished.
        if (this.body.advanceTimeReset(Engine.frameDelta)) {
            ++this.subPhase;
            if (this.subPhase == 1) {
                if (this.action == 0 || this.action == 2) {
                    this.body.setSequence(6);
                } else {
                    this.body.setSequence(14);
                }

                // Set to -1 so that frame 0 of the new sequence is credited to index as soon as it
                // shows.
                this.power = -1;
            }
        }

        // Contact test for this tick of the hop. Any hero touched takes startAnim, once per hop.
        this.advanceWalkAnimation(this.startAnim);
        if (this.subPhase > 1) {
            GeometryUtil.directionY(x, direction);
            this.index = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Slides the body x px in direction over the length of its current sequence. It returns true
     * when the slide overshoots its time, after snapping to the end point, or when the sequence
     * completes, whichever comes first. Direction 0 uses the idle image with sequence 11, and
     * direction 4 uses the hit image with sequence 5.
     */
    private boolean stepTowards(int x, int direction, boolean loop) {
        if (this.attacking) {
            this.hitEnabled = true;
            if (direction == 0) {
                this.switchImage(this.idleImagePath);
                this.body.setSequence(11);
            } else if (direction == 4) {
                this.switchImage(this.hitImagePath);
                this.body.setSequence(5);
            }

            this.startX = (short)this.body.offsetX;
            this.startY = (short)this.body.offsetY;
            this.attacking = false;
            this.index = 0;
            this.subPhase = 0;
            this.frame = 0;
            // The slide time is the whole current sequence, and it must be non-zero for the
            // interpolation below.
            this.frame = (short)this.body.totalDuration();
        }

        if (this.subPhase == 0 || this.subPhase == 1) {
            int dx = GeometryUtil.directionX((float)x, direction);
            int dy = GeometryUtil.directionY(x, direction);
            // index grows by 50 per call, whatever frameDelta is. With frame 600 the 13th call
            // places the body at index 600, the full distance, and the 14th call snaps to the end
            // and returns true.
            if (this.index > this.frame) {
                this.body.setPosition(this.startX + dx, this.startY + dy);
                return true;
            }

            this.body.setPosition(this.startX + dx * this.index / this.frame, this.startY + dy * this.index / this.frame);
            this.index += 50;
        }

        // Contact during a slide applies attackAnim, once per slide.
        this.advanceWalkAnimation(this.attackAnim);
        // Can end the slide early. When the sequence finishes before index passes frame, the
        // caller gets true with the body short of its end point.
        return this.body.advanceTimeReset(Engine.frameDelta);
    }

    /**
     * Moves the body along a parabolic arc. Argument x is elapsed time, y the arc height or
     * distance, direction the arc duration and dir the move direction. It returns true once
     * GeometryUtil reports the arc done. Each call moves by the step since the previous call, so
     * scale carries state between calls and is seeded when x is 0.
     */
    private boolean stepProjectile(int x, int y, int direction, int dir) {
        if (!GeometryUtil.isArcComplete(x, y, direction)) {
            if (x == 0) {
                // Seeds the speed as 2·y/direction, which is twice the average speed needed to
                // cover y. For example, y 80 and direction 100 give 1.6 per time unit.
                this.scale = y * 2.0F / (float)direction;
            } else {
                float i = y * 2.0F / (float)direction;
                float a = GeometryUtil.accelerationFor((float)y, (float)direction);
                // scale holds the speed at the previous call's x, so (scale - i)/a recovers that
                // x, and t is the time elapsed since then. The move is the distance covered at
                // that speed under acceleration a over t.
                int t = x - (int)((this.scale - i) / a);
                // If x went backwards, t is negative: no move is made, but the speed is still
                // re-based at x.
                if (t >= 0) {
                    float dx = this.scale * (float)t + a * (float)t * (float)t / 2.0F;
                    int px = GeometryUtil.directionX(dx, dir);
                    int py = GeometryUtil.directionY(dx, dir);
                    this.body.moveBy(px, py);
                }

                // Stores the speed at the current x for the next call.
                this.scale = i + a * (float)x;
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Per-frame update. state 4 runs the scripted pattern through patternStep 0..11 and 50. state 0
     * idles until index runs out, then goes back to state 4. After the pattern step comes the
     * update of the falling drops and the hit tests for drops and the bonus sprite.
     */
    public final void bindTarget(GameScene scene) {
        Mob player = scene.getPlayer();
        if (this.state == 4) {
            if (this.patternStep == 0) {
                if (this.attacking) {
                    // Facing is chosen only at the start of each hop, so it holds for the whole
                    // hop.
                    this.facing = this.sideOf(player);
                }

                // Once the player's x lies within this monster's horizontal span at a hop
                // boundary, the dash in step 1 starts. Until then the monster hops 80 px toward
                // the player.
                if (this.getX() < player.getX() && this.getX() + this.getWidth() > player.getX() && this.attacking) {
                    this.patternStep = 1;
                } else if (this.advanceWalk(80, this.facing)) {
                    this.attacking = true;
                    this.testState = 0;
                    this.pendingEffects.removeAllElements();
                }
            } else if (this.patternStep == 1) {
                // Repeats 120 px slides in direction 0 until the body's top, in screen terms, is
                // at or past the screen bottom.
                if (this.stepTowards(120, 0, true)) {
                    if (this.body.offsetY + scene.cameraY < Engine.screenHeight) {
                        this.attacking = true;
                    } else {
                        this.testState = 0;
                        this.attacking = true;
                        this.patternStep = 2;
                        this.pendingEffects.removeAllElements();
                    }
                }
            } else if (this.patternStep == 2) {
                // Repeats 120 px slides in direction 4 until the body's bottom edge is at or above
                // the screen top.
                if (this.stepTowards(120, 4, true)) {
                    if (this.body.offsetY + this.body.displayHeight() + scene.cameraY > 0) {
                        this.attacking = true;
                    } else {
                        // Vertical distance from the current position back to the screen's centre
                        // line. The hop in patternStep 3 uses it to return to the middle.
                        this.exitOffset = Math.abs((Engine.instance.getHeight() - this.body.displayHeight()) / 2 - (this.body.offsetY + scene.cameraY));
                        this.attacking = true;
                        this.testState = 0;
                        this.patternStep = 3;
                        this.pendingEffects.removeAllElements();
                    }
                }
            } else if (this.patternStep == 3) {
                // Hops exitOffset px in direction 0 to come back to the centre line, then idles.
                if (this.advanceWalk(this.exitOffset, 0)) {
                    this.attacking = true;
                    this.testState = 0;
                    this.patternStep = 4;
                    this.pendingEffects.removeAllElements();
                    // nextInt(4) gives 0 to 3, so the idle lasts 1000, 1500, 2000 or 2500 while
                    // state 0 counts index down.
                    this.index = (2 + random.nextInt(4)) * 500;
                    this.state = 0;
                }
            } else if (this.patternStep == 4) {
                // x is taken before testState grows. When sequence 7 ends, sequence 8 is set,
                // testState becomes 1 and the drops fall. After 8 comes 9 (testState 2), and after
                // 9 comes 10 (testState 3). The step then leaves on that same tick.
                int x = this.testState % 3;
                if (this.attacking) {
                    // Arms every drop for this volley. A drop that hits clears its own flag.
                    for (int i = 0; i < this.spriteHittable.length; ++i) {
                        this.spriteHittable[i] = true;
                    }

                    this.attacking = false;
                    this.switchImage(this.idleImagePath);
                    this.body.setSequence(7);
                    System.gc();
                }

                if (this.body.advanceTimeReset(Engine.frameDelta)) {
                    this.body.setSequence(x + 8);
                    ++this.testState;
                    if (this.testState == 1) {
                        this.placeEnemies();
                    }
                }

                // Body contact is tested only from sequence 8 on, not during the opening sequence
                // 7.
                if (this.body.sequenceIndex >= 8) {
                    this.advanceWalkAnimation(this.startAnim);
                }

                if (this.testState > 2) {
                    this.attacking = true;
                    this.testState = 0;
                    this.patternStep = 5;
                    this.pendingEffects.removeAllElements();
                    this.index = (2 + random.nextInt(4)) * 500;
                    this.state = 0;
                }
            } else if (this.patternStep == 5) {
                this.getY();
                player.getY();
                // Hops 100 px in direction 4, then idles before the arc.
                if (this.advanceWalk(100, 4)) {
                    this.attacking = true;
                    this.testState = 0;
                    this.patternStep = 6;
                    this.pendingEffects.removeAllElements();
                    this.index = (2 + random.nextInt(4)) * 500;
                    this.state = 0;
                }
            } else if (this.patternStep == 6) {
                // facing is forced to 7 on every tick, so startFacing is 7. That selects sequence
                // 7 on entry and direction 3 for the small arc.
                this.facing = 7;
                byte startFacing = this.facing;
                if (this.attacking) {
                    this.attacking = false;
                    this.switchImage(this.deadImagePath);
                    this.frame = 0;
                    this.index = 0;
                    if (startFacing == 7) {
                        this.body.setSequence(7);
                    } else if (startFacing == 1) {
                        this.body.setSequence(15);
                    }
                }

                // Frames 0, 1, 3 and 4 reset index and set frame to 100. Frame 2 runs a 5-unit arc
                // in direction 3. After frame 4, an 80-unit arc toward facing runs over frame,
                // which is then 100.
                boolean f;
                if (this.body.frameIndex > 4) {
                    // && stops before advanceTimeReset until the arc reports complete, so the
                    // body's animation holds its frame during the arc. The step ends when the arc
                    // is done and the sequence completes on the same call.
                    if (this.stepProjectile(this.index, 80, this.frame, startFacing) && this.body.advanceTimeReset(Engine.frameDelta)) {
                        this.index = 0;
                        f = true;
                    } else {
                        this.index += Engine.frameDelta;
                        this.advanceWalkAnimation(this.deathAnim);
                        f = false;
                    }
                } else {
                    if (this.body.frameIndex == 2) {
                        // Caps the small arc's time at 90. A frame 2 lasting 150 gives 90, and one
                        // lasting 60 gives 60.
                        this.frame = (short)Math.min(90, this.body.frameDurationAt(2));
                        if (startFacing == 7) {
                            this.stepProjectile(this.index, 5, this.frame, 3);
                        }

                        if (startFacing == 1) {
                            this.stepProjectile(this.index, 5, this.frame, 5);
                        }

                        this.index += Engine.frameDelta;
                    } else {
                        this.index = 0;
                        this.frame = 100;
                    }

                    this.body.advanceTimeReset(Engine.frameDelta);
                    this.advanceWalkAnimation(this.deathAnim);
                    f = false;
                }

                if (f) {
                    this.attacking = true;
                    this.testState = 0;
                    this.patternStep = 7;
                    this.pendingEffects.removeAllElements();
                    this.index = (2 + random.nextInt(4)) * 500;
                    this.state = 0;
                }
            } else if (this.patternStep == 7) {
                if (this.advanceWalk(100, 4)) {
                    this.attacking = true;
                    this.testState = 0;
                    this.patternStep = 8;
                    this.pendingEffects.removeAllElements();
                    this.index = (2 + random.nextInt(4)) * 500;
                    this.state = 0;
                }
            } else if (this.patternStep == 8) {
                // Six rounds: even testState values are slams that show effectSprite, shake the
                // HUD and drop a volley. Odd values are 80 px hops toward the player. Each round
                // is followed by a short idle of 500 or 1000.
                if (this.testState < 6) {
                    int i;
                    if (this.testState % 2 == 0) {
                        if (this.attacking) {
                            this.attacking = false;

                            for(i = 0; i < this.spriteHittable.length; ++i) {
                                this.spriteHittable[i] = true;
                            }

                            this.switchImage(this.idleImagePath);
                            this.body.setSequence(12);
                            if (this.effectSprite == null) {
                                this.effectSprite = Animation.load("3066", Engine.manAnimPath);
                            }

                            this.effectSprite.frameIndex = 0;
                            this.effectSprite.visible = false;
                            System.gc();
                        }

                        // From frame 7 of sequence 12, the shake, the effect and the volley happen
                        // once per slam, with effectSprite.visible as the once flag.
                        if (this.body.frameIndex >= 7) {
                            if (!this.effectSprite.visible) {
                                GameScreen.hud.startShake(12, 2, (byte)0);
                                this.effectSprite.visible = true;
                                this.placeEnemies();
                            }
                        } else {
                            this.effectSprite.frameIndex = 0;
                        }

                        this.startX = (short)this.body.offsetX;
                        this.startY = (short)this.body.offsetY;
                        this.facing = 2;
                        this.advanceWalkAnimation(this.landAnim);
                        // i serves as a completion flag. The round ends only on a tick where the
                        // body completes and effectSprite then also reports completion.
                        // effectSprite's time advances only on ticks where the body completes.
                        i = 1;
                        if (this.body.advanceTimeReset(Engine.frameDelta) && this.effectSprite.advanceTimeReset(Engine.frameDelta)) {
                            this.effectSprite.visible = false;
                        } else {
                            i = 0;
                        }

                        if (i != 0) {
                            // Re-aims at the player for the hop round that follows.
                            this.facing = this.sideOf(player);
                            this.attacking = true;
                            ++this.testState;
                            this.index = (1 + random.nextInt(2)) * 500;
                            this.state = 0;
                        }
                    } else if (this.advanceWalk(80, this.facing)) {
                        this.attacking = true;
                        ++this.testState;
                        this.marker = null;
                        this.index = (1 + random.nextInt(2)) * 500;
                        this.state = 0;
                    }
                } else {
                    this.attacking = true;
                    this.testState = 0;
                    this.patternStep = 9;
                    this.pendingEffects.removeAllElements();
                    this.index = (2 + random.nextInt(4)) * 500;
                    this.state = 0;
                }
            } else if (this.patternStep == 9) {
                // Same exit as step 1. After it, the body is recentred horizontally over the
                // player before the idle.
                if (this.stepTowards(120, 0, true)) {
                    if (this.body.offsetY + scene.cameraY < Engine.screenHeight) {
                        this.attacking = true;
                    } else {
                        this.testState = 0;
                        this.attacking = true;
                        this.patternStep = 50;
                        this.pendingEffects.removeAllElements();
                        // Centres on the player. A player at x 100 with width 30 and this width 80
                        // gives x = 100 + (30 - 80)/2 = 75.
                        this.body.setPosition(scene.getPlayer().getX() + (scene.getPlayer().getWidth() - this.getWidth()) / 2, this.getY());
                        this.index = (2 + random.nextInt(4)) * 500;
                        this.state = 0;
                    }
                }
            } else if (this.patternStep == 50) {
                // Repeats 80 px slides in direction 4 until the body's top plus 40 is within the
                // screen height, bringing it back into view from below.
                if (this.stepTowards(80, 4, true)) {
                    if (this.body.offsetY + scene.cameraY + 40 > Engine.screenHeight) {
                        this.attacking = true;
                    } else {
                        this.testState = 0;
                        this.attacking = true;
                        this.patternStep = 10;
                        this.pendingEffects.removeAllElements();
                    }
                }
            } else if (this.patternStep == 10) {
                // Entry setup: arms the bonus hit, switches to the hit image with sequence 6 and
                // hides bonusSprite until frame 3.
                if (this.attacking) {
                    this.bonusActive = true;
                    this.attacking = false;
                    this.switchImage(this.hitImagePath);
                    if (this.bonusSprite == null) {
                        this.bonusSprite = Animation.load(this.bonusImagePath, Engine.manAnimPath);
                        System.gc();
                    }

                    this.index = 0;
                    this.testState = 0;
                    this.bonusSprite.visible = false;
                    this.body.setSequence(6);
                    this.bonusSprite.frameIndex = 0;
                    this.bonusVisible = false;
                }

                // Places bonusSprite at the body's position once per strike. bonusVisible stops it
                // from being moved on later ticks.
                if (this.body.frameIndex > 2 && !this.bonusVisible) {
                    this.bonusSprite.visible = true;
                    this.bonusSprite.setPosition(this.body.offsetX, this.body.offsetY);
                    this.bonusVisible = true;
                }

                if (this.body.advanceTimeLoop(Engine.frameDelta)) {
                    this.testState = 0;
                    this.attacking = true;
                    this.patternStep = 11;
                    this.pendingEffects.removeAllElements();
                    this.index = (2 + random.nextInt(4)) * 500;
                    this.state = 0;
                }
            } else if (this.patternStep == 11) {
                // Leaves upward like step 2, then restarts the pattern at step 0 without an idle.
                if (this.stepTowards(120, 4, true)) {
                    if (this.body.offsetY + this.body.displayHeight() + scene.cameraY > 0) {
                        this.attacking = true;
                    } else {
                        this.attacking = true;
                        this.testState = 0;
                        this.patternStep = 0;
                        this.pendingEffects.removeAllElements();
                    }
                }
            }
        } else if (this.state == 0) {
            // Picks the idle sequence on entry and again after each full play, since attacking is
            // set true whenever the loop completes.
            if (this.attacking) {
                if (this.currentImagePath.equals(this.deadImagePath) && this.body.sequenceIndex >= 8) {
                    this.body.setSequence(8);
                } else {
                    this.body.setSequence(0);
                }

                this.attacking = false;
            }

            // On each completed play, a pattern step is resumed if index has run out. The pending
            // true in attacking makes that step run its setup.
            if (this.body.advanceTimeLoop(Engine.frameDelta)) {
                if (this.index <= 0) {
                    this.state = 4;
                }

                this.attacking = true;
            }

            // index goes down even while the sequence plays. It is checked only when the
            // sequence ends, so the idle lasts at least one full play.
            this.index = (int)(this.index - Engine.frameDelta);
        } else if (this.state == 3) {
            // Entered when hp drops to 0 or below. It loops sequence 11 or 3, and nothing in this
            // method leaves state 3.
            if (this.attacking) {
                if (this.currentImagePath.equals(this.deadImagePath) && this.body.sequenceIndex >= 8) {
                    this.body.setSequence(11);
                } else {
                    this.body.setSequence(3);
                }

                this.attacking = false;
            }

            if (this.body.advanceTimeLoop(Engine.frameDelta)) {
            }
        }

        // Drop motion. data[4] counts time since placement. After the delay in data[5], the drop
        // is marked drawable and falls from y1 to y2 as y1 + a·t²/2, with a = 2(y2 - y1)/T² and T
        // the sprite's total duration. Example: y1 100, y2 180, T 400 gives a = 0.001, so y is 120
        // at t 200 and 180 at t 400. Only frames 0 and 1 animate during the fall.
        if (this.sprites != null) {
            for(int i = 0; i < this.sprites.length; ++i) {
                if (this.sprites[i] != null && this.sprites[i].visible) {
                    short[] data = this.spriteData[i];
                    data[4] = (short)(data[4] + Engine.frameDelta);
                    if (this.spriteData[i][4] > this.spriteData[i][5]) {
                        this.spriteData[i][3] = 1;
                        // Once landed, the drop loops its sequence and hides itself when a play
                        // completes.
                        if (this.sprites[i].offsetY >= this.spriteData[i][2]) {
                            if (this.sprites[i].advanceTimeLoop(Engine.frameDelta)) {
                                this.sprites[i].visible = false;
                            }
                        } else {
                            double t = this.spriteData[i][4] - this.spriteData[i][5];
                            double a = 2.0 * (double)(this.spriteData[i][2] - this.spriteData[i][1]) / (this.sprites[i].totalDuration() * this.sprites[i].totalDuration());
                            this.sprites[i].setPosition(this.spriteData[i][0], (int)((double)this.spriteData[i][1] + t * t * a / 2.0));
                            if (this.sprites[i].frameIndex < 2) {
                                this.sprites[i].advanceTime(Engine.frameDelta);
                            }
                        }
                    }
                }
            }
        }

        // At most one drop hits per tick, because the labelled break leaves both loops. A drop
        // counts when the hero's feet point is within 35 px of its landing spot and its current
        // cell overlaps the hero's box.
        Mob hitTarget = null;
        if (this.sprites != null) {
            search:
            for(int i = 0; i < this.sprites.length; ++i) {
                if (this.sprites[i] != null && this.sprites[i].visible && this.spriteHittable[i]) {
                    for(int j = 0; j < effects.size(); ++j) {
                        Mob e = (Mob)effects.elementAt(j);
                        if (e instanceof Hero) {
                            float dist = GeometryUtil.distance((float)e.getX(), (float)(e.getY() + e.getHeight()), (float)this.spriteData[i][0], (float)(this.spriteData[i][2] + this.sprites[i].displayHeight()));
                            if (dist < 35.0F && this.sprites[i].currentCell().collides(e.getX(), e.getY(), e.getWidth(), e.getHeight(), this.sprites[i].offsetX, this.sprites[i].offsetY, 1)) {
                                // Each drop can hit only once. Its flag is set again only when a
                                // new volley starts in patternStep 4 or 8.
                                this.spriteHittable[i] = false;
                                hitTarget = e;
                                Animation src = this.sprites[i];
                                Mob destRect = e;
                                int srcX = 0;
                                int srcY = 0;
                                int srcW = 0;
                                int srcH = 0;
                                int dstX = 0;
                                int dstY = 0;
                                int dstW = 0;
                                int dstH = 0;
                                if (src instanceof Locatable) {
                                    Locatable loc = (Locatable)src;
                                    srcX = loc.getX();
                                    srcY = loc.getY();
                                    if (loc.getSprite() != null) {
                                        srcW = loc.getSprite().displayWidth();
                                        srcH = loc.getSprite().displayHeight();
                                    }
                                } else if (src instanceof Animation) {
                                    Animation spr = src;
                                    srcX = spr.offsetX;
                                    srcY = spr.offsetY;
                                    srcW = spr.displayWidth();
                                    srcH = spr.displayHeight();
                                }

                                if (destRect instanceof Locatable) {
                                    Locatable loc = (Locatable)destRect;
                                    dstX = loc.getX();
                                    dstY = loc.getY();
                                    if (loc.getSprite() != null) {
                                        dstW = loc.getSprite().displayWidth();
                                        dstH = loc.getSprite().displayHeight();
                                    }
                                } else if ((Object)destRect instanceof Animation) {
                                    Animation spr = (Animation)(Object)destRect;
                                    dstX = spr.offsetX;
                                    dstY = spr.offsetY;
                                    dstW = spr.displayWidth();
                                    dstH = spr.displayHeight();
                                }

                                // Centre-to-centre distance between the drop and the hero. Fields
                                // that are not Locatable or Animation are left as 0.
                                this.hitDistance = GeometryUtil.distance(srcX + srcW / 2, srcY + srcH / 2, dstX + dstW / 2, dstY + dstH / 2);
                                break search;
                            }
                        }
                    }
                }
            }
        }

        if (hitTarget != null) {
            this.fireAt(this.hitAnim, hitTarget);
        }

        hitTarget = null;
        // While the bonus is armed, the first Hero that overlaps the shown bonusSprite takes
        // jumpAnim.
        if (this.bonusActive) {
            for(int i = 0; i < effects.size(); ++i) {
                Mob e = (Mob)effects.elementAt(i);
                if (e instanceof Hero && this.bonusSprite != null && this.bonusVisible && this.bonusSprite.visible && this.bonusSprite.currentCell().collides(e.getX(), e.getY(), e.getWidth(), e.getHeight(), this.bonusSprite.offsetX, this.bonusSprite.offsetY, 1)) {
                    // The bonus hits at most once. It is armed again only when patternStep 10 is
                    // entered.
                    this.bonusActive = false;
                    hitTarget = e;
                    break;
                }
            }

            if (hitTarget == null) {
                this.hitDistance = 0;
            }
        }

        if (hitTarget != null) {
            this.fireAt(this.jumpAnim, hitTarget);
        }

        // Checked after all hits, so the switch to state 3 takes effect from the next tick.
        if (this.hp <= 0) {
            this.state = 3;
        }

    }

    /**
     * Tests the body's current cell, placed at this monster's position, against each Hero in
     * effects. It fires anim at the first one that overlaps, then disables further contact until
     * the next advanceWalk or stepTowards setup.
     */
    private void advanceWalkAnimation(SkillData anim) {
        Mob hitTarget = null;
        if (this.hitEnabled) {
            for (int i = 0; i < effects.size(); ++i) {
                Mob e = (Mob)effects.elementAt(i);
                if (e instanceof Hero && this.body.currentCell().collides(e.getX(), e.getY(), e.getWidth(), e.getHeight(), this.getX(), this.getY(), 1)) {
                    this.hitEnabled = false;
                    hitTarget = e;
                    break;
                }
            }
        }

        if (hitTarget != null) {
            this.fireAt(anim, hitTarget);
        }
    }

    /**
     * Places a volley of nextInt(4)+2 drops, that is 2 to 5, reusing sprites from index 0. Each
     * gets a random sequence 0 to 2 and a start delay of 0 to 250 in steps of 50. Sprites beyond
     * the count keep their earlier state.
     */
    private void placeEnemies() {
        int n = random.nextInt(4) + 2;

        for(int i = 0; i < n; ++i) {
            this.sprites[i].visible = true;
            this.sprites[i].setSequence(random.nextInt(3));
            this.spriteData[i][5] = (short)(random.nextInt(6) * 50);
            // x is the body's x plus r1·(width - r2), with r1 and r2 from 0 to 9. For example,
            // width 20, r1 3 and r2 4 give an offset of 48.
            this.spriteData[i][0] = (short)(this.body.offsetX + random.nextInt(10) * (this.sprites[i].displayWidth() - random.nextInt(10)));
            // Drops that start over the body land 20 to 49 px below its bottom. Drops that start
            // elsewhere land exactly at its bottom.
            if (this.spriteData[i][0] >= this.body.offsetX && this.spriteData[i][0] <= this.body.offsetX + this.body.displayWidth()) {
                this.spriteData[i][2] = (short)(this.body.offsetY + this.body.displayHeight() + 20 + random.nextInt(30));
            } else {
                this.spriteData[i][2] = (short)(this.body.offsetY + this.body.displayHeight());
            }

            this.spriteData[i][1] = (short)this.body.offsetY;
            // Any value other than 1 keeps the drop undrawn in paintMain until its delay passes
            // and bindTarget sets 1.
            this.spriteData[i][3] = 3;
            this.spriteData[i][4] = 0;
            this.sprites[i].setPosition(this.spriteData[i][0], this.spriteData[i][1]);
        }

    }

    /**
     * Draws effectSprite at the body's position, then a grey ellipse for each visible drop. Each
     * ellipse is one drop wide and half that tall, placed at the landing x and below the landing y
     * by the drop's height. The check is on visible only, so a shadow appears during a drop's
     * delay, before the drop itself is drawn.
     */
    public final void paintShadow(Graphics g, int x, int y) {
        if (this.effectSprite != null) {
            this.effectSprite.setPosition(this.body.offsetX, this.body.offsetY);
            this.effectSprite.draw(g, x, y);
        }

        int ox = this.sprites[0].displayWidth();
        int oy = this.sprites[0].displayWidth() / 2;

        for(int i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i].visible) {
                g.setColor(50, 50, 50);
                g.fillArc(this.spriteData[i][0] + x, this.spriteData[i][2] + this.sprites[i].displayHeight() + y, ox, oy, 0, 360);
            }
        }

    }

    public final void paintOverlayShadow(Graphics g, int x, int y) {
        this.body.draw(g, x, y);
    }

    /**
     * Draws only the drops whose delay has passed. bonusSprite's time is advanced here during
     * painting, and it hides itself when its sequence completes.
     */
    public final void paintMain(Graphics g, int x, int y) {
        for(int i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i].visible && this.spriteData[i][3] == 1) {
                this.sprites[i].draw(g, x, y);
            }
        }

        if (this.bonusSprite != null && this.bonusVisible) {
            if (this.bonusSprite.advanceTimeReset(Engine.frameDelta)) {
                this.bonusSprite.visible = false;
                this.bonusVisible = false;
            }

            this.bonusSprite.draw(g, x, y);
        }

    }

    /**
     * Reloads body only when the path changes. The old position is carried over to the new
     * Animation in both cases.
     */
    private void switchImage(String path) {
        int drawX = this.body.offsetX;
        int drawY = this.body.offsetY;
        if (!this.currentImagePath.equals(path)) {
            this.body = Animation.load(path, Engine.manAnimPath);
            this.currentImagePath = path;
            System.gc();
        }

        this.body.setPosition(drawX, drawY);
    }

    /**
     * Records jumpAnim as currentSkill. Then, if the target still has hp above 0, it applies anim
     * to the target with this monster as the source and spawns a DamagePopup on it.
     */
    private void fireAt(SkillData anim, Mob target) {
        this.currentSkill = this.jumpAnim;
        if (target.hp > 0) {
            target.attack(anim, 0, this);
            DamagePopup.spawn(target, 1, (byte)0);
        }

    }

    /**
     * Shifts src's x by half the width difference and compares it with this monster's x. For
     * example, src x 50 with width 30, this width 80 and x 60 gives 25, which is less than 60, so
     * the result is 6. Otherwise the result is 2.
     */
    private byte sideOf(Locatable src) {
        int srcCenterX = src.getX() + (src.getSprite().displayWidth() - this.getWidth()) / 2;
        return (byte)(srcCenterX < this.getX() ? 6 : 2);
    }

    /**
     * These overrides do nothing or return false here. Position, movement and action come only
     * from the pattern code in bindTarget.
     */
    public final void setOrigin(int x, int y) {
    }

    public final boolean isMoving() {
        return false;
    }

    public final boolean isKnockedBack() {
        return false;
    }

    public final boolean advance() {
        return false;
    }

    public final void setAction(byte action) {
    }
}

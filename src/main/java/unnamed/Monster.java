/*
 * Drives one enemy from its StageData. Each frame, bindTarget runs a four-step AI (wait, pick
 * target and skill, chase, attack) and then advances whatever action state the mob is in. The
 * paint methods draw the monster and play its death fade. Most stats come straight from StageData
 * fields, with hit points taken from tileWidth. The constructor adds the monster to the shared
 * effects list, which bindTarget also scans for Hero victims. updateAttack starts a skill by
 * setting state 4, weaponType, frame and index, and the state-4 branch then moves the body or
 * projectile by the milliseconds counted in index until the attack ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import core.Engine;

public class Monster extends Mob
{

    public Monster()
    {
    }

    public Monster(StageData data, int x, int y)
    {
        // grid, hasTarget and canAct must be set before setOrigin and the first update, because
        // bindTarget reads canAct on every frame.
        grid = new short[4][2];
        this.data = data;
        hasTarget = data.isPassable;
        canAct = !data.isLocked;
        body = new Animation(GameScene.registry.getMonsterSprite(data.description));
        setOrigin(x, y);
        effects.addElement(this);
        // facing receives the list size just after this monster was added, so it is this monster's
        // one-based position in effects at creation time.
        facing = (byte)effects.size();
        setAction((byte)0);
        System.gc();
    }

    public void setOrigin(int x, int y)
    {
        // Setting the origin also refills hp to the maximum that getMaxHp reports and returns the
        // mob to state 0.
        hp = data.tileWidth;
        setAction((byte)0);
        body.setPosition(x, y);
    }

    public void setAction(byte newState)
    {
        state = newState;
    }

    public void bindTarget(GameScene scene)
    {
        try
        {
            // The AI does not run while the mob is dying (state 3) or hidden, but the state switch
            // below still runs.
            if(state != 3 && body.visible)
            {
                // Once lastAction has gone negative, a locked monster stops acting. Nothing in
                // this class sets canAct back to true.
                if(lastAction < 0 && data.isLocked)
                    canAct = false;
                if(canAct)
                    switch(aiState)
                    {
                    case 0:
                        // stateTimer adds up frameDelta milliseconds, so the idle pause lasts
                        // about 3000 ms of game time whatever the frame rate.
                        stateTimer += Engine.frameDelta;
                        if(stateTimer > 3000L)
                        {
                            aiState = 1;
                            stateTimer = 0L;
                        }
                        break;

                    case 1:
                        target = AiData.findNearestTarget(this, 3);
                        targetIndex = AiData.pickRandomTarget(this);
                        // The AI gives up and waits again if it finds no target, has no usable
                        // skill index, or is in state 2.
                        if(target == null || targetIndex == -1 || state == 2)
                        {
                            aiState = 0;
                        } else
                        {
                            range = (short)AiData.getAttackRange(this, targetIndex);
                            // For long-range skills the approach distance is shortened by 0 to 23.
                            // For example, a range of 100 becomes somewhere between 77 and 100.
                            if(range > 80)
                                range -= random.nextInt(24);
                            aiState = 2;
                        }
                        stateTimer = 0L;
                        break;

                    case 2:
                        stateTimer += Engine.frameDelta;
                        // The chase gives up after 10 seconds without getting into range.
                        if(stateTimer >= 10000L)
                        {
                            aiState = 0;
                            stateTimer = 0L;
                        } else
                        {
                            AiData.stepToward(this, target, effects, scene, 24);
                            // Distance is measured from the bottom centre of each sprite, which is
                            // roughly where each one stands.
                            float distance = GeometryUtil.distance(getX() + getWidth() / 2, getY() + getHeight(), target.getX() + target.getWidth() / 2, target.getY() + target.getHeight());
                            // The threshold jitters between range-5 and range+4. With range 60,
                            // the attack can start anywhere under 55 to 64 pixels.
                            if(distance < (float)(range + random.nextInt(10) - 5))
                            {
                                stateTimer = 0L;
                                aiState = 3;
                                attackReady = true;
                                // attackDirection holds the direction used for the attack's motion and
                                // sprite.
                                attackDirection = GeometryUtil.directionBetween(target.getX(), target.getY(), getX(), getY());
                            }
                        }
                        break;

                    case 3:
                        stateTimer = 0L;
                        // updateAttack is called only once per approach. After that, the AI stays
                        // in step 3 while the mob is in state 4 or 8, then goes back to waiting.
                        if(attackReady)
                        {
                            updateAttack(targetIndex);
                            attackReady = false;
                        } else
                        if(state != 4 && state != 8)
                            aiState = 0;
                        break;
                    }
            }
            switch(state)
            {
            case 2:
                int oldX = body.offsetX;
                int oldY = body.offsetY;
                boolean finished = false;
                // Animation sequences come in groups of four, one per facing, so the remainder by
                // 4 keeps the current facing when the block changes.
                int facingFrame = body.sequenceIndex % 4;
                switch(action)
                {
                case 30:
                    int sequence = 0;
                    // moveFollow's result picks the sequence: 0 and 3 use block 12, 1 and 2 use
                    // block 8. Only 0 finishes the action.
                    switch(moveFollow(hitResult))
                    {
                    case 0:
                        finished = true;
                        // fall through

                    case 3:
                        sequence += facingFrame + 12;
                        break;

                    case 1:
                    case 2:
                        sequence += facingFrame + 8;
                        break;
                    }
                    // The sequence is reset when it differs or when its loop completes, so a
                    // looping sequence starts again from the beginning.
                    if(body.sequenceIndex != sequence || body.advanceTimeLoop(Engine.frameDelta))
                        body.setSequence(sequence);
                    break;

                case 50:
                case 51:
                case 40:
                case 41:
                    byte actionSequence = (byte)(facingFrame + 8);
                    if(finishKnockback())
                        finished = true;
                    if(body.sequenceIndex != actionSequence || body.advanceTimeLoop(Engine.frameDelta))
                        body.setSequence(actionSequence);
                    break;

                case 10:
                case 20:
                    actionSequence = (byte)(facingFrame + 8);
                    if(updateKnockback(hitResult))
                        finished = true;
                    if(body.sequenceIndex != actionSequence || body.advanceTimeLoop(Engine.frameDelta))
                        body.setSequence(actionSequence);
                    break;

                case 0:
                    byte waitSequence = (byte)(facingFrame + 8);
                    // Action 0 just holds the pose for 1500 ms, counted from actionStart.
                    if(System.currentTimeMillis() - actionStart > 1500L)
                        finished = true;
                    if(body.sequenceIndex != waitSequence || body.advanceTimeLoop(Engine.frameDelta))
                        body.setSequence(waitSequence);
                    break;
                }
                // If the move pushed the body into terrain, it goes back to where it stood at the
                // start of this frame, and the action ends early.
                if(getTerrainHit(scene) != 0)
                {
                    body.setPosition(oldX, oldY);
                    finished = true;
                }
                if(finished)
                {
                    // An action that ends with no hp left passes into the dying state instead of
                    // idle.
                    if(hp <= 0)
                        setAction((byte)3);
                    else
                        setAction((byte)0);
                }
                break;

            case 4:
                if(weaponType == 5)
                {
                    body.advanceTimeReset(Engine.frameDelta);
                    position.visible = true;
                    // Projectile mode: while index is below frame the effect is moved outward
                    // along attackDirection; after that its animation plays out and the attack ends.
                    if(index > frame)
                    {
                        if(position.advanceTimeReset(Engine.frameDelta))
                        {
                            // Clearing pendingEffects lets the next attack hit the same heroes
                            // again.
                            pendingEffects.removeAllElements();
                            position.visible = false;
                            if(hp > 0)
                                setAction((byte)0);
                            else
                            {
                                setAction((byte)3);
                                // actionStart records when the mob began dying, after it had been
                                // attacking.
                                actionStart = System.currentTimeMillis();
                            }
                            index = 0;
                        }
                    } else
                    {
                        int dx = GeometryUtil.directionX(currentSkill.duration * index / frame, attackDirection);
                        int dy = GeometryUtil.directionY(currentSkill.duration * index / frame, attackDirection);
                        position.setPosition(getX() + dx, getY() + dy);
                        position.advanceTimeReset(Engine.frameDelta);
                    }
                    index += Engine.frameDelta;
                } else
                if(GeometryUtil.isArcComplete(index, (int)currentSkill.duration, (int)frame))
                {
                    if(body.advanceTimeReset(Engine.frameDelta))
                    {
                        pendingEffects.removeAllElements();
                        attacking = true;
                        if(hp > 0)
                            setAction((byte)0);
                        else
                        {
                            setAction((byte)3);
                            actionStart = System.currentTimeMillis();
                        }
                        index = 0;
                    }
                    index += Engine.frameDelta;
                } else
                {
                    if(index == 0)
                    {
                        // On the first frame, scale holds the starting speed in pixels per
                        // millisecond. With duration 60 and frame 600, that is 0.2.
                        scale = (currentSkill.duration * 2.0F) / frame;
                    } else
                    {
                        float baseSpeed = (currentSkill.duration * 2.0F) / frame;
                        float acceleration = GeometryUtil.accelerationFor(100F, (float)frame);
                        // scale equals baseSpeed + acceleration * (previous index), so this
                        // subtraction gives the milliseconds since the last update.
                        int elapsed = index - (int)((scale - baseSpeed) / acceleration);
                        if(elapsed >= 0)
                        {
                            // This is the distance covered in that time under constant
                            // acceleration, a*t*t/2 + v*t, with v being the speed at the previous
                            // index.
                            float travelled = (acceleration * (float)elapsed * (float)elapsed) / 2F + scale * (float)elapsed;
                            int moveX = GeometryUtil.directionX(travelled, attackDirection);
                            int moveY = GeometryUtil.directionY(travelled, attackDirection);
                            if(weaponType != 5)
                            {
                                body.moveBy(moveX, moveY);
                                // A lunge into terrain of kind 1 or 2 is undone for this step
                                // only, so the mob stays at its last free position.
                                switch(getTerrainHit(scene))
                                {
                                case 1:
                                case 2:
                                    body.moveBy(-moveX, -moveY);
                                    break;
                                }
                            } else
                            {
                                position.moveBy(moveX, moveY);
                                if(canMove(scene, position.offsetX, position.offsetY, position.displayWidth(), position.displayHeight()))
                                    position.moveBy(-moveX, -moveY);
                            }
                        }
                        // The speed is updated for the current index so the next step continues
                        // from it.
                        scale = baseSpeed + acceleration * (float)index;
                        if(body.advanceTimeLoop(Engine.frameDelta) && weaponType != 4)
                            if(weaponType == 2)
                                body.nextFrame();
                            else
                            if(weaponType == 1)
                                body.nextFrame();
                    }
                    index += Engine.frameDelta;
                }
                if(weaponType != 5)
                {
                    for(int i = 0; i < effects.size(); i++)
                    {
                        Mob mob = (Mob)effects.elementAt(i);
                        // Only living heroes are hit. Other monsters in the list are skipped.
                        if(!(mob instanceof Hero) || mob.getState() == 3)
                            continue;
                        // The collision test uses the body's current animation cell, positioned at
                        // the monster's coordinates.
                        if(!body.currentCell().collides(mob.getPosition().offsetX, mob.getPosition().offsetY, mob.getPosition().displayWidth(), mob.getPosition().displayHeight(), getX(), getY(), 1))
                            continue;
                        // pendingEffects holds the mobs already struck by this attack, so each
                        // hero is hit at most once per swing.
                        boolean isNew = true;
                        for(int j = 0; j < pendingEffects.size(); j++)
                            if(pendingEffects.elementAt(j).equals(mob))
                            {
                                isNew = false;
                                break;
                            }

                        if(!isNew)
                            continue;
                        pendingEffects.addElement(mob);
                        SkillData skill = data.tileSets[0];
                        int roll = random.nextInt(100);
                        int accuracyBonus = 0;
                        for(int k = 0; k < effectList.size(); k++)
                            effectList.elementAt(k);

                        if(currentSkill != null)
                            accuracyBonus += currentSkill.elementType;
                        // The chance to hit is exitX plus the skill's elementType minus the
                        // victim's defense. With 70, 10 and 20, a roll of 0 to 60 hits, which is
                        // 61 chances in 100.
                        if(roll <= (short)(data.exitX + accuracyBonus) - mob.getDefense())
                            mob.attack(skill, 0, this);
                        else
                            DamagePopup.spawn(this, 0, (byte)3);
                    }

                } else
                {
                    position.nextFrame();
                    for(int i = 0; i < effects.size(); i++)
                    {
                        // Projectile hits skip the dying check and the accuracy roll. Any hero
                        // whose box overlaps the effect box, edges included, is struck.
                        Mob victim = (Mob)effects.elementAt(i);
                        if(!(victim instanceof Hero))
                            continue;
                        int victimX = victim.getX();
                        int victimY = victim.getY();
                        int victimWidth = victim.getWidth();
                        int victimHeight = victim.getHeight();
                        int effectX = position.offsetX;
                        int effectY = position.offsetY;
                        int effectWidth = position.displayWidth();
                        int effectHeight = position.displayHeight();
                        if(victimX + victimWidth < effectX || victimY + victimHeight < effectY || effectX + effectWidth < victimX || effectY + effectHeight < victimY)
                            continue;
                        boolean isNew = true;
                        for(int j = 0; j < pendingEffects.size(); j++)
                            if(pendingEffects.elementAt(j).equals(victim))
                            {
                                isNew = false;
                                break;
                            }

                        if(!isNew)
                            continue;
                        pendingEffects.addElement(victim);
                        // Projectile damage comes from the skill entry after targetId, while melee
                        // damage always uses entry 0.
                        SkillData skill = data.tileSets[targetId + 1];
                        victim.attack(skill, 0, this);
                        // The hit effect is added only when the skill names one.
                        if(skill.shortName != null && !skill.shortName.equals(""))
                            GameScene.registry.addEffect(skill.shortName, victimX, victimY, victimWidth, victimHeight);
                    }

                }
                break;

            default:
                // When advance reports a finished loop in state 0, 1 or 5, attacking is set so the
                // next advance restarts the sequence.
                if(advance())
                    switch(getState())
                    {
                    case 0:
                        attacking = true;
                        break;

                    case 5:
                    case 1:
                        attacking = true;
                        break;
                    }
                break;
            }
        }
        catch(Exception exception)
        {
            // Any exception in a frame's update is printed and dropped, so the monster is simply
            // updated again on the next frame.
            exception.printStackTrace();
        }
    }

    // Starts the chosen skill if it exists and its costs can be paid.
    private void updateAttack(byte skillIndex)
    {
        boolean usable = false;
        // A skill that is already running (state 4) cannot start again.
        if(data.tileSets[skillIndex] != null && state != 4)
            usable = true;
        SkillData skill;
        // The skill's cooldown value is paid from hp and its manaCost from mp, and both must be
        // affordable.
        if(usable && (skill = data.tileSets[skillIndex]).cooldown <= hp && skill.manaCost <= mp)
        {
            // The effect animation is reloaded only when the skill changes or none is loaded yet,
            // and only when the skill gives a name for one.
            if((currentSkill == null || currentSkill != null && !currentSkill.equals(skill) || position == null) && skill.tooltip != null && !skill.tooltip.equals(""))
                position = Animation.load(skill.tooltip, Engine.manAnimPath);
            weaponType = skill.levelCap;
            addHp(-skill.cooldown);
            addMp(-skill.manaCost);
            // Offset 16 is the attack block, and the direction index picks one of its four
            // facings.
            int sequence = getDirectionIndex(attackDirection) + getFrameOffset(4);
            body.setSequence(sequence);
            // frame is the attack length in milliseconds, taken from the body animation: twice as
            // long for type 2, and both sequences added together for type 3.
            if(weaponType == 0)
                frame = 0;
            else
            if(weaponType == 1)
                frame = (short)body.totalDuration();
            else
            if(weaponType == 2)
                frame = (short)(body.totalDuration() << 2);
            else
            if(weaponType == 3)
            {
                frame = (short)body.totalDuration();
                // Type 3 chains two sequences. Measuring the second one leaves it as the active
                // sequence.
                body.setSequence(sequence + 4);
                frame += (short)body.totalDuration();
            } else
            if(weaponType == 4)
                frame = (short)body.totalDuration();
            else
            if(weaponType == 5)
            {
                position.frameIndex = 0;
                position.setPosition(body.offsetX, body.offsetY);
                // A projectile starts at the body's position and always flies for 700 ms.
                frame = 700;
            }
            scale = skill.duration * 2.0F / frame;
            currentSkill = skill;
            state = 4;
            index = 0;
        }
    }

    public void paintShadow(Graphics g, int i, int j)
    {
        if(body.visible)
        {
            byte mobState = getState();
            if(mobState != 3)
            {
                body.draw(g, i, j);
            } else
            {
                // Dying: blink first, then shrink the body away tile by tile.
                if(flashing)
                {
                    // flashTimer grows by 50 on each paint, so the body blinks in phases of 150
                    // timer units and blinking ends once the timer reaches 1200, after 24 paints.
                    if(flashTimer / 150 > 7)
                    {
                        flashTimer = 0;
                        flashFrame = 0;
                        flashing = false;
                    } else
                    if(flashTimer / 150 % 2 == 0)
                        body.draw(g, i, j);
                } else
                {
                    int x = body.offsetX;
                    int y = body.offsetY;
                    int columns = body.displayWidth();
                    int rows = body.displayHeight();
                    // The body is split into 12x12 tiles. A sprite 48 wide and 36 high gives 4
                    // columns and 3 rows.
                    columns /= 12;
                    rows /= 12;
                    if(flashFrame <= 6)
                    {
                        for(int col = 0; col < columns; col++)
                        {
                            for(int row = 0; row < rows; row++)
                            {
                                // Each tile is clipped inward by flashFrame pixels on every side.
                                // At flashFrame 3, only the central 6x6 of each tile shows.
                                g.setClip(x + col * 12 + (int)flashFrame + i, y + row * 12 + (int)flashFrame + j, 12 - (int)flashFrame * 2, 12 - (int)flashFrame * 2);
                                body.draw(g, i, j);
                            }

                        }

                    }
                    // The timer has to pass 200, which takes five paints, before each tile shrinks
                    // by another pixel. After step 6 the body is hidden.
                    if(flashTimer > 200)
                    {
                        flashFrame++;
                        if(flashFrame > 6)
                            body.visible = false;
                        flashTimer = 0;
                    }
                    // The clip is reset to the whole screen so later drawing is not cut off.
                    g.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
                }
                flashTimer += 50;
            }
        }
    }

    public final short getSpeed()
    {
        return data.level;
    }

    public final int getLevel()
    {
        return 200;
    }

    public final int getMaxHp()
    {
        return data.tileWidth;
    }

    public final int getMaxMp()
    {
        return data.tileHeight;
    }

    public boolean advance()
    {
        // The sequence is the facing within the block for the current state. For example, state 2
        // with facing index 1 gives sequence 9.
        int sequence = getDirectionIndex(attackDirection) + getFrameOffset(state);
        if(body.sequenceIndex != sequence || attacking)
        {
            body.setSequence(sequence);
            attacking = false;
        }
        // In state 2, an action is finished only when it is 50. In other states, a completed
        // animation loop counts as finished.
        return state == 2 ? action == 50 : body.advanceTimeLoop(Engine.frameDelta);
    }

    private static byte getFrameOffset(int i)
    {
        if(i == 0)
            return 0;
        if(i == 1)
            return 4;
        if(i == 3)
            return 4;
        return (byte)(i != 2 ? 16 : 8);
    }

    private byte getDirectionIndex(int i)
    {
        // Turns the current facing slot (0 to 3) into one of the odd direction codes 7, 1, 3 or 5.
        int current = body.sequenceIndex % 4 != 0 ? body.sequenceIndex % 4 != 1 ? body.sequenceIndex % 4 != 2 ? 5 : 3 : 1 : 7;
        int result = 5;
        // Odd directions map straight to themselves. An even direction lies between two odd ones:
        // it keeps the current facing if that is one of them, and otherwise takes the neighbour
        // nearer to it. For example, direction 0 with current facing 3 gives 1.
        switch(i)
        {
        case 0:
            if(current == 7)
                result = 7;
            else
            if(current == 1)
                result = 1;
            else
            if(current == 3)
                result = 1;
            else
            if(current == 5)
                result = 7;
            break;

        case 1:
            result = 1;
            break;

        case 7:
            result = 7;
            break;

        case 3:
            result = 3;
            break;

        case 5:
            result = 5;
            break;

        case 2:
            if(current == 1)
                result = 1;
            else
            if(current == 3)
                result = 3;
            else
            if(current == 5)
                result = 3;
            else
            if(current == 7)
                result = 1;
            break;

        case 4:
            if(current == 3)
                result = 3;
            else
            if(current == 5)
                result = 5;
            else
            if(current == 1)
                result = 3;
            break;

        case 6:
            if(current == 7)
                result = 7;
            else
            if(current == 5)
                result = 5;
            else
            if(current == 3)
                result = 5;
            else
            if(current == 1)
                result = 7;
            break;
        }
        // The chosen code becomes a slot within a block: 7 to 0, 1 to 1, 3 to 2, and 5 to 3.
        if(result == 7)
            return 0;
        if(result == 1)
            return 1;
        return (byte)(result != 3 ? 3 : 2);
    }

    public final short getAttack()
    {
        for(int i = 0; i < effectList.size(); i++)
        {
            effectList.elementAt(i);
        }

        return data.exitY;
    }

    public final short getDefense()
    {
        for(int i = 0; i < effectList.size(); i++)
        {
            effectList.elementAt(i);
        }

        return data.startX;
    }

    public final int getAction()
    {
        for(int i = 0; i < effectList.size(); i++)
        {
            effectList.elementAt(i);
        }

        // Multiplying by 100 and then dividing by 100 gives spawnY back, as long as the product
        // does not overflow.
        return (100 * data.spawnY) / 100;
    }

    public final int getMaxExp()
    {
        for(int i = 0; i < effectList.size(); i++)
        {
            effectList.elementAt(i);
        }

        short damage = 0;
        if(currentSkill != null)
        {
            // Damage is the monster's own spawnX plus the power of the skill it last used, if any.
            damage = currentSkill.power;
            if(state == 4 || state == 8)
                if(currentSkill != null)
                    damage = currentSkill.power;
        }
        if(paused)
            System.out.println((new StringBuffer()).append("\u602A\u7269\u6280\u80FD\u7269\u7406\u50B7\u5BB3-").append(damage).append("\u602A\u7269\u672C\u8EAB\u50B7\u5BB3\u503C-").append(data.spawnX).toString());
        return (100 * (data.spawnX + damage)) / 100;
    }

    public final int getLastTick()
    {
        int i = 100;
        for(int j = 0; j < effectList.size(); j++)
        {
            effectList.elementAt(j);
            // The result starts at 100 and Math.max with 0 never lowers it, so this returns 100.
            i = Math.max(i, 0);
        }

        return i;
    }

    public final Animation getSprite()
    {
        return body;
    }

    public final int getPower()
    {
        return hp;
    }

    public final String getName()
    {
        return data.name;
    }

    public boolean isKnockedBack()
    {
        int i = random.nextInt(100);
        for(int j = 0; j < effectList.size(); j++)
        {
            effectList.elementAt(j);
        }

        // The knockback chance is startY percent. With startY 25, rolls 0 to 24 give true.
        if(i < data.startY)
            return true;
        return false;
    }

    public boolean isMoving()
    {
        return state != 2;
    }

    public void paintMain(Graphics g, int i, int j)
    {
        // Only a running type-5 attack has a projectile to draw.
        if(state == 4 && weaponType == 5 && position != null)
            position.draw(g, i, j);
    }

    public void paintOverlay(Graphics g, int i, int j)
    {
    }

    public final Animation getPosition()
    {
        // Returns the same body animation as getSprite, which the melee collision checks use for
        // the victim's box.
        return body;
    }

    /**
     * This is the inset in pixels for each death tile. It climbs from 0 to 7, and the body is
     * hidden once it passes 6.
     */
    private byte flashFrame = 0;
    /**
     * Counts paint calls during death in steps of 50. It drives both the blinking and the
     * shrinking.
     */
    private short flashTimer = 0;
    /**
     * Set to true at creation, so the first death starts with blinking. It is cleared when the
     * blinking ends.
     */
    private boolean flashing = true;
    public StageData data;
    public Animation body;
    private boolean canAct;
    private Mob target;
    private short range;
    /**
     * The index into data.tileSets of the skill chosen for the next attack.
     */
    private byte targetIndex;
    /**
     * This is the AI step: 0 waits, 1 picks a target and skill, 2 chases, and 3 attacks.
     */
    private byte aiState;
    /**
     * Milliseconds spent in the current AI step.
     */
    private long stateTimer;
    /**
     * Set when the chase reaches range, so that step 3 calls updateAttack exactly once.
     */
    private boolean attackReady;
}

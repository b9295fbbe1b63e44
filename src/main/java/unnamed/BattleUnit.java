/*
 * Controls one battle unit's on-screen body. It holds an idle sprite, optional overlay sprites and
 * one sprite per skill, and swaps the active sprite while keeping its position. startAction sets a
 * mode, an action code and a power/spread/timeout curve, and tickMovement then moves the sprite
 * each frame according to the elapsed time. beginAction and updateAction play a skill, with the
 * skill's levelCap choosing the motion style; each updateAction also calls applyAttack, which hits
 * monsters and records them in hitTargets. finishAction and reset clear hitTargets, and sprites
 * must come from loadActions before beginAction can find them.
 */
package unnamed;

import core.AnimController;
import core.AnimationPlayer;
import core.Engine;
import java.util.Hashtable;
import java.util.Vector;

// Battle unit: sprite switching, movement, attack curves and skill animations.
abstract class BattleUnit {
   /**
    * Builds the unit with its idle sprite at (x,y). The two optional sprites load only for
    * non-empty names, and ten effect controllers are prepared for the side effects that skills
    * spawn.
    */
   public BattleUnit(Hero battle,String imgIdle,String imgHurt,String imgWaitAtk,int x,int y) {
      // The four shared effect sprites load only when the hero is not on its first turn, but
      // clearSpriteFlags and updateActionFlags both dereference them, so they must be loaded
      // before either runs.
      if(!battle.isFirstTurn) {
         if(chargeSprite==null) chargeSprite=Animation.load("21", Engine.manAnimPath);

         if(firstSprite==null) firstSprite=Animation.load("22", Engine.manAnimPath);

         if(secondSprite==null) secondSprite=Animation.load("23", Engine.manAnimPath);

         if(thirdSprite==null) thirdSprite=Animation.load("24", Engine.manAnimPath);

         clearSpriteFlags();
      }

      this.battle=battle;
      originCoords=new short[2];
      hitTargets=new Vector();
      spritesByAction=new Hashtable();
      spritesByName=new Hashtable();
      effectSlots=new AnimController[10];
      for(int k=0;k<effectSlots.length;++k)
         effectSlots[k]=new AnimController(new AnimationPlayer(null,false));
      mainSprite=Animation.load(imgIdle,Engine.manAnimPath);
      if(!GraphicsUtil.isEmpty(imgHurt)) overlaySprite=Animation.load(imgHurt,Engine.manAnimPath);
      if(!GraphicsUtil.isEmpty(imgWaitAtk)) extraSprite=Animation.load(imgWaitAtk,Engine.manAnimPath);
      // overlaySprite is attached as child 0 even when imgHurt was empty and the field is still
      // null.
      mainSprite.setChild(overlaySprite,0);
      mainSprite.setPosition(x,y);
      // Every sprite switch in this class goes through activeSprite, so it starts as the idle
      // sprite showing sequence 0.
      activeSprite=mainSprite;
      activeSprite.setSequence(0);
   }

   /**
    * Hides the four shared effect sprites and rewinds each one to frame 0. This needs all four to
    * be non-null.
    */
   public final void clearSpriteFlags() {
      chargeSprite.visible=false;
      chargeSprite.frameIndex=0;
      firstSprite.visible=false;
      firstSprite.frameIndex=0;
      secondSprite.visible=false;
      secondSprite.frameIndex=0;
      thirdSprite.visible=false;
      thirdSprite.frameIndex=0;
   }

   /**
    * Maps a control type to one of the sprite-keeping codes that startAction handles: 20 gives 71,
    * 30 gives 72, and any other value, 0 included, gives 70.
    */
   public static byte toActionCode(int controlType) {
      if(controlType==20) return 71;
      if(controlType==30) return 72;
      return 70;
   }
    
   /**
    * Rebuilds both sprite tables from the skill list. A null list leaves them empty. Null entries
    * fail the instanceof test and are skipped, as are skills whose description is empty; if two
    * skills share a key, the later one replaces the earlier.
    */
   public final void loadActions(SkillData[] skills) {
      BattleUnit self=this;
      self.spritesByAction.clear();
      self.spritesByName.clear();
      if(skills==null) return;
      for(int k=0;k<skills.length;++k) {
         SkillData action;
         if(!(skills[k] instanceof SkillData) || GraphicsUtil.isEmpty((action=skills[k]).description)) continue;
         self.spritesByAction.put(action.description,Animation.load(action.description,Engine.manAnimPath));
         // Only skills with levelCap 5 need a second sprite, keyed by tooltip, which updateAction
         // places beside the unit when the skill ends.
         if(action.levelCap==5)
            self.spritesByName.put(action.tooltip,Animation.load(action.tooltip,Engine.manAnimPath));
      }
   }

   // Codes 70-72 keep the current sprite; the others switch back to the main sprite.
   public final void startAction(int control,int attack) {
      // Mode 2 makes setMovement ignore new movement vectors until another mode is set.
      mode=2;
      direction=(byte)attack;
      // The facing is read from the current sequence before any sprite switch, so the new sequence
      // keeps the unit's facing.
      byte actionIdx=getDirection();
      originCoords[0]=(short)activeSprite.offsetX;
      originCoords[1]=(short)activeSprite.offsetY;
      if(control/10!=7) {
         switchSprite(mainSprite);
      }
      stepCount=0;
      elapsedTicks=0;
      initialised=false;
      // Each control picks a curve and a sequence block: +8 for 0 to 30, +14 for the 40s and 50s,
      // +20 for 70 to 72. Math.max keeps a larger power left from earlier; for example, leftover
      // power 3 with control 10 gives power 7, spread 2, timeout 5.
      if(control==0) {
         setCurve(Math.max(0,power),0,3);
         activeSprite.setSequence(actionIdx+8);
      } else if(control==10) {
         setCurve(Math.max(7,power),2,5);
         activeSprite.setSequence(actionIdx+8);
      } else if(control==20) {
         setCurve(Math.max(15,power),2,10);
         activeSprite.setSequence(actionIdx+8);

      } else if(control==30) {
         setCurve(0,12,15);
         activeSprite.setSequence(actionIdx+8);
      } else if(control==40) {
         setCurve(0,15,10);
         activeSprite.setSequence(actionIdx+14);
      } else if(control==50) {
         setCurve(0,15,15);
         activeSprite.setSequence(actionIdx+14);
      } else if(control==41) {
         setCurve(0,15,10);
         activeSprite.setSequence(actionIdx+14);
      } else if(control==51) {
         setCurve(0,15,15);
         activeSprite.setSequence(actionIdx+14);

      } else if(control==70) {
         setCurve(Math.max(0,power),0,3);
         activeSprite.setSequence(actionIdx+20);
      } else if(control==71) {
         setCurve(Math.max(7,power),2,5);
         activeSprite.setSequence(actionIdx+20);
      } else if(control==72) {
         setCurve(Math.max(15,power),2,10);
         activeSprite.setSequence(actionIdx+20);
      }
      // actionCode is stored even for a control that matches no branch, in which case the previous
      // curve values stay in use.
      actionCode=(byte)control;
   }

   // Test attack range; each monster is hit at most once per animation.
   public final void applyAttack(GameScene scene,SkillData action,int index) {
      // A single roll from 0 to 99 is shared by every monster tested in this call.
      int rate=Mob.random.nextInt(100);
      for(int k=0;k<Mob.effects.size();++k) {
         if(!(Mob.effects.elementAt(k) instanceof Monster)) continue;
         Monster monster=(Monster)Mob.effects.elementAt(k);
         boolean match=false;
         // Monsters in state 3 are skipped entirely.
         if(monster.getState()!=3) {
            if(activeSprite.currentCell().collides(monster.body.offsetX,monster.body.offsetY,monster.body.displayWidth(),monster.body.displayHeight(),
               activeSprite.offsetX,activeSprite.offsetY,1)) match=true;
            if(!match && action.levelCap==5) {
               int monsterX=monster.getX();
               int monsterY=monster.getY();
               int monsterW=monster.getWidth();
               int monsterH=monster.getHeight();
               int areaX=((Animation)null).offsetX;
               int areaY=((Animation)null).offsetY;
               int areaW=((Animation)null).displayWidth();
               int areaH=((Animation)null).displayHeight();
               if(monsterX+monsterW>=areaX && monsterY+monsterH>=areaY && areaX+areaW>=monsterX && areaY+areaH>=monsterY) match=true;
            }
            if(match) {
               // duplicate stays true only when the monster is not yet in hitTargets. Recording it
               // means later frames of the same action pass over it.
               boolean duplicate=true;

               for(int m=0;m<hitTargets.size();++m) {
                  if(monster.equals(hitTargets.elementAt(m))) duplicate=false;
               }
               if(duplicate) {
                  hitTargets.addElement(monster);
                  Hero explorer=battle;
                  short attack=0;
                  // attack is the sum of the attack values of all non-null items in the hero's
                  // current equipment set.
                  for(int n=0;n<explorer.equipment.cache[explorer.equipment.index].length;++n)
                     if(explorer.equipment.cache[explorer.equipment.index][n]!=null) attack+=explorer.equipment.cache[explorer.equipment.index][n].resolve(true).attack;
                  for(int n=0;n<explorer.pendingEffects.size();++n) {
                     explorer.pendingEffects.elementAt(n);
                  }
                  short hitBonus=0;
                  // While the hero is busy with a current skill, the skill's elementType is added
                  // to the hit chance.
                  if(explorer.currentSkill!=null && explorer.isBusy()) hitBonus=(short)(0+explorer.currentSkill.elementType);

                  // The hit check compares the roll with the hero's chance minus the monster's
                  // defense. For example, intellect 40, attack 20, bonus 0 and defense 30 give 30,
                  // so rolls 0 to 29 hit, a 30% chance.
                  if(rate<(short)(explorer.intellect+attack+hitBonus)-monster.getDefense()) {
                     monster.attack(action,1,battle);

                     if(monster.hp<=0) {
                        scene.notifyKill(monster.data.id);
                        int realBonus=0;
                        for(int n=0;n<explorer.equipment.cache[explorer.equipment.index].length;++n)
                           if(explorer.equipment.cache[explorer.equipment.index][n]!=null) realBonus+=explorer.equipment.cache[explorer.equipment.index][n].resolve(true).expBonus;

                        // Experience is scaled by the equipment's exp bonus as a percentage:
                        // scrollSpeed 50 with a bonus of 20 gives 50*120/100 = 60.
                        int gainexp=monster.data.scrollSpeed*(realBonus+100)/100;
                        int gaingold=monster.data.timeLimit*100/100;
                        
                        // Experience is added to tier, which is then clamped to the range 0 to
                        // luck.
                        explorer.tier+=gainexp;

                        if(explorer.tier>explorer.luck) explorer.tier=explorer.luck;
                        if(explorer.tier<0) explorer.tier=0;

                        Hero hero=battle;
                        // Monster drops.
                        int haveDrapNum=0;
                        if(monster.data.spawnTable!=null) {
                           for(int n=0;n<monster.data.spawnTable.length;++n) {
                              // The luck bonus is the sum of the equipment's defense values,
                              // recomputed for every drop entry.
                              short addlucky=0;
                              for(int m=0;m<hero.equipment.cache[hero.equipment.index].length;++m)
                                 if(hero.equipment.cache[hero.equipment.index][m]!=null) addlucky+=hero.equipment.cache[hero.equipment.index][m].resolve(true).defense;
                              short dropLuck=(short)(hero.dropLuck+addlucky);

                              // The second column of the drop table is the drop chance in percent,
                              // raised by the luck.
                              if(monster.data.spawnTable[n][1]+dropLuck>Mob.random.nextInt(100)) {
                                 String dropName=String.valueOf(monster.data.spawnTable[n][0]);
                                 Object dropItem;
                                 // Only ids whose decimal text starts with 11 or 12, and which the
                                 // registry resolves, are placed on the map. Other entries still
                                 // use up their roll but place nothing.
                                 if((dropName.startsWith("12") || dropName.startsWith("11"))
                                       && (dropItem=GameScene.registry.getItem(monster.data.spawnTable[n][0],true))!=null) {
                                    // Drops go into a 4x4 grid of 16-pixel cells. The grid starts
                                    // 48 pixels left of the monster's centre and begins at its
                                    // bottom edge.
                                    int dropPos=0;
                                    // Find a free 16x16 cell below the monster.
                                    for(int drpy=0;drpy<4 && dropPos==0;drpy++)
                                       for(int drpx=0;drpx<4 && dropPos==0;drpx++) {
                                          // Cells numbered below haveDrapNum (row*4+column) are
                                          // skipped, so drops from one kill don't stack. Placing
                                          // in cell 5 sets it to 6, and the next drop starts
                                          // searching at cell 6. If all sixteen cells are blocked,
                                          // the item is not placed.
                                          if(haveDrapNum>(drpy<<2)+drpx) continue;
                                          int x=monster.getX()+monster.getWidth()/2-3*16+drpx*16;
                                          int y=monster.getY()+monster.getHeight()+drpy*16;
                                          if(Mob.checkCollision((GameMap)scene,x,y,16,16)==0) {
                                             scene.recordHistory(dropItem,x,y);
                                             haveDrapNum=(drpy<<2)+drpx+1;
                                             dropPos=1;
                                          }
                                       }
                                 }
                                 System.gc();
                              }
                           }
                        }

                        // The gold amount, which is timeLimit unchanged for values that don't
                        // overflow, is passed to the hero here.
                        explorer.hasEquipment(gaingold);
                        // Two text popups show the experience and gold gained.
                        SpriteEffectPool.addEffect(null,0,"經驗值 "+gainexp);
                        SpriteEffectPool.addEffect(null,0,"金 "+gaingold);
                        monster.setAction((byte)3);
                     }
                  } else {
                     // When the roll fails, a miss popup of type 3 is spawned on the hero.
                     DamagePopup.spawn(battle,0,(byte)3);
                  }
               }
            }
         }
      }
   }

   /**
    * Advances the startAction movement by one frame and returns true when it has ended. The tens
    * digit of actionCode chooses the motion: 0 waits, 2 or magic codes step, 3 arcs, and 7 steps
    * unless the code is a support skill. Codes that match no branch always return false.
    */
   protected boolean tickMovement(GameScene scene) {
      elapsedTicks+=Engine.frameDelta;
      // The movement goes opposite the stored direction, the eight directions being indexed 0..7.
      byte opposite=(byte)((direction+4)%8);
      byte actionType=actionCode;
      if(actionType/10==0) {
         // Tens digit 0 only waits: control 0 has timeout 3, so the action ends once more than 300
         // ticks have passed.
         if(elapsedTicks>timeout*100) return true;
      } else if(SkillData.isMagic(actionCode) || actionType/10==2) {
         return advanceStep(opposite,scene);
      } else if(actionType/10==3) {
         int originX=activeSprite.offsetX,originY=activeSprite.offsetY;
         // If the new position collides with the map, the sprite goes back to where it was before
         // this frame's move; the returned phase still sets the sequence.
         byte pos=advanceCurve(opposite);
         if(Mob.checkCollision((GameMap)scene,activeSprite.offsetX,activeSprite.offsetY,activeSprite.displayWidth(),activeSprite.displayHeight()) != 0 ) {
            activeSprite.setPosition(originX,originY);
         }
         if(pos==1) {
            activeSprite.setSequence(getDirection()+8);
         } else if(pos==2) {
            activeSprite.setSequence(getDirection()+14);
         } else if(pos==3) {
            activeSprite.setSequence(getDirection()+14);
         } else {
            activeSprite.setSequence(getDirection()+14);
            // Phase 0 marks the end of the arc and sets restTicks to 1000 before returning true.
            restTicks=1000;
            return true;
         }
      } else if(!SkillData.isSupport(actionCode) && actionType/10!=4 && actionType/10!=6 && actionType/10==7) {
         return advanceStep(opposite,scene);
      }
      return false;
   }

   /**
    * Moves the sprite in discrete steps whose size shrinks by spread each time, and returns true
    * once more than 300+timeout*100 ticks have passed.
    */
   private boolean advanceStep(byte dir,GameScene scene) {
      if(elapsedTicks>300+timeout*100) return true;
      int steps;
      // The step count and interval are recomputed every call from the current power. For example,
      // power 15 and spread 2 give ceil(15/2) = 8 steps and an interval of ceil(300/8) = 38 ticks,
      // so a step is due when elapsedTicks/38 reaches stepCount.
      if(power>0 && spread>0 && (steps=GeometryUtil.ceilDiv((int)power,(int)spread))>0) {
         int interval=GeometryUtil.ceilDiv(300,steps);
         if(elapsedTicks/interval>=stepCount) {
            // The spread is added back on the first step, so the first move uses the full power
            // and later moves use power minus spread, minus twice spread, and so on.
            if(stepCount==0) power+=spread;
            stepCount++;
            power-=spread;
            Mob.moveByDirection(activeSprite,dir,power,false);
            // When Mob.canMove reports true for the moved box, the move is reversed by the same
            // power in the opposite direction.
            if(Mob.canMove(scene,activeSprite.offsetX,activeSprite.offsetY,activeSprite.displayWidth(),activeSprite.displayHeight())) {
               Mob.moveByDirection(activeSprite,(byte)((dir+4)%8),power,false); // Return
            }
         }
      }
      return false;
   }

   // Parabolic movement: rising phase first, then a bounce after spread*100/3 ticks.
   private byte advanceCurve(byte dir) {
      // Returns the arc phase: 1 for rising, 2 for past half of the rise time, 3 for bouncing, 0
      // for done. Any exception ends the arc by returning 0.
      try {
         if(elapsedTicks>spread*100/3) {
            // When the bounce starts, the origin is taken from the current position and power is
            // reset to 7, so every bounce sequence starts the same way.
            if(!initialised) {
               initialised=true;
               originCoords[0]=(short)activeSprite.offsetX;
               originCoords[1]=(short)activeSprite.offsetY;
               power=7;
               stepCount=0;
            }
            // The bounce height is power*step - step*step. With power 7 it returns to 0 at step 7;
            // power then halves to 3, then 1, then 0, at which point the method returns 0.
            int coh=power*stepCount-2*stepCount*stepCount/2;
            byte back;

            if((back=(byte)((dir+4)%8)) == 4) {
               // During the bounce, the origin creeps one pixel per call toward the back direction
               // while coh adds the vertical hop.
               activeSprite.setPosition(originCoords[0],--originCoords[1]+coh);
            } else if(back==0) {
               activeSprite.setPosition(originCoords[0],++originCoords[1]-coh);
            } else if(back==6) {
               activeSprite.setPosition(--originCoords[0],originCoords[1]-coh);
            } else if(back==2) {
               activeSprite.setPosition(++originCoords[0],originCoords[1]-coh);
            } else if(back==5) {
               activeSprite.setPosition(--originCoords[0],--originCoords[1]-coh);
            } else if(back==3) {
               activeSprite.setPosition(++originCoords[0],--originCoords[1]-coh);
            } else if(back==7) {
               activeSprite.setPosition(--originCoords[0],++originCoords[1]-coh);
            } else if(back==1) {
               activeSprite.setPosition(++originCoords[0],++originCoords[1]-coh);
            }

            if(coh<=0 && stepCount>0) {
               power/=2;
               stepCount=0;
            }

            if(elapsedTicks/50>=stepCount) stepCount++;
            if(power<=0) return 0;
            return 3;
         } else if(elapsedTicks>spread*100/3) {
            return 0;
         } else {
            boolean lowered=false;
            if(elapsedTicks>spread*50/3) {
               lowered=true;
               activeSprite.setPosition(activeSprite.offsetX,activeSprite.offsetY+activeSprite.displayHeight()/2);
            }
            // forward = 2*spread*step/3 and lift = spread*step - 1.5*step*step. With spread 12
            // (control 30), step 4 gives forward 32 and lift 24, and lift returns to 0 at step 8.
            int forward=(spread*stepCount<<1)/3;
            int lift=spread*stepCount-3*stepCount*stepCount/2;
            if(elapsedTicks/50>=stepCount) stepCount++;
            switch((byte)((dir+4)%8)) {
               case 0: activeSprite.setPosition(originCoords[0],originCoords[1]+forward);break;
               // The diagonal directions rotate the (forward, lift) pair by 30 degrees, using
               // 0.866 and 0.5 as the cosine and sine.
               case 1: activeSprite.setPosition(originCoords[0]+(int)(0.866*forward+0.5*lift),originCoords[1]-(int)(-0.5*forward+0.866*lift));break;
               case 2: activeSprite.setPosition(originCoords[0]+forward,originCoords[1]-lift);break;
               case 3: activeSprite.setPosition(originCoords[0]+(int)(0.866*forward-0.5*lift),originCoords[1]-(int)(0.5*forward+0.866*lift));break;
               case 4: activeSprite.setPosition(originCoords[0],originCoords[1]-forward);break;
               case 5: activeSprite.setPosition(originCoords[0]-(int)(0.866*forward-0.5*lift),originCoords[1]-(int)(0.5*forward+0.866*lift));break;
               case 6: activeSprite.setPosition(originCoords[0]-forward,originCoords[1]-lift);break;
               case 7: activeSprite.setPosition(originCoords[0]-(int)(0.866*forward+0.5*lift),originCoords[1]-(int)(-0.5*forward+0.866*lift));break;
            }
            if(!lowered) return 1;
            return 2;
         }
      } catch(Exception ex) {
         ex.printStackTrace();
         return 0;
      }
   }

   public abstract boolean isHitBy(GameScene scene);
    
   /**
    * By default nothing blocks this unit.
    */
   public boolean isBlocked() {
      return false;
   }
    
   /**
    * elapsed is a time-like value. Above 1500 the second effect replaces the first and third and the
    * action is done. Above 1125 the first and third are shown. unused is not read.
    */
   public final boolean updateActionFlags(int elapsed,int unused) {
      if(elapsed>1500) {
         firstSprite.visible=false;
         thirdSprite.visible=false;
         if(!secondSprite.visible) secondSprite.visible=true;
         return true; // The action is over.
      }
      if(elapsed>1125) {
         chargeSprite.visible=false;
         if(!firstSprite.visible) firstSprite.visible=true;
         if(!thirdSprite.visible) thirdSprite.visible=true;
      } else if(!chargeSprite.visible) {
         chargeSprite.visible=true;
      }
      return false;
   }

   public final void stopMovement() {
      // A facing of -1 and a zero vector make hasMovement return false.
      facing=-1;
      moveX=0;
      moveY=0;
   }
    
   /**
    * Moves the sprite by the movement vector scaled to a length of speed, truncated to whole
    * pixels. For example, (3,4) at speed 5 has length 5 and moves by (3,4). The hasMovement guard
    * prevents division by a zero length.
    */
   public final void moveTowards(GameScene scene,int speed) {
      if(!hasMovement()) return;
      float d=GeometryUtil.distance(moveX,moveY,0.0f,0.0f);
      int translationX=(int)(speed*moveX/d),translationY=(int)(speed*moveY/d);
      activeSprite.moveBy(translationX,translationY);
      byte hit;
      // Only collision codes 1 and 2 undo the move; any other non-zero code lets the move stand.
      if((hit=Mob.checkCollision((GameMap)scene,activeSprite.offsetX,activeSprite.offsetY,activeSprite.displayWidth(),activeSprite.displayHeight())) == 1 || hit == 2) {
         activeSprite.moveBy(-translationX,-translationY);
      }
   }
 
   public final boolean hasMovement() {
      return (moveX!=0 || moveY!=0);
   }

   public final byte getMode() {
      return mode;
   }

   /**
    * Folds eight directions into four facings: 0 gives 3, 1 to 3 give 1, 4 gives 2, 5 to 7 give 0,
    * and out-of-range values give 0.
    */
   public static byte toFacing(int direction) {
      if(direction==0) return 3;
      if(direction==1 || direction==2 || direction==3) return 1;
      if(direction==4) return 2;
      if(direction==5 || direction==6 || direction==7) return 0;
      return 0;
   }
    
   /**
    * Derives the facing (0 to 3) from the current sequence index. When the sequence count is not a
    * multiple of four, the layout has two extra sequences 12 and 13 that map to 0 and 1, and later
    * sequences are shifted by 14: sequence 17 gives (17-14)%4 = 3.
    */
   public final byte getDirection() {
      byte tile=activeSprite.sequenceIndex;
      byte actionIdx=0;
      if(activeSprite.sequences.length%4 != 0) {
         if(tile==12) actionIdx=0;
         if(tile==13) actionIdx=1;
         if(tile<12) actionIdx=(byte)(tile%4);
         if(tile>13) actionIdx=(byte)((tile-14)%4);
      } else {
         actionIdx=(byte)(tile%4);
      }
      return actionIdx;
   }
   
   /**
    * The facing is always stored, but the movement vector is ignored during mode 2. Both values
    * are narrowed to bytes.
    */
   public final void setMovement(int facing,int x,int y) {
      this.facing=(byte)facing;
      if(mode != 2) {
         this.moveX=(byte)x;
         this.moveY=(byte)y;
      }
   }
    
   public final void setIdle() { // Show standing still frame.
      mode=0;
      switchSprite(mainSprite);
      activeSprite.setSequence(getDirection());
   }
    
   public final void walk(GameScene scene) {
      mode=1;
      switchSprite(mainSprite);
      byte direction=toFacing(GeometryUtil.directionBetween(moveX,moveY,0,0));
      // Walking sequences occupy 4 to 7, one per facing, chosen from the vector's direction.
      activeSprite.setSequence(direction+4);
      moveTowards(scene,speed);
   }
    
   public final void startGuard() {
      mode=3;
      switchSprite(mainSprite);
      int direction=0;
      byte actionIdx=getDirection();
      // The guard pose uses sequence 12 for facings 0 and 2 and sequence 13 for facings 1 and 3.
      if(actionIdx==1||actionIdx==3) direction=1;
      activeSprite.setSequence(direction+12);
   }
    
   /**
    * All three curve values are narrowed to bytes, so anything outside -128 to 127 wraps.
    */
   private void setCurve(int power,int spread,int timeout) {
      this.power=(byte)power;
      this.spread=(byte)spread;
      this.timeout=(byte)timeout;
   }
    
   /**
    * Switches back to savedSprite and shows a sequence offset by the result code: 2 adds 4, 3 adds
    * 8, 4 adds 12, 7 adds 16, 5 adds 20, and other codes add 0. For example, tag 3 with facing 2
    * shows sequence 10.
    */
   final void setResultFrame(int tag,byte index) {
      resultCode=(byte)tag;
      int dx=index;
      switchSprite(savedSprite);
      switch(resultCode) {
         case 2: dx+=4; break;
         case 3: dx+=8; break;
         case 4: dx+=12; break;
         case 5: dx+=20; break;
         case 7: dx+=16; break;
      }
      activeSprite.setSequence(dx);
   }
    
   /**
    * The tag is used only when a result is pending; otherwise the result falls back to 0. The call
    * returns true for result 0. The facing is read from the skill sprite before setResultFrame
    * switches away from it.
    */
   public final boolean finishAction(int tag) {
      if(hasPendingResult) {
         resultCode=(byte)tag;
      } else {
         resultCode=0;
      }
      delayTicks=0;
      hasPendingResult=false;
      setResultFrame(resultCode,getDirection());
      // Clearing the hit list lets the next action strike the same monsters again.
      hitTargets.removeAllElements();
      if(resultCode==0) return true;
      return false;
   }
    
   private void switchSprite(Animation newSprite) {
      int x,y;
      x=activeSprite.offsetX;
      y=activeSprite.offsetY;
      activeSprite=newSprite;
      activeSprite.setPosition(x,y);
   }
    
   public final void reset() {
      delayTicks=0;
      hitTargets.removeAllElements();
      resultCode=0;
      setIdle();
   }
    
   /**
    * Enters mode 4 with the skill's sprite, which must have been loaded by loadActions under
    * data.description. Children from savedSprite are copied up to the shorter of the two child
    * arrays.
    */
   public void beginAction(SkillData data,int direction) {
      mode=4;
      currentAction=data;
      hitTargets.removeAllElements();
      Animation dropEffect=(Animation)(spritesByAction.get(data.description));
      switchSprite(dropEffect);
      if(savedSprite!=null && savedSprite.children!=null && activeSprite.children!=null) {
         int n=Math.min(savedSprite.children.length,activeSprite.children.length);
         for(int k=0;k<n;k++) activeSprite.setChild(savedSprite.children[k],k);
      }
      if(data.levelCap==3) {
         // levelCap 3 starts in the moving sequences 4 to 7; updateAction drops it to 0 to 3 when
         // the movement loop ends.
         activeSprite.setSequence(toFacing(direction)+4);
      } else {
         activeSprite.setSequence(toFacing(direction));
      }
      // The origin is saved because levelCap 1 and 3 compute their positions from it rather than
      // from the previous frame.
      originCoords[0]=(short)activeSprite.offsetX;
      originCoords[1]=(short)activeSprite.offsetY;
      moveTick=0;
      lastSprite=null;
      facingDir=(byte)direction;
      frameIndex=0;
   }

   /**
    * Advances the current skill one frame according to its levelCap, applies the attack, and
    * returns true when the skill has finished.
    */
   public final boolean updateAction(GameScene scene) {
      byte kind=this.currentAction.levelCap;
      boolean returnTag=false;
      if(kind==0) {
         returnTag=activeSprite.advanceTimeReset(Engine.frameDelta);
      } else if(kind==1) {
         int allTime=activeSprite.totalDuration();
         // With initial speed 2s/T, a uniform deceleration to zero at time T covers exactly the
         // distance s, which is the skill's duration field.
         float initSpeed=currentAction.duration*2.0f/allTime;//初速度= 2*s/t
         float a=GeometryUtil.accelerationFor((float)currentAction.duration,(float)allTime);
         // moveTick is clamped to the animation length so the unit stops at the full distance once
         // time runs out.
         moveTick=Math.min(moveTick,allTime);
         float position=initSpeed*moveTick+a*moveTick*moveTick/2.0f;//s=V0*t+at*t/2
         int x0=activeSprite.offsetX,y0=activeSprite.offsetY,tx=GeometryUtil.directionX(position,facingDir),ty=GeometryUtil.directionY(position,facingDir);
         // The position is absolute from the origin, so a collision rollback undoes only this
         // frame's move and later frames can still proceed.
         activeSprite.setPosition(originCoords[0]+tx,originCoords[1]+ty);
         if(Mob.checkCollision((GameMap)scene,activeSprite.offsetX,activeSprite.offsetY,activeSprite.displayWidth(),activeSprite.displayHeight()) != 0) {
            activeSprite.setPosition(x0,y0);
         }
         returnTag=activeSprite.advanceTimeReset(Engine.frameDelta);
      } else if(kind==2) {
         // This motion runs over four times the animation length. The first tick records a
         // starting velocity; later ticks move incrementally by moveBy and update velocity from
         // the elapsed moveTick.
         int duration=activeSprite.totalDuration()<<2;
         if(GeometryUtil.isArcComplete(moveTick,currentAction.duration,duration)) {
            if(activeSprite.advanceTimeReset(Engine.frameDelta)) {
               moveTick=0;
               returnTag=true;
            }
         } else if(moveTick==0) {
            velocity=currentAction.duration*2.0f/duration;
         } else {
            float initSpeed=currentAction.duration*2.0f/duration;
            float a=GeometryUtil.accelerationFor((float)currentAction.duration,(float)duration);
            int pos=moveTick-(int)((velocity-initSpeed)/a);
            if(pos>=0) {
               float position=velocity*pos+a*pos*pos/2.0f;//s=V0*t+at*t/2
               int tx=GeometryUtil.directionX(position,facingDir),ty=GeometryUtil.directionY(position,facingDir);
               activeSprite.moveBy(tx,ty);
               if(Mob.checkCollision((GameMap)scene,activeSprite.offsetX,activeSprite.offsetY,activeSprite.displayWidth(),activeSprite.displayHeight()) != 0) {
                  activeSprite.moveBy(-tx,-ty);
               }
            }
            velocity=initSpeed+a*moveTick;
            if(activeSprite.advanceTimeReset(Engine.frameDelta)) {
               // Each time the animation loop ends, the next frame is shown and the facing returns
               // to defaultFacing.
               activeSprite.nextFrame();
               facingDir=defaultFacing;
            }
         }
      } else if(kind==3) {
         if(activeSprite.sequenceIndex>=4) {
            int allTime=activeSprite.totalDuration();
            float initSpeed=currentAction.duration*2.0f/allTime;//初速度= 2*s/t
            float a=GeometryUtil.accelerationFor((float)currentAction.duration,(float)allTime);
            moveTick=Math.min(moveTick,allTime);
            float position=initSpeed*moveTick+a*moveTick*moveTick/2.0f;//s=V0*t+at*t/2
            int x0=activeSprite.offsetX,y0=activeSprite.offsetY,tx=GeometryUtil.directionX(position,facingDir),ty=GeometryUtil.directionY(position,facingDir);
            activeSprite.setPosition(originCoords[0]+tx,originCoords[1]+ty);
            if(Mob.checkCollision((GameMap)scene,activeSprite.offsetX,activeSprite.offsetY,activeSprite.displayWidth(),activeSprite.displayHeight()) != 0) {
               activeSprite.setPosition(x0,y0);
            }
            if(activeSprite.advanceTimeReset(Engine.frameDelta)) {
               // When the moving loop ends, the sequence drops to its base facing (0 to 3), and
               // the skill finishes when that loop ends.
               activeSprite.setSequence(activeSprite.sequenceIndex%4);
            }
         } else {
            if(activeSprite.advanceTimeReset(Engine.frameDelta)) {
               returnTag=true;
            }
         }
      } else if(kind==4) {
         if(activeSprite.advanceTimeReset(Engine.frameDelta)) {
            // Sequences are grouped in fours, one group per stage: stage*4 + facing. With 12
            // sequences there are 3 stages, and stage 2 with facing 1 shows sequence 9.
            if(++frameIndex<activeSprite.sequences.length/4) {
               facingDir=defaultFacing;
               activeSprite.setSequence((frameIndex<<2)+toFacing(facingDir));
            } else {
               returnTag=true;
            }
         }
      } else if(kind==5) {
         returnTag=activeSprite.advanceTimeReset(Engine.frameDelta);
         if(returnTag) {
            SkillData skill=this.currentAction;
            if(skill!=null && skill.levelCap==5) {
               Animation dropEffect=(Animation)(spritesByName.get(skill.tooltip));

               int toX=activeSprite.offsetX,toY=activeSprite.offsetY;
               // Place the effect beside the unit, depending on its facing.
               switch(getDirection()) {
                  case 0:
                     toX-=dropEffect.displayWidth();
                     toY+=(activeSprite.displayHeight()-dropEffect.displayHeight())/2;
                     break;
                  case 1:
                     toX+=activeSprite.displayWidth();
                     toY+=(activeSprite.displayHeight()-dropEffect.displayHeight())/2;
                     break;
                  case 2:
                     toY-=dropEffect.displayHeight();
                     break;
                  case 3:
                     toY+=activeSprite.displayHeight();
                     break;
               }
               // Take a free effect slot, or reuse the one with the largest target value.
               AnimController effect=null;
               for(int k=0;k<effectSlots.length;++k) {
                  if(!effectSlots[k].active) {
                     effect=effectSlots[k];
                     break;
                  }
               }
               if(effect==null) {
                  int index=0;
                  int min=-999999999;
                  for(int k=0;k<effectSlots.length;++k) {
                     if(effectSlots[k].target>min) {
                        index=k;
                        min=effectSlots[k].target;
                     }
                  }
                  effect=effectSlots[index];
               }
               effect.player.target=dropEffect;
               effect.pos=skill.duration;
               effect.elapsed=skill.cooldownTurns;
               // Each facing passes its own direction code to the effect controller and its own
               // animation id from 0 to 3.
               switch(getDirection()) {
                  case 0:
                     effect.start(skill,6,toX,toY);
                     effect.player.animId=0;
                     break;
                  case 1:
                     effect.start(skill,2,toX,toY);
                     effect.player.animId=1;
                     break;
                  case 2:
                     effect.start(skill,4,toX,toY);
                     effect.player.animId=2;
                     break;
                  case 3:
                     effect.start(skill,0,toX,toY);
                     effect.player.animId=3;
                     break;
               }
            }
         }
      } else if(kind==5) {
         byte actionIdx=getDirection();
         boolean eatEnd=activeSprite.advanceTimeReset(Engine.frameDelta);
         if(eatEnd) {
            switchSprite(savedSprite);
            activeSprite.setSequence(actionIdx);
         }
         ((Animation)null).visible=true;
         if(frameIndex<10) {
            float distance=currentAction.duration/300;

            if(moveTick>30) {
               frameIndex++;
               ((Animation)null).moveBy(GeometryUtil.directionX(distance*30,facingDir),GeometryUtil.directionY(distance*30,facingDir));
               moveTick=0;
            }
         }
         eatEnd=((Animation)null).advanceTimeReset(Engine.frameDelta);
         if(frameIndex >= 10 && eatEnd && !activeSprite.equals(savedSprite)) {
            ((Animation)null).visible=false;
            returnTag=true;
         }
      }
      // The skill strikes what its frame reaches, each monster once per action.
      applyAttack(scene,currentAction,1);
      // moveTick advances after the attack, so the motion formulas use the time at the start of
      // this frame.
      moveTick=(int)(moveTick+Engine.frameDelta);

      return returnTag;
   }

   /**
    * A unit in mode 8 cannot be interrupted during result 7, nor during results 1 to 4 when the
    * default action is not castable. During a skill (mode 4), the current skill's castable flag
    * decides.
    */
   public final boolean isInterruptible(){
      if(mode==8) {
         if(resultCode==7) return false;
         if(!defaultAction.castable && resultCode>=1 && resultCode<=4) return false;
      } else if(mode==4) {
         if(!currentAction.castable) return false;
      }
      return true;
   }

   public abstract void moveTo(int x,int y,boolean forward);

   public abstract boolean canMoveDir(byte direction);

   /**
    * Shared charge and effect sprites; updateActionFlags toggles their visibility by elapsed time.
    */
   Animation chargeSprite;
   Animation firstSprite;
   Animation secondSprite;
   Animation thirdSprite;

   public Animation activeSprite;
   public Animation mainSprite;
   /**
    * The sprite restored by setResultFrame, and the source of child sprites in beginAction. It is
    * not assigned in this class.
    */
   public Animation savedSprite;
   public Animation overlaySprite;
   public Animation extraSprite;
   private Animation lastSprite;

   /**
    * Ten reusable effect controllers for the sprites that levelCap 5 skills spawn.
    */
   public AnimController[] effectSlots;

   public Hashtable spritesByAction;
   public Hashtable spritesByName;
   public SkillData currentAction=null;
   public SkillData defaultAction;

   public Hero battle;

   /**
    * Chooses the sequence offset in setResultFrame; 0 means the action ended without a pending
    * result.
    */
   public byte resultCode;
   protected Vector hitTargets; // Monsters already hit by the current action.
   protected boolean hasPendingResult=false;

   protected byte facing;
   protected short delayTicks=0;
   /**
    * Set here to 0 for idle, 1 for walking, 2 after startAction, 3 for guard and 4 for a skill;
    * isInterruptible also checks 8.
    */
   protected byte mode=0;
   protected byte moveX;
   protected byte moveY;
   protected byte speed=5;
   private byte actionCode=0;
   /**
    * power, spread and timeout hold the current movement curve from setCurve; advanceStep and
    * advanceCurve change power as they run.
    */
   private byte power=0;
   private byte spread=0;
   private byte stepCount;
   private byte timeout;
   /**
    * The x,y starting point of the current motion; advanceCurve moves it during the bounce.
    */
   private short[] originCoords;
   private short elapsedTicks=0;
   protected byte direction=0;
   private boolean initialised=false;
   protected short restTicks=0;

   /**
    * Stage counter for levelCap 4 skills.
    */
   private int frameIndex=0;
   private float velocity;
   /**
    * Milliseconds-style ticks since the skill's motion started; some branches reset it to 0.
    */
   private int moveTick=0;
   private byte facingDir=0;
   protected byte defaultFacing=0;
}

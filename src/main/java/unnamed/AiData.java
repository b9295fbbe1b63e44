/*
 * Holds a table of five-byte records (kind, x, y, speed, flags), read from a stream or set to one
 * default record. It also offers static helpers that pick a hero for a monster to chase, pick a
 * random filled skill slot, work out an attack reach and move a mob one grid cell toward a target.
 * The helpers share static state: the scratch and candidate lists, the 3×3 blocked grid and the
 * random source. The call that uses each of these clears or overwrites it first. stepToward makes
 * one step per call and keeps its progress in the mob's own fields between calls.
 */
package unnamed;

import core.Engine;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

public final class AiData {
  /**
   * Matches from the latest findNearestTarget search made for a monster.
   */
  private static Vector candidates = new Vector();
  private byte count;
  /**
   * Parallel with xs, ys, speeds and flags: index i of each of these arrays belongs to the same
   * record.
   */
  private byte[] kinds;
  private byte[] xs;
  private byte[] ys;
  private byte[] speeds;
  private byte[] flags;
  /**
   * Blocked cells around the centre cell, indexed [dx+1][dy+1] for offsets -1 to 1.
   */
  private static boolean[][] blocked;
  /**
   * Set only by the constructors, so pickRandomTarget needs an AiData to have been built first;
   * each construction replaces it.
   */
  private static Random random;
  private static Vector scratch;

  public AiData(int dummy, DataInputStream in) {
    random = new Random();
    load(in);
  }

  public AiData() {
    random = new Random();
    reset();
  }

  /**
   * Reads a signed count byte, then count records of five bytes each in kind, x, y, speed, flags
   * order. A negative count or an early end of stream lands in the catch, which prints it and
   * leaves the arrays null or partly filled.
   */
  private void load(DataInputStream in) {
    try {
      count = in.readByte();
      kinds = new byte[count];
      xs = new byte[count];
      ys = new byte[count];
      speeds = new byte[count];
      flags = new byte[count];
      int i = 0;
      while (i < count) {
        kinds[i] = in.readByte();
        xs[i] = in.readByte();
        ys[i] = in.readByte();
        speeds[i] = in.readByte();
        flags[i] = in.readByte();
        i++;
      }
      System.gc();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * One record: kind 3, x 1, the rest zero.
   */
  private void reset() {
    count = 1;
    kinds = new byte[count];
    xs = new byte[count];
    ys = new byte[count];
    speeds = new byte[count];
    flags = new byte[count];
    int i = 0;
    while (i < count) {
      kinds[i] = 3;
      xs[i] = 1;
      ys[i] = 0;
      speeds[i] = 0;
      flags[i] = 0;
      i++;
    }
  }

  /**
   * Returns the first hero in Mob.effects if it is not in state 3 and its Manhattan distance from
   * self is below self's level; otherwise null. A self that is not a Monster, or has hp 0 or less,
   * also gets null. Example: self at (10,10) and hero at (13,14) give 3+4 = 7, chosen at level 8
   * but not at level 7. The mode argument is not read.
   */
  public static Mob findNearestTarget(Mob self, int mode) {
    scratch.removeAllElements();
    Mob result = null;
    if (self instanceof Monster) {
      Monster monsterSelf = (Monster) self;
      int si = 0;
      while (si < monsterSelf.data.tileSets.length) {
        if (monsterSelf.data.tileSets[si] != null) {
          scratch.addElement(monsterSelf.data.tileSets[si]);
        }
        si++;
      }
      candidates.removeAllElements();
      // the search always uses the hero filter
      int filter = 3;
      int i;
      switch (filter) {
        case 0:
          i = 0;
          while (i < candidates.size()) {
            Mob other = (Mob) Mob.effects.elementAt(i);
            if (other.getState() != 3 && !self.equals(other)) {
              if (Math.abs(self.getX() - other.getX()) + Math.abs(self.getY() - other.getY()) < self.getLevel()) {
                candidates.addElement(other);
              }
            }
            i++;
          }
          break;
        case 1:
          if (self.getState() != 3) {
            candidates.addElement(self);
          }
          break;
        case 2:
          i = 0;
          while (i < Mob.effects.size()) {
            Mob other = (Mob) Mob.effects.elementAt(i);
            if (self.getState() != 3) {
              self.equals(other);
            }
            i++;
          }
          break;
        case 3:
          if (self.hp > 0) {
            i = 0;
            while (i < Mob.effects.size()) {
              Mob other = (Mob) Mob.effects.elementAt(i);
              if (other instanceof Hero) {
                Hero hero = (Hero) other;
                if (hero.getState() != 3 &&
                    Math.abs(self.getX() - other.getX()) + Math.abs(self.getY() - other.getY()) < self.getLevel()) {
                  candidates.addElement(other);
                }
                // only the first hero in the list is considered
                break;
              }
              i++;
            }
          }
          break;
        case 4:
          i = 0;
          while (i < Mob.effects.size()) {
            Mob other = (Mob) Mob.effects.elementAt(i);
            if (self.getState() != 3 && !self.equals(other) && other instanceof Monster &&
                Math.abs(self.getX() - other.getX()) + Math.abs(self.getY() - other.getY()) < self.getLevel()) {
              Monster otherMonster = (Monster) other;
              if (otherMonster.data.kind == 0) {
                candidates.addElement(other);
              }
            }
            i++;
          }
          break;
      }
      if (candidates.size() > 0) {
        candidates.elementAt(0);
        result = (Mob) candidates.elementAt(0);
      }
    }
    return result;
  }

  /**
   * Picks a non-null skill slot uniformly and returns its index, found by an equals scan, so an
   * object held in two slots yields the lower index. Returns -1 for a non-Monster, for no filled
   * slot, or for a pick that is not a SkillData. Example: slots [null, A, B] give scratch [A, B];
   * nextInt(2) = 1 picks B and returns 2.
   */
  public static byte pickRandomTarget(Mob sub) {
    scratch.removeAllElements();
    byte selected = -1;
    if (sub instanceof Monster) {
      Monster monsterSub = (Monster) sub;
      int i = 0;
      while (i < monsterSub.data.tileSets.length) {
        if (monsterSub.data.tileSets[i] != null) {
          scratch.addElement(monsterSub.data.tileSets[i]);
        }
        i++;
      }
      if (scratch.size() > 0) {
        int index = random.nextInt(scratch.size());
        if (scratch.elementAt(index) instanceof SkillData) {
          byte s = 0;
          while (s < monsterSub.data.tileSets.length) {
            if (scratch.elementAt(index).equals(monsterSub.data.tileSets[s])) {
              return s;
            }
            s++;
          }
        }
      }
    }
    return selected;
  }

  /**
   * Actions 0 to 2 read that skill slot of a Monster without a null check; any other action, or a
   * non-Monster, gets 24. A levelCap of 3 or 5 returns the slot's duration. Any other value
   * measures the body: the distance from the canvas centre to the farthest edges of the box
   * covering every sprite of every frame.
   */
  public static int getAttackRange(Mob sub, int action) {
    int range = 24;
    switch (action) {
      case 0:
      case 1:
      case 2:
        if (sub instanceof Monster) {
          Monster monsterSub = (Monster) sub;
          switch (monsterSub.data.tileSets[action].levelCap) {
            case 3:
            case 5:
              return monsterSub.data.tileSets[action].duration;
            default:
              Animation body = monsterSub.body;
              int centerX = body.canvasWidth / 2;
              int centerY = body.canvasHeight / 2;
              short minX = 9999;
              short minY = 9999;
              int maxX = -9999;
              int maxY = -9999;
              int f = 0;
              while (f < body.frames.length) {
                if (body.frames[f].sprites != null) {
                  int r = 0;
                  while (r < body.frames[f].sprites.length) {
                    if (body.frames[f].sprites[r].originX < minX) {
                      minX = body.frames[f].sprites[r].originX;
                    }
                    if (body.frames[f].sprites[r].originY < minY) {
                      minY = body.frames[f].sprites[r].originY;
                    }
                    if (body.frames[f].sprites[r].originX + body.frames[f].sprites[r].sizeX > maxX) {
                      maxX = body.frames[f].sprites[r].originX + body.frames[f].sprites[r].sizeX;
                    }
                    if (body.frames[f].sprites[r].originY + body.frames[f].sprites[r].sizeY > maxY) {
                      maxY = body.frames[f].sprites[r].originY + body.frames[f].sprites[r].sizeY;
                    }
                    r++;
                  }
                }
                f++;
              }
              // Sentinels still in place mean no frame had sprites, giving a reach of 0.
              if (minX != 9999 && maxX != -9999) {
                // Example: a 40×60 canvas has centre (20,30); sprites spanning x -4..36 and y
                // 10..70 give dx = max(24,16) = 24, dy = max(20,40) = 40 and a reach of (int)
                // sqrt(2176) = 46.
                int dx = 0;
                if (Math.abs(centerX - minX) > Math.abs(centerX - maxX)) {
                  dx = Math.abs(centerX - minX);
                } else {
                  dx = Math.abs(centerX - maxX);
                }
                int dy;
                if (Math.abs(centerY - minY) > Math.abs(centerY - maxY)) {
                  dy = Math.abs(centerY - minY);
                } else {
                  dy = Math.abs(centerY - maxY);
                }
                return (int) Math.sqrt(dx * dx + dy * dy);
              }
              return 0;
            }
          }
      }
        return range;
    }

  /**
   * Returns true only when the foot points (centre x, bottom y) of mob and target are within 24
   * pixels; a mob in state 3 does nothing and gets false. Between calls the mob's fields carry the
   * walk: width/height hold the planned cell, x/y the cell left, screenX/screenY the centre of the
   * 3×3 search, knockbackX/Y the pixel step and grid the visited cells. dead picks walking over
   * idling. scene must be a GameMap.
   */
  public static boolean stepToward(Mob mob, Mob target, Vector obstacles, GameScene scene, int mode) {
    boolean stayPut = false;
    boolean replan = false;
    int bx = 0;
    while (bx < 3) {
      int by = 0;
      while (by < 3) {
        blocked[bx][by] = false;
        by++;
      }
      bx++;
    }
    if (mob.getState() != 3) {
      int midX = mob.getX() + mob.getWidth() / 2;
      int bottomY = mob.getY() + mob.getHeight();
      int tMidX = target.getX() + target.getWidth() / 2;
      int tBottomY = target.getY() + target.getHeight();
      float dist = GeometryUtil.distance((float) midX, (float) bottomY, (float) tMidX, (float) tBottomY);
      if (dist > 24) {
        if (mob.dead) {
          // The centre cell equals the planned cell, so that plan is complete and a new one is
          // made.
          if (mob.screenX == mob.width && mob.screenY == mob.height) {
            // push the previous cell onto the path history
            int h = 3;
            while (h > 0) {
              mob.grid[h][0] = mob.grid[h - 1][0];
              mob.grid[h][1] = mob.grid[h - 1][1];
              h--;
            }
            mob.grid[0][0] = mob.x;
            mob.grid[0][1] = mob.y;
            replan = true;
          } else if (mob.width < Math.min(mob.screenX, mob.x) || mob.width > Math.max(mob.screenX, mob.x) ||
              mob.height < Math.min(mob.screenY, mob.y) || mob.height > Math.max(mob.screenY, mob.y)) {
            // Reached when the planned cell lies outside the box spanned by the left and centre
            // cells. A plan at most one cell from the centre is walked by the pixel step; a
            // farther one is replaced.
            if (Math.abs(mob.screenX - mob.width) < 2 && Math.abs(mob.screenY - mob.height) < 2) {
              mob.move(false, mob.knockbackX, mob.knockbackY, scene);
              // Hitting terrain undoes the step, zeroes lastTick and leaves the walking branch, so
              // the mob idles before trying again.
              if (mob.getTerrainHit((GameMap) scene) != 0) {
                mob.lastTick = 0;
                mob.dead = false;
                mob.move(false, -mob.knockbackX, -mob.knockbackY, scene);
              } else if (mob.hasTarget && mob.direction >= 0) {
                // Only the first stage cell whose type equals the direction is checked; a foot
                // point outside its rectangle undoes the step the same way.
                RecordData terrain = null;
                int t = 0;
                while (t < scene.stageData.cells.size()) {
                  RecordData entry = (RecordData) scene.stageData.cells.elementAt(t);
                  if (entry.type == mob.direction) {
                    terrain = entry;
                    int checkX = mob.getX() + mob.getWidth() / 2;
                    int checkY = mob.getY() + mob.getHeight();
                    if (checkX < terrain.posX || checkX > terrain.posX + terrain.sizeW ||
                        checkY < terrain.posY || checkY > terrain.posY + terrain.sizeH) {
                      mob.lastTick = 0;
                      mob.dead = false;
                      mob.move(false, -mob.knockbackX, -mob.knockbackY, scene);
                    }
                    break;
                  }
                  t++;
                }
              }
              mob.setAction((byte) 1);
              mob.attackDirection = GeometryUtil.directionBetween(mob.width, mob.height, mob.x, mob.y);
            } else {
              replan = true;
            }
          } else {
            // The planned cell lies inside the box already spanned, so, as on arrival, the left
            // cell is recorded and a new plan is made.
            int h = 3;
            while (h > 0) {
              mob.grid[h][0] = mob.grid[h - 1][0];
              mob.grid[h][1] = mob.grid[h - 1][1];
              h--;
            }
            mob.grid[0][0] = mob.x;
            mob.grid[0][1] = mob.y;
            replan = true;
          }
          if (replan) {
            int o = 0;
            while (o < obstacles.size()) {
              Mob other = (Mob) obstacles.elementAt(o);
              // mark the neighbouring cells taken by other mobs
              if (other.screenX >= mob.screenX - 1 && other.screenX <= mob.screenX + 1
                  && other.screenY >= mob.screenY - 1 && other.screenY <= mob.screenY + 1) {
                // Example: a mob at offset (+1, -1) from the centre marks blocked[2][0].
                blocked[other.screenX - mob.screenX + 1][other.screenY - mob.screenY + 1] = true;
              }
              // A mob facing another way also blocks the cell it has planned.
              if (other.facing != mob.facing && other.width >= mob.screenX - 1 && other.width <= mob.screenX + 1
                  && other.height >= mob.screenY - 1 && other.height <= mob.screenY + 1) {
                blocked[other.width - mob.screenX + 1][other.height - mob.screenY + 1] = true;
              }
              o++;
            }
            // recently visited cells are not entered again
            int h = 0;
            while (h < mob.grid.length) {
              short hx = mob.grid[h][0];
              short hy = mob.grid[h][1];
              if (hx >= mob.screenX - 1 && hx <= mob.screenX + 1 && hy >= mob.screenY - 1 && hy <= mob.screenY + 1) {
                blocked[hx - mob.screenX + 1][hy - mob.screenY + 1] = true;
              }
              h++;
            }
            // The centre is always blocked, so a plan always moves to a neighbour when one is
            // free.
            blocked[1][1] = true;
            // Sentinel above any cost; if it survives the scan, every neighbour was blocked.
            float best = 2.1474836E09F;
            short bestX = 0;
            short bestY = 0;
            int cx = 0;
            while (cx < 3) {
              int cy = 0;
              while (cy < 3) {
                if (!blocked[cx][cy]) {
                  // Pixel corner of the cell; e.g. background x 8, screenX 5, cx 2 and tileSize 16
                  // give column 6 and cellX 104.
                  int cellX = ((GameMap) scene).background.getX() + (mob.screenX + cx - 1) * mob.tileSize;
                  int cellY = ((GameMap) scene).background.getY() + (mob.screenY + cy - 1) * mob.tileSize;
                  // Cost is foot point to cell plus cell to the target's top-left. The strict
                  // comparison keeps the first of equal cells, scanning by column, then by row.
                  float cost = GeometryUtil.distance((float) (mob.getX() + mob.getWidth() / 2),
                      (float) (mob.getY() + mob.getHeight()), (float) cellX, (float) cellY)
                      + GeometryUtil.distance((float) cellX, (float) cellY, (float) target.getX(), (float) target.getY());
                  if (best > cost) {
                    best = cost;
                    bestX = (short) (mob.screenX + cx - 1);
                    bestY = (short) (mob.screenY + cy - 1);
                  }
                }
                cy++;
              }
              cx++;
            }
            if (best < 2.1474836E09F) {
              mob.width = bestX;
              mob.height = bestY;
              mob.x = mob.screenX;
              mob.y = mob.screenY;
              mob.knockbackX = mob.width - mob.screenX;
              mob.knockbackY = mob.height - mob.screenY;
              mob.knockbackX = ((GameMap) scene).background.getX() + mob.width * mob.tileSize - (mob.getX() + mob.getWidth() / 2);
              mob.knockbackY = ((GameMap) scene).background.getY() + mob.height * mob.tileSize - (mob.getY() + mob.getHeight());
            } else {
              // No free neighbour: the plan collapses onto the centre with no step, so the next
              // call sees an arrival and replans.
              mob.width = mob.x = mob.screenX;
              mob.height = mob.y = mob.screenY;
              mob.knockbackX = 0;
              mob.knockbackY = 0;
            }
          }
        } else {
          // Idling sets action 0 and adds frameDelta to lastTick; once the total passes 1500 the
          // mob walks again.
          mob.lastTick += Engine.frameDelta;
          mob.setAction((byte) 0);
          if (mob.lastTick > 1500) {
            mob.dead = true;
          }
        }
      } else {
        stayPut = true;
      }
    }
    return stayPut;
  }

  static {
    blocked = new boolean[3][3];
    scratch = new Vector();
  }
}

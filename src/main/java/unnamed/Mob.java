package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for characters. Handles movement, knockback, combat damage and
 * effect timers.
 */
public abstract class Mob implements Locatable {

	/** Movement speed per tick. */
	public byte speed = 6;
	public byte weaponType;
	public byte facing;
	public byte attackDirection;
	public boolean dead;
	public Animation position;
	public byte direction;
	public short x;
	public short y;
	public short screenX;
	public short screenY;
	public short width;
	public short height;
	public short[][] grid;
	public int knockbackX = 0;
	public int knockbackY = 0;
	public int hp;
	public int mp;
	public boolean hasTarget;
	
	public byte targetId = -1;
	public SkillData currentSkill = null;
	public Vector skills;
	public byte action;	// Action state
	public byte tileSize;	// Tile size in map coords
	public long lastTick;
	public long actionStart;	// Timing
	public int exp;
	/** Combat state; 2 while an action is in progress. */
	protected byte state;
	public static final byte STATE_ACTION = 2;
	
	public byte lastAction = -1;
	public boolean critical = false;
	public short hpRegenCounter;
	public short mpRegenCounter;
	public byte hitResult;	// Direction from the last attacker
	
	public boolean attacking = false;
	public float scale = 0.0F;
	public short frame = 0;

	public static boolean debugMode = false;
	public static boolean paused = false;
	public byte power = 0; // current knockback power
	private byte stepSpeed = 0;
	private byte stepCount;
	private byte duration; // step timing
	
	private short[] startPos = new short[2];	// Start X,Y for animation
	private boolean stepStarted = false;
	
	public static Vector effects = new Vector();
	public static String hitLabel = "26";	// Hit effect label
	public static Random random = new Random();
	int index;
	
	/** Creates the effect lists and sets the tile size. */
	public Mob() {
		effectList = new Vector();
		pendingEffects = new Vector();
		tileSize = 24;
		
		state = 0;
	}

	public final int getX() {
		return getPosition().offsetX;
	}

	public final int getY() {
		return getPosition().offsetY;
	}

	public final int getWidth() {
		return getPosition().displayWidth();
	}

	public final int getHeight() {
		return getPosition().displayHeight();
	}
	
	public byte getState() {
		return state;
	}
	
	public Vector effectList;
	public Vector pendingEffects;
	
	/**
	 * Begin an action with given power and timing.
	 * @param action animation type
	 */
	private void startAction(int action) {
		setAction((byte) 2);
		this.action = (byte) action;
		startPos[0] = (short) getPosition().offsetX;
		startPos[1] = (short) getPosition().offsetY;
		stepCount = 0;
		actionStart = System.currentTimeMillis();
		switch (this.action) {
		case 0:
		case 70:
			// Each hit type has a minimum knockback power (0, 7 or 15); a larger power already set
			// is kept.
			power = (byte) Math.max(0, power);
			stepSpeed = 0;
			duration = 3;
			break;
		case 10:
		case 71:
			power = (byte) Math.max(7, power);
			stepSpeed = 2;
			duration = 5;
			break;
		case 20:
		case 72:
			power = (byte) Math.max(15, power);
			stepSpeed = 2;
			duration = 10;
			break;
		case 30:
			// Clearing stepStarted lets moveFollow start its hop phase again.
			stepStarted = false;
			stepSpeed = 12;
			power = 0;
			duration = 15;
			break;
		case 40:
			stepSpeed = 15;
			power = 0;
			duration = 10;
			break;
		case 41:
			stepSpeed = 15;
			power = 0;
			duration = 10;
			break;
		case 50:
			stepSpeed = 15;
			power = 0;
			duration = 15;
			break;
		case 51:
			stepSpeed = 15;
			power = 0;
			duration = 15;
			break;
		default:
		}
	}

	/**
	 * Convert direction to unit vector (dx, dy) in screen coordinates.
	 * @param dir direction 0-7
	 * @param out output array [dx, dy]
	 */
	public static void directionVector(byte dir, int[] out) {
		switch (dir) {
		case DIR_UP:
			out[0] = 0;
			out[1] = 1;
			return;
		case DIR_UP_RIGHT:
			out[0] = 1;
			out[1] = 1;
			return;
		case DIR_RIGHT:
			out[0] = 1;
			out[1] = 0;
			return;
		case DIR_DOWN_RIGHT:
			out[0] = 1;
			out[1] = -1;
			return;
		case DIR_DOWN:
			out[0] = 0;
			out[1] = -1;
			return;
		case DIR_DOWN_LEFT:
			out[0] = -1;
			out[1] = -1;
			return;
		case DIR_LEFT:
			out[0] = -1;
			out[1] = 0;
			return;
		case DIR_UP_LEFT:
			out[0] = -1;
			out[1] = 1;
			return;
		}
	}

	public abstract Animation getPosition();

	public abstract boolean isKnockedBack();

	public abstract boolean isMoving();

	public abstract void bindTarget(GameScene gameScene);

	public abstract void setAction(byte value);

	public abstract void paintMain(Graphics graphics, int x, int y);

	public abstract void paintShadow(Graphics graphics, int x, int y);

	public abstract void paintOverlay(Graphics graphics, int x, int y);

	public abstract short getSpeed();

	public abstract int getLevel();

	public abstract String getName();

	public abstract int getMaxHp();

	public abstract int getMaxMp();

	public abstract short getAttack();

	public abstract short getDefense();

	public abstract int getAction();

	public abstract int getMaxExp();

	public abstract int getLastTick();

	public abstract int getPower();

	public abstract Animation getSprite();
	
	/**
	 * Add (or subtract) HP. Clears effects on death.
	 * @param hpDelta HP change (positive=heal, negative=damage)
	 */
	public final void addHp(int hpDelta) {
		// The HP is capped at getMaxHp() and floored at 0; reaching 0 drops every active effect.
		hp += hpDelta;
		if (hp > getMaxHp())
			hp = getMaxHp();
		if (hp <= 0) {
			hp = 0;
			effectList.removeAllElements();
		}
	}

	/**
	 * Add (or subtract) MP.
	 * @param mpDelta MP change
	 */
	public final void addMp(int mpDelta) {
		mp += mpDelta;
		if (mp > getMaxMp())
			mp = getMaxMp();
		if (mp < 0)
			mp = 0;
	}

	/**
	 * Tick active effects; remove expired ones.
	 * @param paused unused
	 */
	public final void updateEffects(boolean paused) {
		// Iterates backwards so removing an element does not skip the next one.
		for (int index = effectList.size() - 1; index >= 0; index--) {
			TitleStateIcon item = (TitleStateIcon) effectList.elementAt(index);
			item.lastTick += core.Engine.frameDelta;
			item.visible = false;
			// An effect is removed once its lastTick, advanced by the frame delta, reaches 0 or
			// more, so it should start negative to last.
			if (item.lastTick >= 0L)
				effectList.removeElementAt(effectList.indexOf(item));
		}
	}

	/**
	 * Apply movement and update screen position.
	 * @param paused unused
	 * @param vx movement delta X
	 * @param vy movement delta Y
	 * @param area collision map
	 */
	public final void move(boolean paused, int vx, int vy, GameMap area) {
		if (vx != 0 || vy != 0) {
			// Normalises the input so any (vx, vy) moves speed pixels; (3, 4) with speed 6 moves
			// (3, 4).
			float length = GeometryUtil.distance(vx, vy, 0.0f, 0.0f);
			getPosition().moveBy((int) (speed * vx / length),
					(int) (speed * vy / length));
		}
		// Converts the sprite's foot-centre point into tile coordinates relative to the
		// background, using tiles of tileSize pixels.
		screenX = (short) ((getPosition().offsetX + getPosition().displayWidth() / 2 - area.background
				.getX()) / tileSize);
		screenY = (short) ((getPosition().offsetY
				+ getPosition().displayHeight() - area.background.getY()) / tileSize);
	}

	/**
	 * Check terrain collision at current position.
	 * @param map collision map
	 * @return 0=clear, 1=outside the map, 2=blocked
	 */
	public final byte getTerrainHit(GameMap map) {
		int x = getX(), y = getY();
		int w = getPosition().displayWidth();
		return Mob.checkCollision(map, x, y, w, getPosition().displayHeight());
	}

	/**
	 * Collision test of an entity's foot point against the map.
	 *
	 * @param map game map
	 * @param x   entity left edge
	 * @param y   entity top edge
	 * @param w   entity width
	 * @param h   entity height
	 * @return 0=clear, 1=outside the map, 2=blocked
	 */
	public static byte checkCollision(GameMap map, int x, int y, int w, int h) {
		try {
			int centerX = x + w / 2;
			int footY = y + h;
			if (centerX < map.background.getX() || footY < map.background.getY()
					|| centerX > map.background.current.getWidth()
					|| footY > map.background.current.getHeight())
				return 1; // Bounds check failed

			// Check walkable regions defined by collision tiles
			for (int index = 0; index < 2; index++) {
				if (map.background.frames[map.background.frames.length - 1 - index]
						.getTileAttribute(centerX + 4, footY) == 1
						|| map.background.frames[map.background.frames.length - 1 - index]
								.getTileAttribute(centerX - 4, footY - 8) == 1
						|| map.background.frames[map.background.frames.length - 1 - index]
								.getTileAttribute(centerX - 4, footY) == 1
						|| map.background.frames[map.background.frames.length - 1 - index]
								.getTileAttribute(centerX + 4, footY - 8) == 1)
					// Collision with non-walkable area
					return 2;
			}

			// Check explicit blocking areas
			if (map.background.current.things != null) {
				for (int index = 0; index < map.background.current.things.length; index++) {
					Animation current;
					if ((current = map.background.current.things[index]) != null
							&& (centerX >= current.offsetX
									&& footY >= current.offsetY
									&& centerX <= current.offsetX
											+ current.canvasWidth && footY <= current
									.offsetY + current.canvasHeight))
						return 2;
				}
			}

			// Check game world objects
			for (int index = 0; index < map.objects.length; index++) {
				GameEvent object;
				// Only objects whose animation is not done block, using a 16x16 box centred on the
				// foot point.
				if (!(object = map.objects[index]).isAnimationDone()
						&& object.overlaps(centerX - 8, footY - 16, 16, 16))
					// Collision with blocking object
					return 2;
			}
			return 0;
		} catch (Exception exception) {
			System.out.println(exception);
			return 0;
		}
	}

	// Boundary check: false inside the map, true outside
	public static boolean canMove(GameScene scene, int x, int y,
			int width, int height) {
		// Inside means strictly within the background rectangle on every side; the getTile results
		// are discarded.
		if (x > ((GameMap) scene).background.getX()
				&& y > ((GameMap) scene).background.getY()
				&& width < ((GameMap) scene).background.getX()
						+ ((GameMap) scene).background.current.getWidth()
				&& height < ((GameMap) scene).background.getY()
						+ ((GameMap) scene).background.current.getHeight()) {
			for (int layer = 0; layer < 2; layer++) {
				((GameMap) scene).background.frames[((GameMap) scene).background.frames.length
						- 1 - layer].getTileAttribute(x + width / 2, y + height / 2);
			}
			return false;
		}
		return true;
	}

	/**
	 * Take a hit: compute damage (with crit), show hit effects, apply HP loss
	 * and start the hit animation.
	 * @param skill skill used by the attacker
	 * @param level skill level
	 * @param other attacker
	 */
	public void attack(SkillData skill, int level, Mob other) {
		if (skill == null || other == null)
			return;
		if (getState() != STATE_ACTION) {
			int damagePercent = skill.getLevelValue(level);
			byte hitType = skill.getLevelRange(level);
			// SkillData hit types 4/5/6 map to the action codes 40/50/60 that startAction uses.
			if (4 == hitType)
				hitType = 40;
			else if (5 == hitType)
				hitType = 50;
			else if (6 == hitType)
				hitType = 60;
			int damage = 0;
			// Base damage is the attacker's getMaxExp() minus this mob's getAction(); negative
			// values are clamped to 0 below.
			damage = other.getMaxExp() - getAction();
			// A critical is rolled when random 0..99 falls under the attacker's getAttack(), so
			// getAttack() 25 gives a 25% chance; a critical flag already set also counts. It is
			// multiplied by 1.5, so 40 becomes 60.
			if ((Mob.random.nextInt(100) < other.getAttack() || other.critical)) {
				other.critical = true;
				damage = damage * 150 / 100;
			}
			if (other.critical) {
				GameScene.registry.addEffect(Mob.hitLabel, getX(),
						getY(), getPosition().displayWidth(), getPosition().displayHeight());
			} else if (skill.shortName != null && !skill.shortName.equals("")) {
				GameScene.registry.addEffect(skill.shortName, getX(),
						getY(), getPosition().displayWidth(), getPosition().displayHeight());
			}
			
			boolean knockaway = isKnockedBack();
			if (knockaway) {
				// While knocked back, damage is cut to 20% (60 -> 12) and the skill's damage
				// percent is not applied.
				damage = damage * 20 / 100;
				DamagePopup.spawn(this, (short) 0, (byte) 4);
				GameScene.registry.addEffect("5050", getX(),
						getY(), getPosition().displayWidth(), getPosition().displayHeight());
			} else
				damage = damage * damagePercent / 100;
			damage = Math.max(damage, 0);
			if (other.critical) {
				core.GameScreen.hud.startShake(7, 2, (byte) 0);
				DamagePopup.spawn(this, (short) damage, (byte) 1);
				// The critical flag is cleared only here, after its popup has been spawned.
				other.critical = false;
			} else {
				DamagePopup.spawn(this, (short) damage, (byte) 0);
			}
			addHp(-damage);
			// The hit animation starts only when isMoving() is true. Setting state to STATE_ACTION
			// makes further hits ignored until state changes elsewhere.
			if (isMoving()) {
				this.state = STATE_ACTION;
				attacking = true;
				hitResult = GeometryUtil.directionBetween(
						other.getX() + other.getPosition().displayWidth() / 2, other.getY()
								+ other.getPosition().displayHeight(), getX()
								+ getPosition().displayWidth() / 2,
						getY() + getPosition().displayHeight());
				// Monsters never take the knockaway animation, even when isKnockedBack() is true.
				if (this instanceof Monster) {
					knockaway = false;
				}
				if (knockaway) {
					if (hitType == 20)
						startAction(71);
					else if (hitType == 30)
						startAction(72);
					else
						startAction(70);
				} else if (this.action != 51) {
					startAction(hitType);
				}
			}
		}
	}

	/**
	 * Move a sprite by one step in the given direction.
	 * @param sprite  target sprite
	 * @param dir direction 0-7
	 * @param delta movement per tick
	 * @param unused unused
	 */
	public static void moveByDirection(Animation sprite, byte dir, int delta, boolean unused) {
		int step = delta;
		switch (dir) {
		case Mob.DIR_UP:
			sprite.moveBy(0, delta);
			return;
		case Mob.DIR_UP_RIGHT:
			sprite.moveBy(step, step);
			return;
		case Mob.DIR_RIGHT:
			sprite.moveBy(delta, 0);
			return;
		case Mob.DIR_DOWN_RIGHT:
			sprite.moveBy(step, -step);
			return;
		case Mob.DIR_DOWN:
			sprite.moveBy(0, -delta);
			return;
		case Mob.DIR_DOWN_LEFT:
			sprite.moveBy(-step, -step);
			return;
		case Mob.DIR_LEFT:
			sprite.moveBy(-delta, 0);
			return;
		case Mob.DIR_UP_LEFT:
			sprite.moveBy(-step, step);
			return;
		}
	}

	/**
	 * Update knockaway animation step. Decrements power and pushes the sprite
	 * against the given direction.
	 *
	 * @param direction knockaway direction
	 * @return true once the action time has elapsed
	 */
	public final boolean updateKnockback(byte direction) {
		// Ends after 300 ms plus duration * 100 ms, whether or not power has run out; duration 10
		// allows 1300 ms.
		if (System.currentTimeMillis() - actionStart > 300 + duration * 100L)
			return true;// action time elapsed
		if (power > 0 && stepSpeed > 0) {
			// Splits the push into ceil(power / stepSpeed) steps spread over 300 ms; power 15 with
			// stepSpeed 2 gives 8 steps, each due every ceil(300 / 8) = 38 ms.
			int steps = GeometryUtil.ceilDiv(power, stepSpeed);
			if (steps > 0) {
				int step = GeometryUtil.ceilDiv(300, steps);
				if (((System.currentTimeMillis() - actionStart) / step >= stepCount)) {
					// The first step adds stepSpeed back before subtracting it, so the first push
					// uses the full starting power and later pushes shrink by stepSpeed each time.
					if (stepCount == 0)
						power += stepSpeed;
					stepCount++;
					power -= stepSpeed;
					// Pushes against the given direction: DIR_UP moves y by -power, the reverse of
					// the +1 y that directionVector gives for DIR_UP.
					switch (direction) {
					case Mob.DIR_UP:
						getPosition().moveBy(0, -power);
						break;
					case Mob.DIR_UP_RIGHT:
						getPosition().moveBy(-power, -power);
						break;
					case Mob.DIR_RIGHT:
						getPosition().moveBy(-power, 0);
						break;
					case Mob.DIR_DOWN_RIGHT:
						getPosition().moveBy(-power, power);
						break;
					case Mob.DIR_DOWN:
						getPosition().moveBy(0, power);
						break;
					case Mob.DIR_DOWN_LEFT:
						getPosition().moveBy(power, power);
						break;
					case Mob.DIR_LEFT:
						getPosition().moveBy(power, 0);
						break;
					case Mob.DIR_UP_LEFT:
						getPosition().moveBy(power, -power);
						break;
					}
				}
			}
		}
		return false;

	}

	/**
	 * Bounce animation after a knockdown. Hit types 40/41 bounce twice,
	 * 50/51 three times.
	 *
	 * @return true if animation done
	 */
	public final boolean finishKnockback() {
		// Here power counts bounces, not distance; an action outside 40/41/50/51 keeps limit 0, so
		// it skips the bounce and only waits for the timeout.
		int limit = 0;
		switch (action) {
		case 40:
		case 41:
			limit = 2;
			break;
		case 50:
		case 51:
			limit = 3;
			break;
		default:
		}
		if (power < limit) {
			int rise = 0;
			if (power == 0) {
				// The first bounce follows rise = v*t - 1.5*t*t, rounded down, with v = stepSpeed;
				// v 15 at t 2 gives 30 - 6 = 24. Past t = v/3 it turns into a slow linear drift
				// for 10 steps, then a second arc.
				if (stepSpeed / 3 >= stepCount)
					rise = stepSpeed * stepCount - stepCount * stepCount * 3
							/ 2;
				else if ((stepSpeed / 3 < stepCount && stepSpeed / 3 + 10 >= stepCount)) {
					rise = stepSpeed
							* (stepSpeed / 3)
							- (stepSpeed / 3) * (stepSpeed / 3) * 2 / 2
							+ stepCount - stepSpeed / 3;
				} else
					rise = (stepSpeed * (stepCount - 10)
							- (stepCount - 10) * (stepCount - 10) * 3 / 2
							+ stepCount - stepSpeed / 3);
			} else
				rise = stepSpeed * stepCount - stepCount * stepCount * 2 / 2;
			getPosition().setPosition(startPos[0], startPos[1] - rise);
			// Landing (rise back to 0 after leaving) cuts the speed to two thirds, 15 -> 10 -> 6,
			// and counts one bounce in power.
			if (rise <= 0 && stepCount > 0) {
				stepSpeed = (byte) (stepSpeed * 2 / 3);
				stepCount = 0;
				power++;
			}
			// stepCount advances at most once per call and never runs ahead of one step per 50 ms
			// of elapsed time.
			if ((System.currentTimeMillis() - actionStart) / 50L >= stepCount)
				stepCount++;
		} else if (System.currentTimeMillis() - actionStart > duration * 100
				+ (stepCount - 1) * 50) {
			return true;
		}
		return false;

	}

	/**
	 * Walks the effect list without changing it.
	 * @return always true
	 */
	public final boolean clearEffects() {
		for (int i = 0; i < effectList.size(); i++) {
			effectList.elementAt(i);
		}
		return true;
	}

	/**
	 * Combat position follow during attack. Different behavior per action.
	 * @param direction hit result direction
	 * @return state code (0=done, 1=step1, 2=step2, 3=knockaway)
	 */
	public final byte moveFollow(byte direction) {
		try {
			// Two phases split at 100 * stepSpeed / 3 ms (500 ms for stepSpeed 15): first the
			// lunge arc below, then a small hop that runs until power reaches 0.
			if (System.currentTimeMillis() - actionStart > 100 * stepSpeed / 3) {
				// startPos and power are reset only once, on entering the hop phase; startAction
				// clears stepStarted only for action 30.
				if (stepStarted == false) {
					stepStarted = true;
					startPos[0] = (short) getX();
					startPos[1] = (short) getY();
					power = 7;
					stepCount = 0;
				}
				// Hop height follows power*t - t*t, halving power at each landing (7 -> 3 -> 1 ->
				// 0), so there are at most three hops before returning 0.
				int rise = power * stepCount - stepCount * stepCount * 2 / 2;
				// opposite of the hit direction
				byte reverse;
				// The ++ and -- on startPos move the stored base one pixel per call, so the hop
				// also drifts away from the hit.
				if ((reverse = (byte) ((direction + 4) % 8)) == Mob.DIR_DOWN) {
					getPosition().setPosition(startPos[0], --startPos[1]
							+ rise);
				} else if (reverse == Mob.DIR_UP) {
					getPosition().setPosition(startPos[0], ++startPos[1]
							- rise);
				} else if (reverse == Mob.DIR_LEFT) {
					getPosition().setPosition(--startPos[0], startPos[1] - rise);
				} else if (reverse == Mob.DIR_RIGHT) {
					getPosition().setPosition(++startPos[0], startPos[1] - rise);
				} else if (reverse == Mob.DIR_DOWN_LEFT) {
					getPosition().setPosition(--startPos[0], --startPos[1]
							- rise);
				} else if (reverse == Mob.DIR_DOWN_RIGHT) {
					getPosition().setPosition(++startPos[0], --startPos[1]
							- rise);
				} else if (reverse == Mob.DIR_UP_LEFT) {
					getPosition().setPosition(--startPos[0], ++startPos[1]
							- rise);
				} else if (reverse == Mob.DIR_UP_RIGHT) {
					getPosition().setPosition(++startPos[0], ++startPos[1]
							- rise);
				}
				if (rise <= 0 && stepCount > 0) {
					power = (byte) (power / 2);
					stepCount = 0;
				}
				if ((System.currentTimeMillis() - actionStart) / 50L >= stepCount)
					stepCount++;
				if (power <= 0) {
					return 0;
				}
				return 3;
			}
			// Cannot be true here, since the same test at the top of the method already returned.
			if (System.currentTimeMillis() - actionStart > 100 * stepSpeed / 3)
				return 0;
			int phase = 0;
			if (System.currentTimeMillis() - actionStart > 50 * stepSpeed / 3) {
				phase = 1;
				getPosition().setPosition(getX(), getY() + getPosition().displayHeight() / 2);
			}
			// Forward distance grows as 2/3 * stepSpeed * t and lift as v*t - 1.5*t*t. The
			// diagonals rotate the (forward, lift) pair by cos/sin 30 degrees (0.866, 0.5).
			int forward = stepSpeed * stepCount * 2 / 3;
			int lift = stepSpeed * stepCount - stepCount * stepCount * 3 / 2;

			if ((System.currentTimeMillis() - actionStart) / 50L >= stepCount)
				stepCount++;
			// Uses the opposite of the hit direction, as the hop phase does.
			switch ((byte) ((direction + 4) % 8)) {
			case Mob.DIR_UP:
				getPosition().setPosition(startPos[0], startPos[1] + forward);
				break;
			case Mob.DIR_UP_RIGHT:
				getPosition().setPosition(startPos[0]
						+ (int) (forward * 0.866 + lift * 0.5), startPos[1]
						- (int) (-forward * 0.5 + lift * 0.866));
				break;
			case Mob.DIR_RIGHT:
				getPosition().setPosition(startPos[0] + forward, startPos[1]
						- lift);
				break;
			case Mob.DIR_DOWN_RIGHT:
				getPosition().setPosition(startPos[0]
						+ (int) (forward * 0.866 - lift * 0.5), startPos[1]
						- (int) (forward * 0.5 + lift * 0.866));
				break;
			case Mob.DIR_DOWN:
				getPosition().setPosition(startPos[0], startPos[1] - forward);
				break;
			case Mob.DIR_DOWN_LEFT:
				getPosition().setPosition(startPos[0]
						- (int) (forward * 0.866 - lift * 0.5), startPos[1]
						- (int) (forward * 0.5 + lift * 0.866));
				break;
			case Mob.DIR_LEFT:
				getPosition().setPosition(startPos[0] - forward, startPos[1]
						- lift);
				break;
			case Mob.DIR_UP_LEFT:
				getPosition().setPosition(startPos[0]
						- (int) (forward * 0.866 + lift * 0.5), startPos[1]
						- (int) (-forward * 0.5 + lift * 0.866));
				break;
			}
			if (phase == 0)
				return 1;
			return 2;
		} catch (Exception exception) {
			exception.printStackTrace();
			return 0; 
		}
	}

	// Direction indices
	public static final byte DIR_UP = 0;
	public static final byte DIR_UP_RIGHT = 1;
	public static final byte DIR_RIGHT = 2;
	public static final byte DIR_DOWN_RIGHT = 3;

	public static final byte DIR_DOWN = 4;
	public static final byte DIR_DOWN_LEFT = 5;
	public static final byte DIR_LEFT = 6;
	public static final byte DIR_UP_LEFT = 7;
}

/*
 * Builds, saves, draws and fights as the player-controlled Mob. load starts from the per-stage
 * hero data and then takes one of two paths: it reads saved state from a stream, or it equips
 * starting cards. It then derives stats from level data, re-equips the active card row and creates
 * an action controller through rebuildBehavior. save writes the fields in the same order load
 * reads them, so the two must change together. Most drawing, combat and movement methods go
 * through actionController, so rebuildBehavior must have run first. The stat getters add base
 * values to the cards in the active row, equipment.cache[equipment.index].
 */
package unnamed;

import core.AnimController;
import core.Engine;
import core.GameScreen;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Hero extends Mob
{
	/**
	 * Holds the card slots, the rows of equipped cards, slotData, the cooldown rows and index,
	 * which selects the active row that every stat getter reads.
	 */
	public Inventory equipment;
	
	/**
	 * Starts true; rebuildBehavior then derives quick slot 0 from the weapon id, and once it is
	 * false the quick slots are read from slotData instead.
	 */
	public boolean isFirstTurn = true;
	/**
	 * strength feeds getMaxExp and agility feeds getBaseEndurance; useItem raises strength and
	 * agility directly.
	 */
	public short strength, agility, intellect;
	
	public short dropLuck;
	
	/**
	 * Set to 200 by default or from level data in load; getMaxHp returns it without adding
	 * equipment.
	 */
	private int maxHp;
	private short maxMp;
	private short baseAttack;
	private short baseDefense;
	private short baseMagic;
	public short luck;
	
	public String primaryName; // 主角默认动画
	public String secondaryName; // 武器动画
	/**
	 * Body animation passed to WeaponController when the main weapon has category 3.
	 */
	public String tertiaryName;
	
	/**
	 * -1 when hero data fails to load; any rank below 0 makes load use the default stats.
	 */
	private int rank;
	private String title;
	
	public short level;
	public short tier;
	/**
	 * Read in attack to rewrite magic and support skill codes; it starts at 1.
	 */
	private byte targetMode = 1;
	/**
	 * Four entries matching slotData columns 2 to 5 of the active row, passed to the controller by
	 * loadActions.
	 */
	private SkillData[] quickSlots;
	
	/**
	 * Replaced by rebuildBehavior and setVisible; only refreshSkills checks it for null, so every
	 * other caller needs load to have completed.
	 */
	private BattleUnit actionController;
	/**
	 * Event the current moving effect is heading for, found in bindTarget and cleared once the
	 * effect reaches it.
	 */
	public GameEvent target;
	
	public int stageId;
	
	public boolean visible = true;
	HeroStats stats = new HeroStats(this);
	
	/**
	 * Animations drawn above the hero in paintMain and dropped when they finish; useItem adds to
	 * it.
	 */
	private Vector floatingTexts;
	
	/**
	 * Private, so instances come only from load, which fills in the rest of the state.
	 */
	private Hero(int stageId)
	{
		this.stageId = stageId;
		equipment = new Inventory();
		skills = new Vector();
		floatingTexts = new Vector();
		quickSlots = new SkillData[4];
		speed = 5;
	}
	
	/**
	 * When dataInputStream is null a new hero is built from starting equipment; otherwise saved
	 * state is restored. Stats, skills, equipped cards and the controller are rebuilt in both
	 * cases.
	 */
	public static Hero load(DataInputStream dataInputStream, int stageId)
	{
		Hero hero = new Hero(stageId);
		HeroData data = null;
		hero.stageId = stageId;
		
		// If HeroData.loadHero throws, an empty HeroData is used and rank -1 forces default stats
		// further down.
		try
		{
			data = HeroData.loadHero(hero.stageId);
			hero.rank = data.rank;
		}
		catch (Exception e)
		{
			data = new HeroData();
			hero.title = "主角";
			hero.rank = -1;	
		}
		
		// Reads fields in exactly the order save writes them; an IOException partway through
		// leaves the remaining fields at their constructor values.
		if (dataInputStream != null)
		{
			DataInputStream dis = dataInputStream;
			Hero h = hero;
			
			try
			{
				h.level = dis.readShort();
				h.hp = dis.readInt();
				h.mp = dis.readInt();
				h.tier = dis.readShort();
				h.equipment.counter = dis.readInt();
				
				// The skill count is stored in one byte, matching writeByte in save.
				byte skillCount = dis.readByte();
				for (int i = 0; i < skillCount; i++)
				{
					int value = dis.readInt();
					h.skills.addElement(new Integer(value));
				}
				
				for (int i = 0; i < h.equipment.primarySlots.length; i++)
				{
					short id = dis.readShort();
					int count = dis.readInt();
					
					// save writes -1 and -1 for an empty slot, so a negative id or a zero count
					// leaves the slot null.
					if (id >= 0 && count > 0)
					{
						h.equipment.primarySlots[i] = new Card(id, count);
					}
				}
				
				for (int i = 0; i < h.equipment.secondarySlots.length; i++)
				{
					short id = dis.readShort();
					int count = dis.readInt();
					
					if (id >= 0 && count > 0)
					{
						h.equipment.secondarySlots[i] = new Card(id, count);
					}
				}
				
				for (int i = 0; i < h.equipment.primaryCounts.length; i++)
				{
					for (int n = 0; n < h.equipment.primaryCounts[0].length; n++)
					{
						h.equipment.primaryCounts[i][n] = dis.readInt();
					}
				}
				
				for (int i = 0; i < h.equipment.secondaryCounts.length; i++)
				{
					for (int n = 0; n < h.equipment.secondaryCounts[0].length; n++)
					{
						h.equipment.secondaryCounts[i][n] = dis.readInt();
					}
				}
				
				h.equipment.index = dis.readByte();
				
				for (int i = 0; i < h.equipment.slotData.length; i++)
				{
					for (int n = 0; n < h.equipment.slotData[0].length; n++)
					{
						h.equipment.slotData[i][n] = dis.readInt();
					}
				}
				
				// Each cache entry is stored as a card key; columns 0 and 1 are matched against
				// primarySlots and the others against secondarySlots. The first card with that key
				// is stored as a shared reference, and an id with no match leaves the entry null.
				for (int i = 0; i < h.equipment.cache.length; i++)
				{
					for (int n = 0; n < h.equipment.cache[i].length; n++)
					{
						short id;
						if ((id = dis.readShort()) < 0)
						{
							continue;
						}
						
						if ((n == 0 || n == 1))
						{	
							for (int x1 = 0; x1 < h.equipment.primarySlots.length; x1++)
							{
								if (h.equipment.primarySlots[x1] != null &&
										h.equipment.primarySlots[x1].key == id)
								{
									h.equipment.cache[i][n] = h.equipment.primarySlots[x1];
									break;
								}
							}
						}
						else
						{	
							for (int x1 = 0; x1 < h.equipment.secondarySlots.length; x1++)
							{
								if (h.equipment.secondarySlots[x1] != null &&
										h.equipment.secondarySlots[x1].key == id)
								{
									h.equipment.cache[i][n] = h.equipment.secondarySlots[x1];
									break;
								}
							}
						}
					}
				}
				
				hero.visible = dis.readBoolean();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// A new game: any of the four data values whose decimal text starts with "12" is
			// treated as a card id. For example, 12005 gives "12005", which creates Card(12005),
			// inserts it and offers it to a cache column through tryEquip.
			hero.direction = -1;
			hero.rank = data.rank;
			// The level comes from data.job.
			hero.level = data.job;
			
			if (String.valueOf(data.maxHp).startsWith("12"))
			{
				Card item = new Card(data.maxHp);
				hero.equipment.insert(item, 1);
				hero.tryEquip(item, 0);
			}
			
			if (String.valueOf(data.attack).startsWith("12"))
			{
				Card item = new Card(data.attack);
				hero.equipment.insert(item, 1);
				hero.tryEquip(item, 1);
			}
			
			if (String.valueOf(data.defense).startsWith("12"))
			{
				Card item = new Card(data.defense);
				hero.equipment.insert(item, 1);
				hero.tryEquip(item, 3);
			}
			
			if (String.valueOf(data.speed).startsWith("12"))
			{
				Card item = new Card(data.speed);
				hero.equipment.insert(item, 1);
				hero.tryEquip(item, 4);
			}
		}
		
		hero.title = data.name;
		hero.secondaryName = new String(data.skin);
		hero.tertiaryName = new String(data.description);
		
		// primaryName falls back from model to skin to description; if all three are empty it
		// stays null.
		if (!GraphicsUtil.isEmpty(data.model))
		{
			hero.primaryName = new String(data.model);
		}
		else if (!GraphicsUtil.isEmpty(data.skin))
		{
			hero.primaryName = new String(data.skin);
		}
		else if (!GraphicsUtil.isEmpty(data.description))
		{
			hero.primaryName = new String(data.description);
		}
		
		boolean useDefaults;
		LevelData levelData = LevelData.loadLevel(hero.rank);
		// Default stats are used when rank is negative or no level data exists for the rank.
		if (hero.rank >= 0 && levelData != null)
		{
			useDefaults = false;
		}
		else
		{
			useDefaults = true;
		}
		
		if(useDefaults)
		{
			// Only these three get defaults; strength, agility, intellect and the base combat
			// values stay 0.
			hero.maxHp = 200;
			hero.maxMp = 200;
			hero.luck = 200;
		}
		else
		{
			// Each cumulative value is taken at the hero's current level.
			hero.maxHp = levelData.cumulativeExp(hero.level);
			hero.maxMp = levelData.cumulativeGold(hero.level);
			hero.strength = levelData.cumulativeHp(hero.level);
			hero.agility = levelData.cumulativeMp(hero.level);
			hero.intellect = levelData.cumulativeSpd(hero.level);
			hero.baseAttack = levelData.cumulativeHit(hero.level);
			hero.baseMagic = levelData.cumulativeCrit(hero.level);
			hero.baseDefense = levelData.cumulativeEva(hero.level);
			hero.dropLuck = levelData.cumulativeLuk(hero.level);
			hero.luck = levelData.cumulativeRes(hero.level);
		}
		
		// Runs after saved skills are read, so skills unlocked up to this level are added without
		// duplicating saved ones.
		hero.loadSkills(false);
		
		// Each card in the active row is offered back to its own column; null entries are skipped.
		// A non-category-4 card in column 1 is also written into column 0.
		for (int i = 0; i < hero.equipment.cache[hero.equipment.index].length; i++)
		{
			hero.tryEquip(hero.equipment.cache[hero.equipment.index][i], i);
		}
		
		hero.equipment.refreshValues();	
		// The controller is built at position 0,0.
		hero.rebuildBehavior(0, 0);
		
		return hero;
	}
	
	/**
	 * Must mirror load field for field; an empty slot is written as -1 for the key and -1 for the
	 * count, and an empty cache entry as -1.
	 */
	public final void save(DataOutputStream dataOutputStream)
	{
		try
		{
			dataOutputStream.writeShort(level);
			dataOutputStream.writeInt(hp);
			dataOutputStream.writeInt(mp);
			dataOutputStream.writeShort(tier);
			dataOutputStream.writeInt(equipment.counter);
			// Only the low 8 bits of the size are written, since load reads the count back as a
			// byte.
			dataOutputStream.writeByte(skills.size());
			for (int i = 0; i < skills.size(); i++)
			{
				dataOutputStream.writeInt(((Integer) skills.elementAt(i)).intValue());
			}
			
			for (int i = 0; i < equipment.primarySlots.length; i++)
			{
				if (equipment.primarySlots[i] != null)
				{
					dataOutputStream.writeShort(equipment.primarySlots[i].key);
					dataOutputStream.writeInt(equipment.primarySlots[i].libraryIndex);
				}
				else
				{
					dataOutputStream.writeShort(-1);
					dataOutputStream.writeInt(-1);
				}
			}
			
			for (int i = 0; i < equipment.secondarySlots.length; i++)
			{
				if (equipment.secondarySlots[i] != null)
				{
					dataOutputStream.writeShort(equipment.secondarySlots[i].key);
					dataOutputStream.writeInt(equipment.secondarySlots[i].libraryIndex);
				}
				else
				{
					dataOutputStream.writeShort(-1);
					dataOutputStream.writeInt(-1);
				}
			}
			
			for (int i = 0; i < equipment.primaryCounts.length; i++)
			{
				for (int n = 0; n < equipment.primaryCounts[0].length; n++)
				{
					dataOutputStream.writeInt(equipment.primaryCounts[i][n]);
				}
			}
			
			for (int i = 0; i < equipment.secondaryCounts.length; i++)
			{
				for (int n = 0; n < equipment.secondaryCounts[0].length; n++)
				{
					dataOutputStream.writeInt(equipment.secondaryCounts[i][n]);
				}
			}
			
			dataOutputStream.writeByte(equipment.index);
			
			for (int i = 0; i < equipment.slotData.length; i++)
			{
				for (int n = 0; n < equipment.slotData[0].length; n++)
				{
					dataOutputStream.writeInt(equipment.slotData[i][n]);
				}
			}
			
			for (int i = 0; i < equipment.cache.length; i++)
			{
				for (int n = 0; n < equipment.cache[0].length; n++)
				{
					if (equipment.cache[i][n] != null)
					{
						dataOutputStream.writeShort(equipment.cache[i][n].key);
					}
					else
					{
						dataOutputStream.writeShort(-1);
					}
				}
			}
			
			dataOutputStream.writeBoolean(visible);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Per-frame update: it updates effects, reacts to a hit, stops movement, and then advances
	 * each active effect slot. When a slot reaches its target event, it stops the effect, flushes
	 * graphics and dispatches input code 3 over the target's rectangle.
	 */
	public final void bindTarget(GameScene state)
	{
		boolean reached;
		try
		{
			updateEffects(false);

			// When hit outside mode 3, the controller goes idle if hp is above 0 and guards
			// otherwise; in mode 3 the scene is only marked dirty.
			if (actionController.isHitBy(state))
			{
				if (actionController.getMode() != 3)
				{
					if (hp > 0)
					{
						actionController.setIdle();
					}
					else
					{
						actionController.startGuard();
					}
				}
				else if (!state.dirty)
				{
					state.dirty = true;
				}
			}
			
			actionController.stopMovement();
			
			for (int i = 0; i < actionController.effectSlots.length; i++)
			{
				// reached first holds the slot's active flag and is reassigned below once a target
				// exists.
				if ((reached = actionController.effectSlots[i].active))
				{
					AnimController slot = actionController.effectSlots[i];
					long deltaTime = Engine.frameDelta;
					// advance the effect, moving it one step per 100 units of elapsed time until it covers its distance
					if (slot.counter / 100 * slot.elapsed < slot.pos && slot.active)
					{
						// counter accumulates elapsed time as a short. Each time counter/100
						// passes target, the player moves elapsed units: type 0 down, 2 right, 4
						// up, 6 left. For example, counter 250 with target 1 gives 2 > 1, so one
						// step and target becomes 2.
						slot.counter = (short) (slot.counter + deltaTime);
						slot.player.update(deltaTime);
						if (slot.counter / 100 > slot.target)
						{
							switch (slot.type)
							{
								case 0:
									slot.player.move(0, slot.elapsed);
									break;
								case 2:
									slot.player.move(slot.elapsed, 0);
									break;
								case 4:
									slot.player.move(0, -slot.elapsed);
									break;
								case 6:
									slot.player.move(-slot.elapsed, 0);
									break;
								default:
									break;
							}
							slot.target++;
						}
					}
					else
					{
						// Once the covered distance reaches pos, the slot deactivates and its
						// player resets.
						slot.active = false;
						slot.player.reset();
					}
					
					short moveX = actionController.effectSlots[i].player.moveX;
					short moveY = actionController.effectSlots[i].player.moveY;
					int width = actionController.effectSlots[i].player.target.displayWidth();
					int height = actionController.effectSlots[i].player.target.displayHeight();
					
					// The first scene object whose type-3 trigger overlaps the effect's rectangle
					// becomes the target.
					if (target == null)
					{
						for (int n = 0; n < state.objects.length; n++)
						{
							GameEvent e1 = state.objects[n];
							if (e1.findTriggerIndex(state, 3, moveX, moveY, width, height) != -1)
							{
								target = e1;
								break;
							}
						}
					}
					
					if (target != null)
					{
						AnimController effect;
						// Reached means the effect's leading edge has passed the target's far edge
						// in its direction of travel: bottom for 0, right for 2, top for 4, left
						// for 6.
						switch (actionController.effectSlots[i].type)
						{
							case 0:
								if (moveY + height >= target.top + target.height)
								{
									reached = true;
								}
								else
								{
									reached = false;
								}
								
								break;
							
							case 2:
								if (moveX + width >= target.left + target.width)
								{
									reached = true;
								}
								else
								{
									reached = false;
								}
								
								break;
							
							case 4:
								if (moveY <= target.top)
								{
									reached = true;
								}
								else
								{
									reached = false;
								}
								
								break;
							
							case 6:
								if (moveX <= target.left)
								{
									reached = true;
								}
								else
								{
									reached = false;
								}
								
								break;
							default:
								reached = false;
								break;
						}

						if (reached)
						{
							effect = actionController.effectSlots[i];
							effect.stop(true);
							Engine.instance.flushGraphics();
							state.dispatchInput(3, target.left, target.top, target.width, target.height);
							target = null;
						}
					}
				}
			}
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
		}
	}
	
	/**
	 * Stops every effect slot; it does nothing before a controller or its slots exist.
	 */
	public final void refreshSkills()
	{
		if (actionController == null)
		{
			return;
		}
		else if (actionController.effectSlots == null)
		{
			return;
		}
		
		for (int i = 0; i < actionController.effectSlots.length; i++)
		{
			actionController.effectSlots[i].stop(true);
		}
	}
	
	public final void paintShadow(Graphics g, int x, int y)
	{
		actionController.activeSprite.draw(g, x, y);
	}
	
	public final void paintMain(Graphics g, int x, int y)
	{
		// The charge, first/second and third overlays are skipped while the controller's battle is
		// on its first turn.
		if (!actionController.battle.isFirstTurn)
		{
			int offsetX = actionController.activeSprite.offsetX;
			int offsetY = actionController.activeSprite.offsetY;
			int frameX = actionController.activeSprite.frameOffsetX();
			int frameY = actionController.activeSprite.frameOffsetY();
			
			Animation overlay = actionController.chargeSprite;
			Animation sprite;
			// The charge sprite takes priority, then the first and second pair, then the third
			// sprite. Each is centred horizontally over the active sprite; for example, active
			// width 40 and overlay width 20 give offsetX plus 10.
			if (overlay.visible)
			{
				overlay.advanceTime(Engine.frameDelta);
				overlay.setPosition(offsetX + (actionController.activeSprite.displayWidth() - overlay.displayWidth()) / 2, offsetY);
				overlay.draw(g, frameX + x, frameY + y);
			}
			else
			{
				if (actionController.firstSprite.visible)
				{
					(sprite = actionController.firstSprite).advanceTime(Engine.frameDelta);
					sprite.setPosition(offsetX + (actionController.activeSprite.displayWidth() - overlay.displayWidth()) / 2, offsetY);
					sprite.draw(g, frameX + x, frameY + y);
					(sprite = actionController.secondSprite).advanceTime(Engine.frameDelta);
					// The second sprite follows the first sprite's position so the two draw as
					// one.
					sprite.setPosition(actionController.firstSprite.offsetX, actionController.firstSprite.offsetY);
					sprite.draw(g, frameX + x, frameY + y);
				}
				else if (actionController.thirdSprite.visible)
				{
					// The third sprite plays once; when advanceTimeLoop reports the end it is
					// hidden instead of drawn.
					if (actionController.thirdSprite.advanceTimeLoop(Engine.frameDelta))
					{
						actionController.thirdSprite.visible = false;
					}
					else
					{
						actionController.thirdSprite.setPosition(offsetX + (actionController.activeSprite.displayWidth() - actionController.thirdSprite.displayWidth()) / 2, offsetY);
						actionController.thirdSprite.draw(g, frameX + x, frameY + y);
					}
				}
			}
		}
			
		Animation floating;
		// A finished animation is removed after its last draw, and i is decremented so the next
		// element is not skipped.
		for (int i = 0; i < floatingTexts.size(); i++)
		{
			(floating = (Animation) floatingTexts.elementAt(i)).draw(g, x, y);
			if (floating.advanceTimeReset(Engine.frameDelta))
			{
				floatingTexts.removeElementAt(i);
				i--;
			}
		}
	}

	public final void paintOverlay(Graphics g, int x, int y)
	{
	}
	
	/**
	 * Returns true only when the card lands in a cache column of the active row. Columns 0 and 1
	 * need isValidCategory: category 4 goes to column 1 when column 1 is asked for, and otherwise
	 * the card goes to column 0. Columns 2 to 5 take categories 5, 6 and 7 (7 for both 4 and 5); a
	 * null card returns false.
	 */
	private boolean tryEquip(Card item, int i)
	{
		boolean equipped = false;
		
		Equipment e;
		if (item != null)
		{
			if ((e = GameScene.registry.getEquipment(item.libraryIndex, true)).isValidCategory() && 
					(i == 0 || i == 1))
			{
				if (e.category == 4 && i == 1)
				{
					equipment.cache[equipment.index][1] = item;
					equipped = true;
				}
				else
				{
					equipment.cache[equipment.index][0] = item;
					equipped = true;
				}
			}
			else
			{
				if (e.category == 5 && i == 2)
				{
					equipment.cache[equipment.index][2] = item;
					equipped = true;
				}
				else if (e.category == 6 && i == 3)
				{
					equipment.cache[equipment.index][3] = item;
					equipped = true;
				}
				else if (e.category == 7 && i == 4)
				{
					equipment.cache[equipment.index][4] = item;
					equipped = true;
				}
				else if (e.category == 7 && i == 5)
				{
					equipment.cache[equipment.index][5] = item;
					equipped = true;
				}
			}
		}
		
		return equipped;
	}
	
	/**
	 * Picks the controller type from columns 0 and 1, keeps the previous facing direction, fills
	 * the quick slots, and hands them to loadActions.
	 */
	public final void rebuildBehavior(int x, int y)
	{
		Card item1 = equipment.cache[equipment.index][0];
		Card item2 = equipment.cache[equipment.index][1];
		Equipment weapon = null;
		String effectName = null;
		String leftHandName = null;
		String rightHandName = null;
		
		if (item1 != null)
		{
			weapon = item1.resolve(true);
			leftHandName = weapon.imageName;
			effectName = weapon.tooltip;
		}
		
		if (item2 != null)
		{
			Equipment offHand = item2.resolve(true);
			rightHandName = offHand.imageName;
		}
		
		byte direction = 0;
		if (actionController != null)
		{
			direction = actionController.getDirection();
		}
		
		// An off-hand card selects MobileUnit with both hand images; with only a main weapon,
		// category 3, 1 or any other selects the type; with neither, SelectionItem uses a body
		// animation name.
		if (item2 != null)
		{
			actionController = new MobileUnit(this, secondaryName, leftHandName, effectName, rightHandName, x, y);
		}
		else if (item1 != null)
		{
			if (weapon.category == 3)
			{
				actionController = new WeaponController(this, tertiaryName, leftHandName, effectName, x, y);
			}
			else if (weapon.category == 1)
			{
				actionController = new NonMovingActor(this, null, leftHandName, effectName, x, y);
			}
			else
			{
				actionController = new StateActor(this, secondaryName, leftHandName, effectName, x, y);
			}
		}
		else
		{
			if (!GraphicsUtil.isEmpty(primaryName))
			{
				actionController = new SelectionItem(this, primaryName, x, y);
			}
			else if (!GraphicsUtil.isEmpty(secondaryName))
			{
				actionController = new SelectionItem(this, secondaryName, x, y);
			}
			else if (!GraphicsUtil.isEmpty(null))
			{	
				actionController = new SelectionItem(this, null, x, y);
			}
			else
			{
				actionController = new SelectionItem(this, primaryName, x, y);
			}
		}
		
		actionController.activeSprite.setSequence(direction);
		
		// slotData columns 2 to 5 whose decimal text starts with "17" are skill ids for quick
		// slots 0 to 3; any other value clears the slot.
		if (!isFirstTurn)
		{	
			for (int i = 2; i < 6; i++)
			{
				if (String.valueOf(equipment.slotData[equipment.index][i]).startsWith("17"))
				{
					if (quickSlots[i - 2] != null)
					{
						// The skill is looked up again only when the stored id has changed, so an
						// unchanged slot keeps its existing SkillData object.
						if (quickSlots[i - 2].skillId != equipment.slotData[equipment.index][i])
						{
							quickSlots[i - 2] = GameScene.registry.getSkill(equipment.slotData[equipment.index][i], false);
						}
					}
					else
					{
						quickSlots[i - 2] = GameScene.registry.getSkill(equipment.slotData[equipment.index][i], false);	
					}
				}
				else
				{
					quickSlots[i - 2] = null;
				}
			}
		}
		else if (weapon != null)
		{
			// The skill id replaces the weapon id's first two digits with "17"; for example,
			// weapon 12034 gives "17" + "034", which is 17034. The weapon id needs at least two
			// digits for substring(2).
			SkillData skill = GameScene.registry.getSkill(Integer.parseInt("17" + (String.valueOf(weapon.id)).substring(2)), false);
			
			if (!GraphicsUtil.isEmpty(skill.description))
			{	
				// Animations named by the skill are loaded ahead of use, and the tooltip animation
				// only when levelCap is 5.
				actionController.spritesByAction.put(skill.description, Animation.load(skill.description, Engine.manAnimPath));
				if (skill.levelCap == 5)
				{
					actionController.spritesByName.put(skill.tooltip, Animation.load(skill.tooltip, Engine.manAnimPath));
				}	
			}
			
			// In this branch only quick slot 0 is set; slots 1 to 3 keep their previous values.
			equipment.slotData[equipment.index][2] = Integer.parseInt("17" + (String.valueOf(weapon.id)).substring(2));
			equipment.values[0] = skill;
			quickSlots[0] = skill;
		}
		
		actionController.loadActions(quickSlots);
		System.gc();
	}
	
	/**
	 * Adds every skill from the hero data whose unlock level is at or below level, skipping ids
	 * already learned so repeated calls do not duplicate.
	 */
	private void loadSkills(boolean isNew)
	{
		// skillPairs rows hold an unlock level in column 0 and a skill id in column 1.
		HeroData data = HeroData.loadHero(stageId);
		for (int i = 0; i < data.skillPairs.length; i++)
		{
			if (data.skillPairs[i][0] <= level)
			{	
				int value = data.skillPairs[i][1];
				
				isNew = true;
				for (int i2 = 0; i2 < skills.size(); i2++)
				{
					if (((Integer) skills.elementAt(i2)).intValue() == value)
					{
						isNew = false;
						break;
					}
				}
				
				if (isNew)
				{
					skills.addElement(new Integer(value));
				}
			}
		}
	}
	
	/**
	 * Needs a skill, an idle controller, hp strictly above skill.cooldown and mp at least
	 * skill.manaCost; both costs are paid before any action starts.
	 */
	public final void attackTarget(SkillData skill)
	{
		Mob nearest = null;
		if ((skill != null && !isBusy()) && skill.cooldown < hp && skill.manaCost <= mp)
		{
			addHp(-skill.cooldown);
			addMp(-skill.manaCost);
			
			int distance = 999999999;
			for (int index = 0; index < effects.size(); index++)
			{
				Mob mob = (Mob) effects.elementAt(index);
				if (mob.equals(this))
				{
					continue;
				}
				
				// Manhattan distance to each other Mob in effects; for example, a mob at 130,40
				// and the hero at 100,60 give 30 + 20 = 50.
				int gap = Math.abs(mob.getX() - getX()) + Math.abs(mob.getY() - getY());
				if (gap < distance)
				{
					nearest = mob;
					distance = gap;
				}
			}
			
			// A target closer than 50, or inside the skill's range, sets the facing; otherwise the
			// controller's direction maps as in getDirection.
			if (nearest != null && ((distance < 50) || distance < skill.range))
			{
				byte facing = GeometryUtil.directionBetween(nearest.getX(), nearest.getY(), getX(), getY());
				actionController.beginAction(skill, facing);
			}
			else
			{
				switch (actionController.getDirection())
				{
					case 0:
						actionController.beginAction(skill, (byte) 6);
						break;
					
					case 1:
						actionController.beginAction(skill, (byte) 2);
						break;
					
					case 2:
						actionController.beginAction(skill, (byte) 4);
						break;
					
					case 3:
						actionController.beginAction(skill, (byte) 0);
						break;
				}
			}
		}
	}
	
	public final Vector getPaths()
	{
		return actionController.hitTargets;
	}
	
	/**
	 * Replaces any other controller type with a SelectionItem at the current position.
	 */
	public final void setVisible(boolean visible)
	{
		this.visible = visible;
		
		if (!(actionController instanceof SelectionItem))
		{
			actionController = new SelectionItem(this, primaryName, getX(), getY());
		}
	}
	
	public final boolean useItem(ItemData data)
	{
		// An item with level 0 has no level limit; otherwise it is refused when its level is below
		// level.
		if (data == null || (data.level != 0 && data.level < level) || !data.stackable)
		{
			return false;
		}
		
		// Looks for the item's cooldown row. A row with time left refuses the item; an expired row
		// is cleared to -1 and moved to the front, so the claim loop below reuses it first.
		int[] slot;
		findCooldown: {
			slot = null;
			Inventory inv = equipment;
			int i = data.slot;
		
			for (int n = 0; n < inv.rows.size(); n++)
			{
				if (((int[]) inv.rows.elementAt(n))[0] == i)
				{
					int[] cnt;
					if ((cnt = (int[]) inv.rows.elementAt(n))[1] > 0)
					{
						slot = cnt;
						break findCooldown;
					}
					
					cnt[1] = 0;
					cnt[0] = -1;
					inv.rows.insertElementAt(cnt, 0);
					inv.rows.removeElementAt(n + 1);
					break;
				}
			}
		}
		
		if (slot != null)
		{
			return false;
		}
		
		boolean claimed;
		int[] row; 
		
		int slotId = data.slot;
		// Cooldown is rarity times 1000; for example, rarity 3 gives 3000.
		int cooldown = data.rarity * 1000;
		
		claimed = false;
		int n;
		// An existing entry for the slot is reset; otherwise the first free entry with id 0 or
		// less is claimed, and if none exist entry 0 is overwritten.
		for (n = 0; n < equipment.rows.size(); n++)
		{
			if ((row = (int[]) equipment.rows.elementAt(n))[0] == slotId)
			{
				claimed = true;
				row[1] = cooldown;
				break;
			}
			else if (row[0] <= 0)
			{
				row[0] = slotId;
				row[1] = cooldown;
				claimed = true;
				break;
			}
		}
		
		if (!claimed)
		{
			((int[]) equipment.rows.elementAt(0))[0] = slotId;
			((int[]) equipment.rows.elementAt(0))[1] = cooldown;
		}
		
		// Applies the item's stat effects; a positive hp change shows popup kind 2, a negative one
		// kind 0, and zero shows nothing.
		strength += data.value;
		agility += data.durability;
		addHp(data.minLevel);
		addMp(data.weight);
		
		if (data.minLevel > 0)
		{
			DamagePopup.spawn(this, data.minLevel, (byte) 2);
		}
		else if (data.minLevel < 0)
		{
			DamagePopup.spawn(this, data.minLevel, (byte) 0);
		}
		
		// One unit is discarded, and the controller rests for 1000 ticks.
		equipment.discard(data, 1);
		actionController.restTicks = 1000;
		
		// An optional effect animation is centred over the hero and drawn through floatingTexts
		// until it finishes.
		if (data.modelPath != null && !data.modelPath.equals(""))
		{
			Animation effect = Animation.load(data.modelPath, Engine.manAnimPath);
			System.gc();
			
			if (effect != null)
			{
				effect.setPosition(getX() + (getWidth() - effect.displayWidth()) / 2, getY());
				floatingTexts.addElement(effect);
				effect.setSequence(0);
			}
		}
	
		return true;
	}
	
	/**
	 * Maps controller directions 0 to 3 to 6, 2, 4 and 0; any other value gives 0.
	 */
	public final byte getDirection()
	{
		byte result = 0;
	
		switch (actionController.getDirection())
		{
			case 0:
				result = 6;
				break;
			
			case 1:
				result = 2;
				break;
			
			case 2:
				result = 4;
				break;
			
			case 3:
				result = 0;
				break;
		}
		
		return result;
	}
	
	public final void setFrame(int x, int y, int frame)
	{
		actionController.setMovement(x, y, frame);
	}

	/**
	 * Handles an incoming hit from mob; rate is the skill's per-level percentage, and the
	 * attacker's getAttack value is the critical chance in percent.
	 */
	public final void attack(SkillData skill, int i, Mob mob)
	{
		int rate = skill.getLevelValue(i);
		int skillCode = skill.getLevelRange(i);
		byte direction = GeometryUtil.directionBetween(getX() + (getWidth() / 2), getY() + getHeight(), mob.getX() + (mob.getWidth() / 2), mob.getY() + mob.getHeight());
		boolean criticalHit = Mob.random.nextInt(100) < mob.getAttack() || mob.critical;
		// A block comes from the controller's own block state or from a getCounterRate percent
		// roll, which is 0 without a category-4 off-hand.
		boolean blocked = actionController.isBlocked() || Mob.random.nextInt(100) < getCounterRate();
		
		int attack;
		// Base damage is the attacker's attack minus this hero's defence; a critical hit raises
		// it by half, for example 40 becomes 60.
		int defense = attack = mob.getMaxExp() - getAction();
		
		if (criticalHit)
		{
			defense = attack * 150 / 100;
		}
		
		// A block keeps 20 percent and ignores rate; otherwise rate scales the value. For example,
		// 40 at rate 150 gives 60, and a blocked critical 60 gives 12. A negative result becomes 0
		// damage.
		if (blocked)
		{
			defense = (defense * 20) / 100;
		}
		else
		{
			defense *= rate;
			defense /= 100;
		}
		
		int damage = Math.max(defense, 0);
		addHp(-damage);

		if (criticalHit)
		{
			GameScene.registry.addEffect(Mob.hitLabel, getX(), getY(), getWidth(), getHeight());
			GameScreen.hud.startShake(7, 2, (byte) 0);
			DamagePopup.spawn(this, (short) damage, (byte) 1);
		}
		else
		{
			if (skill.shortName != null && !skill.shortName.equals(""))
			{	
				GameScene.registry.addEffect(skill.shortName, getX(), getY(), getWidth(), getHeight());
			}
			
			DamagePopup.spawn(this, (short) damage, (byte) 0);
		}
		
		if (blocked)
		{
			DamagePopup.spawn(this, 0, (byte) 4);
			GameScene.registry.addEffect("5050", getX(), getY(), getWidth(), getHeight());
		}
		
		// Outside mode 2, magic and support codes are rewritten by targetMode: 0 or 1 round down
		// to the tens, 2 rounds down and adds 1, and any other value gives 0. For example, code 53
		// with targetMode 2 gives 51.
		if (actionController.mode != 2)
		{
			if (SkillData.isMagic((byte) skillCode) || SkillData.isSupport(skillCode))
			{
				int i2 = skillCode / 10;
				
				if (targetMode == 0 || targetMode == 1)
				{		
					skillCode = i2 * 10;		
				}
				else if (targetMode == 2)
				{
					skillCode = i2 * 10 + 1;
				}
				else
				{
					skillCode = 0;
				}
			}
		}
		
		actionController.moveTo(skillCode, direction, blocked);
	}
	
	public final boolean hasEquipment(int id)
	{
		return equipment.adjustCounter(id);
	}
	
	public final AnimController[] getSlots()
	{
		return actionController.effectSlots;
	}
	
	/**
	 * Returns level, not the inherited speed field.
	 */
	public final short getSpeed()
	{
		return level;
	}
	
	public final String getName()
	{
		return title;
	}
	
	/**
	 * Returns agility unchanged, and prints it while Mob.paused is set.
	 */
	private int getBaseEndurance()
	{
		for (int in = 0; in < effectList.size(); in++)
		{
			effectList.elementAt(in);
		}

		if (Mob.paused)
		{
			System.out.println("主角體迫-" + (agility * 100 / 100));
		}

		return agility * 100 / 100;
	}
	
	/**
	 * Resolves each equipped card, but the returned value is maxHp as load set it.
	 */
	public final int getMaxHp()
	{
		for (int i = 0; i < equipment.cache[equipment.index].length; i++)
		{
			if (equipment.cache[equipment.index][i] != null)
			{	
				equipment.cache[equipment.index][i].resolve(true);
			}
		}
		
		return maxHp;
	}
	
	public final int getMaxMp()
	{
		return maxMp;
	}
	
	/**
	 * baseAttack plus the attack of every card in the active row, summed in short arithmetic.
	 */
	public final short getAttack()
	{
		short equipAttack = 0;
		
		for (int i = 0; i < equipment.cache[equipment.index].length; i++)
		{
			if (equipment.cache[equipment.index][i] != null)
			{
				equipAttack += equipment.cache[equipment.index][i].resolve(true).attack;
			}
		}
		
		for (int in = 0; in < effectList.size(); in++)
		{
			effectList.elementAt(in);
		}
		
		return (short) (baseAttack + equipAttack);
	}
	
	/**
	 * baseDefense plus each equipped card's defense, summed the same way as getAttack.
	 */
	public final short getDefense()
	{
		short equipDefense = 0;
		
		for (int i = 0; i < equipment.cache[equipment.index].length; i++)
		{
			if (equipment.cache[equipment.index][i] != null)
			{
				equipDefense += equipment.cache[equipment.index][i].resolve(true).defense;
			}
		}
		
		for (int in = 0; in < effectList.size(); in++)
		{
			effectList.elementAt(in);
		}
		
		return (short) (baseDefense + equipDefense);
	}
	
	/**
	 * Non-zero only with a category-4 card in column 1: baseMagic plus each equipped card's power.
	 * It is the percent chance used for blocks in attack and for isKnockedBack.
	 */
	private short getCounterRate()
	{
		if (equipment.cache[equipment.index][1] != null &&
				equipment.cache[equipment.index][1].resolve(true).category == 4)
		{
			short equipMagic = 0;
		
			for (int i = 0; i < equipment.cache[equipment.index].length; i++)
			{
				if (equipment.cache[equipment.index][i] != null)
				{
					equipMagic = (short) (equipMagic + equipment.cache[equipment.index][i].resolve(true).power);
				}
			}
			
			for (int n = 0; n < effectList.size(); n++)
			{
				effectList.elementAt(n);
			}
			
			return (short) (baseMagic + equipMagic);
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Used as this hero's defence in attack: base endurance (agility) plus each equipped card's
	 * minLevel.
	 */
	public final int getAction()
	{
		short equipExp = 0;
		
		for (int i = 0; i < equipment.cache[equipment.index].length; i++)
		{
			if (equipment.cache[equipment.index][i] != null)
			{
				equipExp += equipment.cache[equipment.index][i].resolve(true).minLevel;
			}
		}
		
		for (int n = 0; n < effectList.size(); n++)
		{
			effectList.elementAt(n);
		}
		
		if (Mob.paused)
		{
			System.out.println("主角裝備防禦-" + equipExp);
		}
		
		return (getBaseEndurance() + equipExp) * 100 / 100;
	}
	
	/**
	 * The offensive value, the counterpart of mob.getMaxExp in attack: strength plus
	 * getSkillDamage.
	 */
	public final int getMaxExp()
	{
		for (int i1 = 0; i1 < effectList.size(); i1++)
		{
			effectList.elementAt(i1);
		}

		if (Mob.paused)
		{
			System.out.println("主角力量-" + (strength * 100 / 100));
		}

		return (strength * 100 / 100) + getSkillDamage();
	}
	
	/**
	 * The current skill's power counts only while isBusy is true; each equipped card's level is
	 * added to it.
	 */
	private int getSkillDamage()
	{
		short skillPhysical = 0;
		int equipPhysical = 0;
		
		if (isBusy() && currentSkill != null)
		{
			skillPhysical = currentSkill.power;
		}
		
		for (int i = 0; i < equipment.cache[equipment.index].length; i++)
		{
			if (equipment.cache[equipment.index][i] != null)
			{
				equipPhysical = equipPhysical + equipment.cache[equipment.index][i].resolve(true).level;
			}
		}

		if (Mob.paused)
		{
			System.out.println("技能物理傷害-" + skillPhysical + "裝備物理傷害-" + equipPhysical);
		}
	
		for (int i = 0; i < effectList.size(); i++)
		{
			effectList.elementAt(i);
		}
		
		return (skillPhysical + equipPhysical) * 100 / 100;
	}
	
	/**
	 * The highest tickRate among equipped cards, never below 100.
	 */
	public final int getLastTick()
	{
		int equipTick = 100;
		
		for (int i = 0; i < equipment.cache[equipment.index].length; i++)
		{
			if (equipment.cache[equipment.index][i] != null)
			{
				equipTick = Math.max(equipTick, equipment.cache[equipment.index][i].resolve(true).tickRate);
			}
		}
		
		for (int n = 0; n < effectList.size(); n++)
		{
			effectList.elementAt(n);
			equipTick = Math.max(equipTick, 0);
		}
		
		return equipTick;
	}
	
	public final int getPower()
	{
		return hp;
	}
	
	/**
	 * Possible only with a category-4 off-hand: always true in mode 8 with a MobileUnit
	 * controller, and otherwise true on a getCounterRate percent roll, such as 30 in 100.
	 */
	public final boolean isKnockedBack()
	{
		if (equipment.cache[equipment.index][1] != null &&
				equipment.cache[equipment.index][1].resolve(true).category == 4)
		{
			if (actionController.getMode() == 8 && actionController instanceof MobileUnit)
			{
				return true;
			}

			if (Mob.random.nextInt(100) < getCounterRate())
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Modes 4 and 8 count as busy, which blocks attackTarget and enables skill damage.
	 */
	public final boolean isBusy()
	{
		if (actionController.mode == 4 || actionController.mode == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public final Animation getSprite()
	{
		return actionController.activeSprite;
	}
	
	public final Animation getPosition()
	{
		return actionController.activeSprite;
	}
	
	/**
	 * Refills hp and mp to their maximums, sets the controller idle and moves the sprite to x, y.
	 */
	public final void resetPosition(int x, int y)
	{
		hp = getMaxHp();
		mp = getMaxMp();
		actionController.setIdle();
		actionController.activeSprite.setPosition(x, y);
	}
	
	public final int getLevel()
	{
		return 0;
	}
	
	public final boolean isMoving()
	{
		return false;
	}
	
	public final void reset()
	{
		actionController.reset();
	}
	
	public final void setAction(byte mode)
	{	
	}
	
	public final void setSubMode(byte subMode)
	{
		actionController.canMoveDir(subMode);
	}
	
	public final byte getState()
	{
		return actionController.mode;
	}
}

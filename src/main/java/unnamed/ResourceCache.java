/*
 * Loads battle data and animations by number or name from resources and keeps them in per-kind
 * Hashtables keyed by the string form, so later requests reuse the loaded object. Skill, equipment
 * and item loaders take a cache flag; with false, a fresh copy is loaded and not stored. It also
 * holds up to 20 effect positions, which addEffect fills and drawEffects paints. clearCaches
 * empties every table, the effect list and the slot in-use flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import core.Engine;

/**
 * 戰鬥資源的載入與快取管理。
 */
public final class ResourceCache {
	
	private Hashtable sprites;
	
	private Hashtable skills;
	
	private Hashtable ais;
	
	/**
	 * 待命佇列。
	 */
	private Vector queue = new Vector();

	/**
	 * The field initializers for queue, effects and effectSlots run before this body, so
	 * clearCaches can use them here.
	 */
	public ResourceCache() {
		super();
		sprites = new Hashtable();
		skills = new Hashtable();
		ais = new Hashtable();
		things = new Hashtable();
		equipments = new Hashtable();
		monsterSprites = new Hashtable();
		monsters = new Hashtable();
		clearCaches();
	}
	
	private Hashtable things;
	private Hashtable equipments;
	private Hashtable monsterSprites;
	private Hashtable monsters;

	/**
	 * 清除所有已經裝載的資源。
	 */
	public final void clearCaches() {
		sprites.clear();
		skills.clear();
		things.clear();
		equipments.clear();
		ais.clear();
		monsterSprites.clear();
		monsters.clear();
		queue.removeAllElements();
		effects.removeAllElements();
		for(int i = 0; i < effectSlots.length; i++) effectSlots[i][4] = 0;
		System.gc();
	}
	
	public final Animation getEffect(String name){
		if(sprites.containsKey(name)){
			return (Animation)sprites.get(name);
		} else {
			// A name that fails to load is not stored, so each later request tries the load again
			// and gets null.
			Animation fx = Animation.load(name, Engine.manAnimPath);
			if(fx != null){
				sprites.put(name, fx);
			} else {
				System.out.println("特效"+name+"沒有資料");
				return null;
			}
			return fx;
		}
	}
	
	/**
	 * 繪製的特效數量上限。
	 */
	private short[][] effectSlots = new short[20][5];	// 0x, 1y, 2frame, 4使用中。
	
	// 特效名稱與位置資料交替存放。
	public Vector effects = new Vector();
	
	/**
	 * 加入準備表現的戰鬥特效。
	 * @param name
	 */
	public final void addEffect(String name, int x, int y, int w, int h){
		Animation fx = getEffect(name);
		// Centres the effect in the w by h box. For example, x = 10, w = 40 and a 20-wide canvas
		// give fixX = 10 + (40 - 20) / 2 = 20.
		int fixX = x+(w-fx.canvasWidth)/2;
		int fixY = y+(h-fx.canvasHeight)/2;
		for(int i = 0; i < effectSlots.length; i++){
			// Takes the first free slot. When all 20 are in use the effect is dropped without
			// notice. clearCaches frees every slot.
			if(effectSlots[i][4] == 0){
				effectSlots[i][0] = (short)fixX;
				effectSlots[i][1] = (short)fixY;
				effectSlots[i][2] = 0;
				effectSlots[i][3] = 0;
				effectSlots[i][4] = 1;
				effects.addElement(name);
				// The slot array itself goes into the list, so the list entry and the slot share
				// the same values.
				effects.addElement(effectSlots[i]);
				break;
			}
		}
		fx = null;
	}
	
	public final void drawEffects(Graphics g, int mapX, int mapY){
		// Each pair is read as a name at i and a slot at i + 1, which relies on addEffect always
		// adding both together.
		for(int i = 0; i < effects.size(); i+= 2){
			Animation fx = null;
			String name = null;
			short[] location = null;
			name = (String)effects.elementAt(i);
			location = (short[])effects.elementAt(i+1);
			fx = getEffect(name);
			fx.setPosition(location[0], location[1]);
			// The frame number comes from slot index 2, which addEffect sets to 0.
			fx.frameIndex = location[2];
			fx.draw(g, mapX, mapY);
			fx = null;
			name = null;
			location = null;
		}
	}
	
	/**
	 * 取得技能資料。
	 * 參數cache如果為false則不參與快取。
	 * @param num
	 * @return
	 */
	public final SkillData getSkill(int num, boolean cache){
		String name = String.valueOf(num);
		if(skills.containsKey(name)){
			return (SkillData)skills.get(name);
		} else {
			// Resources are found at /battlefile/<kind>/<number> with no extension. The data
			// object reads its fields from the stream in its constructor.
			InputStream input = getClass().getResourceAsStream("/battlefile/skill/"+num);
			if(input != null){
				DataInputStream stream = new DataInputStream(input);
				SkillData skill = new SkillData(num, stream);
				try { stream.close(); } catch(Exception e) { }
				// With cache false the object is returned but not stored, so a later call with the
				// same number reads the resource again.
				if(cache){
					skills.put(name, skill);
				}
				return skill;
			} else {
				System.out.println("技能編號"+num+"沒有資料");
			}
			input = null;
			name = null;
		}
		return null;
	}
	
	/**
	 * 取得裝備資料。
	 * 參數cache如果為false則不參與快取。
	 * @param num
	 * @return
	 */
	public final Equipment getEquipment(int num, boolean cache){
		// Numbers of 0 or below return null without reading anything.
		if(num > 0){	// 編號必須大於0。
			String name = String.valueOf(num);
			if(equipments.containsKey(name)){
				return (Equipment)equipments.get(name);
			} else {
				InputStream input = getClass().getResourceAsStream("/battlefile/equipment/"+num);
				if(input != null){
					DataInputStream stream = new DataInputStream(input);
					Equipment skill = new Equipment(num, stream);
					try { stream.close(); } catch(Exception e) { }
					if(cache){
						equipments.put(name, skill);
					}
					return skill;
				} else {
					System.out.println("裝備編號"+num+"沒有資料");
				}
				input = null;
				name = null;
			}
			return null;
		}
		return null;
	}
	
	/**
	 * 取得怪物資料。
	 */
	public final StageData getMonster(int num){
		String name = String.valueOf(num);
		if(monsters.containsKey(name)){
			return (StageData)monsters.get(name);
		} else {
			InputStream input = getClass().getResourceAsStream("/battlefile/monster/"+num);
			if(input != null){
				DataInputStream stream = new DataInputStream(input);
				// The monster is returned without being put into monsters, so each call reads and
				// builds a new StageData.
				StageData monster = new StageData(num, stream);
				try{
					stream.close();
				}catch(Exception e){
					e.printStackTrace();
				}
				return monster;
			} else {
				System.out.println("怪物編號"+num+"沒有資料");
			}
			input = null;
			name = null;
		}
		return null;
	}
	
	public final Animation getMonsterSprite(String name){
		if(monsterSprites.containsKey(name)){
			return (Animation)monsterSprites.get(name);
		} else {
			Animation fx = Animation.load(name, Engine.manAnimPath);
			if(fx != null){
				monsterSprites.put(name, fx);
			} else {
				System.out.println("怪物"+name+"沒有資料");
				return null;
			}
			return fx;
		}
	}
	
	public final AiData getAi(int num){
		String name = String.valueOf(-1);
		if(ais.containsKey(name)){
			return (AiData)ais.get(name);
		} else {
			InputStream input = getClass().getResourceAsStream("/battlefile/ai/"+-1);
			if(input != null){
				DataInputStream stream = new DataInputStream(input);
				AiData skill = new AiData(-1, stream);
				try { stream.close(); } catch(Exception e) { }
				ais.put(name, skill);
				return skill;
			}
			input = null;
			name = null;
		}
		name = String.valueOf(-1);
		if(ais.containsKey(name)){
			return (AiData)ais.get(name);
		} else {
			// When no AI resource is found, an AiData built with no arguments is stored and
			// returned, so later calls reuse it.
			AiData skill = new AiData();
			ais.put(name, skill);
			return skill;
		}
	}
	
	public final Object getItem(int num, boolean cache){
		String numStr = String.valueOf(num);
		// Dispatches on the leading digits of the decimal number: 1105 goes to getThing and 1203
		// to getEquipment. Anything else, including negatives, gives null.
		if(numStr.startsWith("11")){
			return getThing(num, cache);
		} else if(numStr.startsWith("12")){
			return getEquipment(num, cache);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns slot for an ItemData and id for an Equipment. Any other value, or null, gives -1.
	 */
	public static final int getItemId(Object item){
		if(item instanceof ItemData){
			return ((ItemData)item).slot;
		} else if(item instanceof Equipment){
			return ((Equipment)item).id;
		} else {
			return -1;
		}
	}
	
	public final ItemData getThing(int num, boolean cache){
		String name = String.valueOf(num);
		if(things.containsKey(name)){
			return (ItemData)things.get(name);
		} else {
			InputStream input = getClass().getResourceAsStream("/battlefile/thing/"+num);
			if(input != null){
				DataInputStream stream = new DataInputStream(input);
				ItemData thing = new ItemData(num, stream);
				try { stream.close(); } catch(Exception e) { }
				if(cache){
					things.put(name, thing);
				}
				return thing;
			} else {
				System.out.println("道具編號"+num+"沒有資料");
			}
			input = null;
			name = null;
		}
		return null;
	}
	
}

/*
 * Parses one equipment record from a stream in a fixed field order. It keeps some fields and reads
 * past others so that later fields stay aligned. It also offers two lazily created, shared 16 by
 * 16 sprites for drawing equipment icons. The constructor stores the id and parses at once.
 * getFrameSprite picks a sprite by category and sets its frame, so every caller shares and changes
 * the same Sprite objects.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.game.Sprite;

/**
 * 裝備數據層 (Equipment)
 * 作用：記錄從資料流讀出的一件裝備的屬性值，以 id 作為編號。
 */
public final class Equipment {
   public int id;
   
   
   public String name;
   
   /**
    * Categories 0 to 4 are the valid ones: they choose the tier offset and select the weapon
    * sprite, while other values fall outside both.
    */
   public byte category;
   
   public short rarity;
   public byte tier;
   public String description = "";
   public short price;
   public short attack;
   public short defense;
   public short speed;
   public short weight;
   // block, defence, damage, regeneration speed and experience bonus given by the piece
   public short power, minLevel, level, tickRate, expBonus;
   public short hp;
   public short mp;
   public byte element;
   // 每筆 3 byte 的紀錄
   private byte[][] records;
   public int flags;
   public String imageName = "";
   public String tooltip;
   
   /**
    * Created on first use by the getters and shared by every Equipment, so a frame set through
    * getFrameSprite stays until the next call.
    */
   private static Sprite weaponSprite;
   private static Sprite defenseSprite;

	/** 懶加載：第一次使用時才建立 Sprite。 */
	public static Sprite getWeaponSprite() {
		if (weaponSprite == null) {
			weaponSprite = GraphicsUtil.createSprite("/images/eq_weapon.png", 16, 16);
		}
		return weaponSprite;
	}

	public static Sprite getDefenseSprite() {
		if (defenseSprite == null) {
			defenseSprite = GraphicsUtil.createSprite("/images/eq_defense.png", 16, 16);
		}
		return defenseSprite;
	}

	public Equipment(int id, DataInputStream stream) {
      this.id = id;
      this.load(stream);
   }

   /**
    * The reads must match the stream layout exactly: each discarded read only advances past a
    * field, and removing one would shift all later fields. An IOException stops parsing and leaves
    * the fields not yet read at their defaults.
    */
   private void load(DataInputStream stream) {
      try {
    	  
    	  name = stream.readUTF();
          category = stream.readByte();
          stream.readShort(); 
          stream.readShort(); 
          stream.readByte();
	      stream.readBoolean(); 
	      this.rarity = stream.readShort();
	      stream.readShort(); 
	      stream.readShort();
	      // Both branches consume two bytes, so the stream position after this step does not
	      // depend on category.
	      if (category == 0) {
        	stream.readByte();
        	stream.readByte();
        } else {
        	stream.readByte();
        	stream.readByte();
	      }
	      stream.readBoolean();
	      stream.readBoolean();
	      stream.readBoolean();
	      // This raw tier is shifted later by category: 0 adds 0, 4 adds 16, 1 adds 32, 2 adds 48
	      // and 3 adds 64, so category 2 with tier 3 ends at 51.
	      this.tier = stream.readByte();
          
	      stream.readUTF();
	      stream.readByte();
	      
         this.description = stream.readUTF();
         this.price = stream.readShort();
         this.attack = stream.readShort();
         this.defense = stream.readShort();
         this.speed = stream.readShort();
         this.weight = stream.readShort();
         this.power = stream.readShort();
         this.minLevel = stream.readShort();
         this.level = stream.readShort();
         this.tickRate = stream.readShort();
         this.expBonus = stream.readShort();
         this.hp = stream.readShort();
         stream.readShort();
         stream.readShort();
         stream.readShort();
         stream.readShort();
         stream.readShort();
         this.mp = stream.readShort();
         stream.readInt();
         this.element = stream.readByte();
         stream.readByte();
         stream.readShort();
         stream.readShort();
         stream.readShort();
         stream.readByte();
         stream.readShort();
         this.imageName = stream.readUTF();
         this.tooltip = stream.readUTF();
         // 讀取紀錄筆數，每筆 3 byte
         byte count = stream.readByte();
         // The count byte gives the number of three-byte records; a count of 0 leaves an empty
         // array and reads nothing.
         records = new byte[count][3];
         for (int i = 0; i < records.length; i++)
        	 stream.readFully(records[i]);
         
         // 依 category 調整 tier 的偏移
         if (category == 0)
        	 this.tier += 0;
        else if (category == 4)
        	this.tier += 16;
        else if (category == 1)
        	this.tier += 32;
        else if (category == 2)
        	this.tier += 48;
        else if (category == 3)
        	this.tier += 64;
        
        flags = stream.readInt(); 
      } catch (IOException ex) {
    	  ex.printStackTrace();
      }
   }

   /**
    * category 是否為 0~4 之一。
    */
   public final boolean isValidCategory() {
      return category == 0 || category == 4 || category == 3 || category == 2 || category == 1;
   }
   
   
   

   public final String toString() {
      return "裝備編號" + this.id;
   }

   /**
    * 取得設定好 frame 的共用 Sprite，供 UI 直接呼叫。
    * @param category 裝備的 category (0~4 使用武器圖, 其他使用防具圖)
    * @param frameIndex 要設定的 frame index
    * @return 已設定 frame 的 Sprite
    */
   public static Sprite getFrameSprite(int category, int frameIndex) {
      
	   // The return value is ignored; the call only makes sure weaponSprite exists before the
	   // branches below use the field directly.
	   getWeaponSprite().getFrameSequenceLength();
	   if(category == 0)
		   weaponSprite.setFrame(frameIndex);
	   else if(category == 4)
		   weaponSprite.setFrame(frameIndex);
	   else if(category == 1)
		   weaponSprite.setFrame(frameIndex);
	   else if(category == 2)
		   weaponSprite.setFrame(frameIndex);
	   else if(category == 3)
		   weaponSprite.setFrame(frameIndex);
	   else {
		   getDefenseSprite().setFrame(frameIndex);
		   return defenseSprite;
	   }
	   return weaponSprite;
	 
   }
}

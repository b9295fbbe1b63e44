package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * JP: 角色的道具欄資料<br>
 * <br>
 */
public final class Inventory {
	/**
	 * Per-row slot values; refreshValues reads columns 2 to 7 of the row chosen by index, so each
	 * row needs at least 8 entries.
	 */
	public  int[][] slotData;

	/**
	 * Two parallel rows per table: row 0 holds the item id (slot) of a stack, row 1 its quantity;
	 * column i of both rows describes one stack.
	 */
	public  int[][] primaryCounts;
	public  int[][] secondaryCounts;

	/**
	 * Fixes the length of both card arrays and both count tables; changing it resizes all four in
	 * the constructor.
	 */
	private byte slotCount = 54;
	public  Card[] primarySlots;
	public  Card[] secondarySlots;

	public  Card[][] cache;
	public  byte index;
	
  public int counter = 0;
	public  Vector rows;
	public  Object[] values;
	/**
	 * JP: 建構式
	 * <br>
	 * EN: constructor
	 */
	public Inventory() {
		slotData 	   = new int[2][8];
		primarySlots   = new Card[slotCount];
		secondarySlots = new Card[slotCount];
		
		primaryCounts  = new int[2][slotCount];
		secondaryCounts = new int[2][slotCount];
		
		cache = new Card[2][6];
		values = new Object[6];
		rows = new Vector();
  	// Six zeroed two-int rows, so rows starts with six entries rather than empty.
  	final int[][] defaultRows = new int[6][2];
  	for(int i = 0; i < defaultRows.length; i++) {
  		rows.addElement(defaultRows[i]);
  	}
  	new Hashtable();
	}
	/**
	 * Removes all the nil cards from the arrays and makes sure they're at the very end;
	 * packs the count tables the same way.
	 */
	public final void compact() {
  		Vector vec = new Vector();
  		Card[] array = null;
  		for(int k = 0; k < 2; k++) {
  			vec.removeAllElements();
  			if(k == 0)
  				array = primarySlots;
  			else if(k == 1)
  				array = secondarySlots;
  			for(int i = 0; i < array.length; i++) {
  				if(array[i] != null)
  					vec.addElement(array[i]);
  				// Every position is cleared first, so after the copy-back the tail past the last
  				// kept card is null.
  				array[i] = null;
  			}
  			for(int i = 0; i < vec.size(); i++) {
  				array[i] = ((Card)vec.elementAt(i));
  			}
  		}
  		for(int k = 0; k < 2; k++) {
  			vec.removeAllElements();
  			int[][] data = null;
  			if(k == 0)
  				data = primaryCounts;
  			else if(k == 1)
  				data = secondaryCounts;
  			for(int i = 0; i < data[0].length; i++) {
  				// A stack is kept only if both its id and quantity are positive; a zero-quantity
  				// stack or an id of 0 or -1 left by consume or discard is dropped here.
  				if(data[0][i] > 0 && data[1][i] > 0)
  					vec.addElement(new int[] { data[0][i], data[1][i] });
  				data[0][i] = 0; data[1][i] = 0;
  			}
  			for(int i = 0; i < vec.size(); i++) {
  				for(int j = 0; j < 2; j++) {
    				// Survivors keep their original order and move to the front; the remaining
    				// columns stay 0 from the clearing pass.
    				data[j][i] = ((int[])vec.elementAt(i))[j];
  				}
  			}
  		}
  		Runtime.getRuntime().gc();
	}
	/**
	 * Adds an item, a card or an equipment to the inventory.
	 * 
	 * @return True if successful.
	 */
	public final boolean insert(Object item, int quantity) {
		// Zero or negative quantities add nothing and report failure.
		if(quantity <= 0)
			return false;
		int num = 0;
		if((item instanceof Equipment) || (item instanceof Card)) {
			Equipment equipment = null;
			if(item instanceof Equipment) {
				equipment = (Equipment)item;
			} else if(item instanceof Card) {
				Card card = (Card)item;
				// A card is routed by its template's equipment category, so the registry must know
				// the template id or equipment is null and the next line throws.
				equipment = GameScene.registry.getEquipment(card.libraryIndex, false);
			} else
				return false;
			Card[] arrayOfCard = null;
			if(equipment.isValidCategory())
				arrayOfCard = primarySlots;
			else
				arrayOfCard = secondarySlots;
			// count the free slots
			for (int i = 0; i < arrayOfCard.length; i++)
			{
				if (arrayOfCard[i] == null) {
					num++;
				}
			}
			// All-or-nothing: nothing is placed unless there are enough free slots for the whole
			// quantity, so a failed insert leaves the array untouched.
			if (num >= quantity) {
				for (int i = 0; i < arrayOfCard.length; i++) {
					if (arrayOfCard[i] == null) {
						if ((item instanceof Equipment))
						{
							// Each inserted equipment becomes a fresh Card, whereas a Card
							// argument is stored itself in every free slot it fills.
							arrayOfCard[i] = new Card(((Equipment) item).id);
							arrayOfCard[i].libraryIndex = equipment.id;
						}
						else if ((item instanceof Card)) {
							arrayOfCard[i] = ((Card) item);
						}
						quantity--;
					}
					if (quantity <= 0)
						return true;
				}
			}
		} else if(item instanceof ItemData) {
			ItemData itemData = (ItemData)item;
			int slot = itemData.slot;
			// Stack cap defaults to 99; a nonzero slotType overrides it.
			int cap = 99;
			if(itemData.slotType != (byte)0)
				cap = itemData.slotType;
			int[][] arrayOfInteger = primaryCounts;
			int amountRemaining = 0;
			// First pass only measures room: partial stacks of this id give cap minus their
			// quantity, empty stacks (id 0 or less) give a full cap. E.g. cap 99, one stack of 90
			// and one empty stack gives 9 + 99 = 108.
			for (int i = 0; i < arrayOfInteger[0].length; i++) {
				if (arrayOfInteger[0][i] == slot)
					amountRemaining += cap - arrayOfInteger[1][i];
				else if (arrayOfInteger[0][i] <= 0)
					amountRemaining += cap;
			}
			// Checked before any change, so a failing insert leaves the counts unchanged.
			if (amountRemaining < quantity)
				return false;
			// Tops up existing stacks of this id before opening new ones.
			for (int i = 0; i < arrayOfInteger[0].length; i++) {
				if (arrayOfInteger[0][i] != slot)
					continue;
				if (cap == 0) {
					arrayOfInteger[0][i] += quantity;
					return true;
				} else if (quantity >= cap - arrayOfInteger[1][i]) {
					quantity -= cap - arrayOfInteger[1][i];
					arrayOfInteger[1][i] = cap;
				} else {
					arrayOfInteger[1][i] += quantity;
					quantity = 0;
				}
				if (quantity == 0)
					return true;
			}
			// Then fills stacks whose quantity is 0 or less, tagging them with this id; e.g. 120
			// at cap 99 with no existing stack fills one stack to 99 and puts 21 in the next.
			for (int i = 0; i < arrayOfInteger[0].length; i++) {
				if ((arrayOfInteger[1][i] > 0) || (quantity < 0))
					continue;
				if (cap == 0) {
					arrayOfInteger[1][i] = quantity;
					arrayOfInteger[0][i] = slot;
					return true;
				}
				if (quantity >= cap - arrayOfInteger[1][i]) {
					quantity -= cap - arrayOfInteger[1][i];
					arrayOfInteger[1][i] = cap;
					arrayOfInteger[0][i] = slot;
				} else {
					arrayOfInteger[1][i] += quantity;
					quantity = 0;
					arrayOfInteger[0][i] = slot;
				}
				if (quantity == 0) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
	/**
	 * Counts how many of the item are in the inventory.
	 */
	public final int countOf(Object item) {
		// Card and equipment are counted by template id in their own array; items by summing
		// quantities of matching stacks in primaryCounts only.
		int ret = 0; boolean isPrimary = false;
		if((item instanceof Equipment) || (item instanceof Card)) {
			int id = 0;
			if(item instanceof Equipment) {
				id = ((Equipment)item).id;
				isPrimary = ((Equipment)item).isValidCategory();
			}
			else if(item instanceof Card) {
				id = ((Card)item).libraryIndex;
				isPrimary = ((Card)item).isOpen();
			} else
				return ret;
			Card[] array = null;
			if(isPrimary)
				array = primarySlots;
			else
				array = secondarySlots;
			for(int i = 0; i < array.length; i++) {
				if(array[i] == null)
					continue;
				if(array[i].libraryIndex == id)
					ret++;
			}
		} else if(item instanceof ItemData) {
  		  ItemData itemData = (ItemData)item;
  		  for(int i = 0; i < primaryCounts[0].length; i++) {
  			  if(primaryCounts[0][i] == itemData.slot)
  				  ret += primaryCounts[1][i];
  		  }
  	  }
		return ret;
	}
	/**
	 * JP: 指定東西數量
	 * <br>
	 */
	public final boolean hasCountOf(int id, int count) {
		// Takes the items it checks for, not only tests for them: consume removes item quantities
		// from the count tables.
		Object item = GameScene.registry.getItem(id, false);
		return consume(item, count);
	}
	/**
	 * Takes N of an item out of the item counts; for cards and equipment only checks that N are held.
	 * Do not use as a check for zero quantity!
	 */
	public final boolean consume(Object item, int quantity) {
		// Counted before validation, so a quantity above what is held fails without touching
		// anything.
		int res = countOf(item);
    int result = quantity; boolean isPrimary = false;
		if((item instanceof Equipment) || (item instanceof Card)) {
			int id = 0;
			if(item instanceof Equipment) {
				id = ((Equipment)item).id;
				isPrimary = ((Equipment)item).isValidCategory();
			}
			else if(item instanceof Card) {
				id = ((Card)item).libraryIndex;
				isPrimary = ((Card)item).isOpen();
			} else
				return false;
			Card[] array = null;
			if(isPrimary)
				array = primarySlots;
			else
				array = secondarySlots;
			// Zero or negative quantity returns false even though nothing is missing, so a false
			// result is not proof of too few items.
			if(quantity <= 0)
				return false;
			if(res < quantity)
				return false;
			// Cards and equipment are only counted here, never removed from the arrays.
			for(int i = 0; i < array.length; i++)
			{
				if(array[i] == null)
					continue;
			  if(array[i].libraryIndex == id) {
			  	result--;
			  	if(result <= 0)
			  	  return true;
			  }
			}
		} else if(item instanceof ItemData) {
			ItemData itemData = (ItemData)item;
			if(quantity <= 0)
				return false;
			if(res < quantity)
				return false;
			// Repeats until the full quantity is taken; the earlier res check guarantees enough is
			// held for the loop to finish.
			while(result > 0) {
  			int[][] arrayOfInteger = primaryCounts;
  			int index = -1;
  			int min = Integer.MAX_VALUE;
  			// take from the smallest stack first
  			for(int i = 0; i < arrayOfInteger[0].length; i++) {
  				if(arrayOfInteger[0][i] != itemData.slot) continue;
  				// Picks the smallest positive stack of this id, so small stacks empty before large
  				// ones.
  				if(arrayOfInteger[1][i] <= 0 || arrayOfInteger[1][i] >= min) continue;
  				min = arrayOfInteger[1][i];
  				index = i;
  			}
  			if(index < 0) continue;
  			if(arrayOfInteger[1][index] >= result) {
  				arrayOfInteger[1][index] -= result;
  				result = 0;
  			} else {
  				result -= arrayOfInteger[1][index];
  				arrayOfInteger[1][index] = 0;
  			}
  			// An emptied stack is marked with id -1, which insert later treats as free and compact
  			// drops.
  			if(arrayOfInteger[1][index] <= 0)
  			  arrayOfInteger[0][index] = -1;
			}
			return true;
		}
		return false;
	}
	/**
	 * Removes one matching card or equipment, or the given quantity of an item.
	 * 
	 * @return False if the card or equipment is not found in the inventory, or too few items are held.
	 */
	public final boolean discard(Object item, int quantity) {
		if((item instanceof Equipment) || (item instanceof Card)) {
			// Card removal matches by serial, so only that exact card goes; equipment removal
			// drops the first card with the same template id.
			if(item != null) {
		  if((item instanceof Card)) {
			  Card card = (Card)item;
			  Equipment equip = GameScene.registry.getEquipment(card.libraryIndex, false);
			  Card[] array = null;
			  if(equip.isValidCategory())
				  array = primarySlots;
			  else
				  array = secondarySlots;
			  for(int i = 0; i < array.length; i++) {
				  if(array[i] == null) continue;
				  else if(array[i].key == card.key) {
					  array[i] = null;
					  return true;
				  }
			  }
		  } else if((item instanceof Equipment)) {
			  Equipment eq = (Equipment)item;
			  Card[] array = null;
			  if(eq.isValidCategory())
				  array = primarySlots;
			  else
				  array = secondarySlots;
			  for(int i = 0; i < array.length; i++) {
				  if(array[i] != null && array[i].libraryIndex == eq.id) {
					  array[i] = null;
					  return true;
				  }
			  }
		  }
			}
		} else if(item instanceof ItemData) {
			ItemData itemData = (ItemData)item;
  		  int[][] arrayOfInteger = primaryCounts;
  		  if(arrayOfInteger != null) {
  			  int res = itemData.slot;
  			  int num = 0;
  			  for(int i = 0; i < arrayOfInteger[0].length; i++)
  				  if(arrayOfInteger[0][i] == res)
  					  num += arrayOfInteger[1][i];
  			  // Item removal is all-or-nothing: too few held returns false with no change.
  			  if(num < quantity)
  				  return false;
			  int result = quantity; 
  			  while(result > 0)
  			    for(int i = arrayOfInteger[0].length - 1; i >= 0; i--) {
  				    if(arrayOfInteger[0][i] == res) {
    						if(arrayOfInteger[1][i] >= result) {
    							arrayOfInteger[1][i] -= result;
    							result = 0;
    						} else {
    							result -= arrayOfInteger[1][i];
    							arrayOfInteger[1][i] = 0;
    						}
    						if(arrayOfInteger[1][i] == 0) {
    							arrayOfInteger[0][i] = 0;
    						}
  				    } else
  					    continue;
  			    }
  		  }
  		  return true;
		}
		return false;
	}
	/**
	 * Looks up the definitions for the ids in the current slot row, chosen by the id's leading digits.
	 */
	public final void refreshValues() {
	  // The leading digits of each id pick the lookup: 17 skill, 12 equipment, 11 item; any other
	  // prefix or a value of 0 or less leaves that entry null.
	  if(values == null) {
	  	values = new Object[6];
	  }
  	for(int i = 0; i < 6; i++) {
  		// Columns 2 to 7 of the current row map to values 0 to 5.
  		if(slotData[index][i + 2] > 0) {
  			String str = String.valueOf(slotData[index][i + 2]);
  	  		if(str.startsWith("17"))
  	  			values[i] = GameScene.registry.getSkill(slotData[index][i + 2], false);
  	  		else if(str.startsWith("12"))
  	  			values[i] = GameScene.registry.getEquipment(slotData[index][i + 2], false);
  	  		else if(str.startsWith("11"))
  	  			values[i] = GameScene.registry.getThing(slotData[index][i + 2], false);
  	  		else values[i] = null;
  		} else values[i] = null; // no data
  	}
    Runtime.getRuntime().gc();
	}
	/**
	 * Checks if (quantity) number or more of the item is in the count tables.
	 */
	public final boolean hasAtLeast(int id, int quantity) {
		int res = 0;
		// Sums both count tables, skipping negative quantities; a quantity of 0 or less always
		// passes.
		for(int i = 0; i < primaryCounts[0].length; i++) {
			if(primaryCounts[0][i] == id) {
				if(primaryCounts[1][i] >= 0)
					res += primaryCounts[1][i];
			}
		}
		for(int i = 0; i < secondaryCounts[0].length; i++) {
			if(secondaryCounts[0][i] == id) {
				if(secondaryCounts[1][i] >= 0)
					res += secondaryCounts[1][i];
			}
		}
		if(res >= quantity)
			return true;
		return false;
	}
	/**
	 * Adds N of the equipment with the given id; always returns false.
	 */
	public final boolean removeById(int id, int quantity) {
		Equipment eq = GameScene.registry.getEquipment(id, false);
		Runtime.getRuntime().gc();
		// Inserts despite the name, and the insert result is discarded.
		insert(eq, quantity);
		return false;
	}
	/** 
	 * Adds val to the counter; if the result would be negative, resets it to zero and returns false.
	 */
	public final boolean adjustCounter(int val) {
		// Never lets counter go below zero: an overdraw empties it instead of leaving it
		// unchanged.
		if(counter + val < 0) {
			counter = 0;
			return false;
		}
		else counter += val;
		return true;
	}
}

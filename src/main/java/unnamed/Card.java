/*
 * Links a short key to an equipment library index and lazily caches the resolved entry. Every Card
 * created is added to a private static registry that nothing here removes from.
 */
package unnamed;

import java.util.Vector;

public final class Card {
  private static Vector registry = new Vector();
  public short key;
  public int libraryIndex;
  private Equipment cached;

  public Card(int index, int id) {
    key = (short) index;
    libraryIndex = id;
    registry.addElement(this);
  }

  /**
   * Takes the smallest key not held by any registered card; e.g. keys 0, 1 and 3 give 2, and an
   * empty registry gives 0.
   */
  public Card(int id) {
    short allocated = 0;
    int k = 0;
    while (true) {
      int s;
      if (k < registry.size()) {
        s = 1;
      } else {
        s = 0;
      }
      if (s == 0) {
        break;
      }
      k = 0;
      while (k < registry.size()) {
        if (((Card) registry.elementAt(k)).key == allocated) {
          s = 0;
          break;
        }
        k++;
      }
      if (s == 1) {
        key = allocated;
        break;
      }
      allocated++;
    }
    libraryIndex = id;
    registry.addElement(this);
  }

  /**
   * A null argument clears the cache; an entry with another id is ignored.
   */
  public final void setCached(Equipment data) {
    if (data == null) {
      cached = null;
      return;
    }
    if (data.id == libraryIndex) {
      cached = data;
    }
  }

  public final Equipment resolve(boolean flag) {
    // An index of 0 or below never looks anything up, leaving the result null.
    if (cached == null && libraryIndex > 0) {
      cached = GameScene.registry.getEquipment(libraryIndex, flag);
    }
    return cached;
  }

  public final byte getKind() {
    Equipment entry = resolve(false);
    return entry.category;
  }

  public final boolean isOpen() {
    Equipment entry = resolve(false);
    return entry.isValidCategory();
  }

  public final Equipment getCached() {
    return cached;
  }

  public final boolean isActive() {
    if (getKind() != 1 && getKind() != 3) {
      return false;
    }
    return true;
  }
}

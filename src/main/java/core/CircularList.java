/*
 * A ring of values held as wrapper nodes in items and walked by a byte cursor that next and
 * previous move with wrap-around.
 */
package core;

import java.util.Vector;

public final class CircularList
{
  public Vector items;		// Collection of CircularList objects
  public Object value;
  public byte cursor;
  
  public CircularList() {
    this.cursor = -1;
    this.items = new Vector();
  }

  /**
   * Setting cursor to 0 makes the following next return index 1, or index 0 when there is a single
   * node.
   */
  public final void add(Object o) {
    CircularList node = new CircularList();
    node.value = o;
    this.items.addElement(node);
    this.cursor = 0;
  }
  
  /**
   * Returns null until the first add.
   */
  public final CircularList next() {
    if (this.cursor >= 0) {
      if (++this.cursor > this.items.size() - 1) this.cursor = 0;
      return (CircularList) this.items.elementAt(this.cursor);
    }
    else {
      return null;
    }
  }

  public final CircularList previous() {
    if (this.cursor >= 0) {
      if (--this.cursor < 0) this.cursor = (byte) (this.items.size()-1);
      return (CircularList) this.items.elementAt(this.cursor);
    }
    else {
      return null;
    }
  }
}

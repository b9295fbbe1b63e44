package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A choice list drawn over the map, as Callback paints it. Nothing builds one.
 */
abstract class ChoiceMenu {
	int selectedIndex;

	/**
	 * Each subclass draws its own list. The highlighted entry is passed in as selected.
	 */
	abstract void paint(Graphics g, GameMap map, int selected);
}

/*
 * Painter that draws the menu with its current selection onto the map's own graphics, not the one
 * passed in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Callback implements Painter {
  private final GameMap map;
  private final ChoiceMenu scene;

  Callback(ChoiceMenu unit, GameMap scene) {
    this.scene = unit;
    this.map = scene;
  }

  public final void paint(Graphics g) {
    scene.paint(map.graphics, map, scene.selectedIndex);
  }
}

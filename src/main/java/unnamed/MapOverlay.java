/*
 * Painter that loads the "map1.map" animation set on its first paint and then draws it at the
 * origin on each paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MapOverlay implements Painter
{

    MapOverlay(MenuLoop menuloop)
    {
    }

    public final void paint(Graphics g)
    {
        if(map == null)
            map = AnimationSet.load("map1.map", "/animation/interface1/", 0, 0);
        map.draw(g, 0, 0, 0L);
    }

    private AnimationSet map;
}

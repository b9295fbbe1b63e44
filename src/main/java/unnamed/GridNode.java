/*
 * Path node for one map tile, looked up through map.getTileAt by coordinates that step by the
 * map's tile width and height.
 */
package unnamed;

import java.util.Vector;

public final class GridNode extends PathNode
{

    public GridNode(GameMap gameMap, short tileX, short tileY)
    {
        neighbors = new Vector();
        map = gameMap;
        x = tileX;
        y = tileY;
    }

    /**
     * Manhattan distance in map coordinates; Pathfinder.findPath adds it to the running cost for
     * each step. For example, (32,16) to (64,48) gives 32+32=64.
     */
    public final int estimateCost(PathNode pathnode)
    {
        GridNode node = (GridNode)pathnode;
        return Math.abs(node.x - x) + Math.abs(node.y - y);
    }

    /**
     * The same Manhattan distance; findPath stores it as the node's heuristic toward the goal.
     */
    public final int moveCost(PathNode pathnode)
    {
        GridNode node = (GridNode)pathnode;
        return Math.abs(node.x - x) + Math.abs(node.y - y);
    }

    /**
     * Collects up to four orthogonal tiles that exist. The list is kept and refilled on every call.
     */
    public final Vector getNeighbors()
    {
        GridNode node;
        neighbors.removeAllElements();
        // Checks up, down, left and right in that order, each offset by exactly one tile height or
        // width.
        if((node = map.getTileAt(x, y - map.tileHeight)) != null)
            neighbors.addElement(node);
        if((node = map.getTileAt(x, y + map.tileHeight)) != null)
            neighbors.addElement(node);
        if((node = map.getTileAt(x - map.tileWidth, y)) != null)
            neighbors.addElement(node);
        if((node = map.getTileAt(x + map.tileWidth, y)) != null)
            neighbors.addElement(node);
        return neighbors;
    }

    public short x;
    public short y;
    private GameMap map;
    private Vector neighbors;
}

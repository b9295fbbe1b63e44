package unnamed;

import java.util.Vector;

/**
 * Search node for one map tile; coordinates are in pixels and neighbors are one tile width or
 * height away.
 */
public final class GridNode extends PathNode
{

    public GridNode(GameMap game_map, short word0, short word1)
    {
        neighbors = new Vector();
        map = game_map;
        x = word0;
        y = word1;
    }

    public final int estimateCost(PathNode pathnode)
    {
        GridNode game_node1 = (GridNode)pathnode;
        // Manhattan distance in pixels, so one tile step costs tileWidth or tileHeight, not 1.
        return Math.abs(game_node1.x - x) + Math.abs(game_node1.y - y);
    }

    public final int moveCost(PathNode pathnode)
    {
        GridNode game_node1 = (GridNode)pathnode;
        return Math.abs(game_node1.x - x) + Math.abs(game_node1.y - y);
    }

    /**
     * Collects up to four orthogonal tiles that exist. The list is kept and refilled on every call.
     */
    public final Vector getNeighbors()
    {
        GridNode game_node1;
        neighbors.removeAllElements();
        if((game_node1 = map.getTileAt(x, y - map.tileHeight)) != null)
            neighbors.addElement(game_node1);
        if((game_node1 = map.getTileAt(x, y + map.tileHeight)) != null)
            neighbors.addElement(game_node1);
        if((game_node1 = map.getTileAt(x - map.tileWidth, y)) != null)
            neighbors.addElement(game_node1);
        if((game_node1 = map.getTileAt(x + map.tileWidth, y)) != null)
            neighbors.addElement(game_node1);
        return neighbors;
    }

    public short x;
    public short y;
    private GameMap map;
    private Vector neighbors;
}

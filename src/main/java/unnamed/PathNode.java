/*
 * Base node for cost-plus-estimate searches: subclasses supply neighbours, step cost and goal
 * estimate, and getExtent adds cost and heuristic.
 */
package unnamed;

import java.util.Vector;

public abstract class PathNode {
    PathNode parent;
    int cost;
    int heuristic;

    public final int getExtent() {
        return cost + heuristic;
    }

    public abstract int estimateCost(PathNode goal);
    public abstract int moveCost(PathNode neighbor);
    public abstract Vector getNeighbors();
}

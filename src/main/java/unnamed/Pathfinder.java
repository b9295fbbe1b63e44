package unnamed;

import java.util.Stack;
import java.util.Vector;

public final class Pathfinder
{

    public Pathfinder()
    {
    }

    /**
     * Walks parent links back from the goal. The start node has no parent, so it is left out and
     * the path begins at the first step.
     */
    private static Vector buildPath(PathNode pathnode)
    {
        Stack stack = new Stack();
        for(PathNode step = pathnode; step.parent != null; step = step.parent)
            stack.insertElementAt(step, 0);

        return stack;
    }
	
	public final Vector findPath(PathNode start, PathNode goal) {
        PathNode current = null;

        SortedVector open = new SortedVector(); // items to be searched
        Vector closed = new Vector(); // items already searched
        // Node cost, heuristic and parent are stored on the nodes themselves, so one node set
        // cannot take part in two searches at once.
        start.cost = 0;
        start.heuristic = start.moveCost(goal);
        start.parent = null;
        open.addSorted(start);

        while (!open.isEmpty()) {
            // Takes the head of the queue, relying on SortedVector.addSorted to keep the best candidate
            // first.
            current = (PathNode) open.elementAt(0);
            open.removeElementAt(0);

            if (current == goal) {
                // search finished (path found)
                break;
            }
            // check neighbours nodes for viability

            Vector neighbors = current.getNeighbors();
            for (int i = 0; i < neighbors.size(); i++) {
                PathNode neighbor = (PathNode) neighbors.elementAt(i);
                boolean isOpen = open.contains(neighbor);
                boolean isClosed = closed.contains(neighbor);
                // Step cost uses estimateCost, which for grid nodes is the same Manhattan distance
                // as moveCost.
                final int costTemp = current.cost + current.estimateCost(neighbor);

                // check if neighbor can be added to this path:
                // only if it has not already been added, or if new path finds
                // a smaller cost than existing one
                if (!isOpen && !isClosed || (costTemp < neighbor.cost)) {
                    neighbor.parent = current;
                    neighbor.cost = costTemp;
                    neighbor.heuristic = neighbor.moveCost(goal);

                    if (isClosed) {
                        closed.removeElement(neighbor);
                    }

                    if (!isOpen) {
						open.addSorted(neighbor);
					}
                }
            }
            closed.addElement(current);
        }

        // When the queue empties without reaching the goal, current is the last node searched and
        // null is returned. A start equal to the goal gives an empty path.
        if (current == goal) {
            return buildPath(current);
        }

        return null;
    }
	
}

package unnamed;

import java.util.Vector;

public final class SortedVector extends Vector
{
    /**
     * Inserts before the first element whose extent is at least the node's, so the vector stays in
     * ascending order. Otherwise it appends.
     */
    public final void addSorted(PathNode node)
    {
        for (int i = 0; i < this.size(); i++)
        {
            int sign = node.getExtent() - ((PathNode)this.elementAt(i)).getExtent();
            if (sign <= 0)
            {
                this.insertElementAt(node, i);
                return;
            }
        }
        super.addElement(node);
    }
}

package unnamed;

import java.util.Vector;

public final class SortedVector extends Vector
{
    /**
     * Inserts before the first element where the larger extent, truncated to int, is at most 0.
     * Otherwise it appends.
     */
    public final void addSorted(PathNode node)
    {
        for (int i = 0; i < this.size(); i++)
        {
            int sign = (int)Math.max((float)((PathNode)this.elementAt(i)).getExtent(), (float)node.getExtent());
            if (sign <= 0)
            {
                this.insertElementAt(node, i);
                return;
            }
        }
        super.addElement(node);
    }
}

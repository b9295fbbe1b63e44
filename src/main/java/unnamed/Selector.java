/*
 * Abstract base that holds a single public int field, selected.
 */
package unnamed;

public abstract class Selector
{
    public int selected;
}

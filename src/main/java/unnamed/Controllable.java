/*
 * Declares a reset, a completion check and a byte kind code.
 */
package unnamed;

interface Controllable
{
    void reset();
    boolean isDone();
    byte getKind();
}

/*
 * Gives subclasses an empty draw to override and a static lookup that merges two transform codes
 * in the range 0–7 into one code. The table is a nested switch: the outer case picks the first
 * code and the inner case the second.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public abstract class Renderer
{
	/**
	 * Does nothing here; a subclass that draws must override it.
	 */
	public void draw(Graphics g, Animation frame, Animation bubble, int x, int y, int h, int v, int xflip, int yflip) {}
	
    /**
     * 組合兩種變形類型，計算出最終的變形 0-7。
     * 
     * @param t1 第一個變形類型
     * @param t2 第二個變形類型
     */
    public static int combineTransform(int t1, int t2)
    {
        // Simplify combination of transformations
        switch (t1)
        {
            // With a first code of 0 the second is returned as is, even outside 0–7; for example
            // (0, 9) gives 9.
            case 0: {
                return t2;
            }
            case 1: {
                switch (t2)
                {
                    // In every row a second code of 0 returns the first code unchanged.
                    case 0:
                        return t1;
                    case 1:
                        return 0;
                    case 2:
                        // For example (1, 2) gives 3, and (2, 1) gives 3 as well.
                        return 3;
                    case 3:
                        return 2;
                    case 4:
                        return 5;
                    case 5:
                        return 4;
                    case 6:
                        return 7;
                    case 7:
                        return 6;
                }
                // A second code outside 0–7 leaves the inner switch and falls through to the final
                // return.
                break;
            }
            case 2: {
                switch (t2) {
                    case 0:
                        return t1;
                    case 1:
                        return 3;
                    case 2:
                        return 0;
                    case 3:
                        return 1;
                    case 4:
                        // Order matters: (2, 4) gives 6 but (4, 2) gives 5, so callers must pass
                        // the codes in a fixed order.
                        return 6;
                    case 5:
                        return 7;
                    case 6:
                        return 4;
                    case 7:
                        return 5;
                }
                break;
            }
            case 3: {
                switch (t2) {
                    case 0:
                        return t1;
                    case 1:
                        return 2;
                    case 2:
                        return 1;
                    case 3:
                        return 0;
                    case 4:
                        return 7;
                    case 5:
                        return 6;
                    case 6:
                        return 5;
                    case 7:
                        return 4;
                }
                break;
            }
            case 4: {
                switch (t2) {
                    case 0:
                        return t1;
                    case 1:
                        return 6;
                    case 2:
                        return 5;
                    case 3:
                        return 7;
                    case 4:
                        // Codes 1, 2, 3, 4 and 7 cancel themselves; for example (4, 4) gives 0.
                        return 0;
                    case 5:
                        return 2;
                    case 6:
                        return 1;
                    case 7:
                        return 3;
                }
                break;
            }
            case 5: {
                switch (t2) {
                    case 0:
                        return t1;
                    case 1:
                        return 7;
                    case 2:
                        return 4;
                    case 3:
                        return 6;
                    case 4:
                        return 1;
                    case 5:
                        // Codes 5 and 6 do not cancel themselves: (5, 5) and (6, 6) both give 3,
                        // while (5, 6) and (6, 5) give 0.
                        return 3;
                    case 6:
                        return 0;
                    case 7:
                        return 2;
                }
                break;
            }
            case 6: {
                switch (t2) {
                    case 0:
                        return t1;
                    case 1:
                        return 4;
                    case 2:
                        return 7;
                    case 3:
                        return 5;
                    case 4:
                        return 2;
                    case 5:
                        return 0;
                    case 6:
                        return 3;
                    case 7:
                        return 1;
                }
                break;
            }
            case 7: {
                switch (t2) {
                    case 0:
                        return t1;
                    case 1:
                        return 5;
                    case 2:
                        return 6;
                    case 3:
                        return 4;
                    case 4:
                        return 3;
                    case 5:
                        return 1;
                    case 6:
                        return 2;
                    case 7:
                        return 0;
                }
                break;
            }
        }

        // Reached only when the first code is outside 0–7, or the second is outside 0–7 while the
        // first is 1–7. TRANS_NONE is 0, the same code the identity row uses.
        return Sprite.TRANS_NONE;
    }
}

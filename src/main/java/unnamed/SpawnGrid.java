/*
 * Finds free cells on a map and places monsters in them at random. buildGrid sizes a cell grid
 * from the background's last frame. It blocks cells hit by a nonzero tile attribute in the last
 * two frames, by a background thing's bounds or by a map event's rectangle. collectFreeCells then
 * gathers candidate cells in an area, and each spawnRandom call takes one candidate away, so
 * monsters placed from one collection never share a cell. The grid must be built before
 * collecting, and collected again for each area.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class SpawnGrid {
    private short roomWidth = 1;
    private short roomHeight = 1;
    private boolean[][] freeCells;
    private short cellsX;
    private short cellsY;
    private short cellWidth;
    private short cellHeight;
    private Vector candidateX = new Vector();
    private Vector candidateY = new Vector();

    public final void buildGrid(GameMap map) {
        map.background.getX();
        map.background.getY();
        map.background.current.getWidth();
        map.background.current.getHeight();
        // Cell counts come from the last frame's columns and rows, and cell size is the current
        // frame's size divided by them, so 640 pixels over 40 columns gives 16-pixel cells.
        this.cellsX = (short)map.background.frames[map.background.frames.length - 1].getColumns();
        this.cellsY = (short)map.background.frames[map.background.frames.length - 1].getRows();
        this.cellWidth = (short)(map.background.current.getWidth() / this.cellsX);
        this.cellHeight = (short)(map.background.current.getHeight() / this.cellsY);
        this.freeCells = new boolean[this.cellsX][this.cellsY];
        for (int i = 0; i < this.cellsX; ++i) {
            for (int j = 0; j < this.cellsY; ++j) {
                this.freeCells[i][j] = true;
            }
        }
        // i = 0 and 1 probe the last and second-to-last frames, so the background needs at least
        // two frames; each cell is tested only at its top-left pixel.
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < this.cellsX; ++j) {
                for (int k = 0; k < this.cellsY; ++k) {
                    if (map.background.frames[map.background.frames.length - 1 - i].getTileAttribute(j * this.cellWidth, k * this.cellHeight) != 0) {
                        this.freeCells[j][k] = false;
                    }
                }
            }
        }
        for (int j = 0; j < this.cellsX; ++j) {
            for (int k = 0; k < this.cellsY; ++k) {
                if (map.background.current.things != null) {
                    for (int i = 0; i < map.background.current.things.length; ++i) {
                        Animation sprite = map.background.current.things[i];
                        int tx = j * this.cellWidth;
                        int ty = k * this.cellHeight;
                        // The bounds test is inclusive on every edge, so a cell whose corner sits
                        // exactly on a thing's right or bottom edge is blocked too.
                        if (sprite != null && tx >= sprite.offsetX && ty >= sprite.offsetY && tx <= sprite.offsetX + sprite.canvasWidth && ty <= sprite.offsetY + sprite.canvasHeight) {
                            this.freeCells[j][k] = false;
                        }
                    }
                }
            }
        }
        for (int j = 0; j < this.cellsX; ++j) {
            for (int k = 0; k < this.cellsY; ++k) {
                for (int i = 0; i < map.objects.length; ++i) {
                    GameEvent event = map.objects[i];
                    int tx = j * this.cellWidth;
                    int ty = k * this.cellHeight;
                    if (tx >= event.left && ty >= event.top && tx <= event.left + event.width && ty <= event.top + event.height) {
                        this.freeCells[j][k] = false;
                    }
                }
            }
        }
    }

    public final void setRoomSize(Animation s) {
        this.roomWidth = (short)s.displayWidth();
    }

    public final void reset() {
        this.roomWidth = 1;
        this.roomHeight = 1;
    }

    /**
     * The end indices are exclusive: x 20 and w 40 with 16-pixel cells give ex = 60 / 16 = 3.
     * Cells outside the grid are skipped. candidateX and candidateY are parallel lists, holding
     * one cell per shared index.
     */
    public final void collectFreeCells(int x, int y, int w, int h) {
        this.candidateX.removeAllElements();
        this.candidateY.removeAllElements();
        int sx = GeometryUtil.ceilDiv(x, this.cellWidth);
        int sy = GeometryUtil.ceilDiv(y, this.cellHeight);
        int ex = (x + w) / this.cellWidth;
        int ey = (y + h) / this.cellHeight;
        for (int i = sx; i < ex; ++i) {
            for (int j = sy; j < ey; ++j) {
                if (i >= 0 && i < this.freeCells.length && j >= 0 && j < this.freeCells[0].length) {
                    // A blocked cell ends the scan of the rest of that column, and the scan moves
                    // on to the next column.
                    if (!this.freeCells[i][j]) break;
                    this.candidateX.addElement(new Integer(i));
                    this.candidateY.addElement(new Integer(j));
                }
            }
        }
    }

    /**
     * Returns null when no candidate is left. Example: cell (3, 2) with 16-pixel cells and a 20x24
     * monster gives x = 48 + 8 - 10 = 46 and y = 32 + 8 - 24 = 16. The monster is centred
     * horizontally in the cell, with its bottom at the cell's vertical centre.
     */
    public final Monster spawnRandom(StageData stage, byte type, int x, int y, GameScene scene) {
        Monster mob = null;
        if (this.candidateX.size() > 0) {
            Random random = new Random();
            int rand = random.nextInt(this.candidateX.size());
            int dx = ((Integer)this.candidateX.elementAt(rand)).intValue() * this.cellWidth;
            int dy = ((Integer)this.candidateY.elementAt(rand)).intValue() * this.cellHeight;
            mob = new Monster(stage, dx, dy);
            mob.body.setPosition(dx + this.cellWidth / 2 - mob.getWidth() / 2, dy + this.cellHeight / 2 - mob.getHeight());
            // attackDirection is random from 0 to 7, and direction takes the caller's type.
            mob.attackDirection = (byte)random.nextInt(8);
            mob.direction = type;
            this.candidateX.removeElementAt(rand);
            this.candidateY.removeElementAt(rand);
        }
        return mob;
    }
}

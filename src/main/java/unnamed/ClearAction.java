/*
 * Removes or adds monsters in the shared static Mob.effects list, using settings read once from a
 * data stream. perform takes one of three paths. In spawn mode it appends a BattleScene centred on
 * the triggering event. When not enabled it deletes monsters. Otherwise it cuts Mob.effects down
 * to heroes, fills each area of a DistributeData set through a SpawnGrid, then hides random
 * monsters beyond the set's level. Each hero's facing field is reused as its index in Mob.effects.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class ClearAction extends Behavior {
    private int target;
    private boolean enabled;
    private boolean removeAll;
    private int targetType;
    private boolean spawnMode;

    /**
     * Reads the five settings in a fixed order: enabled, target, removeAll, targetType, spawnMode.
     * An IOException partway through leaves the later fields at their defaults (false or 0).
     */
    public ClearAction(DataInputStream dis) {
        try {
            this.enabled = dis.readBoolean();
            this.target = dis.readInt();
            this.removeAll = dis.readBoolean();
            this.targetType = dis.readInt();
            this.spawnMode = dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void perform(GameMap gameMap, GameEvent event) {
        // Outside spawn mode, monsters are either removed or distributed over the map
        if (!spawnMode) {
            if (!enabled) {
                removeSpawned();
                return;
            }
            try {
                // A map that is not a GameScene throws here, and the catch below only prints it,
                // so Mob.effects is left untouched.
                GameScene scene = (GameScene)gameMap;
                Vector tmp = new Vector();
                for (int i = 0; i < Mob.effects.size(); i++) {
                    if (Mob.effects.elementAt(i) instanceof Hero) {
                        tmp.addElement(Mob.effects.elementAt(i));
                    }
                }
                // Keep only the heroes and renumber their slots
                Mob.effects.removeAllElements();
                for (byte slot = 0; slot < tmp.size(); slot++) {
                    Hero hero = (Hero) tmp.elementAt(slot);
                    // Heroes get consecutive facing values 0, 1, 2 and so on, matching their new
                    // positions in the list.
                    hero.facing = slot;
                    Mob.effects.addElement(hero);
                }
                tmp.removeAllElements();
                // A negative target skips spawning, so the list is left holding heroes only.
                if (target >= 0) {
                    DistributeData distribution = DistributeData.load(target);
                    SpawnGrid grid = new SpawnGrid();
                    grid.buildGrid(gameMap);
                    for (int i = 0; i < distribution.cells.size(); i++) {
                        RecordData record = (RecordData) distribution.cells.elementAt(i);
                        for (int j = 0; j < record.palette.length; j++) {
                            StageData stage = GameScene.registry.getMonster(record.palette[j]);
                            Animation s = GameScene.registry.getMonsterSprite(stage.description);
                            // Each call overwrites the grid's room width, so the width of the last
                            // palette entry's sprite is the one kept.
                            grid.setRoomSize(s);
                        }
                        grid.collectFreeCells(record.posX, record.posY, record.sizeW, record.sizeH);
                        for (int j = 0; j < record.palette.length; j++) {
                            StageData stage = GameScene.registry.getMonster(record.palette[j]);
                            // record.data[j] is the number of monsters of palette[j] to place.
                            // Each placement uses up one free cell, and once the area runs out
                            // spawnRandom creates nothing.
                            for (int k = 0; k < record.data[j]; k++) {
                                grid.spawnRandom(stage, record.type, record.posX, record.posY, scene);
                            }
                        }
                        // Restores the 1x1 room size before the next record.
                        grid.reset();
                    }
                    Random r = new Random();
                    // Hide random monsters until no more than the allowed number stay visible
                    if (distribution.level < Mob.effects.size()) {
                        Vector tmp2 = new Vector();
                        for (int i = 0; i < Mob.effects.size(); i++) {
                            if (Mob.effects.elementAt(i) instanceof Monster) {
                                tmp2.addElement(Mob.effects.elementAt(i));
                            }
                        }
                        // The size check ends the loop when level is negative.
                        while (tmp2.size() > distribution.level && tmp2.size() > 0) {
                            int rand = r.nextInt(tmp2.size());
                            Animation sprite = ((Monster)tmp2.elementAt(rand)).getSprite();
                            sprite.visible = false;
                            tmp2.removeElementAt(rand);
                        }
                        tmp2.removeAllElements();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // Places a new BattleScene centred on the triggering event's area
            BattleScene battle = new BattleScene();
            Mob mob = battle;
            ((Monster) battle).body.setPosition(event.left + (event.width - mob.getWidth()) / 2, event.top + (event.height - mob.getHeight()) / 2);
            // Its facing is the index it is about to take, matching the numbering given to heroes.
            mob.facing = (byte) Mob.effects.size();
            Mob.effects.addElement(mob);
        }
    }

    /**
     * Deletes every Monster when removeAll is set, otherwise only monsters whose data.level equals
     * targetType; all other entries stay in place.
     */
    private void removeSpawned() {
        try {
            for (int i = 0; i < Mob.effects.size(); i++) {
                if (Mob.effects.elementAt(i) instanceof Monster) {
                    if (removeAll) {
                        Mob.effects.removeElementAt(i);
                        // Stepping back re-checks the element that shifted into slot i after the
                        // removal; without it the next entry would be skipped.
                        i--;
                    }
                    else {
                        Monster monster = (Monster) Mob.effects.elementAt(i);
                        if (monster.data.level == targetType) {
                            Mob.effects.removeElementAt(i);
                            i--;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

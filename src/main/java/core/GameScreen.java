/*
 * Drives the in-game screen. The constructor either restores a saved game from the "arpg" record
 * store or builds the starting scene from bundled resources. runGameLoop then repeats one frame at
 * a time until stop sets the stopped flag. Each frame reads a key and turns it into hero movement,
 * interaction with map events, item pickup, quick-skill keys or the map menu; updateWorld then
 * advances timers, regeneration, effects and the scene, and render draws background layers,
 * depth-sorted entities, popups and the HUD. saveGame writes the hero's scene, position and data
 * first and the serialized scene second, and loadGame reads them back in that same order.
 */
package core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Equipment;
import unnamed.MapScreen;
import unnamed.Hero;
import unnamed.StatusBar;
import unnamed.Inventory;
import unnamed.ItemData;
import unnamed.ResourceCache;
import unnamed.AnimationSet;
import unnamed.GameEvent;
import unnamed.GeometryUtil;
import unnamed.Mob;
import unnamed.MusicPlayer;
import unnamed.DamagePopup;
import unnamed.SpriteEffectPool;
import unnamed.GameScene;
import unnamed.GameMap;
import unnamed.CooldownRegistry;
import unnamed.Animation;
import unnamed.TitleStateIcon;
import unnamed.GraphicsUtil;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.Canvas;

/**
 * Owns the current scene and the per-frame loop; the scene is cast to GameMap in several places,
 * so it must always be a GameMap instance or those casts throw ClassCastException.
 */
public final class GameScreen {
    /**
     * Current scene, set by the constructor either directly or through loadGame; its player, focus
     * and updater are wired up right after creation.
     */
    public GameScene scene;
    private Engine canvas;
    private Graphics graphics;
    /**
     * Scratch list rebuilt in render for the current background layer: visible mobs, layer
     * animations and scene events, sorted by sortByDepth before drawing.
     */
    private Vector visibleObjects = new Vector();
    private Animation selectedEntity;
    /**
     * One of three flags that must all be true for render to paint the HUD.
     */
    private boolean touchEnabled;
    /**
     * Checked at the top of each runGameLoop pass; stop sets it, so the loop ends after the
     * current frame.
     */
    private boolean stopped;
    /**
     * Scene id handed to Hero.load for both a new hero and a restored one.
     */
    private int defaultSceneId = 1301001;
    /**
     * Three flags driven by pollAction: index 0 means the action is armed, index 1 means a hold
     * was seen, and index 2 is only ever cleared.
     */
    private boolean[] actionLatch;
    /**
     * Time of the last 100 ms tick in updateWorld; reset at the start of runGameLoop so the first
     * tick comes about 100 ms after the loop starts.
     */
    private long lastTickTime;
    /**
     * Parallel to pickupPositions: entry i here is the item and entry i there is its short[] {x,
     * y}, so both must be added and removed at the same index.
     */
    public static Vector pickups         = new Vector(15);
    public static Vector pickupPositions = new Vector(15);
    /**
     * Status bar for the current hero, replaced whenever a new game starts or a save is loaded;
     * keys are forwarded to it and it is painted last in render.
     */
    public static StatusBar hud;
    /**
     * When true the constructor ignores any existing save and starts a new game.
     */
    public static boolean noResume      = false;
    /**
     * Cleared while render draws the frozen backdrop behind the map menu, then restored.
     */
    public static boolean showOverlay   = true;
    public static boolean hudVisible    = true;
    /**
     * Index into pickups of the item the hero can collect with fire, or -1; recomputed by
     * drawSelectedPickup on every render, so the fire handler sees the choice made in the previous
     * frame.
     */
    private int selectedPickup          = -1;
    /**
     * Two-element buffer passed to Mob.directionVector together with the hero's direction when
     * fire is pressed.
     */
    private int[] cameraOffset          = new int[2];

    /**
     * Seven shorts and a boolean from the /file/other resource supply three switch values, the
     * start scene id, entry index, start coordinates and visibility; if reading fails the
     * remaining values stay zero or false. A save in "arpg" is restored unless noResume is set,
     * otherwise a fresh scene and hero are created. Both paths end by refreshing equipment values,
     * rebuilding behaviour and clearing the action latch.
     */
    public GameScreen(Engine canvas, Graphics graphics) {
        this.scene = null;
        this.visibleObjects = new Vector();
        this.selectedEntity = null;
        this.touchEnabled = true;
        this.stopped = false;
        this.defaultSceneId = 1301001;
        this.selectedPickup = -1;
        this.cameraOffset = new int[2];
        this.graphics = graphics;
        this.canvas = canvas;
        short firstSwitch = 0;
        short thirdSwitch = 0;
        short secondSwitch = 0;
        short sceneId = 0;
        short entryIndex = 0;
        short startX = 0;
        short startY = 0;
        boolean visible = false;
        // getResourceAsStream yields null for a missing resource; the first read then throws
        // inside the try below, where the catch-all absorbs it.
        DataInputStream input = new DataInputStream(GameScreen.class.getResourceAsStream("/file/other"));

        // The read order is the resource's layout: first, second and third switch, scene id, entry
        // index, x, y, visibility; reordering these lines would shift every value.
        try {
            firstSwitch = input.readShort();
            secondSwitch = input.readShort();
            thirdSwitch = input.readShort();
            sceneId = input.readShort();
            entryIndex = input.readShort();
            startX = input.readShort();
            startY = input.readShort();
            visible = input.readBoolean();
        } catch (Exception e) {
            System.out.println("變量開關設定不存在");
        }
        // Only the second switch is passed here, and the call runs before the resume check, so it
        // applies to restored games as well.
        GameMap.loadSwitches(secondSwitch);

        // A new game is built unless the record store exists and noResume is false.
        if (GraphicsUtil.recordStoreExists("arpg") && !noResume) {
            try {
                this.loadGame("arpg");  // 嘗試讀取之前保存的遊戲
                // The player is always kept at index 0 of Mob.effects with facing 0.
                Mob.effects.insertElementAt(this.scene.player, 0);
                this.scene.player.facing = 0;
            } catch (Exception e) {
                e.printStackTrace();  // 打印讀取錯誤
            }
        } else {
            try {
                // The scene id is turned into its decimal string to name the scene under
                // /file/scene/; the three switches and start values from the resource pass through
                // unchanged, with both trailing bytes zero.
                this.scene = GameScene.createScene(GameMIDlet.instance.display, "/file/scene/", String.valueOf(sceneId), this.canvas, this.graphics, entryIndex, startX, startY, visible, firstSwitch, secondSwitch, thirdSwitch, (byte)0, (byte)0);  // 從資源加載場景
                // Hero.load receives a null stream here, while loadGame passes the stream holding
                // the saved hero data.
                this.scene.player = Hero.load(null, this.defaultSceneId);  // 創建玩家對象
                Mob.effects.insertElementAt(this.scene.player, 0);
                this.scene.player.facing = 0;
                this.scene.startFocus = this.scene.player;
                // The y passed is the scene origin minus the hero's height, so the bottom edge
                // sits on the origin: originY 200 and a hero 32 high give 168.
                this.scene.player.resetPosition(this.scene.originX, this.scene.originY - this.scene.player.getHeight());
                this.scene.focus = this.scene.player;  // 設置鏡頭焦點
                // Registers this screen as the scene's updater, as loadGame also does.
                this.scene.updater = this;  // 設置場景更新器
                // Built only after the player exists, since the status bar receives the player.
                hud = new StatusBar(this.graphics, this.scene.getPlayer());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs for both the new and the restored game, so equipment-derived values and behaviour
        // match the hero's current position before the first frame.
        this.scene.player.equipment.refreshValues();
        this.scene.player.rebuildBehavior(this.scene.player.getX(), this.scene.player.getY());
        // One flag per latch slot used by pollAction, all starting cleared.
        this.actionLatch = new boolean[3];

        for (int i = 0; i < this.actionLatch.length; ++i) {
            this.actionLatch[i] = false;
        }

        System.gc();
        // Waits until keys are released so a key still held from the previous screen is not read
        // as the first game input.
        Engine.instance.waitForKeyRelease();
    }

    // 遊戲主循環
    public final void runGameLoop() {
        // Clears the screen to white once, then loops until stopped; each pass either shows the
        // game-over screen or runs one frame of input, update, render and flush.
        this.graphics.setColor(255, 255, 255);
        this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        this.lastTickTime = System.currentTimeMillis();

        while (!this.stopped) {  // 主循環直到遊戲停止
            // stepCount grows by frameDelta only while the scene is dirty; once it reaches 5000
            // the game-over screen replaces the frame. With frameDelta 50 that takes 100 dirty
            // frames.
            if (this.scene.dirty) {
                GameScene current = this.scene;
                current.stepCount = (int)(current.stepCount + Engine.frameDelta);
            }

            if (this.scene.dirty && this.scene.stepCount >= 5000) {
                this.showGameOver();  // 顯示遊戲結束畫面
            } else {
                try {
                    // Mode 2 is sent every frame with no position, before any key is read; the
                    // fire and move paths below send modes 0 and 1 with a probe point.
                    this.scene.handleInput(2, 0, 0);
                    Animation playerSprite = this.scene.getPlayer().getSprite();
                    boolean sceneVisible = this.scene.isVisible;
                    // The hero sprite's visibility is copied from the scene's isVisible flag here
                    // and again after each later handleInput call and after rendering, so changes
                    // the scene makes during those calls show up at once.
                    playerSprite.visible = sceneVisible;  // 設置玩家可見性

                    // In state 3 no key is read; the loop only waits for release, then still
                    // updates and renders.
                    if (this.scene.getPlayer().getState() != 3) {
                        int key = this.canvas.readKey();  // 讀取按鍵
                        Hero hero = this.scene.getPlayer();
                        Animation heroSprite = hero.getSprite();
                        // Set to 1 every frame before dispatch; only the fire path below can
                        // overwrite it with Engine.keyState, and pollAction reads the result.
                        Engine.spareState = 1;
                        int moveX = 0;
                        int moveY = 0;
                        // KEY_NUM0 matches no branch, so it leaves the hero still for this frame.
                        if (key != Canvas.KEY_NUM0) {
                            if (key == Canvas.KEY_POUND) {
                                // 35 and 42 are the MIDP key codes of pound and star, so the HUD
                                // receives the same codes as those keys.
                                hud.onKey(35);
                            } else if (key == Canvas.KEY_STAR) {
                                hud.onKey(42);
                            } else if (key == Engine.SOFT_LEFT) {

                                // The menu opens only when the hero is not busy. Before it runs,
                                // one frame is rendered with frameDelta zero so nothing advances
                                // and with the overlay hidden, and that frame is flushed as the
                                // menu's backdrop.
                                if (!this.scene.getPlayer().isBusy()) {
                                    MapScreen menu = new MapScreen(this, this.canvas, this.graphics, this.scene.getPlayer());
                                    long savedDelta = Engine.frameDelta;
                                    Engine.frameDelta = 0L;
                                    boolean savedOverlay = showOverlay;
                                    showOverlay = false;
                                    this.render();
                                    Engine.frameDelta = savedDelta;
                                    showOverlay = savedOverlay;
                                    Engine.instance.flushGraphics();
                                    ((GameMap)this.scene).background = null;
                                    System.gc();
                                    menu.run();
                                    ((GameMap)this.scene).background = AnimationSet.load(this.scene.backgroundPath, "/animation/map/", 0, 0);
                                    // Same recomputation as in the constructor, done after the
                                    // menu returns.
                                    this.scene.player.equipment.refreshValues();
                                    this.scene.player.rebuildBehavior(this.scene.player.getX(), this.scene.player.getY());
                                    System.gc();
                                }
                                // Runs whether or not the menu opened, so one press of the soft
                                // key acts once.
                                Engine.instance.waitForKeyRelease();

                            } else if (key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3 || key == Canvas.KEY_NUM7 || key == Canvas.KEY_NUM9) {
                                // Keys 1, 3, 7 and 9 fire the quick skills.
                                hud.onKey(key);
                            } else if (key == Engine.SOFT_RIGHT) {
                                // 此鍵不做處理
                            } else if ((key & GameCanvas.FIRE_PRESSED) != 0) {  // 如果按下確認鍵
                                Mob.directionVector(((Mob)this.scene.player).direction, this.cameraOffset);

                                // Fire first looks for an event in a 16-pixel-high strip beside
                                // the hero on its facing side. Direction 0 puts the strip under
                                // the feet with the hero's width, 4 puts it in the 16 pixels
                                // ending 16 above the bottom edge, and 2 and 6 put a 16 by 16
                                // square right or left at foot level. Hero at (100, 50), 24 by 32,
                                // facing 0 gives x 100, y 82, 24 by 16. Other direction values
                                // leave the strip at (0, 0).
                                GameEvent target = null;
                                int areaX = 0;
                                int areaY = 0;
                                int areaWidth = 16;
                                if (this.scene.player.getSprite() != null) {
                                    switch(this.scene.player.getDirection()) {  // 根據方向檢測互動事件
                                        case 0:
                                            areaX = this.scene.player.getX();
                                            areaWidth = this.scene.player.getWidth();
                                            areaY = this.scene.player.getY() + this.scene.player.getHeight();
                                            break;
                                        case 2:
                                            areaX = this.scene.player.getX() + this.scene.player.getWidth();
                                            areaY = this.scene.player.getY() + this.scene.player.getHeight() - 16;
                                            break;
                                        case 4:
                                            areaX = this.scene.player.getX();
                                            areaWidth = this.scene.player.getWidth();
                                            areaY = this.scene.player.getY() + this.scene.player.getHeight() - 32;
                                            break;
                                        case 6:
                                            areaX = this.scene.player.getX() - 16;
                                            areaY = this.scene.player.getY() + this.scene.player.getHeight() - 16;
                                            break;
                                    }

                                    // The first object in array order that has an animation and
                                    // overlaps the strip becomes the target; later overlaps are
                                    // ignored.
                                    for (int i = 0; i < this.scene.objects.length; ++i) {
                                        if (this.scene.objects[i].animation != null && GraphicsUtil.rectsOverlap(areaX, areaY, areaWidth, 16, this.scene.objects[i].left, this.scene.objects[i].top, this.scene.objects[i].width, this.scene.objects[i].height)) {  // 檢測與事件重疊
                                            target = this.scene.objects[i];
                                            break;
                                        }
                                    }
                                }

                                // triggered only records whether findEvent found an event whose
                                // handler conditions hold; handleInput is called either way.
                                boolean triggered = false;
                                if (target != null) {
                                    if (findEvent((GameMap)this.scene, target.getX(), target.getY(), target.width, target.height) != null) {
                                        triggered = true;
                                    }

                                    // The target's own position, not the strip, is sent as the
                                    // interaction point.
                                    this.scene.handleInput(0, target.getX(), target.getY());  // 處理事件輸入
                                    Animation updatedSprite = this.scene.getPlayer().getSprite();
                                    boolean updatedVisible = this.scene.isVisible;
                                    updatedSprite.visible = updatedVisible;
                                } else {
                                    // With no target the probe is the single pixel at the middle
                                    // of the sprite's bottom edge: offset (100, 50) and a 24 by 32
                                    // display give (112, 82).
                                    if (findEvent((GameMap)this.scene, heroSprite.offsetX + (heroSprite.displayWidth() >> 1), heroSprite.offsetY + heroSprite.displayHeight(), 1, 1) != null) {
                                        triggered = true;
                                    }

                                    ((GameMap)this.scene).handleInput(0, heroSprite.offsetX + (heroSprite.displayWidth() >> 1), heroSprite.offsetY + heroSprite.displayHeight());  // 處理默認輸入
                                    Animation updatedSprite = this.scene.getPlayer().getSprite();
                                    boolean updatedVisible = this.scene.isVisible;
                                    updatedSprite.visible = updatedVisible;
                                }

                                // Only a triggered event waits for release, so a held fire key
                                // cannot trigger it again on the next frame.
                                if (triggered) {
                                    Engine.instance.waitForKeyRelease();
                                }

                                // With no selected pickup, fire sends 49, the KEY_NUM1 code, to
                                // the HUD when the hero is visible and copies keyState into
                                // spareState for pollAction; with a selection it tries to take
                                // that pickup.
                                if (this.selectedPickup == -1) {  // 如果沒有選中拾取物
                                    if (hero.visible) {
                                        hud.onKey(49);
                                        Engine.spareState = Engine.keyState;
                                    }
                                } else {
                                    Object picked = pickups.elementAt(this.selectedPickup);

                                    // The item is stored first; the registry lookup only supplies
                                    // the icon and name for the message. Removing from both
                                    // vectors at the same index keeps them parallel.
                                    if (hero.equipment.insert(picked, 1)) {  // 添加到背包
                                        Object found = GameScene.registry.getItem(ResourceCache.getItemId(picked), true);
                                        if (found instanceof ItemData) {
                                            ItemData item = (ItemData) found;
                                            SpriteEffectPool.addEffect(ItemData.getIconSprite(), item.category, "獲得" + item.name);
                                        } else if (found instanceof Equipment) {
                                            Equipment equipment = (Equipment) found;
                                            SpriteEffectPool.addEffect(Equipment.getFrameSprite(equipment.category, equipment.tier), 0, "獲得" + equipment.name);
                                        }
                                        pickups.removeElementAt(this.selectedPickup);  // 從列表中移除
                                        pickupPositions.removeElementAt(this.selectedPickup);
                                    } else {
                                        SpriteEffectPool.addEffect(null, 0, "背包滿了");  // 背包滿
                                    }

                                    // Waits in both the stored and the full-inventory case, so one
                                    // press takes at most one pickup.
                                    Engine.instance.waitForKeyRelease();
                                }
                            } else if ((key & GameCanvas.UP_PRESSED) != 0) {  // 上方向
                                // The else-if chain allows one axis per frame: up beats down, down
                                // beats left, left beats right when several direction bits are
                                // set.
                                moveY = -1;
                            } else if ((key & GameCanvas.DOWN_PRESSED) != 0) {  // 下方向
                                moveY = 1;
                            } else if ((key & GameCanvas.LEFT_PRESSED) != 0) {  // 左方向
                                moveX = -1;
                            } else if ((key & GameCanvas.RIGHT_PRESSED) != 0) {  // 右方向
                                moveX = 1;
                            }
                        }

                        // A move first sends mode 1 with the hero's foot point; if the hero is
                        // busy afterwards, the step is cancelled by zeroing both components.
                        if (moveX != 0 || moveY != 0) {
                            ((GameMap)this.scene).handleInput(1, heroSprite.offsetX + (heroSprite.displayWidth() >> 1), heroSprite.offsetY + heroSprite.displayHeight());  // 處理移動輸入
                            if (hero.isBusy()) {  // 如果不能行動
                                moveX = 0;
                                moveY = 0;
                            }
                        }

                        // pollAction returns 2, 0 or -1; that action and the step go to setFrame
                        // every frame, while setSubMode is skipped as long as isFirstTurn is set.
                        byte action = this.pollAction();  // 獲取行動
                        hero.setFrame(action, moveX, moveY);  // 設置玩家幀
                        if (!hero.isFirstTurn) {
                            hero.setSubMode(action);
                        }
                    } else {
                        Engine.instance.waitForKeyRelease();  // 等待按鍵釋放
                    }

                    // Fixed frame order: update the world, render, then flush; the visibility copy
                    // afterwards covers changes made during the update.
                    this.updateWorld();  // 更新遊戲世界
                    this.render();  // 渲染遊戲畫面
                    this.canvas.flushGraphics();  // 刷新畫布
                    Animation finalSprite = this.scene.getPlayer().getSprite();
                    boolean finalVisible = this.scene.isVisible;
                    finalSprite.visible = finalVisible;  // 設置玩家可見性
                } catch (Exception e) {

                    // A failing frame is printed and the loop goes on to the next frame rather
                    // than stopping.
                    e.printStackTrace();

                }
            }
        }
    }

    // 繪製選中的拾取物
    private void drawSelectedPickup(Graphics g, int offsetX, int offsetY) {
        // Picks the first pickup whose 16 by 16 box overlaps a 48 by 30 box centred on the hero
        // and starting 24 pixels above its bottom edge. Hero at (100, 50), 24 by 32, gives a box
        // from (88, 58) to (136, 88). selectedPickup is reset to -1 first, so an item that is no
        // longer close is deselected.
        Animation marker = null;
        int left = this.scene.getPlayer().getX() + this.scene.getPlayer().getWidth() / 2 - 24;
        int top = this.scene.getPlayer().getY() + this.scene.getPlayer().getHeight() - 24;
        this.selectedPickup = -1;

        for (int i = 0; i < pickups.size(); ++i) {
            short[] position = (short[])pickupPositions.elementAt(i);
            if (GraphicsUtil.rectsOverlap(left, top, 48, 30, position[0], position[1], 16, 16)) {  // 檢測與拾取物重疊
                this.selectedPickup = i;
                break;
            }
        }

        if (this.selectedPickup != -1) {
            Animation anchor = this.scene.getPlayer().getSprite();
            marker.advanceTime(Engine.frameDelta);
            marker.setPosition(anchor.offsetX, anchor.offsetY - marker.displayHeight());  // 設置顯示位置
            marker.draw(g, offsetX, offsetY);
        }

    }

    // 依底部座標排序（氣泡排序）
    private static void sortByDepth(Vector vec) {
        // Bubble sort on draw depth with early exit: a pass with no swap ends the sort, so an
        // already ordered vector costs one pass. The key is bottom y, with larger x first on ties;
        // mobs and animations use their bottom-centre point, events their top-left corner, and any
        // other type counts as (0, 0). A mob with bottom 80 and an event with top 60 end with the
        // event first. Equal keys never swap, so their order is kept.
        boolean flag = true; // 本趟是否發生交換

        for (int i = 0; i < vec.size() - 1 && flag; i++) {
            flag = false;

            // 每一趟會遍歷剩下的元素，減去已經排序好的元素
            for (int j = 0; j < vec.size() - i - 1; j++) {
                Object o1 = vec.elementAt(j);
                Object o2 = vec.elementAt(j + 1);

                // 比較倆個對象的深度(底部座標)
                int cx1 = 0, cy1 = 0, cx2 = 0, cy2 = 0;

                // 依對象類型取得座標
                if (o1 instanceof Mob) {
                    Mob m1 = (Mob) o1;
                    cx1 = m1.getX() + m1.getWidth() / 2;
                    cy1 = m1.getY() + m1.getHeight(); // 底部座標是座標加上高度（y值更大更下面）
                } else if (o1 instanceof Animation) {
                    Animation s1 = (Animation) o1;
                    cx1 = s1.offsetX + s1.displayWidth() / 2;
                    cy1 = s1.offsetY + s1.displayHeight();
                } else if (o1 instanceof GameEvent) {
                    GameEvent e1 = (GameEvent) o1;
                    cx1 = e1.left;
                    cy1 = e1.top;
                }

                if (o2 instanceof Mob) {
                    Mob m2 = (Mob) o2;
                    cx2 = m2.getX() + m2.getWidth() / 2;
                    cy2 = m2.getY() + m2.getHeight();
                } else if (o2 instanceof Animation) {
                    Animation s2 = (Animation) o2;
                    cx2 = s2.offsetX + s2.displayWidth() / 2;
                    cy2 = s2.offsetY + s2.displayHeight();
                } else if (o2 instanceof GameEvent) {
                    GameEvent e2 = (GameEvent) o2;
                    cx2 = e2.left;
                    cy2 = e2.top;
                }

                // 底部座標較小者先繪製；相同時 x 值較大者先繪製
                if (cy1 > cy2) {
                    // Swapping moves the deeper object right, so after pass i the last i + 1 slots
                    // hold their final objects, which the inner bound then skips.
                    vec.setElementAt(o1, j + 1);
                    vec.setElementAt(o2, j);
                    flag = true;
                } else if (cy1 == cy2 && cx1 < cx2) {
                    vec.setElementAt(o1, j + 1);
                    vec.setElementAt(o2, j);
                    flag = true;
                }
            }
        }
    }

    // 更新遊戲世界，部分狀態每100毫秒更新一次
    private void updateWorld() {
        // Work falls in two tiers: a 100 ms tick, found by comparing against lastTickTime, drives
        // cooldown rows and MP regeneration, while HP checks, target binding, effect frames and
        // the scene tick run every frame. Only one tick happens per call however long the gap was,
        // because lastTickTime is reset to the current time.
        boolean shouldUpdateState = false;  // 是否需要更新狀態的標誌
        if (System.currentTimeMillis() - this.lastTickTime > 100L) {  // 如果超過100毫秒
            this.lastTickTime = System.currentTimeMillis();
            shouldUpdateState = true;  // 標記需要更新狀態
            Inventory inventory = this.scene.getPlayer().equipment;
            // Each row is an int array: index 0 above zero means a running cooldown and index 1
            // its remaining time. A row with 250 left reaches 150, then 50, then zero on the third
            // tick, where it is marked -1 and moved to the front.
            for (int i = 0; i < inventory.rows.size(); ++i) {
                int[] row;
                if ((row = (int[])inventory.rows.elementAt(i))[0] > 0) {  // 更新冷卻計時
                    row[1] -= 100;
                    if (row[1] <= 0) {
                        row[1] = 0;
                        row[0] = -1;
                        // Inserting at 0 shifts the row to i + 1, which the removal then deletes;
                        // rows after it keep their indices, so the loop skips none of them.
                        inventory.rows.insertElementAt(row, 0);
                        inventory.rows.removeElementAt(i + 1);
                    }
                }
            }
        }

        Mob mob;
        // Only mobs with hp above zero regenerate, but bindTarget runs for every mob, including
        // those at zero or below.
        for (int i = 0; i < Mob.effects.size(); ++i) {
            if ((mob = (Mob)Mob.effects.elementAt(i)).hp > 0) {  // 如果血量大於0
                if (shouldUpdateState) {  // 如果需要更新狀態
                    mob.mpRegenCounter += 100;
                    mob.hpRegenCounter += 100;
                    // mpRegenCounter gains 100 per 100 ms tick and pays
                    // out 10% of max MP once it passes 2500000 / getLastTick(). With getLastTick()
                    // = 1000 the threshold is 2500, so it pays out after 26 ticks, about 2.6 s.
                    // getLastTick() must be nonzero or the division throws ArithmeticException.
                    if (mob.mpRegenCounter > 2500000 / mob.getLastTick()) {  // 達到門檻時回復一成MP
                        mob.addMp(mob.getMaxMp() / 10);
                        mob.mpRegenCounter = 0;
                    }
                }

                // HP regen uses the same scheme with a tenfold threshold, but this check runs
                // every frame while hpRegenCounter only grows on the 100 ms ticks. With getLastTick()
                // = 1000 the threshold is 25000, about 251 ticks or 25 s.
                if (mob.hpRegenCounter > 25000000 / mob.getLastTick()) {  // 達到門檻時回復一成HP
                    mob.addHp(mob.getMaxHp() / 10);
                    mob.hpRegenCounter = 0;
                }
            }

            mob.bindTarget(this.scene);
        }

        ResourceCache registry = GameScene.registry;

        // registry.effects holds pairs, a name followed by a short[] state: state[3] collects
        // elapsed time and state[2] is the frame index, and once the current frame's duration is
        // exceeded the timer resets and the frame advances.
        for (int i = 0; i < registry.effects.size(); i += 2) {
            String effectName = (String)registry.effects.elementAt(i);
            short[] state = (short[])registry.effects.elementAt(i + 1);
            state[3] = (short)(state[3] + Engine.frameDelta);
            Animation effect;
            if ((effect = registry.getEffect(effectName)).frameDurationAt(state[2]) < state[3]) {
                state[3] = 0;
                state[2]++;
            }

            // Four sequence entries make one frame, so a sequence of length 12 ends when state[2]
            // reaches 3. The pair is removed with two deletes at i, since the second element
            // slides into i, and i drops by 2 so the next pass looks at the same index again.
            if (state[2] >= effect.currentSequence.length / 4) {
                state[4] = 0;
                registry.effects.removeElementAt(i);
                registry.effects.removeElementAt(i);
                i -= 2;
            }
        }

        // The scene tick runs after mob regeneration and binding; the HUD shake and the cooldown
        // registry advance last.
        this.scene.tick();  // 更新場景
        hud.updateShake();
        CooldownRegistry.tickCooldowns();
    }

    // 渲染遊戲畫面
    public final void render() {
        // Draws over a black-cleared screen. Background layers are visited from the highest index
        // down; only the layer equal to background.current also gets shadows, floor items,
        // depth-sorted entities and events, so those are drawn over higher-index layers and under
        // lower-index ones. After the layers come the player's animation slots, damage popups,
        // pickup selection, mob overlays, registry effects, message sprites and finally the HUD.
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        this.scene.updateCamera();  // 更新鏡頭

        for (int layer = ((GameMap)this.scene).background.frames.length - 1; layer >= 0; --layer) {
            if (((GameMap)this.scene).background.frames[layer].equals(((GameMap)this.scene).background.current)) {
                ((GameMap)this.scene).background.frames[layer].renderLayer(this.graphics, this.scene.cameraX, this.scene.cameraY, Engine.frameDelta);  // 渲染背景圖層

                // Shadows of every mob are painted before items and sprites so everything else
                // covers them.
                for (int i = 0; i < Mob.effects.size(); ++i) {
                    ((Mob)Mob.effects.elementAt(i)).paintShadow(this.graphics, this.scene.cameraX, this.scene.cameraY);
                }

                // 繪製地上的物品，靠近玩家時向玩家移動並拾取
                Graphics g = this.graphics;
                int offsetX = this.scene.cameraX;
                int offsetY = this.scene.cameraY;
                // history holds dropped items and historyPositions their {x, y}. An ItemData is
                // drawn with the shared icon sprite at frame category and an Equipment with its
                // category and tier sprite; a negative category or tier skips both drawing and the
                // pull toward the hero.
                for (int i = 0; i < this.scene.history.length; ++i) {
                    boolean drawn = false;
                    if (this.scene.history[i] != null) {
                        if (this.scene.history[i] instanceof ItemData) {
                            byte frame;
                            if ((frame = ((ItemData)this.scene.history[i]).category) >= 0) {
                                ItemData.getIconSprite().setFrame(frame);
                                ItemData.getIconSprite().setPosition(this.scene.historyPositions[i][0] + offsetX, this.scene.historyPositions[i][1] + offsetY);
                                ItemData.getIconSprite().paint(g);
                                drawn = true;
                            }
                        } else {
                            byte tier;
                            if (this.scene.history[i] instanceof Equipment && (tier = ((Equipment)this.scene.history[i]).tier) >= 0) {
                                Sprite sprite;
                                (sprite = Equipment.getFrameSprite(((Equipment)this.scene.history[i]).category, tier)).setPosition(this.scene.historyPositions[i][0] + offsetX, this.scene.historyPositions[i][1] + offsetY);
                                sprite.paint(g);
                                drawn = true;
                            }
                        }
                    }

                    if (drawn) {
                        // The pull measures from the item's centre, 8 pixels into its 16 by 16
                        // icon, to the hero's centre. Within distance 60 each axis moves a tenth
                        // of its gap, at least 1: dx 40 and dy -25 are about 47 away, so the item
                        // moves 4 right and 2 up. A zero gap still moves 1 pixel in the positive
                        // direction.
                        int dx = this.scene.getPlayer().getX() + this.scene.getPlayer().getWidth() / 2 - this.scene.historyPositions[i][0] - 8;
                        int dy = this.scene.getPlayer().getY() + this.scene.getPlayer().getHeight() / 2 - this.scene.historyPositions[i][1] - 8;
                        if ((int)GeometryUtil.distance(dx, dy, 0.0F, 0.0F) < 60) {
                            int stepX = Math.max(1, Math.abs(dx) / 10);
                            int stepY = Math.max(1, Math.abs(dy) / 10);
                            if (dx < 0) {
                                this.scene.historyPositions[i][0] -= stepX;
                            } else {
                                this.scene.historyPositions[i][0] += stepX;
                            }

                            if (dy < 0) {
                                this.scene.historyPositions[i][1] -= stepY;
                            } else {
                                this.scene.historyPositions[i][1] += stepY;
                            }

                            dx = this.scene.getPlayer().getX() + this.scene.getPlayer().getWidth() / 2 - this.scene.historyPositions[i][0] - 8;
                            dy = this.scene.getPlayer().getY() + this.scene.getPlayer().getHeight() / 2 - this.scene.historyPositions[i][1] - 8;
                            // After the step the gaps are recomputed and a Manhattan distance
                            // under 20 collects the item. With a full inventory the message shows
                            // and the item stays, so the attempt repeats on later frames while the
                            // hero is near.
                            if (Math.abs(dx) + Math.abs(dy) < 20) {

                                Object dropped = this.scene.history[i];

                                if (this.scene.getPlayer().equipment.insert(dropped, 1)) {
                                    Object found = GameScene.registry.getItem(ResourceCache.getItemId(dropped), true);
                                    if (found instanceof ItemData) {
                                        ItemData item = (ItemData) found;
                                        SpriteEffectPool.addEffect(ItemData.getIconSprite(), item.category, "獲得" + item.name);
                                    } else if (found instanceof Equipment) {
                                        Equipment equipment = (Equipment) found;
                                        SpriteEffectPool.addEffect(Equipment.getFrameSprite(equipment.category, equipment.tier), 0, "獲得" + equipment.name);
                                    }
                                    // Clearing the slot and zeroing its position frees it; null
                                    // entries are skipped on later frames.
                                    this.scene.history[i] = null;
                                    this.scene.historyPositions[i][0] = 0;
                                    this.scene.historyPositions[i][1] = 0;
                                } else {
                                    SpriteEffectPool.addEffect(null, 0, "背包滿了啊");
                                }
                            }
                        }
                    }
                }

                // Rebuilt for each current layer; culling keeps anything whose point lies within
                // the screen widened by its own size on the left and top.
                this.visibleObjects.removeAllElements();

                for (int i = 0; i < Mob.effects.size(); ++i) {
                    Mob mob;
                    if ((mob = (Mob)Mob.effects.elementAt(i)).getSprite().visible && mob.getX() + this.scene.cameraX >= -mob.getWidth() && mob.getX() + this.scene.cameraX <= this.canvas.getWidth() && mob.getY() + this.scene.cameraY >= -mob.getHeight() && mob.getY() + this.scene.cameraY <= this.canvas.getHeight()) {
                        this.visibleObjects.addElement(mob);
                    }
                }

                if (((GameMap)this.scene).background.frames[layer].things != null) {
                    for (int i = 0; i < ((GameMap)this.scene).background.frames[layer].things.length; ++i) {
                        Animation sprite;
                        if ((sprite = ((GameMap)this.scene).background.frames[layer].things[i]) != null) {
                            // Layer animations are culled by their centre rather than their
                            // corner, unlike mobs and events.
                            if (sprite.offsetX + sprite.displayWidth() / 2 + this.scene.cameraX >= -sprite.displayWidth() && sprite.offsetX + sprite.displayWidth() / 2 + this.scene.cameraX <= this.canvas.getWidth() && sprite.offsetY + sprite.displayHeight() / 2 + this.scene.cameraY >= -sprite.displayHeight() && sprite.offsetY + sprite.displayHeight() / 2 + this.scene.cameraY <= this.canvas.getHeight()) {
                                this.visibleObjects.addElement(sprite);
                            }

                            // Time advances for every layer animation whether or not it is on
                            // screen, so off-screen animations stay in step.
                            sprite.advanceTime(Engine.frameDelta);
                        }
                    }
                }

                for (int i = 0; i < this.scene.objects.length; ++i) {
                    int left = this.scene.objects[i].left;
                    int top = this.scene.objects[i].top;
                    int width = this.scene.objects[i].width;
                    int height = this.scene.objects[i].height;
                    if (left + this.scene.cameraX >= -width && left + this.scene.cameraX <= this.canvas.getWidth() && top + this.scene.cameraY >= -height && top + this.scene.cameraY <= this.canvas.getHeight()) {
                        this.visibleObjects.addElement(this.scene.objects[i]);
                    }
                }

                sortByDepth(this.visibleObjects);

                for (int i = 0; i < this.visibleObjects.size(); ++i) {
                    // The hero is drawn with the camera shifted by totalWidth and totalHeight,
                    // other mobs with the plain camera. Other mobs also get their status icons in
                    // a row 4 pixels below their top, one icon width apart, so with 10-pixel icons
                    // the third sits 20 pixels right of the mob.
                    if (this.visibleObjects.elementAt(i) instanceof Mob) {
                        Mob mob;
                        if ((mob = (Mob)this.visibleObjects.elementAt(i)) instanceof Hero) {
                            mob.paintMain(this.graphics, this.scene.cameraX + this.scene.totalWidth(), this.scene.cameraY + this.scene.totalHeight());
                        } else {
                            mob.paintMain(this.graphics, this.scene.cameraX, this.scene.cameraY);

                            for (int k = 0; k < mob.effectList.size(); ++k) {
                                ((TitleStateIcon)mob.effectList.elementAt(k)).draw(this.graphics, mob.getX() + k * ((Layer)TitleStateIcon.getIcon()).getWidth() + this.scene.cameraX, mob.getY() + 4 + this.scene.cameraY);
                            }
                        }
                    } else if (this.visibleObjects.elementAt(i) instanceof Animation) {
                        ((Animation)this.visibleObjects.elementAt(i)).draw(this.graphics, ((GameMap)this.scene).background.frames[layer].getX(), ((GameMap)this.scene).background.frames[layer].getY());
                    } else if (this.visibleObjects.elementAt(i) instanceof GameEvent) {
                        // Events get the camera offset and the frame time step, whereas layer
                        // animations in the branch above are offset by the layer's own position
                        // instead of the camera.
                        GameEvent event;
                        (event = (GameEvent)this.visibleObjects.elementAt(i)).render(this.graphics, this.scene, this.scene.cameraX, this.scene.cameraY, Engine.frameDelta);
                        // With showFps on, each drawn event's bounds are outlined in red.
                        if (Engine.showFps) {
                            this.graphics.setColor(255, 0, 0);
                            this.graphics.drawRect(event.left + this.scene.cameraX, event.top + this.scene.cameraY, event.width, event.height);
                        }
                    }
                }
            } else {
                ((GameMap)this.scene).background.frames[layer].render(this.graphics, this.scene.cameraX, this.scene.cameraY, Engine.frameDelta);
            }
        }

        // For each active slot, the target animation's sequence, frame index and position are
        // saved and replaced with the player's values, then drawn only when the player is paused.
        // All of them plus elapsed are restored whether or not a draw happened, so the target's
        // own animation state is unchanged after render.
        AnimController[] slots = this.scene.getPlayer().getSlots();

        for (int i = 0; i < slots.length; ++i) {
            if (slots[i].active) {
                AnimController slot = slots[i];
                Graphics g = this.graphics;
                int offsetX = this.scene.cameraX;
                int offsetY = this.scene.cameraY;
                if (slot.active) {
                    AnimationPlayer anim = slot.player;
                    byte savedSequence = anim.target.sequenceIndex;
                    int savedFrame = anim.target.frameIndex;
                    int savedX = anim.target.offsetX;
                    int savedY = anim.target.offsetY;
                    int savedElapsed = anim.target.elapsed;
                    if (anim.paused) {
                        anim.target.setSequence(anim.animId);
                        anim.target.frameIndex = anim.frameIndex;
                        anim.target.setPosition(anim.moveX, anim.moveY);
                        anim.target.draw(g, offsetX, offsetY);
                    }

                    anim.target.setSequence(savedSequence);
                    anim.target.frameIndex = savedFrame;
                    anim.target.setPosition(savedX, savedY);
                    anim.target.elapsed = savedElapsed;
                    // showFps outlines the slot's drawn area in red, at the player's move position
                    // with the target's display size.
                    if (Engine.showFps) {
                        g.setColor(255, 0, 0);
                        g.drawRect(slot.player.moveX + offsetX, slot.player.moveY + offsetY, slot.player.target.displayWidth(), slot.player.target.displayHeight());
                    }
                }
            }
        }

        // Damage popups are drawn in four passes by kind: all other kinds, then 3, then 4, then 1,
        // so kind 1 ends up on top.
        for (int i = 0; i < DamagePopup.pool.size(); ++i) {
            DamagePopup particle;
            if ((particle = (DamagePopup)DamagePopup.pool.elementAt(i)).kind != 1 && particle.kind != 3 && particle.kind != 4) {
                particle.drawFrame(this.graphics, this.scene.cameraX, this.scene.cameraY);
            }
        }

        for (int i = 0; i < DamagePopup.pool.size(); ++i) {
            DamagePopup particle;
            if ((particle = (DamagePopup)DamagePopup.pool.elementAt(i)).kind == 3) {
                particle.drawFrame(this.graphics, this.scene.cameraX, this.scene.cameraY);
            }
        }

        for (int i = 0; i < DamagePopup.pool.size(); ++i) {
            DamagePopup particle;
            if ((particle = (DamagePopup)DamagePopup.pool.elementAt(i)).kind == 4) {
                particle.drawFrame(this.graphics, this.scene.cameraX, this.scene.cameraY);
            }
        }

        for (int i = 0; i < DamagePopup.pool.size(); ++i) {
            DamagePopup particle;
            if ((particle = (DamagePopup)DamagePopup.pool.elementAt(i)).kind == 1) {
                particle.drawFrame(this.graphics, this.scene.cameraX, this.scene.cameraY);
            }
        }

        // Besides drawing, this call recomputes selectedPickup, which the fire handler reads on
        // the next frame.
        this.drawSelectedPickup(this.graphics, this.scene.cameraX, this.scene.cameraY);

        for (int i = 0; i < Mob.effects.size(); ++i) {
            ((Mob)Mob.effects.elementAt(i)).paintOverlay(this.graphics, this.scene.cameraX, this.scene.cameraY);
        }

        GameScene.registry.drawEffects(this.graphics, this.scene.cameraX, this.scene.cameraY);
        SpriteEffectPool.draw(this.graphics);
        // Painted last so it covers everything, and only when all three flags are true.
        if (showOverlay && this.touchEnabled && hudVisible) {
            hud.paint(0, 0);
        }

        // Leaves the drawing colour set to red for whatever draws next.
        this.graphics.setColor(255, 0, 0);
    }

    // 處理玩家行動
    private byte pollAction() {
        // Turns spareState into an action with a small latch. A 0 arms it; while armed, a 2 marks
        // a hold and returns 2, and a 1 clears everything and returns 0 only if no hold was seen,
        // so a tap gives 0 and the release after a hold gives -1. Other values while armed return
        // -1 and keep the latch; any nonzero value while unarmed clears it. States 0, 1 give -1
        // then 0; states 0, 2, 2, 1 give -1, 2, 2, -1.
        if (Engine.spareState == 0) {
            this.actionLatch[0] = true;
        }

        if (this.actionLatch[0]) {
            if (Engine.spareState == 2) {
                this.actionLatch[1] = true;
                return 2;
            }

            if (Engine.spareState == 1) {
                boolean wasHeld = this.actionLatch[1];

                for (int i = 0; i < this.actionLatch.length; ++i) {
                    this.actionLatch[i] = false;
                }

                if (!wasHeld) {
                    return 0;
                }
            }
        } else {
            for (int i = 0; i < this.actionLatch.length; ++i) {
                this.actionLatch[i] = false;
            }
        }

        return -1;
    }

    // 遊戲存儲
    public final boolean saveGame(String recordName) {
        // Builds the first record in memory as scene name, x and y as shorts, the scene visibility
        // flag, then the hero's own data; the scene's serialized bytes form the second. The
        // trailing 1 and 2 match the record numbers loadGame reads, so both layouts must change
        // together. writeShort keeps only the low 16 bits of each coordinate.
        boolean saved = false;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);

        try {
            // 儲存場景名稱
            output.writeUTF(GameScene.sceneName);

            // 儲存玩家物件位置訊息
            output.writeShort(this.scene.player.getX());
            output.writeShort(this.scene.player.getY());
            output.writeBoolean(this.scene.isVisible);

            // 儲存玩家內容
            this.scene.player.save(output);

            // 存到RMS
            GraphicsUtil.saveRecord(recordName, bytes.toByteArray(), 1);
            GraphicsUtil.saveRecord(recordName, this.scene.serialize(), 2);
            // Reached only when every write above finished without an IOException.
            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.gc();
        return saved;
    }

    // 讀取存檔
    private boolean loadGame(String recordName) {
        // Opens the store, creating it if absent, and when it holds records reads record 1 in the
        // order saveGame wrote it, then fetches record 2 as raw scene data. The store is closed
        // before the scene is built from that data at the saved position with entry index -1. The
        // restored hero then becomes player, focus and start focus and gets a new HUD.
        boolean loaded = false;

        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(recordName, true)) != null && store.getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                DataInputStream input = new DataInputStream(bytes);

                // 讀取場景名稱
                GameScene.sceneName = input.readUTF();

                // 讀取玩家物件位置訊息
                short x = input.readShort();
                short y = input.readShort();
                boolean visible = input.readBoolean();
                Hero hero = Hero.load(input, this.defaultSceneId);  // 讀取玩家資料
                input.close();

                byte[] sceneData = store.getRecord(2);

                store.closeRecordStore();
                this.scene = GameScene.createSceneFromData(
                        GameMIDlet.instance.display, "/file/scene/", GameScene.sceneName, this.canvas, this.graphics, -1, x, y, visible, (byte)16, (byte)16, sceneData
                );

                this.scene.player = hero;
                this.scene.startFocus = this.scene.player;
                // Unlike a new game, the saved coordinates are the hero's own position, so no
                // height is subtracted.
                this.scene.player.resetPosition(x, y);
                this.scene.focus = this.scene.player;
                this.scene.player.setVisible(this.scene.player.visible);
                this.scene.updater = this;
                hud = new StatusBar(this.graphics, this.scene.getPlayer());
            } else if (store != null) {
                store.closeRecordStore();
            }

            loaded = true;
        } catch (IOException e) {
            System.out.println(e);
        } catch (RecordStoreException e) {
            System.out.println(e);
        }

        System.gc();
        return loaded;
    }

    // 地圖事件
    private static GameEvent findEvent(GameMap sceneBase, int x, int y, int width, int height) {
        // Objects are scanned in array order and each one's handlers from last to first; the first
        // event that overlaps the probe rectangle and has a handler whose conditions hold is
        // returned. An event with no handlers never matches, and null means nothing qualified.
        for (int i = 0; i < sceneBase.objects.length; ++i) {
            GameEvent event;
            for (int k = (event = sceneBase.objects[i]).handlers.length - 1; k >= 0; --k) {
                if (GraphicsUtil.rectsOverlap(x, y, width, height, event.left, event.top, event.width, event.height) && event.handlers[k].checkConditions(sceneBase, event)) {
                    return event;
                }
            }
        }

        return null;
    }

    // 顯示遊戲結束畫面
    private void showGameOver() {
        // Blocks in its own loop until fire is pressed. The first pass pauses the scene music and
        // starts the game-over track; each pass clears to black and draws the over.png sprite
        // centred, loading it once. On a 240 by 320 screen a 200 by 100 image lands at (20, 110).
        // Fire sets Engine.scene to 2 and TitleScene.state to 1, resets stepCount so runGameLoop's
        // check no longer fires, and calls stop, which ends that loop.
        boolean started = false;
        Sprite sprite = null;

        while (true) {
            if (!started) {
                started = true;
                this.scene.pauseMusic();
                this.scene.music = new MusicPlayer("/music/sys_gameover.mid");
                if (this.scene.music != null) {
                    this.scene.music.play(-1);
                    this.scene.music.start();
                }

                System.gc();
            }

            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, Engine.instance.getWidth(), Engine.instance.getHeight());
            if (sprite == null) {
                sprite = GraphicsUtil.createSpriteFromPath("/images/over.png");
            }

            sprite.setPosition((Engine.instance.getWidth() - sprite.getWidth()) / 2, (Engine.instance.getHeight() - sprite.getHeight()) / 2);
            sprite.paint(this.graphics);
            if ((this.canvas.readKey() & GameCanvas.FIRE_PRESSED) != 0) {
                Engine.scene = 2;
                TitleScene.state = 1;
                this.scene.stepCount = 0;
                this.stop();
                return;
            }

            // The frame is flushed only after the key check, so the pass that sees fire returns
            // without showing its frame.
            this.canvas.flushGraphics();
        }
    }

    // 停止遊戲方法
    public final void stop() {
        // Pauses the music and raises the flag; runGameLoop checks it only at the top of each
        // pass, so the current frame completes first.
        this.scene.pauseMusic();
        this.stopped = true;
    }

}

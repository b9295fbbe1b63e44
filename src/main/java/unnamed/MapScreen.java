/*
 * Builds and runs a menu screen drawn over a map for one hero. The constructor loads sprites and
 * animations, links the hero's cards and item ids to registry data through three caches, fills the
 * 2 by 8 cells grid from slot ids, and takes the input handler from a circular list of three
 * menus. run then redraws the map and a cursor view on each pass until done becomes true. The
 * modal helpers confirmDialog, selectItem and showMessage each spin their own loop of drawing,
 * reading keys and flushing. They share the graphics context and the keyState field, and return
 * only once a key settles them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.GameCanvas;
import core.Engine;

public final class MapScreen {

  private AnimationSet	map;
  private Animation		panel;					// 面板
  private Animation		leftIcon;				// 左侧图标
  private Animation		rightIcon;			// 右侧图标
  private Animation		cursorView;		// 光标view
  private Animation		itemList;				// 道具列表
  private Sprite		latticeSprite;	// 格子背景
  private Sprite		latticeRedSprite;
  private Sprite		numberSprite;		// 数字图标
  private Sprite[]	confirmButtons;	// 确定按钮
  private Sprite[]	cancelButtons;	// 取消按钮
  private Sprite[]	removeButtons;	// 拆卸按钮
  private Sprite		frameMedium;		// 窗口框
  private Sprite		infoFrame;			// 信息框
  private Sprite		cursorSprite;		// 光标
  /**
   * Each cache is keyed by the decimal string of a registry id, so each id is fetched once per
   * screen. The three caches are separate, so the same number can map to different objects in
   * each.
   */
  private Hashtable pageCache;			// 装备数据缓存
  private Hashtable iconCache;			// 道具缓存
  private Hashtable cellCache;			// 技能缓存
  private ItemData[]	iconItems;			// 道具数据集合
  private ItemData[]	secondaryIcons;	// 次级道具数据集合
  
  Sprite	backgroundSprite;		// 背景
  private Hero		gameState;		// 角色数据
  private int			frameColor;		// 窗口框填充颜色
  private int			infoColor;		// 信息框填充颜色
  /**
   * Two rows of eight, filled by loadCells from slotData. updateUnit reads columns 2 to 5 of each
   * row back as skill cells and nulls any that no longer qualify.
   */
  private Object[][]	cells;			// 装备格子

  public byte playerSide;

  /**
   * run loops until this becomes true; nothing in this class sets it.
   */
  boolean		done = false;
  
  // 按键控制
  int	keyState;
  
  // 画布
  core.Engine	canvas;
  
  // 界面
  core.GameScreen	host;
  
  // 画笔
  Graphics	graphics;
  
  private core.CircularList	screens;
  core.CircularList		activeScreens;
  /**
   * Handler of the selected menu. run asks it for its kind and its done state on each pass and
   * resets it afterwards.
   */
  Controllable	input;

  /**
   * Every load sits in one try block, so the first exception prints its stack trace and skips
   * everything after it. The remaining fields, including input from setupFrame, are then left
   * null.
   */
  public MapScreen(core.GameScreen scene, core.Engine canvas, Graphics graphics, Hero gameData) {
    host = scene;
    this.canvas = canvas;
    this.graphics = graphics;
    gameState = gameData;
    // Taken before compact runs; refreshPanels uses it as the row of equipment.cache to show.
    playerSide = gameData.equipment.index;
    try {
      gameData.equipment.compact();
      pageCache = new Hashtable();
      iconCache = new Hashtable();
      cellCache = new Hashtable();
      cells = new Object[2][8];
      new Vector();
      new Vector();
      // linkData must come before loadCells and any dialog. It seeds pageCache and attaches cached
      // equipment to each card, which refreshPanels and confirmDialog read through getCached.
      linkData();
      loadCells();
      backgroundSprite = new Sprite(GraphicsUtil.loadImage("/images/interface1/bg8.png"));
      GraphicsUtil.createSpriteFromPath("/images/interface1/bat_cancel.png");
      confirmButtons = new Sprite[2];
      cancelButtons = new Sprite[2];
      removeButtons = new Sprite[2];
      confirmButtons[0] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/Confir_1.png");
      confirmButtons[1] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/Confir_2.png");
      cancelButtons[0] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/Cancel_1.png");
      cancelButtons[1] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/Cancel_2.png");
      removeButtons[0] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/rem_1.png");
      removeButtons[1] = GraphicsUtil.createSpriteFromPath("/images/interface1/rightMenu/rem_2.png");
      map = AnimationSet.load("1.map", core.Engine.interfaceAnimPath, 0, 0);
      itemList = Animation.load("156", core.Engine.interfaceAnimPath);
      cursorView = Animation.load("131", core.Engine.interfaceAnimPath);
      numberSprite = GraphicsUtil.createSprite("/images/interface1/number_1.png", 6, 9);
      cursorSprite = GraphicsUtil.createSpriteFromPath("/images/interface1/cursor.png");
      latticeSprite = GraphicsUtil.createSpriteFromPath("/images/interface1/Lattice.png");
      GraphicsUtil.createSpriteFromPath("/images/interface1/fframe_s.png");
      Image frameImage = GraphicsUtil.loadImage("/images/interface1/fframe_m.png");
      // The image is cut into a 3 by 3 grid, so this Sprite has nine equal frames, each a third of
      // the image's width and height.
      frameMedium = new Sprite(frameImage, frameImage.getWidth() / 3, frameImage.getHeight() / 3);
      Image infoImage = GraphicsUtil.loadImage("/images/interface1/infoframe.png");
      infoFrame = new Sprite(infoImage, infoImage.getWidth() / 3, infoImage.getHeight() / 3);
      int[] pixel = new int[1];

      // 取框体中心像素作为填充颜色
      frameImage.getRGB(pixel, 0, 1, frameImage.getWidth() / 2, frameImage.getHeight() / 2, 1, 1);
      frameColor = pixel[0];
      infoImage.getRGB(pixel, 0, 1, infoImage.getWidth() / 2, infoImage.getHeight() / 2, 1, 1);
      infoColor = pixel[0];
      GraphicsUtil.createSpriteFromPath("/images/interface1/Lattice_b.png");
      latticeRedSprite = GraphicsUtil.createSpriteFromPath("/images/interface1/Lattice_r.png");
      System.gc();
      
      // Runs last, after every sprite and cache above exists, so the three menus built there are
      // handed a fully loaded screen.
      setupFrame();
      return;
    } catch (Exception e) {
      Exception exception = e;
      exception.printStackTrace();
      return;
    }
  }
  
  /**
   * Each pass reads the key state, redraws with a sequence picked from the handler's kind, then
   * resets the handler. For kind 2 the sequence is 5 when the handler reports done and 4
   * otherwise.
   */
  public final void run() {
    while (!done) {
      keyState = core.Engine.instance.getKeyStates();
      if (input.isDone()) {
        renderFrame((input.getKind() << 1) + 1, getMapX(), getMapY());
      } else {
        renderFrame(input.getKind() << 1, getMapX(), getMapY());
      }
      input.reset();
    }
  }

  /**
   * Centres the map horizontally; the width comes from getWidth and the height from
   * getHeight, and the getters below keep that same pairing.
   */
  final int getMapX() {
    // With a 240-pixel canvas and a 176-pixel map this gives (240 - 176) / 2 = 32; integer
    // division drops an odd leftover pixel.
    return (canvas.getWidth() - map.current.getWidth()) / 2;
  }

  final int getMapY() {
    return (canvas.getHeight() - map.current.getHeight()) / 2;
  }

  final int getMapWidth() {
    return map.current.getWidth();
  }

  final int getMapHeight() {
    return map.current.getHeight();
  }

  private void renderFrame(int sequenceId, int viewportOffsetX, int viewportOffsetY) {
    // The map is drawn first so the cursor view lands on top. The cursor view is placed at the
    // map's origin and drawn with no extra offset.
    map.draw(graphics, viewportOffsetX, viewportOffsetY, core.Engine.frameDelta);
    cursorView.setSequence(sequenceId);
    cursorView.setPosition(viewportOffsetX, viewportOffsetY);
    cursorView.draw(graphics, 0, 0);
  }

  
  /**
   * The first panel added is not guaranteed to be selected; if cursor is negative, selected
   * is null and reading its handler throws.
   */
  private void setupFrame() {
    // The panel gets sequence 3 here, and again in updateUnit after each reload.
    panel = new Animation(gameState.getPosition());
    panel.setSequence(3);
    screens = new core.CircularList();
    // Each menu is given this screen; the static accessors at the end expose its private sprites
    // and data to them.
    screens.add(new ItemMenu(this));
    screens.add(new EquipmentMenu(this));
    screens.add(new SaveMenu(this));
    activeScreens = screens;
    // 取当前选中项的输入处理
    core.CircularList selected = activeScreens.cursor >= 0
        ? (core.CircularList)activeScreens.items.elementAt(activeScreens.cursor) : null;
    input = (Controllable)selected.value;
    core.Engine.instance.getKeyStates();
  }
  
  /**
   * Only reattaches leftIcon and rightIcon as children 0 and 1 of the panel. Call it after
   * refreshPanels, which loads new icons but does not attach them.
   */
  public final void updatePanels() {
    // 设置左右图标
    panel.setChild(leftIcon, 0);
    panel.setChild(rightIcon, 1);
  }
  
  /**
   * Blocks until fire is pressed, returning true for the confirm button and false for cancel; left
   * and right wrap between the two. The box is 160 pixels wide with the text wrapped at 140,
   * centred on the map.
   */
  public final boolean confirmDialog(String message, Object data) {
    int selectedIndex = 0;
    int totalHeight = 0;
    int boxHeight;
    int mapOffsetX = getMapX();
    int mapOffsetY = getMapY();
    Sprite iconSprite = null;
    String name = null;
    if (data instanceof ItemData || data instanceof Card || data instanceof SkillData) { // 道具 卡片 技能
      // One header row for the icon and name, as tall as the taller of the icon and a line of
      // text.
      totalHeight += Math.max(ItemData.getIconSprite().getHeight(), graphics.getFont().getHeight());
    }
    // Leaves room for one text line beyond the wrapped count, plus the button height and 20 pixels
    // of margin.
    totalHeight += (GraphicsUtil.countTextLines(graphics, message, 140) + 1) * graphics.getFont().getHeight();
    totalHeight += confirmButtons[0].getHeight() + 20;
    // When the height isn't a multiple of 8, an eighth of it is added as padding. For example 60
    // becomes 60 + 7 = 67, while 72 stays 72.
    if (totalHeight % 8 != 0) {
      totalHeight += totalHeight / 8;
    }
    boxHeight = totalHeight;
    
    // 此窗口实际位置
    int frameX = mapOffsetX + (getMapWidth() - 160) / 2;
    int startY = mapOffsetY + (getMapHeight() - boxHeight) / 2;
    
    // The icon and name are worked out again on every pass; the box keeps its position, and only a
    // key read changes the selection.
    while (true) {
      GraphicsUtil.paintFramedFill(graphics, frameMedium, frameColor, frameX, startY, 160, boxHeight);
      if (data instanceof ItemData) { // 道具
        ItemData stock = (ItemData)data;
        ItemData.getIconSprite().setFrame(stock.category);
        iconSprite = ItemData.getIconSprite();
        name = stock.name;
      } else if (data instanceof Card) {
        Card card = (Card)data;
        iconSprite = Equipment.getFrameSprite(card.getCached().category, card.getCached().tier);
        name = card.getCached().name;
      } else if (data instanceof SkillData) {
        SkillData skill = (SkillData)data;
        SkillData.getIconSprite().setFrame(skill.category);
        iconSprite = SkillData.getIconSprite();
        name = skill.skillName;
      } else {
        boxHeight = 0;
      }
      
      // 去掉边框
      int contentX = frameX + 10;
      int contentY = startY + 5;
      if (iconSprite != null) {
        iconSprite.setPosition(contentX, contentY);
        iconSprite.paint(graphics);
        graphics.setColor(255, 255, 255);
        graphics.drawString(name, contentX + iconSprite.getWidth() + 2, contentY, 0);
        contentY += Math.max(iconSprite.getHeight(), graphics.getFont().getHeight()) + 5;
      }
      GraphicsUtil.drawTextBlock(graphics, message, contentX, contentY, 140);
      // The buttons sit in two 70-pixel columns, and this offset centres a button inside its
      // column. A 30-wide button, for example, gets (70 - 30) / 2 = 20.
      int confirmX = (70 - confirmButtons[0].getWidth()) / 2;
      int buttonAreaY = startY + boxHeight - confirmButtons[0].getHeight() - 2;
      // Index 0 shows confirm frame 0 with cancel frame 1, and index 1 swaps both frames, so the
      // images mark which button is chosen.
      if (selectedIndex == 0) {
        confirmButtons[0].setPosition(contentX + confirmX, buttonAreaY);
        confirmButtons[0].paint(graphics);
        cancelButtons[1].setPosition(contentX + confirmX + 70, buttonAreaY);
        cancelButtons[1].paint(graphics);
      } else {
        confirmButtons[1].setPosition(contentX + confirmX, buttonAreaY);
        confirmButtons[1].paint(graphics);
        cancelButtons[0].setPosition(contentX + confirmX + 70, buttonAreaY);
        cancelButtons[0].paint(graphics);
      }
      // The cursor sits just left of the chosen button and moves 70 pixels per index.
      cursorSprite.setPosition(contentX + confirmX + selectedIndex * 70 - cursorSprite.getWidth(), buttonAreaY);
      cursorSprite.paint(graphics);
      keyState = core.Engine.instance.getKeyStates();
      // Keys are compared with ==, so a state mixing two keys matches none of these branches and
      // the loop just redraws.
      if (keyState == GameCanvas.LEFT_PRESSED) {
        selectedIndex--;
        if (selectedIndex < 0) {
          selectedIndex = 1;
        }
        keyState = 0;
      } else if (keyState == GameCanvas.RIGHT_PRESSED) {
        selectedIndex++;
        if (selectedIndex > 1) {
          selectedIndex = 0;
        }
        keyState = 0;
      } else if (keyState == GameCanvas.FIRE_PRESSED) {
        if (selectedIndex == 0) {
          keyState = 0;
          return true;
        }
        if (selectedIndex == 1) {
          keyState = 0;
          return false;
        }
      }
      // Flushing at the end of each pass shows the frame that was just painted.
      core.Engine.instance.flushGraphics();
    }
  }
  
  /**
   * Returns the index of the chosen slot in availableItems, not its value, or -1 when either soft
   * key is pressed. Up and down wrap around the list.
   */
  public final byte selectItem(int x, int y, byte[] availableItems) {
    // A local sprite that hides the field. Each entry of availableItems selects one of its frames,
    // so the array holds frame numbers.
    Sprite cursorSprite = GraphicsUtil.createSprite("/images/interface1/rightMenu/hotuse.png", 31, 16);
    byte selectedSlot = 0;
    // With three items lastIndex is 2, so down from 2 wraps to 0 and up from 0 wraps to 2.
    byte lastIndex = (byte)(availableItems.length - 1);
    boolean confirmed = false;
    int slotWidth = itemList.displayWidth();
    int slotHeight = Math.max(itemList.displayHeight(), cursorSprite.getHeight()) + 4;
    if (slotHeight % 8 != 0) {
      slotHeight += slotHeight / 8;
    }
    // Leaves room for the highlight, the item frame, 16 pixels of margin and a 4-pixel gap, then
    // pads the width the same way as slotHeight.
    int listWidth = slotWidth + cursorSprite.getWidth() + 16 + 4;
    if (listWidth % 8 != 0) {
      listWidth += listWidth / 8;
    }
    while (!confirmed) {
      keyState = core.Engine.instance.getKeyStates();
      // The frame is tall enough for every slot plus 12 pixels of border.
      GraphicsUtil.paintFramedFill(graphics, frameMedium, frameColor, x + 2, y, listWidth, slotHeight * (lastIndex + 1) + 4 + 8);
      itemList.advanceTime(core.Engine.frameDelta);
      for (int i = 0; i < availableItems.length; i++) {
        // The highlight animation is drawn only at the selected slot, before that slot's item
        // frame, so it stays underneath.
        if (selectedSlot == i) {
          itemList.setPosition(x + 8, y + slotHeight * selectedSlot + 8);
          itemList.draw(graphics, 0, 0);
        }
        cursorSprite.setFrame(availableItems[i]);
        cursorSprite.setPosition(x + 8 + 4 + slotWidth, y + slotHeight * i + 8);
        cursorSprite.paint(graphics);
      }
      if (keyState == GameCanvas.DOWN_PRESSED) {
        selectedSlot++;
        if (selectedSlot > lastIndex) {
          selectedSlot = 0;
        }
        keyState = 0;
      } else if (keyState == GameCanvas.UP_PRESSED) {
        selectedSlot--;
        if (selectedSlot < 0) {
          selectedSlot = lastIndex;
        }
        keyState = 0;
      } else if (keyState == GameCanvas.FIRE_PRESSED) {
        confirmed = true;
        keyState = 0;
      } else if (keyState == Engine.SOFT_LEFT || keyState == Engine.SOFT_RIGHT) {
        keyState = 0;
        return -1;
      }
      core.Engine.instance.flushGraphics();
    }
    return selectedSlot;
  }
  
  /**
   * Shows the message in a box centred on the map and returns on the first nonzero key state,
   * whatever the key.
   */
  public final void showMessage(String message) {
    boolean confirmed = false;
    int boxHeight = 0;
    int mapOffsetX = getMapX();
    int mapOffsetY = getMapY();
    
    boxHeight += 5 + (graphics.getFont().getHeight() + 5) * (GraphicsUtil.countTextLines(graphics, message, 140) + 1);
    
    // 此窗口实际位置
    int frameX = mapOffsetX + (getMapWidth() - 160) / 2;
    // startY is computed before the padding below, so centring uses the unpadded height and the
    // padding extends the box downwards.
    int startY = mapOffsetY + (getMapHeight() - boxHeight) / 2;

    if (boxHeight % 8 != 0) {
      boxHeight += boxHeight / 8;
    }
    
    while (!confirmed) {
      GraphicsUtil.paintFramedFill(graphics, frameMedium, frameColor, frameX, startY, 160, boxHeight);
      graphics.setColor(0, 0, 0);
      GraphicsUtil.drawTextBlock(graphics, message, frameX + 10, startY + 5, 140);
      keyState = core.Engine.instance.getKeyStates();
      if (keyState != 0) {
        confirmed = true;
      }
      core.Engine.instance.flushGraphics();
    }
  }
  
  /**
   * Reloads the panel for row component of equipment.cache. Both cards empty gives primaryName,
   * and a lone first card whose equipment has category 3 gives tertiaryName. Any other first card,
   * and any second card, gives secondaryName, since the second card's branch runs last and
   * overwrites panel.
   */
  public final void updateUnit(int component) {
    Card zero = gameState.equipment.cache[component][0];
    Card one = gameState.equipment.cache[component][1];
    leftIcon = null;
    rightIcon = null;
    if (zero == null && one == null) {
      panel = core.Engine.loadAnimation(gameState.primaryName);
    } else {
      if (zero != null) {
        Equipment cardInfo = zero.resolve(false);
        leftIcon = Animation.load(cardInfo.imageName, core.Engine.manAnimPath);
        if (cardInfo.category == 3) {
          panel = core.Engine.loadAnimation(gameState.tertiaryName);
        } else {
          panel = core.Engine.loadAnimation(gameState.secondaryName);
        }
      }
      if (one != null) {
        rightIcon = Animation.load(one.resolve(false).imageName, core.Engine.manAnimPath);
        panel = core.Engine.loadAnimation(gameState.secondaryName);
      }
    }
    panel.setSequence(3);
    panel.setChild(leftIcon, 0);
    panel.setChild(rightIcon, 1);
    // 清除条件不再满足的技能
    for (int j = 0; j < 2; j++) {
      zero = gameState.equipment.cache[j][0];
      one = gameState.equipment.cache[j][1];
      // Scans both rows, not only component, and only columns 2 to 5. The cast requires those
      // cells to hold skill data or null.
      for (int k = 2; k < 6; k++) {
        SkillData skill;
        if ((skill = (SkillData)cells[j][k]) != null && skill.levelCap != 2) {
          boolean keep;
          if (skill.levelCap == 2) {
            keep = true;
          } else if (zero == null && skill.targetType != 0) {
            // A skill that asks for a weapon is dropped while the left card is empty.
            keep = false;
          } else {
            // Each target type tests the kind of the first card; type 3, for example, keeps the
            // skill only when that kind is 1. Types 2 and 5 also need a second card, then keep the
            // skill for first kind 0, or for first kind 2 with second kind 4.
            switch (skill.targetType) {
              case 0:
                keep = true;
                break;
              case 3:
                if (zero.getKind() == 1) {
                  keep = true;
                  break;
                } else {
                  keep = false;
                  break;
                }
              case 6:
                if (zero.getKind() == 3) {
                  keep = true;
                  break;
                } else {
                  keep = false;
                  break;
                }
              case 1:
              case 4:
                if (zero.getKind() == 0 || zero.getKind() == 2) {
                  keep = true;
                  break;
                } else {
                  keep = false;
                  break;
                }
              case 2:
              case 5:
                if (one == null) {
                  keep = false;
                  break;
                }
                if (zero.getKind() == 0) {
                  keep = true;
                  break;
                } else if (zero.getKind() == 2 && one.getKind() == 4) {
                  keep = true;
                  break;
                } else {
                  keep = false;
                  break;
                }
              default:
                keep = false;
                break;
            }
          }
          // Setting slotData to -1 keeps it in step with cells; loadCells leaves the cell for -1
          // null, since "-1" starts with none of its prefixes.
          if (!keep) {
            cells[j][k] = null;
            gameState.equipment.slotData[j][k] = -1;
          }
        }
      }
    }
    System.gc();
  }
  
  /**
   * Returns the cached equipment for id, or fetches it once from the registry. Hashtable.put
   * throws NullPointerException if that fetch returns null.
   */
  private Equipment getPageData(int id) {
    String key = String.valueOf(id);
    if (pageCache.containsKey(key)) {
      return (Equipment)pageCache.get(key);
    }
    Equipment data = GameScene.registry.getEquipment(id, false);
    pageCache.put(key, data);
    return data;
  }
  
  /**
   * Resolves each slot id by the leading digits of its decimal form, so 1201, for example, goes to
   * getPageData. Any other prefix, including -1, leaves the cell null. Columns are counted from
   * row 0, and slotData must fit inside the 2 by 8 cells grid.
   */
  private void loadCells() {
    int row = 0;
    while (row < gameState.equipment.slotData.length) {
      for (int col = 0; col < gameState.equipment.slotData[0].length; col++) {
        int value = gameState.equipment.slotData[row][col];
        String num = String.valueOf(value);
        if (num.startsWith("12")) {
          cells[row][col] = getPageData(value);
        } else if (num.startsWith("11")) {
          cells[row][col] = getIconItem(this, value);
        } else if (num.startsWith("17")) {
          cells[row][col] = getSkillCell(this, value);
        }
      }
      row++;
    }
  }
  
  /**
   * Same caching as getPageData but over iconCache; being static, it takes the screen as a
   * parameter.
   */
  private static ItemData getIconItem(MapScreen board, int value) {
    String key = String.valueOf(value);
    if (board.iconCache.containsKey(key)) {
      return (ItemData)board.iconCache.get(key);
    }
    ItemData data = GameScene.registry.getThing(value, false);
    board.iconCache.put(key, data);
    return data;
  }
  
  private static SkillData getSkillCell(MapScreen board, int value) {
    String key = String.valueOf(value);
    if (board.cellCache.containsKey(key)) {
      return (SkillData)board.cellCache.get(key);
    }
    SkillData data = GameScene.registry.getSkill(value, false);
    board.cellCache.put(key, data);
    return data;
  }
  
  /**
   * Only row 0 of each count table is read, as registry ids. They fill the two item arrays
   * directly without iconCache, and zero or negative entries leave a null.
   */
  private void linkData() {
    Inventory inv = gameState.equipment;
    
    secondaryIcons = new ItemData[inv.secondaryCounts[0].length];
    iconItems = new ItemData[inv.primaryCounts[0].length];

    // 联结装备
    for (int i = 0; i < inv.primarySlots.length; i++) {
      if (inv.primarySlots[i] != null) {
        inv.primarySlots[i].setCached(getPageData(inv.primarySlots[i].libraryIndex));
      }
    }
    for (int j = 0; j < inv.secondarySlots.length; j++) {
      if (inv.secondarySlots[j] != null) {
        inv.secondarySlots[j].setCached(getPageData(inv.secondarySlots[j].libraryIndex));
      }
    }

    int index;

    // 联结道具
    for (index = 0; index < iconItems.length; index++) {
      if (inv.primaryCounts[0][index] > 0) {
        iconItems[index] = GameScene.registry.getThing(inv.primaryCounts[0][index], false);
      }
    }
    for (index = 0; index < secondaryIcons.length; index++) {
      if (inv.secondaryCounts[0][index] > 0) {
        secondaryIcons[index] = GameScene.registry.getThing(inv.secondaryCounts[0][index], false);
      }
    }
    
    for (int r = 0; r < gameState.equipment.cache.length; r++) {
      for (int c = 0; c < gameState.equipment.cache[0].length; c++) {
        if (gameState.equipment.cache[r][c] != null) {
          int id = gameState.equipment.cache[r][c].libraryIndex;
          gameState.equipment.cache[r][c].setCached(getPageData(id));
        }
      }
    }
  }
  
  /**
   * Needs linkData to have run first, since it reads imageName through getCached. An empty card
   * clears its icon.
   */
  public final void refreshPanels() {
    // 刷新面板
    Card zero = gameState.equipment.cache[playerSide][0];
    Card one = gameState.equipment.cache[playerSide][1];
    if (zero != null) {
      leftIcon = Animation.load(zero.getCached().imageName, core.Engine.manAnimPath);
    } else {
      leftIcon = null;
    }
    if (one != null) {
      rightIcon = Animation.load(one.getCached().imageName, core.Engine.manAnimPath);
    } else {
      rightIcon = null;
    }
    System.gc();
  }

  /**
   * These static accessors give other classes in the package the private sprites, colours, item
   * array and hero of a given screen.
   */
  static Sprite getLatticeSprite(MapScreen board) {
    return board.latticeSprite;
  }

  static Sprite getInfoFrame(MapScreen board) {
    return board.infoFrame;
  }

  static int getInfoColor(MapScreen board) {
    return board.infoColor;
  }

  static ItemData[] getIconItems(MapScreen board) {
    return board.iconItems;
  }

  static Sprite getNumberSprite(MapScreen board) {
    return board.numberSprite;
  }

  static Hero getGameState(MapScreen board) {
    return board.gameState;
  }

  static Sprite getLatticeRedSprite(MapScreen board) {
    return board.latticeRedSprite;
  }

  static Sprite getFrameMedium(MapScreen board) {
    return board.frameMedium;
  }

  static int getFrameColor(MapScreen board) {
    return board.frameColor;
  }
}

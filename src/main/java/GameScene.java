/*
 * Holds all the state of one stage of a tile-based side-scroller in static fields, and switches
 * between a play field, a ranking list, a shop and a pause menu using the showing* flags.
 * startStage loads the map and places the player and the finish. updateGame then advances the
 * clock, the player and the companion before checkStageEnd looks for a fall off the map. render
 * and handleInput both check showingRanking first and then the shop and menu flags, so a key
 * always goes to the view being drawn. Coins, shop statuses and unlocks are saved in one record by
 * saveGame and loadGame, and finished runs go to a separate "Rank" record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameScene
{
  /**
   * Row count read from the map file; each tile is 16 pixels square, so the map is 16 * mapRows
   * pixels tall.
   */
  public static short mapRows;
  
  public static short mapCols;
  
  /**
   * Tile grid indexed [row][col]. Values of 1 or more are solid tiles drawn from the atlas at
   * value - 1, and negative values mark special cells such as the start and the finish.
   */
  public static short[][] mapTiles;
  
  /**
   * Copied from MenuScreen.selected. It picks map file stageIndex + 1 and indexes rewards,
   * stationNames and the parTimes pairs.
   */
  public static byte stageIndex = 0;
  
  /**
   * Rewritten for every background copy in each frame, so it holds the x of the last copy drawn.
   */
  public static int bgOffset = 0;
  
  public static Player player;
  
  /**
   * Created by startStage; it is moved and drawn only while its landed flag is set.
   */
  public static Obstacle companion = null;
  
  /**
   * Each elapsed interval adds one tenth; see updateGame.
   */
  public static IntervalTimer ticker = new IntervalTimer(100);
  
  public static byte elapsedMinutes = 0;
  
  public static byte elapsedSeconds = 0;
  
  /**
   * Counts 0..9 and wraps; the wrap to 0 adds a second.
   */
  public static byte tenths = 0;
  
  /**
   * Starting balance until loadGame replaces it; drawn zero-padded to six digits.
   */
  public static int coins = 800;
  
  /**
   * Pixel coordinates of the bottom-right corner of the first finish tile found by startStage.
   */
  public static int finishX = 0;
  
  public static int finishY = 0;
  
  /**
   * While set, render draws the result panel, and the next key press credits the reward and opens
   * the ranking.
   */
  public static boolean finished = false;
  
  /**
   * Vertical offset of the result panel; it drops by 10 per frame until 0, so starting from 150
   * the panel slides up over 15 frames.
   */
  public static int panelOffset = 150;
  
  /**
   * Set when the player falls off the map with no lives left; it freezes updateGame, and the next
   * key leaves the stage.
   */
  public static boolean stageEnded = false;
  
  /**
   * Minutes and seconds of the par time per stage, at indices 2 * stage and 2 * stage + 1.
   */
  public static final int[] parTimes;

  /**
   * Coins per stage, doubled when the run beats par.
   */
  public static final int[] rewards = new int[] { 20, 60, 80, 100 };

  /**
   * Station name stored in each rank record, indexed by stageIndex.
   */
  public static final String[] stationNames = new String[] { "澳门站", "香港站", "重庆站", "北京站" };

  public static boolean showingRanking = false;

  public static boolean showingShop = false;

  public static boolean showingMenu = false;

  /**
   * Cleared when the shop or menu is left, so the next startStage keeps the current run instead of
   * reloading it.
   */
  public static boolean newStage = true;
  
  /**
   * Number of ranking rows visible at once.
   */
  private static int listRows;
  
  /**
   * Index of the first record shown. handleRankingInput keeps selectedAbs equal to scrollTop +
   * selectedRow.
   */
  private static int scrollTop;
  
  private static int selectedAbs;
  
  private static int selectedRow;
  
  /**
   * Centre x of the three ranking columns: name, time and par time.
   */
  private static int[] columnX;
  
  private static int listY;
  
  private static int rowHeight;
  
  /**
   * Highlighted shop row, wrapping between 0 and 4.
   */
  private static byte shopIndex;
  
  /**
   * Encodes both the shop message and its lifetime: 1..14 shows the first message, 16..29 the
   * second, 31..44 the third. It is set to 14, 29 or 44 and counts down once per frame, so it
   * stops at 0, 15 or 30, which match no range.
   */
  private static int messageTimer;
  
  private static int shopY;
  
  private static int shopRowHeight;
  
  private static int shopLeft;
  
  private static int shopRight;
  
  /**
   * Reel menu built once by openMenu and reused after that.
   */
  private static ReelWheel menu;
  
  /**
   * -1 shows the reel menu and 1 shows the equipment table.
   */
  private static byte subState;
  
  private static final String[] columnTitles;

  /**
   * Five rows of name, purchase status and equip status. Rows 0..2 and rows 3..4 form two groups,
   * and buying or equipping an item unequips the others in its group. All fifteen strings are
   * persisted by saveGame.
   */
  public static String[][] shopItems;

  /**
   * Price per shopItems row, in the same order.
   */
  private static final int[] prices;
  
  /**
   * Two values per item, parallel to shopItems rows: rows 0..2 set only the first, rows 3..4 only
   * the second.
   */
  public static final int[][] itemBonuses;

  /**
   * Highlighted row in the equipment table of the pause menu.
   */
  private static byte equipIndex;
  
  /**
   * Top-left of the view in map pixels, clamped to the map by updateCamera.
   */
  public static int cameraX;
  
  public static int cameraY;
  
  public static int minTileY;
  
  /**
   * The visible tile range runs from minTileX up to, but not including, maxTileX.
   */
  public static int minTileX;
  
  public static int maxTileY;
  
  public static int maxTileX;
  
  /**
   * Parallel arrays filled by loadRanks with one entry per rank record.
   */
  private static String[] rankNames;
  
  private static byte[] rankMinutes;
  
  private static byte[] rankSeconds;
  
  private static byte[] rankParMinutes;
  
  private static byte[] rankParSeconds;
  
  /**
   * Record store ids matching the list positions, used by deleteRank.
   */
  private static int[] recordIds;
  
  static
  {
    // Eight slots hold four (minutes, seconds) pairs; minutes stay 0, so stages 0..3 have par
    // times of 0:33, 0:35, 0:37 and 0:39.
    int[] times = new int[8];
    times[1] = 33;
    times[3] = 35;
    times[5] = 37;
    times[7] = 39;
    parTimes = times;
    columnX = null;
    // Layout numbers for the ranking list and the shop are read from /config.txt, selected by the
    // second argument.
    GameScene.columnX = GameUtils.loadIntArray("/config.txt", 7);
    GameScene.listY = GameUtils.loadIntArray("/config.txt", 8)[0];
    GameScene.rowHeight = GameUtils.loadIntArray("/config.txt", 9)[0];
    GameScene.listRows = GameUtils.loadIntArray("/config.txt", 10)[0];
    GameScene.shopIndex = 0;
    GameScene.messageTimer = 0;
    GameScene.shopY = GameUtils.loadIntArray("/config.txt", 12)[0];
    GameScene.shopRowHeight = GameUtils.loadIntArray("/config.txt", 13)[0];
    GameScene.shopLeft = GameUtils.loadIntArray("/config.txt", 14)[0];
    GameScene.shopRight = GameUtils.loadIntArray("/config.txt", 15)[0];
    GameScene.menu = null;
    GameScene.subState = -1;
    columnTitles = new String[] { "装备", "购买", "状态" };
    // These status strings are compared with equals in several methods and saved verbatim, so any
    // change to a literal must be made everywhere it appears.
    shopItems = new String[][] { { "跑鞋", "未购买", "未装备" }, { "快跑鞋", "未购买", "未装备" }, { "飞毛腿", "未购买", "未装备" },
        { "弹簧鞋", "未购买", "未装备" }, { "火箭靴", "未购买", "未装备" } };
    prices = new int[] { 500, 1000, 1500, 800, 1600 };
    itemBonuses = new int[][] { { 1, 0 }, { 2, 0 }, { 4, 0 }, { 0, 8 }, { 0, 16 } };
    GameScene.equipIndex = 0;
    GameScene.rankNames = null;
    GameScene.rankMinutes = null;
    GameScene.rankSeconds = null;
    GameScene.rankParMinutes = null;
    GameScene.rankParSeconds = null;
    GameScene.recordIds = null;
  }
  
  /**
   * Starts a stage, or resumes one. The shop and menu set newStage to false when they close, so
   * this call then only re-arms the flag and leaves the run untouched.
   */
  public static final void startStage()
  {
    if (!GameScene.newStage)
    {
      GameScene.newStage = true;
      return;
    }
    GameUtils.logDebug("Initialization Body");
    GameScene.stageIndex = MenuScreen.selected;
    // Map files are numbered from 1, so stage 0 loads /map/map1.txt.
    loadMap(GameScene.stageIndex + 1);
    player = new Player();
    // Place the player on the first start tile (-422)
    for (int row = 0; row < GameScene.mapRows; row++) {
      for (int col = 0; col < GameScene.mapCols; col++) {
        if (GameScene.mapTiles[row][col] == -422)
        {
          // Puts the player's feet on the tile's bottom edge: at row 3 with a 24-pixel-tall
          // player, y = 48 + 16 - 24 = 40.
          GameScene.player.setPosition(col * 16, row * 16 + 16 - GameScene.player.height);
          // Setting row past the end as well as breaking stops both loops, so only the first match
          // is used.
          row = GameScene.mapRows;
          break;
        }
      }
    }
    // Remember the position of the finish, the first -446 tile
    for (int row = 0; row < GameScene.mapRows; row++) {
      for (int col = 0; col < GameScene.mapCols; col++) {
        if (GameScene.mapTiles[row][col] == -446)
        {
          // Stores the tile's bottom-right corner: column 10, row 5 gives (176, 96).
          GameScene.finishX = col * 16 + 16;
          GameScene.finishY = row * 16 + 16;
          row = GameScene.mapRows;
          break;
        }
      }
    }
    GameScene.companion = new Obstacle();
    // Clearing every overlay flag and subState means a new stage opens on the play field with the
    // reel menu at its top level.
    GameScene.showingRanking = false;
    GameScene.finished = false;
    GameScene.stageEnded = false;
    GameScene.elapsedMinutes = 0;
    GameScene.elapsedSeconds = 0;
    GameScene.showingShop = false;
    GameScene.showingMenu = false;
    GameScene.subState = -1;
  }
  
  /**
   * Draws one frame. Overlay views return early; otherwise the order is parallax background, HUD,
   * the world shifted by the camera, the stage badge, time, bottom bar and coins, and finally the
   * result panel or the end image on top.
   */
  public static final void render(Graphics g)
  {
    if (GameScene.showingRanking)
    {
      renderRanking(g);
      return;
    }
    if (GameScene.showingShop)
    {
      renderShop(g);
      return;
    }
    if (GameScene.showingMenu)
    {
      renderMenu(g);
      return;
    }
    // Must run before drawBackground and drawTiles, because both read cameraX and the tile range.
    updateCamera(GameScene.player.positionX, GameScene.player.positionY);
    drawBackground(g);
    g.setClip(0, 0, ImageLoader.imageWidths[16], ImageLoader.imageHeights[16]);
    g.drawImage(ImageLoader.images[16], 0, 0, 0);
    GameScene.player.drawLives(g);
    GameScene.player.drawProgressBar(g);
    drawEquipped(g);
    // Shifts the world down so the last map row touches the 320-pixel screen bottom; a 15-row map
    // is shifted by 80. The reverse translate afterwards keeps the HUD in screen coordinates.
    g.translate(0, 320 - 16 * GameScene.mapRows);
    drawTiles(g);
    GameScene.player.drawSprite(g, -GameScene.cameraX, -GameScene.cameraY);
    if (GameScene.companion.landed) {
      GameScene.companion.draw(g, -GameScene.cameraX, -GameScene.cameraY);
    }
    g.translate(0, -(320 - 16 * GameScene.mapRows));


    // Image 3 is a strip of four equal frames. Shifting the source left by a quarter width times
    // stageIndex shows the current stage's frame, 2 pixels from the right edge.
    GameUtils.drawImageAt(g,
        ImageLoader.images[3],
        240 - (ImageLoader.imageWidths[3] >> 2) - 2,
        3,
        ImageLoader.imageWidths[3] >> 2,
        ImageLoader.imageHeights[3],
        -(ImageLoader.imageWidths[3] >> 2) * GameScene.stageIndex,
        0);

    drawTime(g, 97, 0, GameScene.elapsedMinutes, GameScene.elapsedSeconds, ImageLoader.images[18]);
    // Earlier draws narrowed the clip, so it is reset to the full screen before the bottom bar.
    g.setClip(0, 0, 240, 320);
    g.drawImage(ImageLoader.images[20], 0, 320, Graphics.BOTTOM | Graphics.LEFT);

    drawCoins(g, 105, 309);

    if (GameScene.finished)
    {
      drawResultPanel(g);
      return;
    }
    if (GameScene.stageEnded)
    {
      g.setClip(0, 0, 240, 320);
      // Shift binds more loosely than subtraction, so these are (240 - w) / 2 and (320 - h) / 2,
      // which centre the image.
      g.drawImage(
          ImageLoader.images[25],
          240 - ImageLoader.imageWidths[25]>>1,
          320 - ImageLoader.imageHeights[25]>>1,
          0);
    }
  }
  
  /**
   * Draws the rank list: row r on screen shows record scrollTop + r, and a scroll bar appears when
   * the records exceed the visible rows.
   */
  private static final void renderRanking(Graphics graphics)
  {

    graphics.drawImage(ImageLoader.images[26], 0, 0, 0);
    for (int row = 0; row < GameScene.listRows; row++) {
      if (row >= GameScene.rankNames.length) {
        break;
      }
      graphics.setClip(0, 0, 240, 320);
      // Each name is centred on the first column by subtracting half its width.
      GameUtils.drawOutlinedText(graphics,
          GameScene.rankNames[row + GameScene.scrollTop], 
          GameScene.columnX[0] - GameUtils.defaultFont.stringWidth(GameScene.rankNames[row + GameScene.scrollTop]) / 2,
          GameScene.listY + row * GameScene.rowHeight, 
          0,
          268435455,
          0);
      // Time columns start 20 pixels left of their column centres.
      GameScene.drawTime(graphics,
          GameScene.columnX[1] - 20,
          GameScene.listY + row * GameScene.rowHeight,
          GameScene.rankMinutes[row + GameScene.scrollTop],
          GameScene.rankSeconds[row + GameScene.scrollTop],
          ImageLoader.images[19]);
      GameScene.drawTime(graphics,
          GameScene.columnX[2] - 20,
          GameScene.listY + row * GameScene.rowHeight,
          GameScene.rankParMinutes[row + GameScene.scrollTop],
          GameScene.rankParSeconds[row + GameScene.scrollTop],
          ImageLoader.images[19]);
      // Underlines the selected row 3 pixels below the text, from 15 pixels left of the first
      // column to 15 pixels right of the third.
      if (GameScene.selectedRow == row) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawLine(GameScene.columnX[0] - 15, GameScene.listY + GameScene.rowHeight * row + 
            GameUtils.defaultFont.getHeight() + 3, 
            GameScene.columnX[2] + 15, 
            GameScene.listY + GameScene.rowHeight * row + 
            GameUtils.defaultFont.getHeight() + 3);
      }
    }
    if (GameScene.rankNames.length > GameScene.listRows)
    {
      int viewCount;
      if ((viewCount = GameScene.listRows) > GameScene.rankNames.length) {
        viewCount = GameScene.rankNames.length;
      }
      graphics.setClip(0, 0, 240, 320);
      drawBar(graphics, 
          225, 
          GameScene.listY, 
          GameScene.listRows * GameScene.rowHeight - 10, 
          viewCount, 
          GameScene.rankNames.length, 
          GameScene.selectedAbs);
    }
    GameScene.drawCoins(graphics, 105, 309);
  }
  
  /**
   * Draws a 4-pixel-wide track and a thumb. The thumb's top is offset * (height / totalCount) and
   * its height is that step plus the remainder of the division. For height 110 and 12 records the
   * step is 9 and the remainder 2, so the thumb is 11 pixels tall, and at offset 11 it starts at y
   * + 99 and ends at the track bottom.
   */
  public static final void drawBar(Graphics graphics, int x, int y, int height, int viewCount, int totalCount, int offset)
  {
    graphics.setColor(16777215);
    graphics.fillRect(x, y, 4, height);
    int barY;
    int barHeight;
    barHeight = (barY = y + height / totalCount * offset) + 
      height / totalCount + (height - height / totalCount * totalCount) - barY;
    graphics.setColor(65280);
    graphics.fillRect(x + 1, barY, 3, barHeight);
    graphics.setColor(255);
    graphics.fillRect(x + 2, barY, 1, barHeight);
    graphics.setColor(5223591);
    graphics.drawRect(x, y - 1, 4, height + 1);
  }
  
  /**
   * Moves the ranking selection, deletes the selected record with -6, or leaves the ranking with
   * -7.
   */
  private static final void handleRankingInput()
  {
    switch (GameCanvas.lastKeyPressed)
    {
      case -6: 
        GameScene.deleteRank(GameScene.selectedAbs);
        // Reloads so that rankNames and recordIds match the store after the deletion.
        GameScene.loadRanks();
        // If the list shrank so the window runs past its end, the window scrolls up one and the
        // highlight moves down one, so the same absolute index stays selected. With scrollTop 3, 5
        // rows and 7 records left, 3 + 5 > 7 gives scrollTop 2 and selectedRow + 1.
        if ((GameScene.scrollTop > 0) && (GameScene.scrollTop + GameScene.listRows > GameScene.rankNames.length))
        {
          GameScene.scrollTop -= 1;
          GameScene.selectedRow += 1;
        }
        // Deleting the last entry moves the selection to the new last entry.
        if (GameScene.selectedAbs >= GameScene.rankNames.length)
        {
          GameScene.selectedAbs -= 1;
          GameScene.selectedRow -= 1;
          return;
        }
        break;
      case Canvas.KEY_NUM8: 
      case -2: 
        // The highlight moves inside the window until the last visible row; after that the window
        // scrolls instead. The scroll is undone if it would show past the end: with 5 rows, 8
        // records and scrollTop 3, the step to 4 gives 4 + 4 >= 8 and reverts.
        if (GameScene.selectedRow < GameScene.listRows - 1)
        {
          GameScene.selectedRow += 1;
          if (GameScene.selectedRow >= GameScene.rankNames.length) {
            GameScene.selectedRow -= 1;
          }
        }
        else
        {
          GameScene.scrollTop += 1;
          if (GameScene.scrollTop + GameScene.listRows - 1 >= GameScene.rankNames.length) {
            GameScene.scrollTop -= 1;
          }
        }
        // The absolute index moves with either case and is clamped to the last record.
        GameScene.selectedAbs += 1;
        if (GameScene.selectedAbs >= GameScene.rankNames.length)
        {
          GameScene.selectedAbs -= 1;
          return;
        }
        break;
      case Canvas.KEY_NUM2: 
      case -1: 
        // Mirror of the down key: the highlight moves up to row 0, then the window scrolls, never
        // above 0.
        if (GameScene.selectedRow > 0)
        {
          GameScene.selectedRow -= 1;
        }
        else
        {
          GameScene.scrollTop -= 1;
          if (GameScene.scrollTop < 0) {
            GameScene.scrollTop = 0;
          }
        }
        GameScene.selectedAbs -= 1;
        if (GameScene.selectedAbs < 0)
        {
          GameScene.selectedAbs = 0;
          return;
        }
        break;
      case -7: 
        // Leaves the ranking through ImageLoader with the same state and screen values used when a
        // stage ends.
        ImageLoader.setState((byte)0);
        ImageLoader.queueWrite(GameCanvas.screenState, (byte)1);
    }
  }
  
  /**
   * Draws the shop, underlines the row at shopY + shopIndex * shopRowHeight, and shows any pending
   * message.
   */
  private static final void renderShop(Graphics graphics)
  {
    graphics.drawImage(ImageLoader.images[27], 0, 0, 0);
    graphics.drawLine(GameScene.shopLeft, GameScene.shopY + GameScene.shopIndex * GameScene.shopRowHeight, 
      GameScene.shopRight, GameScene.shopY + GameScene.shopIndex * GameScene.shopRowHeight);
    
    String msg = null;
    // The timer is decremented here in render, so a message's lifetime is counted in frames, not
    // key presses.
    if ((GameScene.messageTimer > 0) && (GameScene.messageTimer < 15))
    {
      GameScene.messageTimer -= 1;
      msg = "购买成功!";
    }
    else if ((GameScene.messageTimer > 15) && (GameScene.messageTimer < 30))
    {
      GameScene.messageTimer -= 1;
      msg = "金币不足!";
    }
    else if ((GameScene.messageTimer > 30) && (GameScene.messageTimer < 45))
    {
      GameScene.messageTimer -= 1;
      msg = "\u6b64\u88c5\u5907\u5df2\u8d2d\u4e70\u8fc7\u4e86!";
    }
    if (msg != null) {
      drawMessage(graphics, msg);
    }
    drawCoins(graphics, 105, 309);
  }
  
  /**
   * Centres msg on the 240x320 screen in a black box with a white border and 10 pixels of padding;
   * as above, the shifts apply to the whole difference.
   */
  public static final void drawMessage(Graphics graphics, String msg)
  {
    int width = GameUtils.defaultFont.stringWidth(msg);
    int height = GameUtils.defaultFont.getHeight();
    int x;
    int y = 320 - height >> 1;
    x = 240 - width >> 1;
    graphics.setColor(0);
    graphics.fillRect(x - 10, y - 10, width + 20, height + 20);
    graphics.setColor(16777215);
    graphics.drawRect(x - 10, y - 10, width + 20, height + 20);
    graphics.setColor(16711680);
    graphics.drawString(msg, x, y, 0);
  }
  
  /**
   * Select keys try to buy the highlighted item; up and down move through the rows; the right soft
   * key closes the shop.
   */
  private static final void handleShopInput()
  {
    switch (GameCanvas.lastKeyPressed)
    {
      case Canvas.KEY_STAR: 
      case Canvas.KEY_NUM5: 
      case -5: 
      case -6: 
        // An item already bought costs nothing again; 44 selects the third message.
        if (shopItems[shopIndex][1].equals("已购买"))
        {
          GameScene.messageTimer = 44;
          return;
        }
        if (coins >= prices[shopIndex])
        {
          // Pays, marks the item bought, then unequips the other items of its group (rows 0..2 or
          // 3..4) and equips this one.
          coins -= prices[shopIndex];
          shopItems[shopIndex][1] = "已购买";
          if (shopIndex < 3) {
            for (int col = 0; col < 3; col++) {
              if (shopIndex != col)
              {
                if (shopItems[col][2].equals("已装备")) {
                  shopItems[col][2] = "未装备";
                }
              }
            }
          }
          else {
            for (int col = 3; col < shopItems.length; col++) {
              if (shopIndex != col)
              {
                if (shopItems[col][2].equals("已装备")) {
                  shopItems[col][2] = "未装备";
                }
              }
            }
          }
          shopItems[shopIndex][2] = "已装备";
          GameScene.messageTimer = 14;
          // Coins and statuses are written at once, so a purchase survives even if the stage is
          // never finished.
          saveGame();
          return;
        }
        // Not enough coins: 29 selects the second message, and the payment dialog is shown.
        GameScene.messageTimer = 29;
        PayDialog.visible = true;
        return;
      case Canvas.KEY_NUM8: 
      case -2: 
        // The wrap at 4 matches the five shopItems rows.
        shopIndex += 1;
        if (shopIndex > 4)
          shopIndex = 0;
        break;
      case Canvas.KEY_NUM2: 
      case -1: 
        shopIndex -= 1;
        if (shopIndex < 0) {
          shopIndex = 4;
        }
        break;
      case -7: 
        GameScene.showingShop = false;
        // Leaving the shop clears newStage, so the following startStage resumes the run.
        GameScene.newStage = false;
        ImageLoader.setState((byte)1);
        ImageLoader.queueWrite(GameCanvas.screenState, (byte)2);
    }
  }
  
  /**
   * Builds the pause reel on first use only. The third value reflects musicEnabled at creation
   * time, and handleMenuInput swaps that value when music is toggled.
   */
  public static final void openMenu()
  {
    if (GameScene.menu != null) {
      return;
    }
    GameScene.menu = new ReelWheel(false);
    GameScene.menu.setValues(new byte[] { 1, 7, (byte) (Navigator.musicEnabled ? 3 : 4), 8 }, 1, 3);
    // Each reel cell is half the width and a ninth of the height of image 2.
    GameScene.menu.setSize(ImageLoader.imageWidths[2] >> 1, ImageLoader.imageHeights[2] / 9);
    GameScene.menu.setOffset(0);
  }
  
  /**
   * Image 28 holds five frames, one per shopItems row. Equipped items are drawn left to right,
   * starting three slot widths plus 5 pixels from the right edge.
   */
  private static final void drawEquipped(Graphics graphics)
  {
    int slotsDrawn = 0;
    int slotWidth = ImageLoader.imageWidths[28] / 5;
    for (int row = 0; row < GameScene.shopItems.length; row++) {
      if (GameScene.shopItems[row][2].equals("已装备"))
      {
        GameUtils.drawImageAt(graphics, ImageLoader.images[28], 240 - slotWidth * 3 - 5 + slotsDrawn * slotWidth, 20, slotWidth, ImageLoader.imageHeights[28], -slotWidth * row, 0);
        slotsDrawn++;
      }
    }
  }
  
  /**
   * subState 1 draws the equipment table; any other value draws the reel over background image 1.
   */
  private static final void renderMenu(Graphics graphics)
  {
    switch (GameScene.subState)
    {
      case 1: 
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // The three titles are joined only to measure their total width, which centres the heading
        // row.
        String menuText = new StringBuffer(String.valueOf(GameScene.columnTitles[0])).append(GameScene.columnTitles[1]).append(GameScene.columnTitles[2]).toString();
        for (int col = 0; col < GameScene.columnTitles.length; col++)
        {
          graphics.setColor(16777215);
          // Each title sits one gap to the right of the previous one, where the gap is that
          // title's width plus 20.
          int colGap = GameUtils.defaultFont.stringWidth(GameScene.columnTitles[col]) + 20;
          graphics.drawString(GameScene.columnTitles[col], 
            (240 - (GameUtils.defaultFont.stringWidth(menuText) + 40) >> 1) + colGap * col, 
            (320 - 23 * (GameScene.shopItems.length + 1) - 5 >> 1) - 10, 
            0);
          for (int row = 0; row < GameScene.shopItems.length; row++)
          {
            if (row == GameScene.equipIndex) {
              graphics.setColor(16711680);
            } else {
              graphics.setColor(16777215);
            }
            // A cell's x comes from a gap measured on its own text, so each cell is positioned
            // independently of the title above it.
            int rowGap = GameUtils.defaultFont.stringWidth(GameScene.shopItems[row][col]) + 10;
            
            graphics.drawString(GameScene.shopItems[row][col], 
              (240 - (rowGap * 3 - 10) >> 1) + rowGap * col, 
              (320 - 23 * GameScene.shopItems.length - 5 >> 1) + 23 * row + 10, 
              0);
          }
        }
        graphics.setColor(16777215);
        // Soft-key labels in the bottom corners, 2 pixels from the edges.
        graphics.drawString("确定", 
          2, 
          320 - GameUtils.defaultFont.getHeight() - 2, 
          0);
        menuText = "返回";
        graphics.drawString(menuText, 
          240 - GameUtils.defaultFont.stringWidth(menuText) - 2, 
          320 - GameUtils.defaultFont.getHeight() - 2, 
          0);
        return;
    }
    graphics.drawImage(ImageLoader.images[1], 0, 0, 0);
    // The reel is centred horizontally and aligned to the screen bottom.
    GameScene.menu
      .drawReel(graphics, 
      240 - GameScene.menu.width >> 1, 
      320 - GameScene.menu.getViewHeight(), 
      ImageLoader.images[2]);
  }
  
  /**
   * At subState -1, # or the right soft key resumes play. Select acts on the reel position: 0
   * resumes, 1 opens the equipment table, 2 toggles music, 3 quits the stage.
   */
  private static final void handleMenuInput()
  {
    if (GameScene.subState == -1)
    {
      switch (GameCanvas.lastKeyPressed)
      {
        case Canvas.KEY_POUND: 
        case -7: 
          GameScene.showingMenu = false;
          GameScene.newStage = false;
          ImageLoader.setState((byte)1);
          ImageLoader.queueWrite(GameCanvas.screenState, 
            (byte)2); break;
        case -6: 
        case -5: 
        case Canvas.KEY_STAR: 
        case Canvas.KEY_NUM5: 
          switch (GameScene.menu.position)
          {
            case 0: 
              GameScene.showingMenu = false;
              GameScene.newStage = false;
              ImageLoader.setState((byte)1);
              ImageLoader.queueWrite(GameCanvas.screenState, 
                (byte)2);
              return;
            case 1: 
              GameScene.subState = 1;
              return;
            case 2: 
              // Turning music on swaps the reel entry to 3 and starts the track for the current
              // screen: "title" on screen 1, "bg1" on screen 2.
              if (!Navigator.musicEnabled)
              {
                GameScene.menu.setValues(new byte[] { 1, 7, 3, 8 }, -1, 3);
                
                Navigator.musicEnabled = true;
                if (GameCanvas.getScreen() == 1)
                {
                  Navigator.goTo("title", -1);
                  
                  return;
                }
                if (GameCanvas.getScreen() == 2)
                {
                  Navigator.goTo("bg1", -1);
                  return;
                }
              }
              else
              {
                // Turning music off swaps the entry to 4 and calls Navigator.refresh.
                GameScene.menu.setValues(new byte[] { 1, 7, 4, 8 }, -1, 3);
                
                Navigator.musicEnabled = false;
                Navigator.refresh();
                return;
              }
              return;
            case 3: 
              ImageLoader.setState((byte)0);
              ImageLoader.queueWrite(GameCanvas.screenState, 
                (byte)1);
          }
          return;
        case Canvas.KEY_NUM8: 
        case -2: 
        case Canvas.KEY_NUM2: 
        case -1: 
          // The raw key code goes to the reel, which decides the direction.
          GameScene.menu.scroll(GameCanvas.lastKeyPressed);
      }
      return;
    }
    if (GameScene.subState == 1)
    {
      switch (GameCanvas.lastKeyPressed)
      {
        case Canvas.KEY_POUND: 
        case -7: 
          GameScene.subState = -1;
          break;
        case Canvas.KEY_NUM8: 
        case -2: 
          // The equipment cursor wraps at both ends of shopItems.
          GameScene.equipIndex = ((byte)(GameScene.equipIndex + 1));
          if (GameScene.equipIndex >= GameScene.shopItems.length)
          {
            GameScene.equipIndex = 0;
            return;
          }
          break;
        case Canvas.KEY_NUM2: 
        case -1: 
          GameScene.equipIndex = ((byte)(GameScene.equipIndex - 1));
          if (GameScene.equipIndex < 0)
          {
            GameScene.equipIndex = ((byte)(GameScene.shopItems.length - 1));
            
            return;
          }
          break;
        case Canvas.KEY_STAR: 
        case Canvas.KEY_NUM5: 
        case -5: 
        case -6: 
          // Only bought items react. Other items in the group are unequipped first, then this item
          // flips, so selecting an equipped item leaves its group with nothing equipped. saveGame
          // is not called here.
          if (GameScene.shopItems[GameScene.equipIndex][1].equals("已购买"))
          {
            int col;
            if (GameScene.equipIndex < 3)
            {
              for (col = 0; col < 3; col++) {
                if (GameScene.equipIndex != col)
                {
                  if (GameScene.shopItems[col][2].equals("已装备")) {
                    GameScene.shopItems[col][2] = "未装备";
                  }
                }
              }
            }
            else {
              for (col = 3; col < GameScene.shopItems.length; col++) {
                if (GameScene.equipIndex != col)
                {
                  if (GameScene.shopItems[col][2].equals("已装备")) {
                    GameScene.shopItems[col][2] = "未装备";
                  }
                }
              }
            }
            if (GameScene.shopItems[GameScene.equipIndex][2].equals("已装备"))
            {
              GameScene.shopItems[GameScene.equipIndex][2] = "未装备";
              return;
            }
            GameScene.shopItems[GameScene.equipIndex][2] = "已装备";
          }
          break;
      }
    }
  }
  
  /**
   * Draws mins and secs zero-padded to two digits ("05") from a 12-frame strip. Frame 11 is drawn
   * between the pairs and frame 10 after them; the digits sit 1 pixel lower than these frames.
   */
  private static final void drawTime(Graphics graphics, int x, int y, int mins, int secs, Image img)
  {
    int dw = img.getWidth() / 12;
    int dh = img.getHeight();
    String minsStr = mins < 10 ? "0" + mins : String.valueOf(mins);
    GameUtils.drawDigits(graphics, minsStr, x, y + 1, dw, dh, 0, img);
    x += minsStr.length() * dw - 1;
    
    GameUtils.drawImageAt(graphics, img, x, y, dw, dh, -dw * 11, 0);
    x += 5;
    
    String secsStr = secs < 10 ? "0" + secs : String.valueOf(secs);
    GameUtils.drawDigits(graphics, secsStr, x, y + 1, dw, dh, 0, img);
    x += secsStr.length() * dw;
    
    GameUtils.drawImageAt(graphics, img, x, y, dw, dh, -dw * 10, 0);
  }
  
  /**
   * Tiles image 21 three times, at widths 1, 0 and -1, moving at a quarter of the camera speed.
   * With width 240 and cameraX 400, 100 % 240 = 100, so the copies land at 140, -100 and -340.
   */
  private static final void drawBackground(Graphics graphics)
  {
    for (int i = 1; i >= -1; i--)
    {
      GameScene.bgOffset = i * ImageLoader.imageWidths[21] - (GameScene.cameraX >> 2) % ImageLoader.imageWidths[21];
      graphics.drawImage(ImageLoader.images[21], GameScene.bgOffset, 0, 0);
    }
  }
  
  /**
   * Pads to six digits, so 800 becomes "000800"; image 17 holds ten digit frames.
   */
  public static final void drawCoins(Graphics graphics, int x, int y)
  {
    String coinStr = String.valueOf(GameScene.coins);
    int pad = 6 - coinStr.length();
    while (pad > 0)
    {
      coinStr = new StringBuffer("0").append(coinStr).toString();
      pad--;
    }
    GameUtils.drawDigits(graphics, coinStr, x, y, ImageLoader.imageWidths[17] / 10, ImageLoader.imageHeights[17], 0, ImageLoader.images[17]);
  }
  
  /**
   * Slides the result panel up by panelOffset. It has three label rows cut from thirds of image
   * 24, then the par time, the run time, and the reward zero-padded to five digits.
   */
  private static final void drawResultPanel(Graphics graphics)
  {
    graphics.translate(0, GameScene.panelOffset);
    for (int i = 0; i < 3; i++) {
      GameUtils.drawImageAt(graphics, ImageLoader.images[24], 62, 122 + i * 25, ImageLoader.imageWidths[24], ImageLoader.imageHeights[24] / 3, 0, -ImageLoader.imageHeights[24] / 3 * i);
    }
    GameScene.drawTime(graphics, 62 + ImageLoader.imageWidths[24] + 2, 120, parTimes[(GameScene.stageIndex * 2)], parTimes[(GameScene.stageIndex * 2 + 1)], ImageLoader.images[18]);
    
    GameScene.drawTime(graphics, 62 + ImageLoader.imageWidths[24] + 2, 145, GameScene.elapsedMinutes, GameScene.elapsedSeconds, ImageLoader.images[18]);
    
    String rewardStr = String.valueOf(rewards[GameScene.stageIndex]);
    // Uses the same strict comparison as handleInput, so the shown reward equals the credited one.
    // At stage 0 (par 0:33), a 32-second run shows 00040 and a 33-second run shows 00020.
    if (GameScene.elapsedMinutes * 60 + GameScene.elapsedSeconds < parTimes[(GameScene.stageIndex * 2)] * 60 + parTimes[(GameScene.stageIndex * 2 + 1)]) {
      rewardStr = String.valueOf(rewards[GameScene.stageIndex] * 2);
    }
    int pad = 5 - rewardStr.length();
    while (pad > 0)
    {
      rewardStr = new StringBuffer("0").append(rewardStr).toString();
      pad--;
    }
    GameUtils.drawDigits(graphics, rewardStr, 62 + ImageLoader.imageWidths[24] + 2, 171, ImageLoader.imageWidths[18] / 12, ImageLoader.imageHeights[18], 0, ImageLoader.images[18]);
    
    graphics.translate(0, -GameScene.panelOffset);
    if (GameScene.panelOffset > 0) {
      GameScene.panelOffset -= 10;
    }
  }
  
  /**
   * Routes a key press by view priority: ranking, finished panel, shop, menu, game over, then
   * play.
   */
  public static final void handleInput()
  {
    if (GameScene.showingRanking)
    {
      GameScene.handleRankingInput();
      return;
    }
    if (GameScene.finished)
    {
      // Clearing finished before crediting means the reward is added once, by the first key after
      // the panel appears.
      GameScene.showingRanking = true;
      GameScene.finished = false;
      // Beating the par time doubles the reward
      if (GameScene.elapsedMinutes * 60 + GameScene.elapsedSeconds < parTimes[(GameScene.stageIndex * 2)] * 60 + parTimes[(GameScene.stageIndex * 2 + 1)]) {
        GameScene.coins += rewards[GameScene.stageIndex] * 2;
      } else {
        GameScene.coins += rewards[GameScene.stageIndex];
      }
      ImageLoader.setState((byte)2);
      ImageLoader.queueWrite(GameCanvas.screenState, GameCanvas.getScreen());
      return;
    }
    if (GameScene.showingShop)
    {
      GameScene.handleShopInput();
      return;
    }
    if (GameScene.showingMenu)
    {
      GameScene.handleMenuInput();
      return;
    }
    if (GameScene.stageEnded)
    {
      // After game over, any key leaves the stage.
      ImageLoader.setState((byte)0);
      ImageLoader.queueWrite(GameCanvas.screenState, (byte)1);
      return;
    }
    // The player handles the key before the soft keys open the shop (-6) or the menu (-7).
    GameScene.player.onKeyPressed();
    switch (GameCanvas.lastKeyPressed)
    {
      case -6: 
        GameScene.showingShop = true;
        ImageLoader.setState((byte)4);
        ImageLoader.queueWrite(GameCanvas.screenState, GameCanvas.getScreen());
        break;
      case -7: 
        GameScene.showingMenu = true;
        ImageLoader.setState((byte)3);
        ImageLoader.queueWrite(GameCanvas.screenState, 
          GameCanvas.getScreen());
    }
  }
  
  public static final void handleKeyRelease()
  {
    GameScene.player.onKeyReleased();
  }
  
  /**
   * Advances one game tick unless a panel or overlay is up. The time check runs before movement,
   * and checkStageEnd runs after it, so it sees the new position.
   */
  public static final void updateGame()
  {
    if ((GameScene.finished) || (GameScene.stageEnded) || (GameScene.showingShop) || (GameScene.showingMenu)) {
      return;
    }
    if (GameScene.ticker.isIntervalElapsed())
    {
      // Ten intervals make a second: the wrap to 0 adds one, and 59 seconds roll over to 0 while
      // adding a minute.
      GameScene.tenths = ((byte)((GameScene.tenths + 1) % 10));
      if (GameScene.tenths % 10 == 0)
      {
        GameScene.elapsedSeconds = ((byte)(GameScene.elapsedSeconds + 1));
        if (GameScene.elapsedSeconds == 60)
        {
          GameScene.elapsedSeconds = 0;
          GameScene.elapsedMinutes = ((byte)(GameScene.elapsedMinutes + 1));
        }
      }
    }
    GameScene.player.update();
    if (GameScene.companion.landed) {
      GameScene.companion.move();
    }
    GameScene.checkStageEnd();
  }
  
  /**
   * Reads a big-endian map resource: a short for rows, a short for columns, then rows * columns
   * shorts row by row. If the resource is missing, mapTiles stays null.
   */
  public static final void loadMap(int index)
  {
    try
    {
      mapTiles = null;
      
      // Map file: row count, column count, then the tile ids row by row
      InputStream is = "".getClass().getResourceAsStream(new StringBuffer("/map/map").append(index).append(".txt").toString());
      DataInputStream dis = null;
      if (is != null)
      {
        dis = new DataInputStream(is);
        
        mapRows = dis.readShort();
        mapCols = dis.readShort();
        mapTiles = new short[mapRows][mapCols];
        for (int row = 0; row < mapRows; row++) {
          for (int col = 0; col < mapCols; col++) {
            mapTiles[row][col] = dis.readShort();
          }
        }
      }
      if (is != null) {
        is.close();
      }
      if (dis != null) {
        dis.close();
      }
      System.gc();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    negateTiles();
  }
  
  /**
   * Tests two boxes for overlap by comparing centre distance with half the summed sizes plus extra
   * per axis. It returns {overlapX, overlapY} when both are positive, else null. For boxes of
   * width 16 at x 0 and x 10, X overlap is 16 - |8 - 18| = 6.
   */
  public static final int[] intersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int extra)
  {
    int[] nums = new int[2];
    nums[0] = ((w1 + w2 >> 1) + extra - Math.abs(x1 + (w1 >> 1) - (x2 + (w2 >> 1))));
    if (nums[0] > 0)
    {
      nums[1] = ((h1 + h2 >> 1) + extra - Math.abs(y1 + (h1 >> 1) - (y2 + (h2 >> 1))));
      if (nums[1] > 0) {
        return nums;
      }
    }
    return null;
  }
  
  public static final boolean isSolid(int x, int y)
  {
    // Integer division truncates toward zero, so x from -15 to -1 still lands in column 0; col < 0
    // needs x <= -16, and the y < 0 test catches small negative y.
    int col = x / 16;
    int row = y / 16;
    if ((y < 0) || (row < 0)) {
      return false;
    }
    // Cells above the map, right of it or below it are not solid; cells left of it are, which
    // walls off the map's left edge.
    if ((col >= mapCols) || (row >= mapRows)) {
      return false;
    }
    if (col < 0) {
      return true;
    }
    // Tile values of 1 and above are solid; 0 and the negative markers are not.
    if (mapTiles[row][col] - 1 >= 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Negates each tile whose value is listed in ids; the break stops a tile from being flipped
   * again by a later entry.
   */
  private static final void negateTiles()
  {
    int[] ids = new int[0];
    for (int row = 0; row < mapRows; row++) {
      for (int col = 0; col < mapCols; col++) {
        for (int i = 0; i < ids.length; i++) {
          if (mapTiles[row][col] == ids[i])
          {
            mapTiles[row][col] = ((short)-mapTiles[row][col]);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Keeps the player 60 pixels from the left and 160 from the top, clamped between 0 and the map
   * size minus the screen. The tile range covers 15 screen columns plus two spare, capped at the
   * map: cameraX 100 gives columns 6 up to 23.
   */
  private static final void updateCamera(int x, int y)
  {
    cameraX = (x - 60);
    cameraX = cameraX <= 0 ? 0 : cameraX;
    cameraX = cameraX > mapCols * 16 - 240 ? mapCols * 16 - 240 : cameraX;
    cameraY = (y - 160);
    cameraY = cameraY < 0 ? 0 : cameraY;
    cameraY = cameraY > mapRows * 16 - 320 ? mapRows * 16 - 320 : cameraY;
    minTileX = cameraX / 16;
    minTileY = cameraY / 16;
    maxTileX = (minTileX + 15 + 1);
    maxTileX += 1;
    maxTileX = maxTileX > mapCols ? mapCols : maxTileX;
    maxTileY = (minTileY + 20 + 1);
    maxTileY += 1;
    maxTileY = maxTileY > mapRows ? mapRows : maxTileY;
  }
  
  /**
   * Draws every row with cameraY 0, because render shifts the world vertically with translate;
   * only the columns are culled.
   */
  private static final void drawTiles(Graphics graphics)
  {
    GameScene.minTileY = 0;
    GameScene.maxTileY = GameScene.mapRows;
    GameScene.cameraY = 0;
    for (int row = GameScene.minTileY; row < GameScene.maxTileY; row++) {
      for (int col = GameScene.minTileX; col < GameScene.maxTileX; col++)
      {
        // Image 8 is an atlas 11 tiles wide: id 25 sits at column 3, row 2, so the image is drawn
        // shifted by (-48, -32) under a 16x16 clip.
        int id = GameScene.mapTiles[row][col] - 1;
        int x = col * 16 - GameScene.cameraX;
        int y = row * 16 - GameScene.cameraY;
        if (id < 0) {
          switch (id)
          {
            case -446: 
            case -436: 
            case -435: 
            case -447: 
              // These marker tiles come from the atlas at index -id - 2, so id -446 uses atlas
              // cell 444.
              int tile = -id - 2;
              graphics.setClip(x, y, 16, 16);
              graphics.drawImage(ImageLoader.images[8], x - tile % 11 * 16, y - tile / 11 * 16, 0);
              break;
            
            // These markers draw standalone sprites centred on the tile and bottom-aligned to it,
            // with a full-screen clip so they can rise above it.
            case -422: 
              graphics.setClip(0, 0, 240, 320);
              graphics.drawImage(ImageLoader.images[10], x + (16 - ImageLoader.imageWidths[10] >> 1), y - ImageLoader.imageHeights[10] + 16, 0);
              break;
            case -420: 
              graphics.setClip(0, 0, 240, 320);
              graphics.drawImage(ImageLoader.images[11], x + (16 - ImageLoader.imageWidths[11] >> 1), y - ImageLoader.imageHeights[11] + 16, 0);
            }
        } else {
          graphics.setClip(x, y, 16, 16);
          graphics.drawImage(ImageLoader.images[8], x - id % 11 * 16, y - id / 11 * 16, 0);
        }
      }
    }
  }
  
  /**
   * A fall below the map costs a life and respawns the player; with no lives left, the stage ends.
   */
  public static final void checkStageEnd()
  {
    if (GameScene.player.positionY / 16 >= GameScene.mapRows)
    {
      if (GameScene.player.lives > 0)
      {
        GameScene.player.lives = ((byte)(GameScene.player.lives - 1));
        // Respawn on the first solid tile with free space above it, right of the fall point
        for (int col = GameScene.player.positionX / 16 + 1; col < GameScene.mapCols; col++) {
          for (int row = 0; (row < GameScene.mapRows) && 
                (row + 1 < GameScene.mapRows); row++) {
            if ((mapTiles[row][col] - 1 < 0) && (mapTiles[(row + 1)][col] - 1 >= 0))
            {
              GameScene.player.setPosition(col * 16, row * 16 + 16 - GameScene.player.height);
              
              return;
            }
          }
        }
        return;
      }
      GameScene.stageEnded = true;
    }
  }
  
  /**
   * Appends one rank record: the UTF station name, then bytes for minutes, seconds, par minutes
   * and par seconds. loadRanks reads them back in this order.
   */
  public static final void saveRank()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    byte[] data = null;
    try
    {
      dos.writeUTF(GameScene.stationNames[GameScene.stageIndex]);
      dos.writeByte(GameScene.elapsedMinutes);
      dos.writeByte(GameScene.elapsedSeconds);
      dos.writeByte(parTimes[(GameScene.stageIndex * 2)]);
      dos.writeByte(parTimes[(GameScene.stageIndex * 2 + 1)]);
      data = baos.toByteArray();
      dos.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    try
    {
      RecordStore rs = RecordStore.openRecordStore("Rank", true);
      rs.addRecord(data, 0, data.length);
      rs.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    GameScene.loadRanks();
  }
  
  /**
   * Fills the rank arrays from the "Rank" store. Opening with create set to false throws when the
   * store is missing, so the arrays then keep their old contents.
   */
  private static final void loadRanks()
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore("Rank", false);
      if (rs == null) {
        return;
      }
      int length = rs.getNumRecords();
      GameScene.rankNames = new String[length];
      GameScene.rankMinutes = new byte[length];
      GameScene.rankSeconds = new byte[length];
      GameScene.rankParMinutes = new byte[length];
      GameScene.rankParSeconds = new byte[length];
      GameScene.recordIds = new int[length];
      
      // Data and ids are read in two passes; both use the same unfiltered, unsorted enumeration,
      // so list position i pairs data with an id.
      RecordEnumeration rEnum = rs.enumerateRecords(null, null, false);
      int i = 0;
      while (rEnum.hasNextElement())
      {
        byte[] recData = rEnum.nextRecord();
        ByteArrayInputStream bais = new ByteArrayInputStream(recData);
        DataInputStream dis = new DataInputStream(bais);
        GameScene.rankNames[i] = dis.readUTF();
        GameScene.rankMinutes[i] = dis.readByte();
        GameScene.rankSeconds[i] = dis.readByte();
        GameScene.rankParMinutes[i] = dis.readByte();
        GameScene.rankParSeconds[i] = dis.readByte();
        i++;
      }
      rEnum = rs.enumerateRecords(null, null, false);
      i = 0;
      while (rEnum.hasNextElement())
      {
        GameScene.recordIds[i] = rEnum.nextRecordId();
        i++;
      }
      rs.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Deletes by recordIds, so loadRanks must have run since the store last changed.
   */
  private static final void deleteRank(int index)
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore("Rank", false);
      if ((rs == null) || (rs.getNumRecords() < 1)) {
        rs.closeRecordStore();
        return;
      }
      rs.deleteRecord(GameScene.recordIds[index]);
      rs.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Serialises coins as an int, every shopItems string row by row, then one boolean per
   * MenuScreen.unlocked entry. loadGame reads them in exactly this order.
   */
  public static final void saveGame()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    byte[] data = null;
    try
    {
      dos.writeInt(GameScene.coins);
      for (int row = 0; row < shopItems.length; row++) {
        for (int col = 0; col < shopItems[row].length; col++) {
          dos.writeUTF(shopItems[row][col]);
        }
      }
      for (int i = 0; i < MenuScreen.unlocked.length; i++) {
        dos.writeBoolean(MenuScreen.unlocked[i]);
      }
      data = baos.toByteArray();
      dos.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    writeRecord(data);
  }
  
  /**
   * Keeps the save as one record: the first write adds it, and later writes overwrite record id 1,
   * the id MIDP gives the first record of a new store.
   */
  public static final void writeRecord(byte[] data)
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore("GoHome", true);
      if (rs.getNumRecords() == 0) {
        rs.addRecord(data, 0, data.length);
      } else {
        rs.setRecord(1, data, 0, data.length);
      }
      rs.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Restores coins, shopItems and unlocks from record 1 in saveGame's order; an empty store
   * returns false. Opening with create set to true makes the store if it is absent.
   */
  public static final boolean loadGame()
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore("GoHome", true);
      if (rs == null) {
        return false;
      }
      if (rs.getNumRecords() < 1) {
        rs.closeRecordStore();
        return false;
      }
      byte[] data = rs.getRecord(1);
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);
      GameScene.coins = dis.readInt();
      for (int row = 0; row < shopItems.length; row++) {
        for (int col = 0; col < shopItems[row].length; col++) {
          shopItems[row][col] = dis.readUTF();
        }
      }
      for (int i = 0; i < MenuScreen.unlocked.length; i++) {
        MenuScreen.unlocked[i] = dis.readBoolean();
      }
      rs.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return true;
  }
  
  /**
   * Reports whether the save store holds a record; opening it creates an empty store when none
   * exists.
   */
  public static final boolean hasSave()
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore("GoHome", true);
      if (rs == null) {
        return false;
      }
      if (rs.getNumRecords() >= 1) {
        rs.closeRecordStore();
        return true;
      }
      rs.closeRecordStore();
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return true;
  }
}

/*
 * Runs the title menu, the station choice screen and two scrolling text screens, with draw and
 * update both dispatching on menuState[0]. 0 is station choice, 1 help and 3 about; 2 and 4 do
 * nothing, and any other value, such as the initial -1, is the main reel menu. Choosing a station
 * spends coins, unlocks it, saves, and asks ImageLoader to load the stage and write 2 into
 * GameCanvas.screenState. Layout positions come from /config.txt and from image sizes cached by
 * ImageLoader.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**首页菜单、站点选择界面和帮助文档通用屏幕型对象*/
public final class MenuScreen {

    /**首页界面和列表文档滚动界面六种状态*/
    public static byte[] menuState = {-1};
    /**
     * While true, drawMain blinks image 0 instead of the reel; the next update only clears it, so
     * the keys of that frame are ignored.
     */
    public static boolean firstFrame = true;

    public static int bgColor = 16777215;
    public static int lineColor = 16752887;

    //控制菜单选项上下浮动
    private static ReelWheel menu = null;
    private static int messageTimer = 0;

    // 当前选择的地点索引
    public static byte selected = 0;
    //确定帧位置
    private static byte selectedRow = 0;
    public static boolean[] unlocked = new boolean[4];
    /**
     * Entry price by station index; choosing station 2 with 2600 coins leaves 100.
     */
    private static final int[] prices = {1000, 2000, 2500, 3000};
    /**
     * Set when a locked station is confirmed without enough coins; it switches the pay image and
     * makes the next back key only clear it.
     */
    private static boolean buying = false;

    //默认显示位置坐标
    private static int[] stationPos;
    /**
     * x,y pairs: stationPos per station index and rowPos per row 0 and 1, read at index*2 and
     * index*2+1; payPos holds one pair.
     */
    private static int[] rowPos;
    private static int[] payPos;
    //旗帜图标的横向偏移
    private static int flagOffset;

    static {
        String[] locations = {
                "《澳门站》入场费1000金币!",
                "《香港站》入场费2000金币!",
                "《重庆站》入场费2500金币!",
                "《北京站》入场费3000金币!"};
        stationPos = GameUtils.loadIntArray("/config.txt", 2);
        rowPos = GameUtils.loadIntArray("/config.txt", 3);
        payPos = GameUtils.loadIntArray("/config.txt", 4);
        // Only the first value of that array is used, as the extra x offset of the station flag's
        // second half.
        flagOffset = GameUtils.loadIntArray("/config.txt", 5)[0];
    }

    /** 帮助选项等某些屏幕配色*/
    public static final void applyColors() {
        bgColor = 14520645;
        lineColor = 10904851;
        ScrollList.colorScrollHighlight = ~lineColor;
        ScrollList.colorScrollBorder = ScrollList.colorScrollHighlight;
    }

    public static final void setMenuState(byte state) {
        menuState[0] = state;
    }

    public static final void draw(Graphics g) {

        switch (menuState[0]) {
            case 0:
                drawStations(g);
                break;
            case 1:
                drawHelp(g);
                break;
            case 2:
            case 4:
                break;
            case 3:
                drawAbout(g);
                break;
            default:
                drawMain(g);
        }
    }

    /**
     * Builds the reel once; later calls keep it. The first entry is 1 if a save exists, else 0,
     * and the third is 3 or 4 by the music setting. Its item size comes from image 2, so
     * ImageLoader must have loaded that slot first.
     */
    public static final void initMenu() {
        if (menu != null) {
            return;
        }
        menu = new ReelWheel(false);
        byte isContinue = (byte) (GameScene.hasSave() ? 1 : 0);
        menu.setValues(new byte[]{isContinue, 2, (byte) (Navigator.musicEnabled ? 3 : 4), 5, 6}, 0, 3);
        menu.setSize(ImageLoader.imageWidths[2] >> 1, ImageLoader.imageHeights[2] / 9);
        menu.setOffset(0);
    }

    private static final void drawMain(Graphics g) {
        g.drawImage(ImageLoader.images[1], 0, 0, 0);
        //动态提示文字显示
        if (firstFrame) {
            // Visible in 5 of every 10 frames.
            if (GameCanvas.frameCount % 10 < 5) {
                // Subtraction binds tighter than the shift, so this is (240 - width) >> 1: a
                // 100-pixel image sits at x 70.
                g.drawImage(ImageLoader.images[0], 240 - ImageLoader.imageWidths[0] >> 1, 290, 0);
            }
        } else {
            int x = 240 - menu.width >> 1;
            int y = 320 - menu.getViewHeight() - 2;
            menu.drawReel(g, x, y, ImageLoader.images[2]);
        }
        if (messageTimer > 0) {
            messageTimer--;
            // The clip is reset to the full screen so an earlier clip cannot cut the message.
            g.setClip(0, 0, 240, 320);
            GameScene.drawMessage(g, "没有记录");
        }
    }

    //移至下个选项
    private static final void handleChoice() {
        // The reel scrolls before the key is checked, so a confirm key acts on the position after
        // scrolling.
        menu.scroll(GameCanvas.lastKeyPressed);
        switch (GameCanvas.lastKeyPressed) {
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                handleMenuEnter();
        }
    }

    /**首页提示文字选择跳转*/
    private static final void handleMenuEnter() {
        String helpText;
        switch (menu.position) {
            case 0:
                GameScene.loadGame();
                setMenuState((byte) 0);
                return;
            case 1:
                ScrollList.reset();
                helpText = GameUtils.readResource("/text/help.txt", "UTF-8");
                ScrollList.items = GameUtils.wrapText(helpText, 220, GameUtils.defaultFont);
                setMenuState((byte) 1);
                applyColors();
                return;
            case 2:
                // Toggles music and rebuilds the reel so its third entry is 3 when on and 4 when
                // off. Turning it on also calls Navigator.goTo with "title" on screen 1 or "bg1"
                // on screen 2; turning it off calls Navigator.refresh.
                if (!Navigator.musicEnabled) {
                    byte isContinue = (byte) (GameScene.hasSave() ? 1 : 0);
                    menu.setValues(new byte[]{isContinue, 2, 3, 5, 6}, -1, 3);
                    Navigator.musicEnabled = true;
                    if (GameCanvas.getScreen() == 1) {
                        Navigator.goTo("title", -1);
                    } else if (GameCanvas.getScreen() == 2) {
                        Navigator.goTo("bg1", -1);
                    }
                } else {
                   byte isContinue = (byte) (GameScene.hasSave() ? 1 : 0);
                    menu.setValues(new byte[]{isContinue, 2, 4, 5, 6}, -1, 3);
                    Navigator.musicEnabled = false;
                    Navigator.refresh();
                }
                return;
            case 3:
                ScrollList.reset();
                helpText = GameUtils.readResource("/text/about.txt", "UTF-8");
                ScrollList.items = GameUtils.wrapText(helpText, 220, GameUtils.defaultFont);
                setMenuState((byte) 3);
                applyColors();
                return;
            case 4:
                MainMIDlet.exitApp();
        }
    }

    private static final void drawStations(Graphics g) {
        // Flag image 7 is split into two halves, and the second half is drawn flagOffset pixels
        // further right.
        g.drawImage(ImageLoader.images[4], 0, 0, 0);
        //显示地址帧图标
        GameUtils.drawImageAt(g, ImageLoader.images[7], stationPos[selected * 2], stationPos[selected * 2 + 1],
                ImageLoader.imageWidths[7] >> 1, ImageLoader.imageHeights[7], 0, 0);
        //显示地址帧图标上浮动
        GameUtils.drawImageAt(g, ImageLoader.images[7], stationPos[selected * 2] + flagOffset, stationPos[selected * 2 + 1],
                ImageLoader.imageWidths[7] >> 1, ImageLoader.imageHeights[7], -ImageLoader.imageWidths[7] >> 1, 0);
        //是否可选中
        if (buying) {
            // While buying, the lower half of image 6 is shown; for an unlocked station, its upper
            // half.
            GameUtils.drawImageAt(g, ImageLoader.images[6], payPos[0], payPos[1], ImageLoader.imageWidths[6], ImageLoader.imageHeights[6] >> 1, 0, -ImageLoader.imageHeights[6] >> 1);
        } else if (unlocked[selected]) {
            GameUtils.drawImageAt(g, ImageLoader.images[6], payPos[0], payPos[1], ImageLoader.imageWidths[6], ImageLoader.imageHeights[6] >> 1, 0, 0);
        } else {
            // Otherwise image 5 is cut into four strips, one per station: with a height of 80,
            // station 2 shows the 20-pixel strip starting 40 pixels down.
            GameUtils.drawImageAt(g, ImageLoader.images[5], payPos[0], payPos[1], ImageLoader.imageWidths[5], ImageLoader.imageHeights[5] >> 2, 0, -selected * ImageLoader.imageHeights[5] >> 2);
        }
        //显示帧图标
        GameUtils.drawImageAt(g, ImageLoader.images[7], rowPos[selectedRow * 2], rowPos[selectedRow * 2 + 1],
                ImageLoader.imageWidths[7] >> 1, ImageLoader.imageHeights[7], 0, 0);
        //显示帧图标上的浮动
        GameUtils.drawImageAt(g, ImageLoader.images[7], rowPos[selectedRow * 2] + 34, rowPos[selectedRow * 2 + 1],
                ImageLoader.imageWidths[7] >> 1, ImageLoader.imageHeights[7], -ImageLoader.imageWidths[7] >> 1, 0);
        GameScene.drawCoins(g, 185, 2);
    }

    private static final void handleStationKey() {

        // selectedRow 0 is the play row and 1 the back row; it wraps between them.
        switch (GameCanvas.lastKeyPressed) {
            case -7:
            case Canvas.KEY_POUND:
                // With a purchase pending, the back key only cancels it; otherwise it returns to
                // the main menu.
                if (buying) {
                    buying = false;
                    return;
                }
                setMenuState((byte) -1);
                break;
            case Canvas.KEY_NUM6:
            case -4:
                //向右滚动
                selectedRow++;
                if (selectedRow > 1) {
                    selectedRow = 0;
                    return;
                }
                break;
            case Canvas.KEY_NUM8:
            case -2:
                //向下滚动
                selected--;
                // The station index wraps within 0 to 3, and moving cancels any pending purchase.
                if (selected < 0) {
                    selected = 3;
                }
                buying = false;
                return;
            case Canvas.KEY_NUM2:
            case -1:
                //向上滚动
                selected++;
                if (selected > 3) {
                    selected = 0;
                }
                buying = false;
                return;
            case Canvas.KEY_NUM4:
            case -3:
                //向左滚动
                selectedRow--;
                if (selectedRow < 0) {
                    selectedRow = 1;
                    return;
                }
                break;
            case Canvas.KEY_NUM5:
            case -5:
            case -6:
            case Canvas.KEY_STAR:
                // On the play row, a station is entered when it is unlocked or affordable: with
                // 2200 coins and station 1 at 2000, coins drop to 200, it unlocks and the game is
                // saved. Otherwise buying is set and a PayDialog path starts, chosen by whether a
                // save exists.
                if (selectedRow == 0) {
                    if (unlocked[selected] || GameScene.coins >= prices[selected]) {
                        buying = false;
                    } else {
                        buying = true;
                        if (GameScene.hasSave()) {
                            PayDialog.visible = true;
                        }else{
                           PayDialog.setPendingAction(0);
                        }
                    }
                    if (!buying) {
                        if (!unlocked[selected]) {
                            GameScene.coins -= prices[selected];
                            unlocked[selected] = true;
                            GameScene.saveGame();
                        }
                        // State 1 is set before queueWrite so the loading screen runs the stage
                        // loader, and the queued 2 reaches screenState[0] only when loading
                        // completes.
                        ImageLoader.setState((byte) 1);
                        ImageLoader.queueWrite(GameCanvas.screenState, (byte) 2);
                    }
                } else {
                    if (buying) {
                        buying = false;
                        return;
                    }
                    setMenuState((byte) -1);
                }
        }
    }

    public static final void update() {
        if (firstFrame) {
            firstFrame = false;
            return;
        }
        switch (menuState[0]) {
            case 0:
                handleStationKey();
                break;
            case 1:
                ScrollList.handleKey(GameCanvas.lastKeyPressed);
                // After the list handles the key, key code -7 returns to the main menu.
                if (GameCanvas.lastKeyPressed == -7) {
                    setMenuState((byte) -1);
                    return;
                }
                break;
            case 2:
            case 4:
                break;
            case 3:
                ScrollList.handleKey(GameCanvas.lastKeyPressed);

                if (GameCanvas.lastKeyPressed == -7) {
                    setMenuState((byte) -1);
                    return;
                }
                break;
            default:
                handleChoice();
        }
    }

    public static final void drawAbout(Graphics g) {
        g.setColor(bgColor);
        g.fillRect(0, 0, 240, 320);
        g.setColor(lineColor);
        GameUtils.drawStripes(g, 0, 0, 240, 320, 0);
        ScrollList.outlineColor = ~bgColor;
        ScrollList.startX = 240 - 5;
        // Lines that fit in 300 of the 320 pixels: with an item height of 20, 15 lines.
        ScrollList.visibleCount = (320 - 20) / ScrollList.itemHeight;
        ScrollList.drawItems(g, 240 / 2, 320 / 2, 1, 1);
    }


    /** 文本列表界面绘制，并处理滚动按键*/
    public static final void drawHelp(Graphics g) {
        g.setColor(bgColor);
        g.fillRect(0, 0, 240, 320);
        g.setColor(lineColor);
        GameUtils.drawStripes(g, 0, 0, 240, 320, 0);
        ScrollList.outlineColor = ~bgColor;
        ScrollList.startX = 240 - 5;
        ScrollList.visibleCount = (320 - 20) / ScrollList.itemHeight;
        ScrollList.drawItems(g, 240 / 2, 320 / 2, 1, 1);
        // Same drawing as drawAbout; only this one also scrolls the list from the draw, when
        // GameCanvas.keyTimer equals 10000.
        if (GameCanvas.keyTimer == 10000) {
            ScrollList.scroll(GameCanvas.lastKeyPressed);
        }
    }
}

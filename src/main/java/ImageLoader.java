/*
 * Keeps 36 image slots with reference counts and loads each scene's images behind a progress bar.
 * A caller picks a scene with setState and calls queueWrite, which saves the current screen and
 * switches to loading screen 3. update then runs that scene's loader once. Once progress reaches
 * barWidth, drawLoading, through finishLoading, applies the queued writes, restores the saved
 * screen and starts a transition.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图形资源加载类
 */
public final class ImageLoader {
    // 动态加载所需变量
    public static byte[][] pendingData = new byte[2][];
    /**
     * Queued writes applied when loading finishes. queueWrite stores at pendingCount, so at most
     * two queueWrite calls may come before finishLoading resets the count.
     */
    public static byte[] pendingValues = new byte[2];
    /**
     * Index of the next free queue slot; finishLoading resets it to 0 after applying the writes.
     */
    public static byte pendingCount = 0;
    /**
     * Selects the loader update runs: 0 title, 1 stage, 2 rank, 3 menu, 4 shop. Any other value
     * loads nothing, and update sets it back to -100, so each setState causes one load.
     */
    public static byte state = -100;
    /**
     * Screen to return to after loading, captured by queueWrite.
     */
    private static byte returnScreen = -100;
    // Images
    public static Image[] images = new Image[36];
    /**
     * Resource names passed to GameUtils.loadImage; only slots 0 to 28 get a name here, and
     * loadStage renames slot 21.
     */
    public static String[] imageNames = new String[36];
    /**
     * Per-slot reference count: loadImages loads a slot when its count is above 0 and its image is
     * null, and flushImages drops the image when the count is 0.
     */
    public static byte[] imageRefs = new byte[36];
    public static short[] imageWidths = new short[36];
    public static short[] imageHeights = new short[36];
    // 加载进度条相关变量
    private static int bgColor;
    private static int barBorderColor;
    private static int barFillColor;
    /**
     * Progress in bar pixels; since barWidth is 100, drawLoading shows it directly as a
     * percentage, and reaching barWidth is what lets finishLoading complete.
     */
    public static int loadProgress;
    private static int barX, barY, barWidth, barHeight;

    static {
        imageNames[0] = "any";
        imageNames[1] = "intro";
        imageNames[2] = "word";
        imageNames[3] = "locality";
        imageNames[5] = "station_pay";
        imageNames[6] = "station_pay2";
        imageNames[7] = "flag";
        imageNames[4] = "station";
        imageNames[8] = "map";
        imageNames[9] = "run";
        imageNames[10] = "spear1";
        imageNames[11] = "skateboard";
        imageNames[12] = "slide";
        imageNames[13] = "spear2";
        imageNames[14] = "holdrun";
        imageNames[15] = "roll";
        imageNames[16] = "upbar";
        imageNames[17] = "number1";
        imageNames[18] = "number2";
        imageNames[19] = "number3";
        imageNames[20] = "bottombar";
        imageNames[21] = "macao";
        imageNames[22] = "finish";
        imageNames[23] = "life";
        imageNames[24] = "endword";
        imageNames[25] = "lost";
        imageNames[26] = "rank";
        imageNames[27] = "shop";
        imageNames[28] = "equip";

        bgColor = 16777215;
        barBorderColor = 15896053;
        barFillColor = 16711680;
        // Centres the 100-pixel bar on the 240-pixel-wide screen: 70 + 100 / 2 = 120.
        barX = 70;
        barY = 155;
        barWidth = 100;
        barHeight = 4;
    }

    //设置加载图形的目标场景索引
    public static final void setState(byte st) {
        state = st;
    }

    // 切换到加载界面，并记录加载完成后要写入的数据
    public static final void queueWrite(byte[] target, byte value) {
        // The current screen must be read before switching to loading screen 3; a second call
        // before loading finishes keeps the screen the first one read.
        if (GameCanvas.getScreen() != 3) {
            returnScreen = GameCanvas.getScreen();
        }
        GameCanvas.setScreen((byte) 3);
        pendingData[pendingCount] = target;
        pendingValues[pendingCount] = value;
        pendingCount++;
    }

    public static final void update() {
        // Input stays off while the loader runs synchronously, then is re-enabled.
        GameCanvas.acceptingInput = false;

        switch (state) {
            case 0:
                loadTitle();
                break;
            case 1:
                loadStage();
                break;
            case 2:
                loadRank();
                break;
            case 3:
                loadMenu();
                break;
            case 4:
                loadShop();
        }
        GameCanvas.acceptingInput = true;
        state = -100;
    }

    private static final void loadTitle() {
        // Release first, then re-add. An image used by both scenes goes 1, 0, 1 and stays loaded,
        // while images only the old scene used reach 0 and are freed by flushImages before the
        // new ones load.
        releaseImageRefs();

        addImageRef(0);
        addImageRef(1);
        addImageRef(2);
        addImageRef(7);
        addImageRef(5);
        addImageRef(6);
        addImageRef(4);
        addImageRef(17);
        flushImages();
        // Images fill 90 of the 100 progress pixels; setProgress(barWidth) supplies the rest after
        // the menu is built.
        loadImages(barWidth - 10);

        // initMenu reads the cached size of slot 2, so it must run after loadImages.
        MenuScreen.initMenu();
        setProgress(barWidth);

        Navigator.goTo("title", -1);
    }

    private static final void loadStage() {
        releaseImageRefs();

        addImageRef(2);
        addImageRef(8);
        addImageRef(9);
        addImageRef(10);
        addImageRef(11);
        addImageRef(12);
        addImageRef(14);
        addImageRef(13);
        addImageRef(15);
        addImageRef(16);
        addImageRef(3);
        addImageRef(17);
        addImageRef(18);
        addImageRef(20);
        String[] bgNames = {"macao", "hongkong", "chongqing", "beijing"};
        // The name is set before loadImages reads it; MenuScreen keeps selected within 0 to 3,
        // matching the four names. It takes effect only when slot 21 is null at load time.
        imageNames[21] = bgNames[MenuScreen.selected];
        addImageRef(21);
        addImageRef(22);
        addImageRef(23);
        addImageRef(24);
        addImageRef(25);
        addImageRef(28);
        flushImages();
        loadImages(barWidth - 10);
        GameScene.startStage();

        setProgress(barWidth);
        Navigator.goTo("bg1", -1);
    }

    private static final void loadShop() {
        releaseImageRefs();

        addImageRef(27);
        addImageRef(17);
        flushImages();
        // Loads straight to full progress, because loadImages ends by setting loadProgress to
        // maxProgress.
        loadImages(barWidth);
        Navigator.goTo("shop", -1);
    }

    private static final void loadRank() {
        releaseImageRefs();
        addImageRef(26);
        addImageRef(17);
        addImageRef(19);
        flushImages();
        loadImages(barWidth - 10);
        GameScene.saveRank();
        setProgress(barWidth);

    }

    private static final void loadMenu() {
        releaseImageRefs();
        addImageRef(1);
        addImageRef(2);
        flushImages();
        loadImages(barWidth - 10);
        GameScene.openMenu();
        setProgress(barWidth);
    }

    /**
     * Counts the slots that need loading, gives each an equal integer share of maxProgress, then
     * loads them in slot order. With maxProgress 90 and 7 images the share is 12, so progress ends
     * the loop at 84 and the final check lifts it to 90. With nothing to load, progress jumps
     * straight to maxProgress.
     */
    public static final void loadImages(int maxProgress) {
        int counter = 0;

        for (int i = 0; i < 36; i++) {
            if ((imageRefs[i] > 0) && (images[i] == null)) {
                counter++;
            }
        }
        if (counter == 0) {
            loadProgress = maxProgress;
            GameCanvas.flush();
            return;
        }
        int increment = maxProgress / counter;
        GameUtils.logDebug(new StringBuffer("loadImage() len = ").append(increment).toString());
        loadProgress = 0;
        for (int i = 0; i < 36; i++) {
            if ((imageRefs[i] > 0) && (images[i] == null)) {
                images[i] = GameUtils.loadImage(imageNames[i]);
                imageWidths[i] = ((short) images[i].getWidth());
                imageHeights[i] = ((short) images[i].getHeight());
                loadProgress += increment;
                // GameCanvas.flush is called after every image as progress advances, and once more
                // at the end.
                GameCanvas.flush();
                GameUtils.logDebug(new StringBuffer("loadAllImage() value = ").append(imageRefs[i]).append(",").append(imageNames[i]).toString());
            }
        }
        if (loadProgress == counter * increment) {
            loadProgress = maxProgress;
            GameCanvas.flush();
        }
    }

    //增加指定索引图像的引用计数
    public static final void addImageRef(int i) {
        if ((i < 0) || (i >= imageRefs.length)) {
            GameUtils.logDebug(new StringBuffer("unloadImage mImageRef 数组越界：").append(i).toString());
            return;
        }
        imageRefs[i] += 1;
        GameUtils.logDebug(new StringBuffer("augmentImageRef(int index) value = ").append(imageRefs[i]).append(",").append(imageNames[i]).toString());
    }

    public static final void releaseImageRefs() {
        for (int i = 0; i < 36; i++) {
            if (imageRefs[i] > 0) {
                imageRefs[i] -= 1;
            }
        }
        GameUtils.logDebug("reduceAllImageRef");
    }

    /**
     * Nulls every slot whose count is 0, including slots that never held an image, so freedCount
     * counts unreferenced slots rather than images released.
     */
    public static final void flushImages() {
        int freedCount = 0;

        for (int i = 0; i < 36; i++) {
            if (imageRefs[i] == 0) {
                images[i] = null;
                freedCount++;
            }
        }
        System.gc();
        GameUtils.logDebug(new StringBuffer("flushImages()释放后还剩余").append(36 - freedCount).append("个有效资源图片对象!").toString());
    }

    public static final void setProgress(int progress) {
        loadProgress = progress;
        GameCanvas.flush();
    }

    public static final void drawLoading(Graphics g) {
        // Clamped so the fill and the percentage never exceed the bar.
        loadProgress = loadProgress > barWidth ? barWidth : loadProgress;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(bgColor);
        g.fillRect(barX, barY, barWidth, barHeight);
        g.setColor(barBorderColor);
        g.drawRect(barX, barY, barWidth, barHeight);
        g.setColor(barFillColor);
        // The fill starts 2 pixels inside the border and is loadProgress - 3 wide: at 100 it runs
        // 97 pixels from x 72; below 3 the width is not positive and nothing is filled.
        g.fillRect(barX + 2, barY + 2, loadProgress - 3, 1);
        GameUtils.drawOutlinedText(g, new StringBuffer("加载中...").append(loadProgress).append("%").toString(), barX, barY - GameUtils.defaultFont.getHeight() - 5, 16777215, 16075310, 0);
        // Checking completion on every draw lets the loading screen end on the first frame drawn
        // at full progress.
        finishLoading();
    }

    public static final void finishLoading() {
        if (loadProgress >= barWidth) {
            for (int i = 0; i < pendingData.length; i++) {
                if (pendingData[i] != null) {
                    // Writes the queued value into byte 0 of the queued array. For example,
                    // screenState[0] becomes 2 after a station is chosen.
                    pendingData[i][0] = pendingValues[i];
                    pendingData[i] = null;
                }
            }
            pendingCount = 0;
            loadProgress = 0;
            // The saved screen is restored only if the loading screen is still current.
            if (GameCanvas.getScreen() == 3) {
                GameCanvas.setScreen(returnScreen);
            }
            Transition.start((byte) GameUtils.randomInt(0, 2));
        }
    }

}

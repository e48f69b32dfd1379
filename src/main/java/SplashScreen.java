/*
 * Plays the startup sequence: a logo for 20 frames, then a second logo that spins in over 40
 * frames. After that, a sound prompt's keys set Navigator.musicEnabled and start a transition
 * queuing 1 into GameCanvas.screenState. Each phase loads its own image and drops the previous
 * one. It also builds a 360-entry sine table scaled by 1024, read by sin and drawSpin.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 开场动画界面*/
public final class SplashScreen {
    // 启场logo
    private static byte frameCounter = 0;
    private static Image logoImage = null;
    private static Image logoImage2 = null;
    // 声音提示
    private static Image soundImage = null;
    // 屏幕背景色
    private static int bgColor = 16777215;
    private static int logoTimer = 20;
    private static int spinTimer = 40;

    private static byte showState = 0;
    //正弦表
    public static short[] sinTable = null;
    public static boolean tableReady = false;
    public static short tableSize = 360;//一个完整圆360度

    public static final void init() {
        initSinTable();
        GameCanvas.screenState[0] = 0;

        String property;
        // The showState app property, when given, picks the starting phase, and only that phase's
        // image is loaded here; a non-numeric value makes Byte.parseByte throw.
        if ((property = MainMIDlet.readAppProperty("showState")) != "" && property != null) {
            showState = Byte.parseByte(property);
        }

        switch (showState) {
            case 0:
                logoImage = GameUtils.loadImageFromPath("/logo/logo1.png");
                break;
            case 1:
                logoImage2 = GameUtils.loadImageFromPath("/logo/logo2.png");
                break;
            default:
                soundImage = GameUtils.loadImageFromPath("/logo/sound.png");
        }
    }

    public static final void drawSplash(Graphics g) {
        g.setColor(bgColor);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        switch (showState) {
            case 0:
                g.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, 320 - logoImage.getHeight() >> 1, 0);
                logoTimer--;
                if (logoTimer == 0) {
                    showState = 1;
                    logoImage = null;
                    logoImage2 = GameUtils.loadImageFromPath("/logo/logo2.png");
                }
                break;
            case 1:
                // Three waves run over the logo height; the spin grows over 25 of the phase's 40
                // frames, then holds the whole logo for 15.
                int waves = 3;
                int stages = 25;
                int x1 = 240 - logoImage2.getWidth() >> 1;
                int y1 = 320 - logoImage2.getHeight() >> 1;
                // frameCounter stops at stages, where drawSpin draws the logo whole.
                drawSpin(g, frameCounter < stages ? ++frameCounter : stages, stages, true, logoImage2, x1, y1, waves);
                spinTimer--;
                if (spinTimer == 0) {
                    logoImage2 = null;
                    showState = -1;
                    soundImage = GameUtils.loadImageFromPath("/logo/sound.png");
                }
                break;
            default:
                logoTimer = 0;
                spinTimer = 0;
                // soundImage is drawn centred, then a one-seventh-wide slice from its left end and
                // the next seventh are drawn again at the bottom left and bottom right.
                g.drawImage(soundImage, 240 - soundImage.getWidth() >> 1, 320 - soundImage.getHeight() >> 1, 0);
                //声音文字显示
                GameUtils.drawImageAt(g, soundImage, 2, 318 - soundImage.getHeight(), soundImage.getWidth() / 7, soundImage.getHeight(), 0, 0);
                //声音图形显示
                GameUtils.drawImageAt(g, soundImage, 238 - soundImage.getWidth() / 7, 318 - soundImage.getHeight(), soundImage.getWidth() / 7, soundImage.getHeight(), -soundImage.getWidth() / 7 + 1, 0);
        }
    }

    public static final void handleKeyAction() {
        // Keys are ignored while either logo phase runs.
        switch (showState) {
            case 0:
            case 1:
                return;
        }

        switch (GameCanvas.lastKeyPressed) {
            case -7:
                // Both branches start the same transition and queue screenState value 1; they
                // differ only in the music setting.
                Navigator.musicEnabled = false;
                Transition.begin((byte) GameUtils.randomInt(0, 2));
                Transition.setMode((byte) 0);
                Transition.queue(GameCanvas.screenState, (byte) 1);
                return;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                Navigator.musicEnabled = true;
                Transition.begin((byte) GameUtils.randomInt(0, 2));
                Transition.setMode((byte) 0);
                Transition.queue(GameCanvas.screenState, (byte) 1);
                return;
        }
    }


    /**初始化正弦表，数值放大1024倍，sinTable[180]=0,sinTable[270]=-1024*/
    public static final void initSinTable() {
        tableReady = true;
        sinTable = new short[tableSize];
        // 3600000 / 2 / 31415 is 57, the whole number of table steps per radian, so each step
        // turns by 1/57 radian.
        int degreesPerRadian = tableSize * 10000 / 2 / 31415;
        // The loop rotates a vector of length 57 * 1024 by that step each time: the cosine part
        // loses sin/57 and the sine part gains cos/57. It stores sin/57, a value near 1024 times
        // the sine.
        int scaledCos = degreesPerRadian * 1024;
        int scaledSin = 0;

        for (int i = 0; i < tableSize; i++) {
            int value = scaledSin / degreesPerRadian;
            sinTable[i] = ((short) value);
            scaledCos -= value;
            scaledSin += scaledCos / degreesPerRadian;
        }
        sinTable[180] = 0;
        sinTable[270] = -1024;
    }

    /** 根据传入角度值索引返回正弦值
     * @param angle angle为传入角度值（单位为度）
     * @return 正弦值（放大1024倍）
     */
    public static final short sin(int angle) {
        // Angles of 360 and more wrap: 450 reads entry 90.
        int index = angle % 360;
        return sinTable[index];
    }

    /** 
     * @param stage 执行的步骤位置
     * @param totalStages 总共执行的步骤数
     */
    private static final void drawSpin(Graphics g, int stage, int totalStages, boolean horizontal, Image src, int x, int y, int waves) {
        int height;
        int width;
        // When vertical, width and height are swapped so the loop walks columns instead of rows.
        if (horizontal == tableReady) {//horizontal为true
            width = src.getWidth();
            height = src.getHeight();
        } else {
            width = src.getHeight();
            height = src.getWidth();
        }
        int half = width / 2;
        int lineCount = height;
        // Each line grows while the side offset shrinks: with width 100 at stage 5 of 25, lines
        // are 20 wide and the offset is 100 * 20 / 100 = 20; at stage 25 the line is full width
        // with no offset.
        int lineSize = width * stage / totalStages;
        int offset = width * (totalStages - stage) / (totalStages * 4);

        int angle = 360 * stage / totalStages;//基准相位位置
        // The waves run across the image height; with 3 waves and a 60-row image, that is
        // 18 degrees per row.
        int dAngle = 360 * waves / lineCount;//偏移
        for (int i = 0; i < lineCount; i++) {//从最左侧逐渐到最右侧
            // The offset is scaled by the sine of this line's phase; >> 10 removes the table's
            // factor of 1024.
            int xOffset = offset * sin(angle) >> 10;
            if (horizontal == tableReady) {
                // Each pass clips to one centred line and redraws the whole image shifted by
                // xOffset, so only that line appears.
                g.setClip(x + half - lineSize / 2 + xOffset, y + i - xOffset, lineSize, 1);
                g.drawImage(src, x + xOffset, y - xOffset, 0);
            } else {
                g.setClip(x + i - xOffset, y + half - lineSize / 2 + xOffset, 1, lineSize);
                g.drawImage(src, x - xOffset, y + xOffset, 0);
            }
            angle += dAngle;
        }
    }
}

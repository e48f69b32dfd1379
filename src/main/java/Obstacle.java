/*
 * Holds one obstacle cut from image 13 in three equal rows. setPosition sizes it, move steps it 20
 * pixels right until a solid tile is found ahead, and draw shows one row.
 */
import javax.microedition.lcdui.Graphics;

/** 障碍物，所属于关卡层图形区块*/
public final class Obstacle {
    /** 障碍物初始X坐标*/
    public int x;
    /** 障碍物初始Y坐标*/
    public int y;
    /** 障碍物图形区块高和宽*/
    public int width, height;
    /** 障碍物图形偏移量依据height运算开窗*/
    public int bounceOffset;
    /** 是否落到地面，或者水平平面*/
    public boolean landed = false;
    /**落下开始*/
    public boolean falling = true;
    public final void draw(Graphics g, int xOffset, int yOffset) {
        g.setClip(x + xOffset, y + yOffset, width, height);
        // bounceOffset picks the row to show and is reset after each draw, so a chosen row lasts
        // one frame.
        g.drawImage(ImageLoader.images[13], x + xOffset, y + yOffset - bounceOffset * height, 0);
        bounceOffset = 0;
    }

    public final void move() {
        if (!falling) {
            return;
        }
        int nearProbeX;
        int farProbeX;
        if (GameScene.isSolid(nearProbeX = x + width + 10, y + height / 2)) {
            // Snaps to the 16-pixel tile edge: x 100 and width 30 probe 140, so x becomes 128 - 30
            // + 10 = 108.
            x = nearProbeX / 16 * 16 - width + 10;
            falling = false;
            return;
        }
        if (GameScene.isSolid(farProbeX = x + width + 20, y + height / 2)) {
            x = farProbeX / 16 * 16 - width + 10;
            falling = false;
            return;
        }
        x += 20;
    }

    public final void setPosition(int startX, int startY) {
        width = ImageLoader.imageWidths[13];
        height = ImageLoader.imageHeights[13] / 3;
        x = startX;
        y = startY;
    }
}

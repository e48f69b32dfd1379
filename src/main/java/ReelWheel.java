/*
 * Draws a looping wheel of cells, each cut from an image strip by value times height. setValues
 * fills a window of count values centred on position, wrapping at both ends. scroll changes
 * position and starts an animation, and each drawReel call moves scrollOffset 5 pixels until one
 * cell span has passed, then shifts the buffer. setSize must come before setOffset, because
 * cellSpan is derived from width or height.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReelWheel {
    /** 控件数据 */
    private byte[] values = {
    	0, 1, 2, 3, 4
    };

    /** 显示信息 */
    private byte[] buffer = {
    	0, 1, 2
    };

    /** 滚动坐标 */
    private int scrollOffset = 0;

    /** 滚动方向 */
    private byte scrollDirection = -1;

    /** 数据数组的最大下标 */
    private int lastIndex = 0;

    /** 总格子数 */
    private int count = 0;

    /** 数组处中间数字 */
    private int centerIndex = 0;

    /** 当前选中的位置 */
    public int position = 0;

    /** 图片宽高 */
    public int width = 0, height = 0;

    /** 每格占用的距离 */
    private int cellSpan = 20;

    /** 偏移量 */
    private int offset = 5;

    /** 是否为竖向模式 */
    private boolean vertical = true;

    public ReelWheel(boolean vertical) {
    	this.vertical = vertical;
    }

    /** 设置当前滚轮的显示信息 */
    public final void setValues(byte[] values, int index, int max) {
    	this.values = values;
    	this.lastIndex = this.values.length - 1;
    	this.count = max;
    	this.buffer = new byte[this.count];

    	int median = this.count >> 1;

    	// 显示游戏里的第几个数字
    	if (index >= 0) {
    		position = index;
    	}

    	// 把中间分开的数据整理出来显示在滚轮上
    	for (int i = 0; i < median; i++) {
    		// Wraps below index zero: with five values, count 3 and position 0, this reads
    		// values[4], and the other end reads values[1].
    		this.buffer[i] = this.values[position - median + i < 0 ? lastIndex + position - median + i + 1 : position - median + i];
    		this.buffer[count - i - 1] = this.values[position + median - i > lastIndex ? position + median - i - lastIndex - 1 : position + median - i];
    	}

    	this.buffer[median] = this.values[position];

    	this.centerIndex = median;
    }

    /** 设置每个图块的大小 */
    public final void setSize(int width, int height) {
    	this.width = width;
    	this.height = height;
    }

    /** 设置间隔的偏移量 */
    public final void setOffset(int offset) {
    	this.offset = offset;
    	if (this.vertical) {
    		cellSpan = width + this.offset;
    	} else {
    		cellSpan = height + this.offset;
    	}
    }

    /** 获取滚轮高度 */
    public final int getViewHeight() {
    	// The last cell has no trailing gap, so with count 3, cellSpan 25 and offset 5 this is 70.
    	return this.count * this.cellSpan - this.offset;
    }

    /** 绘制滚轮 */
    public final void drawReel(Graphics g, int x, int y, Image image) {
    	int tempY = 0;
    	int drawY = 0;

    	tempY = y;

    	// 游戏滚轮相关
    	for (int i = 0; i < count; i++) {
    		drawY = tempY;

    		// The clip is reset to the whole reel each time, so that clipRect can then narrow it
    		// to this one cell.
    		g.setClip(x, drawY, width, count * cellSpan - offset);

    		drawY += i * cellSpan + scrollOffset;

    		g.clipRect(x, drawY, width, height);

    		// The strip is shifted up so that only frame buffer[i] falls inside the cell clip.
    		g.drawImage(image, x, drawY - buffer[i] * height, 0);
    	}


    	int median = count >> 1;
    	byte nextValue = 0;

    	// 滚轮的滚动过程
    	// 滚轮向上移动
    	if (scrollDirection == 1) {
    		drawY = tempY;

    		g.setClip(x, drawY, width, count * cellSpan - offset);

        	// During an upward scroll, the incoming value enters one cell span above the top.
        	drawY -= cellSpan - scrollOffset;

        	// 滚轮循环变换开始
        	if (position - median < 0) {
        		nextValue = values[lastIndex + position - median + 1];
        	} else {
        		nextValue = values[position - median];
        	}

        	g.clipRect(x, drawY, width, height);

        	g.drawImage(image, x, drawY - (nextValue * height), 0);
    	// 滚轮向下移动
    	} else if (scrollDirection == 0) {
    		drawY = tempY;

    		g.setClip(x, drawY, width, count * cellSpan - offset);

        	// During a downward scroll, the incoming value enters just below the last cell.
        	drawY += count * cellSpan + scrollOffset;

        	// 滚轮末尾的循环数据
        	if (position + median > lastIndex) {
        		nextValue = values[position + median - lastIndex - 1];
        	} else {
        		nextValue = values[position + median];
        	}

        	g.clipRect(x, drawY, width, height);

        	g.drawImage(image, x, drawY - (nextValue * height), 0);
    	}

		drawY = tempY;

		g.setClip(x, drawY, width, count * cellSpan - offset);

		drawY += centerIndex * cellSpan + scrollOffset;

		g.clipRect(x, drawY, width, height);

		// Drawing at x - width shows the strip's second column for the selected cell.
		g.drawImage(image, x - width, drawY - values[position] * height, 0);

		switch (scrollDirection) {
		// 滚轮向下滚动
		case 0:
			scrollOffset -= 5;

			// 这个滚轮循环完成
			if (-scrollOffset >= cellSpan) {
				centerIndex--;

				scrollOffset = 0;

				scrollDirection = -1;

				// 数据位移
				for (int i = 0; i < count; i++) {
					if (i + 1 < count) {
						buffer[i] = buffer[i + 1];
					} else {
						buffer[i] = nextValue;
					}
				}
			}
			break;

		// 滚轮向上滚动
		case 1:
			scrollOffset += 5;

			// 这个滚轮循环完成
			if (scrollOffset >= cellSpan) {
				centerIndex++;

				scrollOffset = 0;

				scrollDirection = -1;

				// 数据位移
				for (int i = count - 1; i >= 0; i--) {
					if (i - 1 >= 0) {
						buffer[i] = buffer[i - 1];
					} else {
						buffer[i] = nextValue;
					}
				}
			}
			break;

		default:
			break;
		}
    }

    /** 滚轮控制 */
    public final void scroll(int key) {
    	// 滚轮正在滚动时不响应按键
    	if (scrollDirection != -1) {
    		// Keys are ignored until drawReel finishes the current scroll.
    		return;
    	}

    	// 获取用户按键，进入不同的运动方向状态进行滚轮设置
		switch (key) {
		case Canvas.KEY_NUM2: case Canvas.KEY_NUM4: case -1: case -3:
			scrollDirection = 1;
			// This is undone when drawReel completes the scroll, so during the animation the
			// centre cell slides from the row above back to the middle.
			centerIndex--;
			// Wraps around, so with five values, position 0 becomes 4.
			position = --position < 0 ? values.length - 1 : position;
			break;
		case Canvas.KEY_NUM6: case Canvas.KEY_NUM8: case -4: case -2:
			scrollDirection = 0;
			centerIndex++;
			position = ++position > values.length - 1 ? 0 : position;
			break;
		default:
			break;
		}
    }
}

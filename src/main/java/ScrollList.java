/*
 * Draws a vertical list of strings with an optional scroll bar from static state, so one list is
 * active at a time, and items must be set before use. In step mode (smoothScroll non-zero),
 * handleKey moves scrollIndex by one item. In smooth mode, scroll moves pixelOffset by 2 *
 * scrollStep per call and carries into scrollIndex each time a full itemHeight is crossed.
 * drawItems and drawScrollBar both read scrollIndex and pixelOffset.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollList {
	public static String[] items = null;	/*列表中显示的项目列表*/
	public static int scrollIndex;			/*当前显示的第一个项目的如索引*/
	public static int visibleCount;			/*可显示的项目数量*/
	public static int itemGap = 5;			/*选项的其间距*/
	public static int pixelOffset;			/*像素偏移量*/
	public static int smoothScroll = 1;		/*为0时平滑滚动*/
	public static byte scrollStep = 2;		/*滚动步幅*/
	public static int startX = 0;			/*滚动条的x坐标*/
	public static Font font = GameUtils.defaultFont;		/*字体*/
	public static int fontHeight = font.getHeight();		/*字体高度*/
	public static int itemHeight = fontHeight + itemGap;	/*列表项的高度*/
	public static boolean showScrollBar = true;				/*是否显示滚动条*/
	public static int colorScrollTrack = 0xffffff;			/*滚动轨道的颜色*/
	public static int colorScrollThumb = 0xfff1de;			/*滚动拖动块的颜色*/
	public static int colorScrollHighlight = 0xe50a8b;  	/*滚动条高亮部分的颜色*/
	public static int colorScrollBorder = 0xe918fc;  		/*滚动条边框的颜色*/
	public static boolean underline = true;					/*是否在文字下方画线*/
	public static int textColor = 0xffffff;				/*文本颜色*/
	public static int outlineColor = 0xffb8f1;			/*文字描边的颜色*/

	/**
	 * 重置
	 */
	public static final void reset() {
		scrollIndex = 0;
		pixelOffset = 0;
		showScrollBar = true;
		setItemGap(5);
	}

	/**
	 * Keeps itemHeight equal to fontHeight + itemGap, so gap changes go through here.
	 */
	public static final void setItemGap(int val) {
		itemGap = val;
		itemHeight = fontHeight + itemGap;
	}

	/**
	 * 手动切换列表选项
	 *
	 * @param key 键值
	 */
	public static final void scroll(int key) {
		if (smoothScroll != 0) {
			return;
		}
		switch (key) {
			case -2:
			case Canvas.KEY_NUM8: //向下翻页

				if (scrollIndex + visibleCount >= items.length && pixelOffset == 0) {
					return;
				}
				// With itemHeight 17 and step 2, five calls reach -20: scrollIndex rises by one
				// and -3 carries over. Reaching the last full page snaps the offset to 0, and
				// going past it wraps to the top.
				pixelOffset -= scrollStep * 2;

				if (Math.abs(pixelOffset) >= itemHeight) {
					scrollIndex++;
					if (scrollIndex + visibleCount > items.length) {
						scrollIndex = 0;
						pixelOffset = 0;
						return;
					}
					if (scrollIndex + visibleCount + 1 > items.length) {
						pixelOffset = 0;
						return;
					}
					pixelOffset = itemHeight - Math.abs(pixelOffset);
				}
				break;
			case -1:
			case Canvas.KEY_NUM2: //向上翻页

				if (scrollIndex == 0 && pixelOffset == 0) {
					return;
				}
				pixelOffset += scrollStep * 2;
				if (Math.abs(pixelOffset) >= itemHeight) {
					scrollIndex--;
					if (scrollIndex < 0) {
						// Moving above the first item wraps to the last full page, aligned.
						scrollIndex = items.length - visibleCount;
						pixelOffset = 0;
						return;
					}
					if (scrollIndex < 1) {
						pixelOffset = 0;
						return;
					}
					// Mirrors the downward case: an offset of 20 moves up one item and leaves 3.
					pixelOffset = Math.abs(pixelOffset) - itemHeight;
				}
				break;
		}
	}

	/**
	 * 接收键盘事件
	 *
	 * @param key 键值
	 */
	public static final void handleKey(int key) {
		switch (key) {
			case Canvas.KEY_NUM1: //加速
				if (scrollStep < 5) {
					scrollStep++;
					return;
				}
				break;
			case Canvas.KEY_NUM3: //减速
				if (scrollStep > 1) {
					scrollStep--;
					return;
				}
				break;
			case -4:
			case Canvas.KEY_NUM6:
				scrollIndex = 0;
				pixelOffset = 0;
				return;
			case -3:
			case Canvas.KEY_NUM4:
				scrollIndex = 0;
				pixelOffset = 0;
				return;
			case Canvas.KEY_NUM0:
				if (smoothScroll == 0) {
					smoothScroll = 1;
				} else {
					smoothScroll = 0;
				}
				pixelOffset = 0;
				return;
			case -2:
			case Canvas.KEY_NUM8: //向下翻页
				if (smoothScroll == 0) {
					return;
				}
				if (items.length > visibleCount) {
					// With 10 items and 4 visible, moving down from index 6 wraps to 0 and moving
					// up from 0 goes to 6; lists no longer than the visible count stay put.
					scrollIndex = ++scrollIndex + visibleCount > items.length ? 0 : scrollIndex;
					return;
				}
				break;
			case -1:
			case Canvas.KEY_NUM2: //向上翻页
				if (smoothScroll == 0) {
					return;
				}
				if (items.length > visibleCount) {
					scrollIndex = --scrollIndex < 0 ? items.length - visibleCount : scrollIndex;
					return;
				}
				break;
		}
	}

	/**
	 * @param g      Graphics
	 * @param x      绘制的x坐标
	 * @param y      绘制的y坐标
	 * @param align  水平对齐方式(0左、1居中、2右)
	 * @param anchor 垂直锚点(0上、1中、2下)
	 */
	public static final void drawItems(Graphics g, int x, int y, int align, int anchor) {
		int count;
		int row;
		int lineX;
		int[] anchorOffsets = new int[3];
		// With itemHeight 17, itemGap 5 and 4 rows, anchor 1 lifts the block by (68 - 5) >> 1 = 31
		// and anchor 2 lifts it by 73.
		anchorOffsets[1] = -(itemHeight * (count = (visibleCount > items.length ? items.length : visibleCount)) - itemGap >> 1);
		anchorOffsets[2] = -itemHeight * count - itemGap;
		g.setClip(0, 0, 240, 320);
		int start = 0;
		// Smooth mode clips to the block and draws one extra row above and below, so rows shifted
		// by pixelOffset are cut at the edges rather than leaving gaps; count is restored after
		// the loop.
		if (smoothScroll == 0) {
			g.setClip(0, y + anchorOffsets[anchor], 240, itemHeight * count + 1);
			++count;
			start = -1;
		}
		for (row = start; row < count; ++row) {
			if (row + scrollIndex >= 0 && row + scrollIndex < items.length) {
				GameUtils.drawOutlinedText(g, items[row + scrollIndex], x,
						y + itemHeight * row + anchorOffsets[anchor] + pixelOffset, outlineColor, textColor, align);
				if (underline) {
					// Align 0, 1 and 2 anchor the text left, centre and right, so subtracting
					// width * align / 2 puts the underline under the text.
					lineX = x - font.stringWidth(items[row + scrollIndex]) * align / 2;
					int lineY = y + font.getHeight() + 1 + itemHeight * row + anchorOffsets[anchor] + pixelOffset;
					drawColoredLine(g, lineX, lineY, lineX + font.stringWidth(items[row + scrollIndex]),
							lineY, 0xffffff);
				}
			}
		}
		if (smoothScroll == 0) {
			--count;
		}
		if (!showScrollBar) {
			return;
		}
		// The bar shows only when items exceed the visible rows, and it is drawn at startX rather
		// than x.
		if (items.length > count) {
			int barHeight = count * itemHeight - itemGap;
			drawScrollBar(g, startX, y + anchorOffsets[anchor], barHeight, count, items.length, scrollIndex);
		}
	}

	public static final void drawColoredLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}

	public static final void drawScrollBar(Graphics g, int x, int y, int height, int visibleCount, int total, int currentIndex) {
		g.setColor(colorScrollTrack);
		g.fillRect(x, y + 2, 4, height);
		// Thumb offset and length are proportional: height 63, 10 items, 4 visible and index 3
		// give an 18-pixel offset and a length of 63 - 37 = 26 pixels. A pixelOffset of -3 lowers
		// the thumb by one more pixel.
		int pixelShift = -pixelOffset * height / total / itemHeight;
		int thumbY = y + 2 + currentIndex * height / total + pixelShift;
		int thumbHeight = height - (total - visibleCount) * height / total;
		g.setColor(colorScrollThumb);
		g.fillRect(x + 1, thumbY, 3, thumbHeight);
		g.setColor(colorScrollHighlight);
		g.fillRect(x + 2, thumbY, 1, thumbHeight);
		g.setColor(colorScrollBorder);
		g.drawRect(x, y + 2 - 1, 4, height + 1);
	}
}

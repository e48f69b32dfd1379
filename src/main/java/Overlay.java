/*
 * Paints the black wipe of a running Transition over the 240x320 screen and advances it once per
 * draw, so the paint rate sets the wipe's speed.
 */
import javax.microedition.lcdui.Graphics;

/** 在当前屏幕之上绘制 Transition 的擦除动画 */
public final class Overlay {

	public static final void draw(Graphics g) {
		if (Transition.direction == 0) {
			return;
		}
		int w = 240 * Transition.step / Transition.STEPS;
		int h = 320 * Transition.step / Transition.STEPS;
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		switch (Transition.type) {
			case 0:
				g.fillRect(0, 0, w, 320);
				break;
			case 1:
				g.fillRect(0, 0, 240, h);
				break;
			default:
				// The box is centred: at step 4 of 8, w=120 and h=160, drawn from (60,80).
				g.fillRect(240 - w >> 1, 320 - h >> 1, w, h);
		}
		Transition.advance();
	}
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the SMS billing service's wait screen; it is not the real service and sends no
 * SMS. It always answers unpaid: isDone() finds no paid record, and any key answers 4 (send
 * failed) to ScreenManager. The pay resources that ScreenManager names are not read.
 */
public final class WaitScreen extends Canvas {
	private static String title = "";

	public static final void init(byte playIndex, String name, String message, String image) {
		title = name;
	}

	public static final boolean isDone() {
		return false;
	}

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		g.drawString(title, 10, 10, 0);
		g.drawString("短信计费服务不可用", 10, 40, 0);
		g.drawString("按任意键返回", 10, 70, 0);
	}

	protected final void keyPressed(int key) {
		ScreenManager.setResult(4);
		ScreenManager.restoreScreen();
		ScreenManager.notifyWaiter();
	}
}

/*
 * Shows a full-screen menu of four coin packages and carries out the confirmed purchase from the
 * game thread. handleKey moves the selection or sets pendingAction to 0. update, run every frame,
 * calls ScreenManager.show while pendingAction stays 0; a result of 3 adds the package's coins to
 * GameScene and saves, while 4 drops the request.
 */
import javax.microedition.lcdui.Graphics;

public final class PayDialog {
	public static PayDialog instance = new PayDialog();
	public static byte pendingAction = -1;
	private final static String[] messages = new String[]{"您的金币不足,",
		"您可以选择:",
		"发1条短信得2000金币",
		"发2条短信得5000金币",
		"发3条短信得10000金币",
		"发4条短信得50000金币"};
	private final static int[] prices = new int[]{2000, 5000, 10000, 50000};
	public static boolean visible = false;
	/**
	 * Indexes messages directly and ranges over 2 to 5, the package lines, so the two header lines
	 * are never highlighted; option 3 uses resource index 2 and prices[1], which is 5000 coins.
	 */
	private static int selectedOption = 2;

	public PayDialog() {
	}

	public final static void setPendingAction(int action) {
		pendingAction = (byte) action;
	}

	public final static void update() {
		instance.processPayment();
	}

	private final void processPayment() {
		switch (pendingAction) {
			case 0: {
				byte result = 0;
				if ((result = ScreenManager.show(MainMIDlet.instance, GameCanvas.instance,
						(byte) 0, "GoHome",
						new StringBuffer("/index").append(selectedOption - 1).append(".class_").toString(),
						new StringBuffer("/pay_one").append(selectedOption - 1).append(".txt").toString())) == 3) {
					System.out.println("发送成功!");
					System.out.println("此时可设置进入游戏");
					ScreenManager.showMessage("GoHome", (byte) 0);
				} else if (result == 4) {
					System.out.println("发送失败!");
					pendingAction = -1;
				} else if (result == -2) {
					System.out.println("存在付费成功的记录!");
					System.out.println("此时可设置进入游戏");
				} else if (result == -1) {
					System.out.println("表示未知原因的错误");
				}
				switch (result) {
					case 3:
						pendingAction = -1;
						GameScene.coins += prices[selectedOption - 2];
						GameScene.saveGame();
						break;
				}
			}

				break;
		}
	}

	public final static boolean drawMenu(Graphics g) {
		if (!visible) {
			return false;
		} else {
			// Rows are 23 pixels apart and centred: six rows take 138 pixels, so the first starts
			// at y 91.
			int totalHeight = messages.length * 23;
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			int i = 0;
			for (; i < messages.length; ++i) {
				int textWidth = GameUtils.defaultFont.stringWidth(messages[i]);
				if (i == selectedOption) {
					g.setColor(0xff0000);
				} else {
					g.setColor(0xfffffff);
				}

				g.drawString(messages[i], 240 - textWidth >> 1, (320 - totalHeight >> 1) + i * 23, 0);
			}

			g.setColor(0xfffffff);
			g.drawString("确定", 2, 320 - GameUtils.defaultFont.getHeight() - 2, 0);
			g.drawString("返回", 238 - GameUtils.defaultFont.stringWidth("返回"), 320 - GameUtils.defaultFont.getHeight() - 2, 0);
			return true;
		}
	}

	public final static boolean handleKey() {
		if (!visible) {
			return false;
		} else {
			switch (GameCanvas.lastKeyPressed) {
				case -7:
				case 35:
					visible = false;
					break;
				case -6:
				case -5:
				case 42:
				case 53:
					pendingAction = 0;
					break;
				case -2:
				case 56:
					// The selection wraps between 5 and 2.
					++selectedOption;
					if (selectedOption > 5) {
						selectedOption = 2;
					}
					break;
				case -1:
				case 50:
					--selectedOption;
					if (selectedOption < 2) {
						selectedOption = 5;
					}
					break;
			}
			// Returns true while visible, so every key is swallowed and the screen below gets
			// none.
			return true;
		}
	}
}

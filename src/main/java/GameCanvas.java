/*
 * Runs the game as one full-screen canvas driven by its own frame thread. startGame must run
 * first, because flush and the MIDlet lifecycle calls go through the static instance it creates.
 * Each frame, run updates the active screen and the pay dialog and queues a repaint. paint and the
 * key handlers dispatch on the shared screenState value, and a visible PayDialog takes over both
 * drawing and keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/** 游戏底层核心类 */
public final class GameCanvas extends Canvas implements Runnable {
	public static GameCanvas instance = null;
	public static int keyTimer = -1;
	public static boolean acceptingInput = true;
	public static int lastKeyPressed;
	public static int lastKeyReleased;
	public static int frameCount;
	public static boolean running = true;
	private static Thread gameThread = null;
	public static int frameDelay = 100;
	/**
	 * Element 0 is the active screen: 0 to 3 select the handlers below, and any other value only
	 * draws the overlay.
	 */
	public static byte[] screenState = new byte[]{-1};

	public final static byte getScreen() {
		return screenState[0];
	}

	public final static void setScreen(byte screen) {
		screenState[0] = screen;
	}

	public GameCanvas() {
	}

	/**
	 * 启动游戏
	 *
	 * @param display 要显示画布的Display
	 */
	public final static void startGame(Display display) {
		instance = new GameCanvas();
		instance.setFullScreenMode(true);
		display.setCurrent(instance);
		gameThread = new Thread(instance);
		gameThread.setPriority(Thread.MAX_PRIORITY);
		gameThread.start();
	}

	public final void paint(Graphics g) {
		frameCount++;
		g.setFont(GameUtils.defaultFont);
		g.setClip(0, 0, 240, 320);
		g.setColor(0xffffff);
		g.fillRect(0, 0, 240, 320);
		// A visible pay dialog covers the whole screen, so the scene and the overlay are skipped
		// for that frame.
		if (PayDialog.drawMenu(g)) {
			return;
		} else {
			switch (screenState[0]) {
				case 0:
					SplashScreen.drawSplash(g);
					break;
				case 1:
					MenuScreen.draw(g);
					break;
				case 2:
					GameScene.render(g);
					break;
				case 3:
					ImageLoader.drawLoading(g);
					break;
			}
			Overlay.draw(g);
			return;
		}

	}

	/**
	 * Screens 0 and 1 change only on key presses.
	 */
	public final static void updateScreen() {
		switch (screenState[0]) {
			case 0:
				return;
			case 1:
				return;
			case 2:
				GameScene.updateGame();
				return;
			case 3:
				ImageLoader.update();
				return;
		}
	}

	public final void keyPressed(int key) {
		if (!acceptingInput) {
			return;
		}
		lastKeyPressed = key;
		keyTimer = 10000;
		if (PayDialog.handleKey()) {
			return;
		}
		switch (screenState[0]) {
			case 0:
				SplashScreen.handleKeyAction();
				break;
			case 1:
				MenuScreen.update();
				break;
			case 2:
				GameScene.handleInput();
				break;
		}
	}

	public final void keyReleased(int key) {
		if (!acceptingInput) {
			return;
		}
		lastKeyReleased = key;
		keyTimer = 20000;
		switch (screenState[0]) {
			case 0:
			case 1:
				return;
			case 2:
				GameScene.handleKeyRelease();
				return;
		}
	}

	public final void showNotify() {
		LifecycleHandler.onResume();
	}

	public final void hideNotify() {
		LifecycleHandler.onPause();
	}

	/**
	 * Paints synchronously, unlike the queued repaint in run.
	 */
	public final static void flush() {
		instance.repaint();
		instance.serviceRepaints();
	}


	public final void run() {
		while (running) {
			long before = System.currentTimeMillis();
			updateScreen();
			PayDialog.update();
			repaint();
			int delayCounter = 0;
			long after = System.currentTimeMillis();
			// Waits until frameDelay ms have passed since the frame began, sleeping 10 ms on the
			// first check and on every 16th after it: with frameDelay 100 and 30 ms of work, it
			// waits about 70 ms more.
			while (after - before < frameDelay) {
				after = System.currentTimeMillis();
				if ((delayCounter & 15) == 0) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				++delayCounter;
			}
			Thread.yield();
		}
	}


}

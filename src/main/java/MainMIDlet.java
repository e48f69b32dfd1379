/*
 * Connects the MIDlet lifecycle to the game: the first startApp stores this MIDlet, prepares the
 * splash screen and starts the canvas, and later starts, pauses and exit go to the canvas and
 * LifecycleHandler.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MainMIDlet extends MIDlet {
	public static MainMIDlet instance = null;

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {

	}

	public final void pauseApp() {
		if (GameCanvas.instance != null) {
			GameCanvas.instance.hideNotify();
		}
	}

	public final void startApp() throws MIDletStateChangeException {
		Display display;
		// A current displayable plus a stored instance means a resume, so the game thread is not
		// started twice.
		if ((display = Display.getDisplay(this)).getCurrent() != null && instance != null) {
			GameCanvas.instance.showNotify();
		} else {
			//全局存储
			instance = this;

			SplashScreen.init();

			//	游戏开始
			GameCanvas.startGame(display);
		}
	}

	public static final void exitApp() {
		try {
			GameCanvas.running = false;
			LifecycleHandler.onExit();
			instance.notifyDestroyed();
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}

	public static final String readAppProperty(String key) {
		return instance.getAppProperty(key);
	}
}

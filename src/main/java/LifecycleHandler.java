/*
 * Routes MIDlet lifecycle events to Navigator: exit and pause close the current player, and resume
 * replays the remembered track with its loop count.
 */
import javax.microedition.midlet.MIDletStateChangeException;

/** 程序生命周期：退出、暂停和恢复时处理背景音乐 */
public final class LifecycleHandler {

	/** 退出前停止音乐并销毁 MIDlet */
	public static final void onExit() throws MIDletStateChangeException {
		Navigator.refresh();
		MainMIDlet.instance.destroyApp(true);
	}

	/** 暂停时停止音乐 */
	public static final void onPause() {
		Navigator.refresh();
	}

	/** 恢复时重新播放当前场景的音乐 */
	public static final void onResume() {
		if (Navigator.track != null) {
			Navigator.goTo(Navigator.track, Navigator.loops);
		}
	}
}

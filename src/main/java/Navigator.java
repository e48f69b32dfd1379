/*
 * Plays one MIDI track at a time from /music/<name>.mid. goTo closes any old player and records
 * the track and loop count so onResume can replay them. It only builds a new player when music is
 * enabled.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;

/** 背景音乐播放器，每个场景一首曲目，位于 /music/曲目名.mid */
public final class Navigator {
	/** 音乐开关 */
	public static boolean musicEnabled = false;
	/** 当前场景的曲目和循环次数，恢复时重新播放 */
	public static String track = null;
	public static int loops = -1;
	private static javax.microedition.media.Player player = null;

	/**
	 * 切换到场景的曲目。音乐关闭时只记下曲目。
	 *
	 * @param name      曲目名
	 * @param loopCount 循环次数，-1 为无限循环
	 */
	public static final void goTo(String name, int loopCount) {
		refresh();
		// Recorded even when music is off, so a later resume still knows which track belongs to
		// the scene.
		track = name;
		loops = loopCount;
		if (!musicEnabled) {
			return;
		}
		try {
			// The leading slash makes the path absolute from the classpath root.
			InputStream is = "".getClass().getResourceAsStream(new StringBuffer("/music/").append(name).append(".mid").toString());
			player = Manager.createPlayer(is, "audio/midi");
			player.setLoopCount(loopCount);
			player.start();
		} catch (Exception e) {
			// 没有声音设备时不播放，游戏照常进行
			System.out.println(new StringBuffer("音乐播放出错：").append(name).append(" ").append(e).toString());
			player = null;
		}
	}

	/** 停止并释放当前播放的音乐 */
	public static final void refresh() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}

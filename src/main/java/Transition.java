/**
 * 场景切换的擦除动画。begin 开始遮住屏幕，遮满后把 setMode 和 queue 记下的场景交给 ImageLoader
 * 加载；加载完成后 start 揭开新场景。每帧由 Overlay.draw 绘制并推进。
 */
public final class Transition {
	/** 遮住或揭开所用的帧数 */
	public static final int STEPS = 8;
	/** 擦除方式：0 从左到右，1 从上到下，2 从中心展开 */
	public static byte type = 0;
	/** 遮住的程度，0 到 STEPS */
	public static int step = 0;
	/** 1 正在遮住，-1 正在揭开，0 没有动画 */
	public static int direction = 0;
	// 遮满后要加载的场景，以及加载完成后写入的数组和值
	private static byte mode = -100;
	private static byte[] target = null;
	private static byte value = 0;

	public static final void begin(byte wipe) {
		type = wipe;
		step = 0;
		direction = 1;
	}

	public static final void setMode(byte scene) {
		mode = scene;
	}

	public static final void queue(byte[] data, byte loadedValue) {
		target = data;
		value = loadedValue;
	}

	public static final void start(byte wipe) {
		type = wipe;
		step = STEPS;
		direction = -1;
	}

	/** 推进一帧；遮满时开始加载场景 */
	public static final void advance() {
		step += direction;
		if (step <= 0 || step >= STEPS) {
			if (direction == 1) {
				ImageLoader.setState(mode);
				ImageLoader.queueWrite(target, value);
			}
			direction = 0;
		}
	}
}

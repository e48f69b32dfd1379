/**
 * Reports whether at least interval milliseconds have passed since the last true result, starting
 * the clock on the first call; leftover time carries over, so with interval 100 and 130 ms
 * elapsed, carryOver becomes 30 and the next true comes 70 ms later.
 */
public final class IntervalTimer {
    public boolean firstCall = true;
	public long startTime, now, carryOver;
	public int interval = 0;

    public IntervalTimer(int interval) {
    	this.interval = interval;
    }

    public final boolean isIntervalElapsed() {
        if (this.firstCall) {

            // 记录初始时间
        	this.startTime = System.currentTimeMillis();
        	this.firstCall = false;
        }

        // 获得当前时间
        now = System.currentTimeMillis();

        // 当下一帧的时间已经大于设置的时间时
        if (now - startTime + carryOver >= interval) {
            carryOver = (now - startTime + carryOver) - interval;

            // 初始化时间
            startTime = now;

            return true;
        }

        return false;
    }
}

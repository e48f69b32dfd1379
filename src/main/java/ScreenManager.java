import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class ScreenManager {
    private static MIDlet midlet = null;
    private static Displayable returnScreen = null;
    private static WaitScreen screen = new WaitScreen();
    private static ScreenManager lock = new ScreenManager();
    private static byte result = -1;

    /**
     * 显式等待操作，阻塞直到结果被设置
     *
     * @param midlet       MIDlet实例对象
     * @param returnScreen 返回显示的Displayable对象的引用
     * @return byte 结果值，-2 表示无需等待
     */
    public static final byte show(MIDlet midlet, Displayable returnScreen, byte playIndex, String title, String message, String image) {
        result = -1;
        WaitScreen.init(playIndex, title, message, image);
        if (WaitScreen.isDone()) {
            result = -2;
            return result;
        }
        ScreenManager.midlet = midlet;
        ScreenManager.returnScreen = returnScreen;
        Display.getDisplay(midlet).setCurrent(screen);
        try {
            // Loops because notifyAll can wake it while result is still -1. Only setResult with
            // another value, followed by notifyWaiter, ends the wait. The result is checked while
            // holding the lock, so a notify between the check and the wait is not missed. An
            // interrupt ends it early and may return -1.
            synchronized (lock) {
                while (result == -1) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 显示简单的弹窗
     */
    public static final void showMessage(String title, byte infoIndex) {
        MessageHandler.display(title, infoIndex);
    }

    public static final void setResult(int input) {
        // Cast to byte, so values outside -128 to 127 wrap.
        result = (byte) input;
    }

    public static final void restoreScreen() {
        Display.getDisplay(midlet).setCurrent(returnScreen);
        // A second call without a new show displays the wait screen.
        returnScreen = screen;
    }

    public static final void notifyWaiter() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}

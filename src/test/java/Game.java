import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the game in MicroEmulator's headless mode on the 240x320 device, once a JVM, and reaches
 * its classes through the emulator's MIDlet class loader, which loaded them.
 */
public final class Game {
	private static ClassLoader loader;

	public static synchronized void start() {
		if (loader != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory", "MainMIDlet"});
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null
				&& MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMIDlet"));
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		waitFor("the canvas", () -> get("GameCanvas", "instance") != null);
	}

	/** Ends the MIDlet as its exit entry does and starts it again in the same emulator, whose record stores stay. */
	public static void restart() {
		if (MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMIDlet")) {
			call("MainMIDlet", "exitApp");
		}
		waitFor("the MIDlet to end", () -> !"MainMIDlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));
		try {
			Field instance = Class.forName("org.microemu.app.Common").getDeclaredField("instance");
			instance.setAccessible(true);
			Object common = instance.get(null);
			common.getClass().getMethod("initMIDlet", boolean.class).invoke(common, true);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		waitFor("the new MIDlet", () -> MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMIDlet"));
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		waitFor("the canvas", () -> get("GameCanvas", "instance") != null);
	}

	/** Starts the game and takes it through the splash and the sound prompt (music off) to the reel menu. */
	public static void toMenu() {
		start();
		if (screen() != 0) {
			return;
		}
		waitFor("the sound prompt", () -> number("SplashScreen", "showState") == -1);
		key(-7);
		waitForScreen(1);
		key(53);
		waitFor("the menu", () -> Boolean.FALSE.equals(get("MenuScreen", "firstFrame")));
	}

	/** From the menu to the station map, with a save whose coins pay every entry fee. */
	public static void toStations() {
		toMenu();
		set("GameScene", "coins", 20000);
		call("GameScene", "saveGame");
		enter(0);
	}

	/** From the station map: plays a station, whose fee the save's coins pay. */
	public static void play(int station) {
		while (number("MenuScreen", "selected") != station) {
			key(-1);
		}
		key(-5);
		waitForScreen(2);
	}

	/** Turns the main menu's reel down to an entry and enters it. */
	public static void enter(int entry) {
		enter(get("MenuScreen", "menu"), entry);
	}

	/** Turns a menu's reel down to an entry and enters it. */
	public static void enter(Object menu, int entry) {
		while (number(menu, "position") != entry) {
			key(-2);
			waitFor("the reel", () -> number(menu, "scrollDirection") == -1);
		}
		key(-5);
	}

	/** The displayable that the phone shows. */
	public static Object current() {
		try {
			Class<?> display = type("javax.microedition.lcdui.Display");
			Object midlet = MIDletBridge.getCurrentMIDlet();
			Object d = display.getMethod("getDisplay", type("javax.microedition.midlet.MIDlet")).invoke(null, midlet);
			return display.getMethod("getCurrent").invoke(d);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the billing stand-in's screen and presses a key on it, which answers unpaid. */
	public static void answerUnpaid() {
		waitFor("the billing screen", () -> current().getClass().getName().equals("WaitScreen"));
		try {
			Method press = current().getClass().getDeclaredMethod("keyPressed", int.class);
			press.setAccessible(true);
			press.invoke(current(), 53);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		waitFor("the unpaid answer", () -> number("PayDialog", "pendingAction") == -1);
	}

	/** Waits for the billing stand-in's screen and answers paid, as only a test may. */
	public static void answerPaid() {
		waitFor("the billing screen", () -> current().getClass().getName().equals("WaitScreen"));
		call("ScreenManager", "setResult", 3);
		call("ScreenManager", "restoreScreen");
		call("ScreenManager", "notifyWaiter");
		waitFor("the payment", () -> number("PayDialog", "pendingAction") == -1);
	}

	/** Presses a key and holds it. */
	public static void press(int code) {
		canvasKey("keyPressed", code);
	}

	public static void release(int code) {
		canvasKey("keyReleased", code);
	}

	/** The music player's state, 0 when there is none. */
	public static int music() {
		Object player = get("Navigator", "player");
		try {
			if (player == null) {
				return 0;
			}
			Method getState = player.getClass().getMethod("getState");
			getState.setAccessible(true);
			return (Integer) getState.invoke(player);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static Class<?> type(String name) {
		try {
			return loader.loadClass(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A static field of a game class. */
	public static Object get(String cls, String name) {
		return get(type(cls), null, name);
	}

	/** A field of a game object, or a static one where obj is null. */
	public static Object get(Class<?> c, Object obj, String name) {
		try {
			return field(c, name).get(obj);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static int number(String cls, String name) {
		return ((Number) get(cls, name)).intValue();
	}

	public static int number(Object obj, String name) {
		return ((Number) get(obj, name)).intValue();
	}

	public static Object get(Object obj, String name) {
		return get(obj.getClass(), obj, name);
	}

	public static void set(String cls, String name, Object value) {
		try {
			field(type(cls), name).set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object obj, String name, Object value) {
		try {
			field(obj.getClass(), name).set(obj, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a static method of a game class by name. */
	public static Object call(String cls, String name, Object... args) {
		try {
			for (Method m : type(cls).getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(null, args);
				}
			}
			throw new AssertionError("no method " + cls + "." + name);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until a scene has loaded and the game takes keys again: 1 title, 2 stage. */
	public static void waitForScreen(int screen) {
		waitFor("screen " + screen, () -> screen() == screen && Boolean.TRUE.equals(get("GameCanvas", "acceptingInput"))
				&& number("ImageLoader", "state") == -100);
	}

	public static int screen() {
		return ((Number) call("GameCanvas", "getScreen")).intValue();
	}

	/** Presses and releases a key on the game's canvas, as the phone's keypad does. */
	public static void key(int code) {
		press(code);
		release(code);
	}

	private static void canvasKey(String method, int code) {
		try {
			type("GameCanvas").getMethod(method, int.class).invoke(get("GameCanvas", "instance"), code);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static int element(Object array, int i) {
		return ((Number) Array.get(array, i)).intValue();
	}

	public static String text(Object array, int i, int j) {
		return (String) Array.get(Array.get(array, i), j);
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			pause(20);
		}
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}

/*
 * Ordered tests share one emulator run, and later ones rely on the screen and MIDlet state left by
 * earlier ones. They cover startup through the logos, the sound prompt and the wipe to the title,
 * and ImageLoader's queued writes. They also cover the music entry with pause and resume, exit, a
 * restart with music declined, and ReelWheel's buffer.
 */
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.*;

/** The start to the reel menu, the music entry with pause and resume, and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	/**
	 * Player.STARTED from the media API, which Game.music returns for a playing track.
	 */
	private static final int STARTED = 400;

	private static int pixel(int x, int y) {
		// Reads the emulator's display image and masks off alpha, leaving 0xRRGGBB.
		BufferedImage screen = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
		return screen.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void a_startShowsTheLogosThePromptAndTheReelMenu() {
		Game.start();
		Game.waitFor("the spinning logo", () -> Game.number("SplashScreen", "showState") == 1);
		Game.waitFor("the sound prompt", () -> Game.number("SplashScreen", "showState") == -1);
		// Key -6 at the sound prompt switches music on, whereas toMenu presses -7 to start with it
		// off.
		Game.key(-6);
		assertEquals(true, Game.get("Navigator", "musicEnabled"));
		// The wait is for screen 3, seen while the wipe covers the screen and before the title
		// loads.
		Game.waitFor("the wipe", () -> Game.screen() == 3);
		Game.waitForScreen(1);
		Game.waitFor("the wipe to open", () -> Game.number("Transition", "direction") == 0);
		assertEquals(true, Game.get("MenuScreen", "firstFrame"));
		assertEquals("title", Game.get("Navigator", "track"));
		assertEquals(STARTED, Game.music());
		// The pause gives the title art time to be painted before pixel (5,5) is sampled.
		Game.pause(300);
		assertEquals("the title art is drawn", 0x283c78, pixel(5, 5));

		Game.key(53);
		Game.waitFor("the menu", () -> Boolean.FALSE.equals(Game.get("MenuScreen", "firstFrame")));
		Object values = Game.get(Game.get("MenuScreen", "menu"), "values");
		assertArrayEquals(new byte[] {0, 2, 3, 5, 6}, (byte[]) values);
	}

	@Test
	public void ab_twoWritesQueuedBeforeALoadFinishesReturnToTheScreenBeforeIt() {
		byte[] first = new byte[1];
		byte[] second = new byte[1];
		// Both writes are queued before setState(0) starts a load, and each must land when the
		// title finishes loading.
		Game.call("ImageLoader", "queueWrite", first, (byte) 5);
		Game.call("ImageLoader", "queueWrite", second, (byte) 6);
		Game.call("ImageLoader", "setState", (byte) 0);
		Game.waitForScreen(1);
		assertEquals(5, first[0]);
		assertEquals(6, second[0]);
	}

	@Test
	public void b_musicEntryTurnsTheTitleTrackOffAndOnAndPauseStopsIt() {
		// Entry 2 toggles music: test a turned it on, so entering switches it off and closes the
		// player.
		Game.enter(2);
		assertEquals(false, Game.get("Navigator", "musicEnabled"));
		assertEquals(0, Game.music());
		assertEquals(4, Game.element(Game.get(Game.get("MenuScreen", "menu"), "values"), 2));
		Game.key(-5);
		assertEquals(true, Game.get("Navigator", "musicEnabled"));
		assertEquals(STARTED, Game.music());
		assertEquals("title", Game.get("Navigator", "track"));

		Object midlet = MIDletBridge.getCurrentMIDlet();
		try {
			// pauseApp and startApp are called directly on the MIDlet; the player must close on
			// pause and a new one start on resume.
			midlet.getClass().getMethod("pauseApp").invoke(midlet);
			assertEquals(0, Game.music());
			midlet.getClass().getMethod("startApp").invoke(midlet);
			assertEquals(STARTED, Game.music());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void c_exitEntryEndsTheMIDlet() {
		// Entry 4 exits: the canvas's running flag is off and the player closed before the MIDlet
		// ends.
		Game.enter(4);
		assertEquals(false, Game.get("GameCanvas", "running"));
		assertEquals(0, Game.music());
		Game.waitFor("the MIDlet to end", () -> !"MainMIDlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));
	}

	@Test
	public void d_rightSoftAtTheSoundPromptStartsWithMusicOff() {
		// restart reopens the MIDlet in the same emulator, so toMenu meets the sound prompt again.
		Game.restart();
		Game.toMenu();
		assertEquals(false, Game.get("Navigator", "musicEnabled"));
		assertEquals("title", Game.get("Navigator", "track"));
		assertEquals(0, Game.music());
	}

	@Test
	public void e_aReelOfFiveCellsShowsTwoNeighboursOnEachSideWrappingAround() throws ReflectiveOperationException {
		Game.start();
		// With 5 cells the buffer holds the value at the given index in the middle and two
		// neighbours on each side, wrapping around the 7 values: index 0 gives 5, 6, 0, 1, 2.
		Object reel = Game.type("ReelWheel").getConstructor(boolean.class).newInstance(false);
		Method setValues = reel.getClass().getMethod("setValues", byte[].class, int.class, int.class);
		setValues.invoke(reel, new byte[] {0, 1, 2, 3, 4, 5, 6}, 0, 5);
		assertArrayEquals(new byte[] {5, 6, 0, 1, 2}, (byte[]) Game.get(reel, "buffer"));
		setValues.invoke(reel, new byte[] {0, 1, 2, 3, 4, 5, 6}, 6, 5);
		assertArrayEquals(new byte[] {4, 5, 6, 0, 1}, (byte[]) Game.get(reel, "buffer"));
	}
}

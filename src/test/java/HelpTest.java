/*
 * Drives the help and about entries through Game's reflection helpers and checks ScrollList's
 * fields after each key. It also checks GameUtils.wrapText on text with bare line feeds.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** The help and about texts in the scrolling list. */
public class HelpTest {
	private static int list(String field) {
		return Game.number("ScrollList", field);
	}

	@Test
	public void helpListsItsTextAndScrollsByLinesAndByPixels() {
		Game.toMenu();
		Game.enter(1);
		assertEquals(1, Game.element(Game.get("MenuScreen", "menuState"), 0));
		String[] lines = (String[]) Game.get("ScrollList", "items");
		assertTrue(String.join("", lines).contains("跳跃"));
		Game.waitFor("the list to be drawn", () -> list("visibleCount") > 0);
		assertTrue("more lines than fit", lines.length > list("visibleCount"));

		Game.key(-2);
		Game.key(56);
		assertEquals(2, list("scrollIndex"));
		Game.key(50);
		assertEquals(1, list("scrollIndex"));
		Game.key(54);
		assertEquals(0, list("scrollIndex"));

		Game.key(48);
		assertEquals(0, list("smoothScroll"));
		Game.key(49);
		assertEquals(3, list("scrollStep"));
		Game.key(51);
		assertEquals(2, list("scrollStep"));
		Game.press(-2);
		Game.waitFor("a scroll by pixels", () -> list("scrollIndex") > 0);
		Game.release(-2);
		// Offset and index are sampled after release and must be unchanged 300 ms later, so pixel
		// scrolling runs only while the key is held.
		int offset = list("pixelOffset");
		int index = list("scrollIndex");
		Game.pause(300);
		assertEquals("scrolling stops with the key", offset, list("pixelOffset"));
		assertEquals(index, list("scrollIndex"));
		Game.key(52);
		assertEquals(0, list("scrollIndex"));

		// A one-line list fits on screen, so holding down must leave both offset and index at 0.
		Game.set("ScrollList", "items", new String[] {"跳跃"});
		Game.press(-2);
		Game.pause(300);
		Game.release(-2);
		assertEquals("a text shorter than the screen stays still", 0, list("pixelOffset"));
		assertEquals(0, list("scrollIndex"));
		// Key 48 flips smoothScroll back to 1, after the earlier press set it to 0.
		Game.key(48);
		assertEquals(1, list("smoothScroll"));

		Game.key(-7);
		assertEquals(-1, Game.element(Game.get("MenuScreen", "menuState"), 0));
	}

	@Test
	public void textWithBareLineFeedsKeepsEachLineWhole() {
		Game.start();
		// A width of 220 and the default font are passed; the empty line between the two line
		// feeds is expected to produce no entry.
		Object lines = Game.call("GameUtils", "wrapText", "ab\ncd\n\nef", 220, Game.get("GameUtils", "defaultFont"));
		assertArrayEquals(new String[] {"ab", "cd", "ef"}, (String[]) lines);
	}

	@Test
	public void aboutListsItsText() {
		Game.toMenu();
		Game.enter(3);
		assertEquals(3, Game.element(Game.get("MenuScreen", "menuState"), 0));
		assertTrue(String.join("", (String[]) Game.get("ScrollList", "items")).contains("MIDP 2.0"));
		Game.key(-7);
		assertEquals(-1, Game.element(Game.get("MenuScreen", "menuState"), 0));
	}
}

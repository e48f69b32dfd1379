/*
 * Three ordered tests share one running game, and each starts where the previous one left it,
 * hence the name ordering. The first opens the shop from a stage, buys and equips items, and
 * checks messages and the save. The second uses the in-game menu's equipment entry and measures
 * the bonus by sampling the player's position. The third switches music off and returns to the
 * title.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The in-game shop, the equipment and its bonus, and the in-game menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	private static int player(String field) {
		return Game.number(Game.get("GameScene", "player"), field);
	}

	/**
	 * Column 1 of a shop row holds its bought text and column 2 its equipped text.
	 */
	private static String item(int i, int column) {
		return Game.text(Game.get("GameScene", "shopItems"), i, column);
	}

	/**
	 * Presses -2 until shopIndex matches, so the index must be reachable by moving down.
	 */
	private static void shopTo(int index) {
		while (Game.number("GameScene", "shopIndex") != index) {
			Game.key(-2);
		}
	}

	@Test
	public void a_theShopSellsEquipsTheGroupAndSaves() {
		Game.toStations();
		Game.play(0);
		// Key -6 during the stage opens the shop, which reloads the screen and switches the track
		// to shop.
		Game.key(-6);
		Game.waitForScreen(2);
		assertEquals(true, Game.get("GameScene", "showingShop"));
		assertEquals("shop", Game.get("Navigator", "track"));
		int x = player("positionX");
		int coins = Game.number("GameScene", "coins");

		shopTo(1);
		Game.key(-5);
		assertEquals(coins - 1000, Game.number("GameScene", "coins"));
		assertEquals("已购买", item(1, 1));
		assertEquals("已装备", item(1, 2));
		// The test tells messages apart by the timer's value: 14 after a purchase, 44 for an item
		// already bought, 29 for too few coins.
		assertEquals(14, Game.number("GameScene", "messageTimer"));
		shopTo(0);
		Game.key(-5);
		assertEquals("已装备", item(0, 2));
		assertEquals("the other of its group is unequipped", "未装备", item(1, 2));
		shopTo(3);
		Game.key(-5);
		assertEquals("the other group stays equipped", "已装备", item(0, 2));
		assertEquals("已装备", item(3, 2));
		coins = Game.number("GameScene", "coins");
		// Selecting item 3 again finds it bought, so the balance stays.
		Game.key(-5);
		assertEquals("bought already", 44, Game.number("GameScene", "messageTimer"));
		assertEquals(coins, Game.number("GameScene", "coins"));

		// With only 100 coins item 4 can't be bought, and PayDialog opens instead.
		Game.set("GameScene", "coins", 100);
		shopTo(4);
		Game.key(-5);
		assertEquals("too few coins", 29, Game.number("GameScene", "messageTimer"));
		assertEquals(true, Game.get("PayDialog", "visible"));
		assertEquals("未购买", item(4, 1));
		Game.key(-7);
		assertEquals(false, Game.get("PayDialog", "visible"));
		// loadGame restores the balance from before the 100 was set, so the purchases were saved
		// but the 100 was not.
		Game.call("GameScene", "loadGame");
		assertEquals("the purchases are saved", coins, Game.number("GameScene", "coins"));
		assertEquals("已购买", item(3, 1));

		Game.key(-7);
		Game.waitForScreen(2);
		assertEquals(false, Game.get("GameScene", "showingShop"));
		assertEquals("bg1", Game.get("Navigator", "track"));
		assertEquals("back where it was", x, player("positionX"));
	}

	@Test
	public void b_equipmentTogglesBoughtItemsAndTheirBonusMakesTheRunnerFasterAndJumpHigher() {
		Game.key(-7);
		Game.waitForScreen(2);
		assertEquals(true, Game.get("GameScene", "showingMenu"));
		// Test a left item 0 equipped, so after these two selects it reads unequipped and a third
		// equips it again.
		Game.key(-5);
		Game.key(-5);
		assertEquals("未装备", item(0, 2));
		Game.key(-5);
		assertEquals("已装备", item(0, 2));
		Game.key(-2);
		Game.key(-5);
		assertEquals("已装备", item(1, 2));
		assertEquals("未装备", item(0, 2));
		Game.key(-2);
		Game.key(-5);
		assertEquals("not bought", "未装备", item(2, 2));
		Game.key(-7);
		Game.key(-1);
		// The reel must stop turning before select resumes the stage.
		Game.waitFor("the reel", () -> Game.number(Game.get("GameScene", "menu"), "scrollDirection") == -1);
		int x = player("positionX");
		Game.key(-5);
		Game.waitForScreen(2);
		assertEquals("resumed where it was", x, player("positionX"));

		assertEquals("speed 8 and item 1's 2", 10, step());
		assertEquals("jump 42 and item 3's 8", 50, jump());

		Object player = Game.get("GameScene", "player");
		// animState 5 starts a bounce; waiting for 0 confirms the landing before the jump is
		// measured again.
		Game.set(player, "animState", (byte) 5);
		Game.waitFor("the landing of a bounce off the companion", () -> player("animState") == 0);
		assertEquals("the bonus stays after a bounce", 50, jump());
		// Speed 14 with animState 1 makes the runner roll, and a y of 16 pixels times mapRows puts
		// it below the map, so it falls and lives drop to 2.
		Game.set(player, "speed", 14);
		Game.set(player, "animState", (byte) 1);
		Game.set(player, "positionY", 16 * Game.number("GameScene", "mapRows"));
		Game.waitFor("the fall of the rolling runner", () -> player("lives") == 2);
		assertEquals("walking again with the bonus", 10, step());
	}

	/** The distance the runner moves in one frame. */
	private static int step() {
		// Polls until positionX changes, so the difference covers one update when each change is
		// caught.
		int last = player("positionX");
		int now;
		while ((now = player("positionX")) == last) {
			Game.pause(20);
		}
		return now - last;
	}

	/** The height of one jump from the ground. */
	private static int jump() {
		// y grows downward, so the smallest y seen is the peak; the loop ends once verticalState
		// is back to 2, the state the stage test also treats as grounded.
		int ground = player("positionY");
		int top = ground;
		Game.key(-1);
		do {
			Game.pause(20);
			top = Math.min(top, player("positionY"));
		} while (player("verticalState") != 2);
		return ground - top;
	}

	@Test
	public void c_theInGameMenuSwitchesMusicAndReturnsToTheTitle() {
		Game.key(-7);
		Game.waitForScreen(2);
		Object menu = Game.get("GameScene", "menu");
		Game.enter(menu, 2);
		assertEquals(true, Game.get("Navigator", "musicEnabled"));
		assertEquals(3, Game.element(Game.get(menu, "values"), 2));
		assertEquals("bg1", Game.get("Navigator", "track"));
		// 400 is the media API's Player.STARTED state; Game.music gives 0 once Navigator has
		// closed the player.
		assertEquals(400, Game.music());
		Game.key(-5);
		assertEquals(false, Game.get("Navigator", "musicEnabled"));
		assertEquals(4, Game.element(Game.get(menu, "values"), 2));
		assertEquals(0, Game.music());
		// Entry 3 leaves the stage, and the title screen brings its own track back.
		Game.enter(menu, 3);
		Game.waitForScreen(1);
		assertEquals("title", Game.get("Navigator", "track"));
	}
}

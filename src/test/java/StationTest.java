/*
 * Ordered tests on the station map choose stations and rows. A fee the coins can't cover leads to
 * a coin pack, answered unpaid and then paid. After a restart the game continues from the save,
 * and a payment is answered while the game thread waits on ScreenManager's lock.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The station map and its entry fees, the SMS coin packs, save and continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StationTest {
	private static int coins() {
		return Game.number("GameScene", "coins");
	}

	private static int selected() {
		return Game.number("MenuScreen", "selected");
	}

	private static int row() {
		return Game.number("MenuScreen", "selectedRow");
	}

	private static boolean unlocked(int station) {
		return ((boolean[]) Game.get("MenuScreen", "unlocked"))[station];
	}

	@Test
	public void a_mapChoosesStationsAndRowsAndTooFewCoinsAskForTheFirstPack() {
		Game.toMenu();
		assertEquals("start, with no save", 0, Game.element(Game.get(Game.get("MenuScreen", "menu"), "values"), 0));
		Game.enter(0);
		assertEquals(0, Game.element(Game.get("MenuScreen", "menuState"), 0));
		Game.key(-1);
		Game.key(50);
		assertEquals(2, selected());
		Game.key(-2);
		Game.key(56);
		Game.key(56);
		assertEquals(3, selected());
		Game.key(-1);
		Game.key(-4);
		assertEquals(1, row());
		Game.key(-5);
		assertEquals("the back row returns to the menu", -1, Game.element(Game.get("MenuScreen", "menuState"), 0));
		Game.enter(0);
		Game.key(-3);
		assertEquals(0, row());

		// With 800 coins the 1000-coin fee of station 0 can't be paid, so select opens buying.
		Game.key(-5);
		assertEquals(true, Game.get("MenuScreen", "buying"));
		assertEquals(false, Game.get("PayDialog", "visible"));
		Game.answerUnpaid();
		assertEquals(800, coins());
		assertFalse(unlocked(0));
		Game.key(-7);
		assertEquals(false, Game.get("MenuScreen", "buying"));
	}

	@Test
	public void b_aPaidPackPaysTheFeeOnceAndLoadsTheStage() {
		Game.key(-5);
		// The paid pack adds 2000 coins, from 800 to 2800, and saves; the next select pays the fee
		// once, leaving 1800.
		Game.answerPaid();
		assertEquals(2800, coins());
		assertEquals(true, Game.call("GameScene", "hasSave"));
		Game.key(-5);
		assertEquals(1800, coins());
		assertTrue(unlocked(0));
		Game.waitForScreen(2);
		assertNotNull(Game.get("GameScene", "mapTiles"));
		assertEquals(0, Game.number("GameScene", "stageIndex"));
	}

	@Test
	public void c_continueRestoresTheSaveAndTheSmsDialogAnswersUnpaidThenPaid() {
		// After the restart the save exists, so the first entry reads continue and the coins and
		// unlock come back.
		Game.restart();
		Game.toMenu();
		assertEquals("continue, with a save", 1, Game.element(Game.get(Game.get("MenuScreen", "menu"), "values"), 0));
		Game.enter(0);
		assertEquals(1800, coins());
		assertTrue(unlocked(0));

		Game.key(-2);
		assertEquals(3, selected());
		Game.key(-5);
		assertEquals(true, Game.get("PayDialog", "visible"));
		Game.key(-2);
		Game.key(56);
		Game.key(-1);
		assertEquals(3, Game.number("PayDialog", "selectedOption"));
		Game.key(-5);
		Game.answerUnpaid();
		assertEquals(1800, coins());
		Game.key(-7);
		assertEquals(false, Game.get("PayDialog", "visible"));

		Game.key(-5);
		Object lock = Game.get("ScreenManager", "lock");
		Thread game = (Thread) Game.get("GameCanvas", "gameThread");
		// Holding ScreenManager's lock keeps the game thread blocked entering show, so the answer
		// is set and notified before it can wait; the payment must still be seen.
		synchronized (lock) {
			Game.key(-5);
			Game.waitFor("the game thread to come to the wait", () -> game.getState() == Thread.State.BLOCKED
					&& game.getStackTrace()[0].getMethodName().equals("show"));
			Game.call("ScreenManager", "setResult", 3);
			Game.call("ScreenManager", "restoreScreen");
			Game.call("ScreenManager", "notifyWaiter");
		}
		Game.waitFor("the payment answered before the wait", () -> Game.number("PayDialog", "pendingAction") == -1);
		// This pack adds 5000 coins, from 1800 to 6800.
		assertEquals(6800, coins());
		// Zeroing the coins and then loading shows that the 6800 was saved.
		Game.set("GameScene", "coins", 0);
		Game.call("GameScene", "loadGame");
		assertEquals("the coins are saved", 6800, coins());
	}
}

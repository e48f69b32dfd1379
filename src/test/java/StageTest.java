/*
 * Three ordered tests drive stages through a loop that reads the player's fields and the tile map
 * and presses keys as a player would. The first finishes station 0 and checks the reward. The
 * second fills the ranking list and deletes entries. The third loads stations 1 to 3 and lets the
 * runner fall until the game ends.
 */
import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** A station's stage played to the finish or to game over, and the ranking. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {
	private static Object player() {
		return Game.get("GameScene", "player");
	}

	private static int player(String field) {
		return Game.number(player(), field);
	}

	private static int scene(String field) {
		return Game.number("GameScene", field);
	}

	private static short[][] map() {
		return (short[][]) Game.get("GameScene", "mapTiles");
	}

	/** Runs the stage as a player does: 2 before each gap when jumping, 5 on each pickup and 5 to leave the companion. */
	private static void run(boolean jumping, BooleanSupplier until) {
		// The 90-second limit turns a stalled run into a failed assertion instead of a hang.
		long end = System.currentTimeMillis() + 90000;
		while (!until.getAsBoolean()) {
			assertTrue("the stage goes on too long", System.currentTimeMillis() < end);
			short[][] map = map();
			int x = player("positionX");
			int width = player("width");
			// Tiles are 16 pixels: feet is the row 2 pixels above the player's bottom edge and col
			// the column under its centre, e.g. y=100, height=32 gives row 130/16=8.
			int feet = (player("positionY") + player("height") - 2) / 16;
			int col = (x + width / 2) / 16;
			// The row bound is checked before indexing because feet can leave the map during a
			// fall.
			if (feet >= 0 && feet < map.length && (map[feet][col] == -421 || map[feet][col] == -419)
					|| player("animState") == 2 && col > 35) {
				Game.key(53);
			}
			// ahead is the column past the front edge after one more move plus 4 pixels, e.g.
			// x=100, width=24, speed=8 gives 136/16=8; an empty tile there in the second-to-last
			// row, seen while verticalState is 2, triggers a jump.
			int ahead = (x + width + player("speed") + 4) / 16;
			if (jumping && player("verticalState") == 2 && ahead < map[0].length && map[map.length - 2][ahead] == 0) {
				Game.key(-1);
			}
			Game.pause(20);
		}
	}

	@Test
	public void a_aStageRunsToTheFinishWithJumpsAndPickups() {
		Game.toStations();
		Game.play(0);
		assertEquals(33, ((int[]) Game.get("GameScene", "parTimes"))[1]);
		boolean[] rode = new boolean[2];
		run(true, () -> {
			rode[0] |= player("animState") == 2;
			// The flags only accumulate, so a state seen for a single poll still counts.
			rode[1] |= player("animState") == 1 && player("speed") == 14;
			return Boolean.TRUE.equals(Game.get("GameScene", "finished"));
		});
		assertTrue("rode the companion", rode[0]);
		assertTrue("rolled on the board", rode[1]);
		assertEquals(3, player("lives"));
		assertEquals(6, player("animState"));
		// Elapsed time in seconds, e.g. 1 minute 5 seconds gives 65.
		int time = scene("elapsedMinutes") * 60 + scene("elapsedSeconds");
		assertTrue("the timer counts", time > 10);
		int coins = scene("coins");
		Game.key(53);
		Game.waitForScreen(2);
		assertEquals(true, Game.get("GameScene", "showingRanking"));
		// Finishing under the par of 33 seconds, read from parTimes[1] above, pays 40 coins,
		// otherwise 20.
		assertEquals(coins + (time < 33 ? 40 : 20), scene("coins"));
	}

	@Test
	public void b_theRankingListsRunsAndDeletesTheSelectedOne() {
		assertArrayEquals(new String[] {"澳门站"}, (String[]) Game.get("GameScene", "rankNames"));
		Game.key(-7);
		Game.waitForScreen(1);
		Game.play(0);
		// Placing the runner at finishX ends the stage at once and adds a second ranking entry.
		Game.set(player(), "positionX", scene("finishX"));
		Game.waitFor("the finish", () -> Boolean.TRUE.equals(Game.get("GameScene", "finished")));
		Game.key(53);
		Game.waitForScreen(2);
		assertEquals(2, ((String[]) Game.get("GameScene", "rankNames")).length);
		Game.key(-2);
		assertEquals(1, scene("selectedAbs"));
		Game.key(-1);
		Game.key(-2);
		byte[] seconds = (byte[]) Game.get("GameScene", "rankSeconds");
		// Row 1 is selected again, so the delete removes the second run and must keep the first
		// run's seconds.
		Game.key(-6);
		assertEquals(1, ((String[]) Game.get("GameScene", "rankNames")).length);
		assertEquals("the first run stays", seconds[0], ((byte[]) Game.get("GameScene", "rankSeconds"))[0]);
		assertEquals(0, scene("selectedAbs"));

		// Nine more saveRank calls make ten entries; scrolling to entry 9 moves scrollTop to 2,
		// and deleting it must pull the view up so entry 8 stays in view.
		for (int i = 0; i < 9; i++) {
			Game.call("GameScene", "saveRank");
		}
		while (scene("selectedAbs") < 9) {
			Game.key(-2);
		}
		assertEquals(2, scene("scrollTop"));
		Game.key(-6);
		assertEquals(9, ((String[]) Game.get("GameScene", "rankNames")).length);
		assertEquals("the list stays full", 1, scene("scrollTop"));
		assertEquals(8, scene("selectedAbs"));
		assertEquals(8, scene("scrollTop") + scene("selectedRow"));
		Game.key(-7);
		Game.waitForScreen(1);
	}

	@Test
	public void c_eachStationLoadsAndFallsEndInGameOver() {
		// Stations 1 and 2 are left through the in-game menu's entry 3, and station 3 stays loaded
		// for the fall.
		for (int station = 1; station < 4; station++) {
			Game.play(station);
			assertEquals(station, scene("stageIndex"));
			assertTrue("a finish", scene("finishX") > 0);
			if (station < 3) {
				Game.key(-7);
				Game.waitForScreen(2);
				Game.enter(Game.get("GameScene", "menu"), 3);
				Game.waitForScreen(1);
			}
		}
		int[] fall = new int[1];
		// Without jumps the runner falls into gaps until lives reach 0; the x taken when lives
		// first drop to 2 shows where it respawned.
		run(false, () -> {
			if (fall[0] == 0 && player("lives") == 2) {
				fall[0] = player("positionX");
			}
			return Boolean.TRUE.equals(Game.get("GameScene", "stageEnded"));
		});
		// 45 columns of 16 pixels put the respawn past x 720.
		assertTrue("respawned right of the first gap", fall[0] > 45 * 16);
		assertEquals(0, player("lives"));
		Game.key(53);
		Game.waitForScreen(1);
	}
}

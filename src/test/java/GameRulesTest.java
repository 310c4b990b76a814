/*
 * Checks the scoring, special-ball, spawn, high-score, text-wrap and font rules by calling the
 * canvas's static methods and updateCells directly on boards built with column and restingBoard.
 * The class starts one mode-0 game, and all its tests share that running game. Before each test,
 * play state, mode, pending score, column locks and combos are reset, so each test starts from the
 * same resting board. A cell is the row grid[column * 8 + row], with its type in slot 6.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on, on boards set up during a running game. */
class GameRulesTest extends PhoneTest {

	static int[][] grid() {
		return FreakBallsCanvas.grid;
	}

	@BeforeAll
	static void play() throws Exception {
		toMenu();
		newGame(0);
	}

	/**
	 * scoreColumn and updateCells leave locks, combo counts and pending points behind them, and
	 * the next test must not inherit these.
	 */
	@BeforeEach
	void restingGame() {
		FreakBallsCanvas.screenState = 200;
		FreakBallsCanvas.gameMode = 0;
		FreakBallsCanvas.pendingScore = 0;
		for (int c = 0; c < 4; c++) {
			FreakBallsCanvas.columnLocked[c] = false;
			FreakBallsCanvas.comboCount[c] = 0;
			FreakBallsCanvas.comboType[c] = 0;
		}
		restingBoard();
	}

	@Test
	void chainsPayTheirSumAndLongChainsACombo() {
		// chain length, points, combo type
		int[][] cases = { { 1, 10, 0 }, { 4, 100, 0 }, { 5, 650, 1 }, { 6, 710, 1 }, { 7, 1280, 2 } };
		// Each ball goes into cell 9, the second cell of column 1, and scoreColumn(8) scores
		// column 1 from its base index.
		for (int[] c : cases) {
			FreakBallsCanvas.pendingScore = 0;
			FreakBallsCanvas.comboType[1] = 0;
			for (int i = 0; i < c[0]; i++) {
				// A blue or special ball above goes on with column 1's chain; red and blockers end it.
				grid()[9][6] = i == c[0] - 1 ? (i % 2 == 0 ? 201 : 220) : (i % 2 == 0 ? 202 : 206);
				FreakBallsCanvas.scoreColumn(8);
			}
			// Ball n pays 10n: a chain of 4 pays 10+20+30+40 = 100, and 5 pays 150 plus 500 with
			// combo 1. A chain of 7 pays 280 plus 1000 with combo 2.
			assertEquals(c[1], FreakBallsCanvas.pendingScore, "chain of " + c[0]);
			assertEquals(c[2], FreakBallsCanvas.comboType[1], "chain of " + c[0]);
			assertEquals(0, FreakBallsCanvas.comboCount[1]);
		}
	}

	@Test
	void aClockLeavingAnyTubeAddsTwentySeconds() {
		FreakBallsCanvas.secondsLeft = 100;
		// Column 2 rests on 205 over 204, and five updates let the 205 leave, raising 100 seconds
		// to 120 and setting combo type 5.
		column(2, 205, 204);
		for (int i = 0; i < 5; i++)
			canvas.updateCells();
		assertEquals(120, FreakBallsCanvas.secondsLeft);
		assertEquals(5, FreakBallsCanvas.comboType[2]);
	}

	@Test
	void ballSpelledAcrossOrDownExplodes() {
		// Row 2 across the four columns reads 208, 207, 209, 209, and those cells become 215,
		// paying 1000 with combo type 3 in column 0.
		column(0, 202, 202, 208, 202);
		column(1, 201, 201, 207, 201);
		column(2, 204, 204, 209, 204);
		column(3, 203, 203, 209, 203);
		canvas.updateCells();
		for (int c = 0; c < 4; c++)
			assertEquals(215, grid()[c * 8 + 2][6]);
		assertEquals(3, FreakBallsCanvas.comboType[0]);
		assertEquals(1000, FreakBallsCanvas.pendingScore);

		restingGame();
		// Down column 2, rows 1 to 4 read 209, 209, 207, 208, and they become 215 while row 5
		// stays, paying 500 with combo type 4.
		column(2, 204, 209, 209, 207, 208, 204);
		canvas.updateCells();
		for (int r = 1; r < 5; r++)
			assertEquals(215, grid()[16 + r][6]);
		assertEquals(204, grid()[21][6]);
		assertEquals(4, FreakBallsCanvas.comboType[2]);
		assertEquals(500, FreakBallsCanvas.pendingScore);
	}

	@Test
	void bombsAndSpinnersWaitForABusyColumnThenActOnTheirArea() {
		// Column 1's 210 at row 3 has slot 11 set, but while column 0 has a gap (200) at that row
		// the 210 keeps waiting.
		column(0, 202, 202, 202, 200, 202);
		column(1, 201, 201, 201, 210, 201);
		grid()[11][11] = 1;
		canvas.updateCells();
		assertEquals(210, grid()[11][6]);
		// Once column 0 is full, the 210 turns rows 2 to 4 of columns 0 to 2 into 215.
		column(0, 202);
		canvas.updateCells();
		for (int c = 0; c < 4; c++)
			for (int r = 0; r < 8; r++)
				assertEquals(c < 3 && r > 1 && r < 5, grid()[c * 8 + r][6] == 215, c + "," + r);

		restingGame();
		// In mode 3, the 211 at column 3 row 2 turns cells 17 to 19 and 26 to 27 into 216, leaving
		// the 220 at cell 25. Twenty updates later those cells hold plain balls again.
		FreakBallsCanvas.gameMode = 3;
		column(3, 203, 220, 211, 203);
		grid()[26][11] = 1;
		canvas.updateCells();
		int[] area = { 17, 18, 19, 26, 27 };
		for (int i : area)
			assertEquals(216, grid()[i][6]);
		assertEquals(220, grid()[25][6]);
		for (int i = 0; i < 20; i++)
			canvas.updateCells();
		for (int i : area)
			assertTrue(grid()[i][6] > 200 && grid()[i][6] < 212);
		assertEquals(220, grid()[25][6]);
	}

	@Test
	void blockersComeLateInModeThreeAndASwapSidewaysClearsThem() {
		FreakBallsCanvas.gameMode = 3;
		// With the counter at 2, the first mode-3 spawn is no blocker and the second is; a spawn
		// passed false is not, and it leaves the counter at 0.
		FreakBallsCanvas.spawnCounter = 2;
		FreakBallsCanvas.spawnCell(0, 7, true);
		assertNotEquals(220, grid()[7][6]);
		FreakBallsCanvas.spawnCell(0, 7, true);
		assertEquals(220, grid()[7][6]);
		FreakBallsCanvas.spawnCell(0, 7, false);
		assertNotEquals(220, grid()[7][6]);
		assertEquals(0, FreakBallsCanvas.spawnCounter);

		// A blocker swapped sideways vanishes, and so do the blockers stacked below its old slot.
		FreakBallsCanvas.spawnCounter = 50;
		// On row 1 both sides hold 220 and FIRE does nothing, while row 2 swaps column 0's blocker
		// with column 1's 201.
		column(0, 202, 220, 220, 202);
		column(1, 201, 220, 201);
		FreakBallsCanvas.selColumn = 0;
		FreakBallsCanvas.selRow = 1;
		press(Canvas.FIRE);
		assertEquals(200, FreakBallsCanvas.screenState);
		FreakBallsCanvas.selRow = 2;
		press(Canvas.FIRE);
		assertEquals(201, FreakBallsCanvas.screenState);
		// Five frames on, the moved blocker and the one below its old slot are gone (200); after
		// twenty more, only column 1's own blocker at cell 9 is left.
		frames(5);
		assertEquals(200, grid()[1][6]);
		assertEquals(201, grid()[2][6]);
		assertEquals(220, grid()[9][6]);
		assertEquals(200, grid()[10][6]);
		frames(20);
		for (int i = 0; i < 16; i++)
			assertEquals(i == 9, grid()[i][6] == 220, "cell " + i);
	}

	@Test
	void highScoresKeepSixInOrder() {
		// Mode 0 ranks high first, and a tie goes after the equal scores, so 300 enters at place 3
		// and 0 drops off.
		Integer[] scores = { 500, 300, 300, 100, 0, 0 };
		Integer[] times = { 30, 45, 0, 0, 0, 0 };
		for (int i = 0; i < 6; i++) {
			FreakBallsCanvas.scoreValues[0].setElementAt(scores[i], i);
			FreakBallsCanvas.scoreValues[2].setElementAt(times[i], i);
		}
		FreakBallsCanvas.name = new StringBuffer("NEW     ");
		FreakBallsCanvas.screenState = 399;
		FreakBallsCanvas.score = 300;
		press(Canvas.FIRE);
		assertArrayEquals(new Integer[] { 500, 300, 300, 300, 100, 0 },
				FreakBallsCanvas.scoreValues[0].toArray());
		assertEquals("NEW     ", FreakBallsCanvas.scoreNames[0].elementAt(3));
		assertEquals(6, FreakBallsCanvas.scoreNames[0].size());

		FreakBallsCanvas.gameMode = 2;
		FreakBallsCanvas.screenState = 399;
		FreakBallsCanvas.secondsLeft = 45;
		press(Canvas.FIRE);
		// Mode 2 ranks low first with zeros kept last, so 45 goes in after the existing 45.
		assertArrayEquals(new Integer[] { 30, 45, 45, 0, 0, 0 },
				FreakBallsCanvas.scoreValues[2].toArray());
		assertEquals("NEW     ", FreakBallsCanvas.scoreNames[2].elementAt(2));
	}

	@Test
	void wrapTextBreaksBetweenWordsAndEndsTheLastLine() {
		// At width 80 "AAAA BBBB" fits but not "CCCC", a word too long for a line stays whole, and
		// a separator already present starts a line; each result ends with the separator.
		assertEquals("AAAA BBBB&CCCC&", FreakBallsCanvas.wrapText("AAAA BBBB CCCC", 80, '&'));
		assertEquals("AAAAAAAAAAAAAA&BB&", FreakBallsCanvas.wrapText("AAAAAAAAAAAAAA BB", 80, '&'));
		assertEquals("AA&BB CC&", FreakBallsCanvas.wrapText("AA&BB CC", 40, '&'));
	}

	@Test
	void fontMetricsFollowFontDatInGlyphOrder() {
		// Glyphs sit 7 pixels apart in this order, and glyphIndex gives -1 for a space and -2 for
		// a character with no glyph.
		String glyphs = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ,.!:()<>@?+";
		assertEquals(glyphs.length(), FreakBallsCanvas.glyphMetrics.length);
		assertEquals(12, FreakBallsCanvas.lineHeight);
		for (int i = 0; i < glyphs.length(); i++) {
			assertEquals(i, FreakBallsCanvas.glyphIndex(glyphs.charAt(i)));
			assertArrayEquals(new int[] { 7 * i, 7 }, FreakBallsCanvas.glyphMetrics[i]);
		}
		assertEquals(-1, FreakBallsCanvas.glyphIndex(' '));
		assertEquals(-2, FreakBallsCanvas.glyphIndex('a'));
		// measureString counts 7 per glyph, 5 for a space and 0 for a missing glyph, so "A aB"
		// measures 19.
		assertEquals(7 + 5 + 0 + 7, canvas.measureString("A aB"));
	}
}

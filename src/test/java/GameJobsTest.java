/*
 * Drives the running MIDlet through PhoneTest's helpers, with one test per job a player meets:
 * choosing the language, the intro and splash, the menus, starting each game mode, playing,
 * pausing, ending a game through name entry, and saving on exit. Each test begins with start(true)
 * or toMenu, so the record store is dropped first. It then feeds key presses and frames and checks
 * the canvas's static fields and the record store. Several tests set those static fields directly
 * to reach a board, a score or a game end without playing through to it.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

/** One test per job, played through the running MIDlet. */
class GameJobsTest extends PhoneTest {

	/**
	 * The tests compare this against the number they expect each screen to carry, such as 10 for
	 * the main menu and 200 for play.
	 */
	static int state() {
		return FreakBallsCanvas.screenState;
	}

	@Test
	void firstStartChoosesTheLanguageAndALaterStartKeepsIt() throws Exception {
		start(true);
		assertEquals(0, state());
		assertArrayEquals(new String[] { "ENGLISH", "DEUTSCH" }, FreakBallsCanvas.languageNames);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(1, state());
		// Choosing writes three records, and record 1 holds the chosen index as a single byte, 1
		// for the second name.
		assertEquals(3, FreakBallsCanvas.rs.getNumRecords());
		assertArrayEquals(new byte[] { 1 }, FreakBallsCanvas.rs.getRecord(1));
		assertEquals("NEUES SPIEL", FreakBallsCanvas.texts[0]);

		// A later start over the same store skips the language screen and reloads the stored
		// choice.
		start(false);
		assertEquals(1, state());
		assertEquals("NEUES SPIEL", FreakBallsCanvas.texts[0]);
	}

	@Test
	void introAsksForSoundAndTheSplashOpensTheMenu() throws Exception {
		start(true);
		// FIRE keeps English, and one frame later the intro (3) shows with row 0 selected.
		press(Canvas.FIRE);
		frames(1);
		assertEquals(3, state());
		assertEquals(0, FreakBallsCanvas.selection);
		// UP moves off row 0, and FIRE on that row turns both sound and music off before the
		// splash (4) opens.
		press(Canvas.UP);
		press(Canvas.FIRE);
		assertEquals(4, state());
		assertFalse(FreakBallsCanvas.sfxOn);
		assertFalse(FreakBallsCanvas.musicOn);
		// The splash stays up across frames until a key arrives, and key '7' opens the menu on row
		// 1.
		frames(3);
		assertEquals(4, state());
		key('7');
		assertEquals(10, state());
		assertEquals(1, FreakBallsCanvas.selection);
	}

	@Test
	void mainMenuRowsReachTheirScreens() throws Exception {
		toMenu();
		// With no game running, UP from row 1 wraps to row 4 and DOWN wraps back to 1.
		press(Canvas.UP);
		assertEquals(4, FreakBallsCanvas.selection);
		press(Canvas.DOWN);
		assertEquals(1, FreakBallsCanvas.selection);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(11, state());
		press(Canvas.UP);
		press(Canvas.FIRE);
		assertEquals(10, state());
		// Row 3 opens help (500), and FIRE returns to the menu.
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(500, state());
		press(Canvas.FIRE);
		assertEquals(10, state());
		press(Canvas.UP);
		press(Canvas.UP);
		press(Canvas.FIRE);
		assertEquals(12, state());

		toMenu();
		press(Canvas.UP);
		// A fresh store has no record 2 until an exit writes it.
		assertNull(FreakBallsCanvas.rs.getRecord(2));
		pressExit();
		// destroyApp has written the high scores into record 2.
		RecordStore store = RecordStore.openRecordStore("FreakBalls", false);
		assertNotNull(store.getRecord(2));
		store.closeRecordStore();
	}

	@Test
	void optionsToggleMusicAndReachTheirScreens() throws Exception {
		toMenu();
		// Options open on row 1, and each FIRE there flips musicOn.
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(1, FreakBallsCanvas.selection);
		press(Canvas.FIRE);
		assertTrue(FreakBallsCanvas.musicOn);
		press(Canvas.FIRE);
		assertFalse(FreakBallsCanvas.musicOn);
		// UP from row 1 wraps to row 4, and two DOWNs wrap round to row 2, the high scores (400).
		press(Canvas.UP);
		assertEquals(4, FreakBallsCanvas.selection);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(400, state());
		press(Canvas.FIRE);
		assertEquals(11, state());
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(800, state());
		// After about, DOWN to row 4 and FIRE return to the menu, which keeps its selection on the
		// options row 2.
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(10, state());
		assertEquals(2, FreakBallsCanvas.selection);
	}

	@Test
	void helpAndAboutScrollWithinTheirBounds() throws Exception {
		toMenu();
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(500, state());
		// scratchD holds the text's scroll offset: UP at the top leaves it, and each DOWN lowers
		// it by one lineHeight.
		int top = FreakBallsCanvas.scratchD;
		press(Canvas.UP);
		assertEquals(top, FreakBallsCanvas.scratchD);
		press(Canvas.DOWN);
		assertEquals(top - FreakBallsCanvas.lineHeight, FreakBallsCanvas.scratchD);
		// A hundred DOWNs stop short of a hundred lines, with the last line ending at least one
		// lineHeight above 220.
		for (int i = 0; i < 100; i++)
			press(Canvas.DOWN);
		int bottom = FreakBallsCanvas.scratchD;
		assertTrue(bottom > top - 100 * FreakBallsCanvas.lineHeight);
		assertTrue(FreakBallsCanvas.textY + FreakBallsCanvas.lineHeight <= 220 - FreakBallsCanvas.lineHeight);
		for (int i = 0; i < 100; i++)
			press(Canvas.UP);
		assertEquals(top, FreakBallsCanvas.scratchD);
		press(Canvas.FIRE);
		assertEquals(10, state());

		// The menu is on row 3 after help, so UP and FIRE open options, and two DOWNs from row 1
		// reach about.
		press(Canvas.UP);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(800, state());
		String about = FreakBallsCanvas.texts[51];
		// The about text must carry the JAD's MIDlet-Version and no "ver".
		assertTrue(about.contains(VERSION) && !about.contains("ver"), about);
		press(Canvas.DOWN);
		// DOWN leaves about at help's top offset, so this text does not scroll.
		assertEquals(top, FreakBallsCanvas.scratchD);
		press(Canvas.FIRE);
		assertEquals(11, state());
	}

	@Test
	void newGameStartsEachModeWithAFullBoard() throws Exception {
		toMenu();
		// Modes 0 and 1 start with 180 and 60 seconds; modes 2 and 3 start at 0, and mode 3 shows
		// "50" instead.
		int[] seconds = { 180, 60, 0, 0 };
		for (int mode = 0; mode < 4; mode++) {
			if (mode > 0) {
				// The right soft key (-7) opens the menu on row 0 during a game, so one DOWN
				// reaches the new-game row.
				key(-7);
				press(Canvas.DOWN);
			}
			press(Canvas.FIRE);
			assertEquals(12, state());
			for (int i = 0; i < mode; i++)
				press(Canvas.DOWN);
			press(Canvas.FIRE);
			assertEquals(199, state());
			assertEquals(mode, FreakBallsCanvas.gameMode);
			for (int type : types())
				assertTrue(type > 200 && type < 212, "type " + type);
			assertEquals(seconds[mode], FreakBallsCanvas.secondsLeft);
			if (mode == 3)
				assertEquals("50", FreakBallsCanvas.timeText);
			// Get ready (199) lasts 41 frames before play (200) begins.
			frames(40);
			assertEquals(199, state());
			frames(1);
			assertEquals(200, state());
		}
	}

	@Test
	void playMovesTheCursorSwapsAndScoresChains() throws Exception {
		toMenu();
		newGame(0);
		restingBoard();
		press(Canvas.LEFT);
		press(Canvas.DOWN);
		// LEFT then DOWN land on column 0, row 0, and the cursor stops at the edges.
		assertEquals(0, FreakBallsCanvas.selColumn);
		assertEquals(0, FreakBallsCanvas.selRow);
		int x = FreakBallsCanvas.cursorScreenX;
		int y = FreakBallsCanvas.cursorScreenY;
		for (int i = 0; i < 8; i++) {
			press(Canvas.RIGHT);
			press(Canvas.UP);
		}
		// Eight moves each way stop at column 2 and row 6; the cursor moves 41 pixels per column
		// and 33 per row, going up the screen as rows rise.
		assertEquals(2, FreakBallsCanvas.selColumn);
		assertEquals(6, FreakBallsCanvas.selRow);
		assertEquals(x + 2 * 41, FreakBallsCanvas.cursorScreenX);
		assertEquals(y - 6 * 33, FreakBallsCanvas.cursorScreenY);
		for (int i = 0; i < 8; i++) {
			press(Canvas.LEFT);
			press(Canvas.DOWN);
		}

		// Column 0 reads 202, 201, 202 upward, and FIRE swaps its bottom with column 1's 201,
		// holding the swap state (201) for five frames.
		column(0, 202, 201, 202);
		press(Canvas.FIRE);
		assertEquals(201, state());
		frames(5);
		assertEquals(200, state());
		assertEquals(201, FreakBallsCanvas.grid[0][6]);
		assertEquals(202, FreakBallsCanvas.grid[8][6]);
		frames(30);
		// Column 0 pays a chain of two, 10 + 20, and column 1 a single ball, 10.
		assertEquals(40, FreakBallsCanvas.score + FreakBallsCanvas.pendingScore);
		// Once the chains have paid, column 0's bottom cell holds 202 again.
		assertEquals(202, FreakBallsCanvas.grid[0][6]);
	}

	@Test
	void rightSoftKeyOpensTheMenuAndContinueResumes() throws Exception {
		toMenu();
		newGame(1);
		// Continue must bring back the same board and clock, so both are taken before the pause.
		int[] board = types();
		int seconds = FreakBallsCanvas.secondsLeft;
		key(-7);
		assertEquals(10, state());
		assertEquals(0, FreakBallsCanvas.selection);
		press(Canvas.FIRE);
		assertEquals(200, state());
		assertArrayEquals(board, types());
		assertEquals(seconds, FreakBallsCanvas.secondsLeft);
	}

	@Test
	void eachGameEndLeadsThroughNameEntryToTheHighScores() throws Exception {
		toMenu();
		// Modes 0 and 1 end on their clock's last tick, mode 2 from a score of 5000 with 95
		// seconds set, and mode 3 from four columns stacked with 220.
		for (int mode = 0; mode < 4; mode++) {
			if (mode > 0) {
				press(Canvas.FIRE);
				press(Canvas.DOWN);
				press(Canvas.DOWN);
				press(Canvas.FIRE);
			}
			newGame(mode);
			restingBoard();
			// Eight blanks make each name entry start from the same buffer.
			FreakBallsCanvas.name = new StringBuffer("        ");
			FreakBallsCanvas.score = 120;
			if (mode < 2) {
				FreakBallsCanvas.secondsLeft = 1;
				FreakBallsCanvas.secondTicks = 1;
			} else if (mode == 2) {
				FreakBallsCanvas.secondsLeft = 95;
				FreakBallsCanvas.score = 5000;
			} else {
				for (int c = 0; c < 4; c++)
					column(c, 220, 202 + c % 2);
			}
			frames(1);
			// Modes 0 and 1 end in state 210 and modes 2 and 3 in 211, and each end screen lasts
			// 41 frames before name entry (399).
			assertEquals(mode < 2 ? 210 : 211, state());
			frames(40);
			assertEquals(mode < 2 ? 210 : 211, state());
			frames(1);
			assertEquals(399, state());

			// The first UP or DOWN steps from the blank under the cursor, after either end.
			String entered = (mode % 2 == 0 ? "A" : "9") + "      9";
			press(mode % 2 == 0 ? Canvas.DOWN : Canvas.UP);
			// LEFT wraps from the first slot to the eighth, where UP from a blank gives "9".
			press(Canvas.LEFT);
			press(Canvas.UP);
			assertEquals(entered, FreakBallsCanvas.name.toString());
			// FIRE puts the entry first in that mode's list, opens the high scores on that mode's
			// page, and keeps six entries.
			press(Canvas.FIRE);
			assertEquals(400, state());
			assertEquals(mode, FreakBallsCanvas.selection);
			assertEquals(entered, FreakBallsCanvas.scoreNames[mode].elementAt(0));
			// Mode 2 stores 96 after being ended with 95 seconds set; the other modes store the
			// score of 120.
			assertEquals(Integer.valueOf(mode == 2 ? 96 : 120),
					FreakBallsCanvas.scoreValues[mode].elementAt(0));
			assertEquals(6, FreakBallsCanvas.scoreNames[mode].size());
		}
		// The high-score pages wrap: RIGHT from page 3 gives 0, and two LEFTs from 0 give 2.
		press(Canvas.RIGHT);
		assertEquals(0, FreakBallsCanvas.selection);
		press(Canvas.LEFT);
		press(Canvas.LEFT);
		assertEquals(2, FreakBallsCanvas.selection);
	}

	@Test
	void exitSavesScoresAndTheRunningGameForTheNextStart() throws Exception {
		toMenu();
		newGame(0);
		restingBoard();
		FreakBallsCanvas.score = 450;
		// These values are changed only in memory, so the next start can show them only if exit
		// wrote them to the store.
		FreakBallsCanvas.scoreNames[1].setElementAt("SAVED", 0);
		FreakBallsCanvas.scoreValues[1].setElementAt(Integer.valueOf(777), 0);
		int[] board = types();
		int seconds = FreakBallsCanvas.secondsLeft;
		key(-7);
		// The right soft key opens the menu on row 0, and UP wraps to the exit row.
		press(Canvas.UP);
		pressExit();

		start(false);
		assertEquals("SAVED", FreakBallsCanvas.scoreNames[1].elementAt(0));
		assertEquals(Integer.valueOf(777), FreakBallsCanvas.scoreValues[1].elementAt(0));
		assertEquals(6, FreakBallsCanvas.scoreNames[3].size());
		assertEquals(seconds, FreakBallsCanvas.secondsLeft);
		assertEquals(450, FreakBallsCanvas.score);
		assertArrayEquals(board, types());
		frames(1);
		// DOWN and FIRE leave the intro with sound on, and key '1' leaves the splash for the menu,
		// which opens on continue (row 0) because a game was saved.
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		key('1');
		assertEquals(0, FreakBallsCanvas.selection);
		press(Canvas.FIRE);
		assertEquals(200, state());
		assertArrayEquals(board, types());

		// The restored game ends; an exit without a running game leaves none for the next start.
		FreakBallsCanvas.secondsLeft = 1;
		FreakBallsCanvas.secondTicks = 1;
		// One frame ends the clock and 2 * fps + 1 more pass the end screen, so FIRE leaves name
		// entry for the high scores.
		frames(2 * FreakBallsCanvas.fps + 2);
		press(Canvas.FIRE);
		assertEquals(400, state());
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		pressExit();
		start(false);
		// No game was running at this exit, so the next menu opens on row 1 instead of continue.
		assertFalse(FreakBallsCanvas.hasSave);
		frames(1);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		key('1');
		assertEquals(1, FreakBallsCanvas.selection);
	}

	@Test
	void aGameIsSavedWhileTheStoreHoldsNoScores() throws Exception {
		// The phone is switched off after the language is chosen, so no exit writes the scores.
		start(true);
		press(Canvas.FIRE);
		// Closing the store without destroyApp keeps the language record but writes no scores, so
		// the next start finds empty lists.
		FreakBallsCanvas.rs.closeRecordStore();
		start(false);
		assertEquals(0, FreakBallsCanvas.scoreNames[0].size());
		frames(1);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		key('1');
		newGame(1);
		restingBoard();
		key(-7);
		press(Canvas.UP);
		pressExit();
		start(false);
		// The game saved at that exit is found by the next start even though the store held no
		// scores.
		assertTrue(FreakBallsCanvas.hasSave);
	}

	@Test
	void keyFiveActsAsFireAndAnEmptyRightSlotIsNotSwapped() throws Exception {
		toMenu();
		// Key '5' acts as FIRE on the menu's row 1 and on the mode screen.
		key('5');
		assertEquals(12, state());
		key('5');
		frames(2 * FreakBallsCanvas.fps + 1);
		restingBoard();
		// On a resting board, '5' starts a swap (201).
		key('5');
		assertEquals(201, state());
		frames(5);
		restingBoard();
		// Column 1 now rests on 200, and FIRE leaves state 200 in mode 0 and in mode 3, with both
		// bottom cells kept.
		column(1, 200, 201);
		press(Canvas.FIRE);
		assertEquals(200, state());
		FreakBallsCanvas.gameMode = 3;
		press(Canvas.FIRE);
		assertEquals(200, state());
		assertEquals(202, FreakBallsCanvas.grid[0][6]);
		assertEquals(200, FreakBallsCanvas.grid[8][6]);
	}
}

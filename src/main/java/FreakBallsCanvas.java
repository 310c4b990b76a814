/*
 * Runs a four-column puzzle game on a full-screen 176×220 MIDP canvas: a worker thread calls
 * update about 20 times a second, which advances a state machine keyed by screenState (language
 * choice, intro, menus, four game modes, name entry, high scores, text pages) and then has the
 * frame painted before the next one starts. The board is grid, 32 cells of 13 ints forming four
 * columns of eight slots; updateCells, dropCell and scoreColumn move cells down, redraw changed
 * cells into one off-screen image per column, and score cells that leave a column whose colour
 * they match. All state is static and shared by the key callbacks, update and paint, including
 * scratch fields whose meaning depends on the current screen. A RecordStore keeps the language in
 * record 1, the high-score tables in record 2 and an unfinished game in record 3.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

class FreakBallsCanvas extends Canvas implements Runnable {

	/**
	 * Frames per second the loop aims for. Timers count frames, so fps * 2 is about two seconds,
	 * and frameDelay becomes 1000 / 20 = 50 ms.
	 */
	static int fps = 20;
	/**
	 * The owning MIDlet, used for the version property and for destroyApp on exit.
	 */
	static main midlet;

	/**
	 * One 41×320 mutable image per column, created once in loadAssets. Cells are drawn into these
	 * buffers only when flagged, and paint blits all four each frame, offset by scrollY.
	 */
	static Image columnImages[];
	/**
	 * Graphics of the column images, translated by -41 * column so every column draws in board
	 * coordinates: column 2 draws at x 82 to 122, yet that lands at x 0 to 40 of its own image.
	 */
	static Graphics columnGraphics[];
	static Image backLeft;
	static Image backRight;
	static int boardX; // x position of the game field
	static int scrollY; // y position of the game field
	/**
	 * Remaining scroll distance in pixels. scrollView moves scrollY by an eighth of it per frame,
	 * at least one pixel.
	 */
	static int scrollSpeed;
	static Image sprites[];
	/**
	 * Raw code of the last pressed key, 0 after release or once consumed. In the game screen, -7
	 * returns to the main menu.
	 */
	static int lastKey;
	/**
	 * Game action of the last key. update sets it back to 0 once handled, so most states act once
	 * per press.
	 */
	static int gameAction;
	/**
	 * Current screen: 0 language, 1 and 2 intro, 3 sound choice, 4 splash, 10 main menu, 11
	 * options, 12 mode choice, 199 get ready, 200 playing, 201 swapping, 210 time up, 211 goal
	 * reached, 399 name entry, 400 high scores, 500 and 800 text pages.
	 */
	public static int screenState;
	/**
	 * Highlighted entry of the current menu. On the high-score screen it is the game mode whose
	 * table is shown.
	 */
	public static int selection = 1;
	static int score = 0;
	/**
	 * Points earned but not yet counted. updateScore moves them into score one step per frame, and
	 * the end of a game adds the rest at once.
	 */
	static int pendingScore;
	static boolean sfxOn = true;
	static boolean musicOn = true;

	/**
	 * 32 cells, 8 per column counted from the bottom. Per cell: 0 active,
	 * 1 image, 2 x, 3 y, 4 anchor, 5 (always 0), 6 type, 7 timer, 8 speed,
	 * 9 distance left to fall, 10 redraw flag, 11 countdown, 12 lock flag
	 */
	static int[][] grid;

	/**
	 * Moves allowed in mode 3; spawnCounter starts one higher.
	 */
	static int startCount = 50;
	static int pathIndex = 0;
	static Random random;
	public static Thread thread;
	/**
	 * Shared temporaries reused by nearly every method, paint included. Some states keep meaning
	 * in them across frames: scratchA is the highlighted language in state 0 and the edited name
	 * position in 399, scratchB is the alphabet index in 399, and scratchD is the y of the first
	 * text line on pages 500 and 800. Calling a helper can overwrite them.
	 */
	static int scratchA;
	static int scratchB;
	static int scratchC;
	static int scratchD;
	static int textY; // vertical end of the scrolling text
	/**
	 * Pixel shift of the two swapped cells, stepping from 0 to 41 during state 201. The name-entry
	 * paint reuses it as the left x of the name.
	 */
	static int swapOffset;
	/**
	 * score as text, rebuilt whenever score changes so the HUD does not format it each frame.
	 */
	static String scoreText;
	/**
	 * One list per game mode, kept in parallel with scoreValues: entry i of both belongs to the
	 * same rank. An insert that makes seven entries drops the last one.
	 */
	static Vector scoreNames[];
	static Vector scoreValues[];
	/**
	 * The eight-character name being edited. It keeps the last entered name as the default for the
	 * next entry.
	 */
	static StringBuffer name;
	/**
	 * Language names, filled on first start only and set to null once a language is chosen.
	 */
	static String languageNames[];
	/**
	 * Opened in loadGame and closed by saveGame.
	 */
	static RecordStore rs;
	/**
	 * Incremented once per update. Blinking uses frameCount % 8 < 4, and timed states reset it to
	 * 0 and wait until it passes fps * 2.
	 */
	static int frameCount;
	/**
	 * The pair cursor covers slot (selColumn, selRow) and the same row of the next column. So
	 * selColumn stays in 0..2 and selRow in 0..6, with rows counted from the bottom.
	 */
	static int selColumn; // selected column
	static int selRow; // selected row
	/**
	 * Cursor centre. x is the border between the two columns of the pair, boardX + 41 * selColumn
	 * + 40. y is in column-image coordinates, so scrollY is added when drawing.
	 */
	static int cursorScreenX;
	static int cursorScreenY;
	/**
	 * Grid indexes of the two cells being swapped, -1 when no swap runs.
	 */
	static int swapIndexA = -1;
	static int swapIndexB = -1;
	/**
	 * Types and images of the swapped cells. They are saved because the grid entries are set to
	 * empty for the length of the animation.
	 */
	static int swapTypeA;
	static int swapTypeB;
	static int swapImageA;
	static int swapImageB;
	/**
	 * Spare 13-int cell used to exchange the timer and movement fields of the two swapped cells.
	 */
	static int swapRow[];
	/**
	 * -1 means no game is in progress, which hides Continue and stops saveGame from storing a
	 * game. Otherwise it holds the seconds left in modes 0 and 1 and the seconds taken in mode 2.
	 */
	static int secondsLeft = -1;
	/**
	 * Frames counted within the current second by tickTimer.
	 */
	static int secondTicks;
	/**
	 * Time as m:ss, or the moves left in mode 3.
	 */
	static String timeText;
	static int comboCount[] = new int[4]; // combos in each of the 4 columns
	/**
	 * Which combo message each column shows: 1 and 2 long chains, 3 BALL across columns, 4 BALL in
	 * one column, 5 clock bonus.
	 */
	static int comboType[] = new int[4];
	/**
	 * Frames the combo sign of each column stays up. It is drawn while above 0 and counted down by
	 * update.
	 */
	static int comboTimer[] = new int[4];
	/**
	 * Rebuilt by every updateCells call. A column is busy while it has an empty slot (modes 0 to 2
	 * only), a locked falling cell, or an explosion or replacement running. A busy column cannot
	 * start a bottom exit, a BALL word or a bomb or spinner blast.
	 */
	static boolean columnBusy[] = new boolean[4];
	/**
	 * Set while an explosion or replacement runs in a column, and kept across frames until the
	 * cell carrying the release flag finishes.
	 */
	static boolean columnLocked[] = new boolean[4];
	/**
	 * 0 to 3. It also indexes the score lists, and texts[34 + gameMode] holds the mode's name.
	 */
	static int gameMode;
	/**
	 * Mode 3 only: counted spawns left before every new top cell is a blocker.
	 */
	static int spawnCounter;
	/**
	 * Mode 3 only: decreased for each cell that leaves a column and for each non-blocker a bomb
	 * destroys.
	 */
	static int movesLeft;
	/**
	 * True when loadGame found a saved game. Continue then restores it instead of resuming the
	 * board in memory.
	 */
	static boolean hasSave = false;
	static int bonusFlag = 0;
	/**
	 * Height of the bitmap font, taken from the blue font image. All text layout steps by it.
	 */
	static int lineHeight;
	/**
	 * Per glyph index from glyphIndex: [0] is the x offset in the font image, [1] the width in
	 * pixels.
	 */
	static int glyphMetrics[][];
	static Image fontBlue;
	static Image fontYellow;
	static int frameDelay = 1000 / fps;
	static String musicPath = "/FB-THEMA.mid";
	static Player musicPlayer;
	/**
	 * 52 strings of the chosen language. The last three are special: texts.length - 3 is the
	 * alphabet for name entry, and the last two are the pages shown in states 500 and 800, stored
	 * with '&' line breaks.
	 */
	static String texts[];

	/**
	 * Order matters here. loadTheme sets lineHeight and glyphMetrics, which wrapText in
	 * loadLanguage needs. loadAssets creates grid, which loadGame fills when a saved game exists.
	 */
	public FreakBallsCanvas(main mm) {
		super();
		this.setFullScreenMode(true);
		midlet = mm;

		random = new Random();

		scoreNames = new Vector[4];
		scoreValues = new Vector[4];

		for (int i = 0; i < scoreNames.length; i++) {
			scoreNames[i] = new Vector();
			scoreValues[i] = new Vector();
		}

		// Load default font initially
		loadTheme("font");

		// Eight spaces set the name length; name entry edits these positions in place.
		name = new StringBuffer("        ");

		loadAssets();
		loadGame();
	}

	/**
	 * Sets the same code as the -7 key, so the game screen leaves for the main menu on the next
	 * frame and the splash screen moves on.
	 */
	public void goBack() {
		lastKey = -7;
	}

	/**
	 * Starts the loop only once. run keeps going while thread still refers to its own thread, so
	 * setting thread to another value or null ends it.
	 */
	public void startThread() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Reads the 52 strings of /LANG<language>.JUTF with readUTF, then pre-wraps the longer texts
	 * to 166 px with '&' as line break. If the file ends early, reading stops and the later
	 * entries stay null.
	 */
	void loadLanguage(int language) {
		texts = null;
		texts = new String[52];
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(getClass().getResourceAsStream(
					"/LANG" + language + ".JUTF"));
			// The first entry is only the name shown in the language menu
			dis.readUTF();
			for (int i = 0; i < texts.length; i++) {
				texts[i] = dis.readUTF();
			}
		} catch (Exception e) {
		}
		// The stream is closed whether or not all strings were read
		try {
			dis.close();
		} catch (Exception e) {
		}

		// Pre-wrap the two scrolling text pages
		texts[texts.length - 2] = wrapText(texts[texts.length - 2], 166, '&');
		texts[texts.length - 1] = wrapText(texts[texts.length - 1], 166, '&');

		// Pre-wrap the high score descriptions
		texts[42] = wrapText(texts[42], 166, '&');
		texts[43] = wrapText(texts[43], 166, '&');
		texts[44] = wrapText(texts[44], 166, '&');
		texts[45] = wrapText(texts[45], 166, '&');

		// Insert the MIDlet version in place of "ver"
		String version = "1.0.0";
		// If the last text has no "ver", indexOf gives -1, substring throws, and the text stays as
		// loaded.
		try {
			version = midlet.getAppProperty("MIDlet-Version");
			int i = texts[texts.length - 1].indexOf("ver");
			String part1 = texts[texts.length - 1].substring(0, i);
			String part2 = texts[texts.length - 1].substring(i + 3,
					texts[texts.length - 1].length());
			texts[texts.length - 1] = part1 + version + part2;
		} catch (Exception ex) {

		}
	}

	/**
	 * Opens the record store, creating it if needed. With no records it prepares the first start:
	 * the language list for state 0 and six empty entries per score table. Otherwise it loads the
	 * language, the score tables from record 2 and a saved game from record 3, then goes to the
	 * intro.
	 */
	void loadGame() {
		try {
			rs = RecordStore.openRecordStore("FreakBalls", true);
			if (rs.getNumRecords() < 1) {
				// First start: collect the language names until no more files are found
				Vector langs = new Vector();
				DataInputStream dis = null;
				try {
					int i = 0;
					// Each pass opens the next LANG file and reads only its first string, the
					// language name. A missing file makes readUTF fail, which ends the loop.
					while (true) {
						dis = new DataInputStream(getClass()
								.getResourceAsStream("/LANG" + i + ".JUTF"));
						langs.addElement(dis.readUTF());
						dis.close();
						dis = null;
						i++;
					}
				} catch (Exception ex) {
				}

				languageNames = new String[langs.size()];
				for (int i = 0; i < langs.size(); i++) {
					languageNames[i] = (String) langs.elementAt(i);
				}
				langs.removeAllElements();

				// scratchA serves as the table size here and is reset to 0 afterwards, where state
				// 0 uses it as the highlighted language.
				scratchA = 6;
				screenState = 0;

				for (int i = 0; i < scoreNames.length; i++) {
					for (int j = 0; j < scratchA; j++) {
						scoreNames[i].addElement(new String("EMPTY"));
						scoreValues[i].addElement(new Integer(0));
					}
				}
				scratchA = 0;

			} else {
				// Record 1 holds a single byte, the index of the chosen language.
				byte[] buffer = rs.getRecord(1);

				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(buffer));
				int language = dis.readByte();

				dis.close();
				dis = null;
				buffer = null;
				loadLanguage(language);

				screenState = 1;

				// Saved high scores
				byte[] sdata = rs.getRecord(2);
				if (sdata != null) {
					DataInputStream scores = new DataInputStream(
							new ByteArrayInputStream(sdata));
					scratchA = 6;

					try {
						for (int i = 0; i < scoreNames.length; i++) {
							for (int j = 0; j < scratchA; j++) {
								scoreNames[i].addElement(scores.readUTF());
								scoreValues[i].addElement(new Integer(scores
										.readInt()));
							}
						}
					} catch (Exception ex) {
					}

					scores.close();
					scores = null;
					sdata = null;

				}

				// Saved game
				sdata = null;
				sdata = rs.getRecord(3);
				if (sdata != null) {
					DataInputStream mdata = new DataInputStream(
							new ByteArrayInputStream(sdata));

					// Layout written by saveGame: mode, score, pending points, seconds, ticks, two
					// more ints in mode 3, then all 32 × 13 grid ints. Both methods must change
					// together.
					gameMode = mdata.readInt();

					score = mdata.readInt();
					pendingScore = mdata.readInt();
					secondsLeft = mdata.readInt();
					secondTicks = mdata.readInt();

					if (gameMode == 3) {
						spawnCounter = mdata.readInt();
						movesLeft = mdata.readInt();
					}

					for (int i = 0; i < grid.length; i++) {
						for (int j = 0; j < grid[0].length; j++) {
							grid[i][j] = mdata.readInt();
							// Setting the redraw flag inside the loop leaves it at 1 once index 10
							// has been read, so every restored cell is drawn into the fresh column
							// images.
							grid[i][10] = 1;
						}
					}
					hasSave = true;
					// Preselects Continue in the main menu.
					selection = 0;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Writes the score tables to record 2 and, while a game is in progress, the board to record 3,
	 * then closes the store. The setRecord calls need records 1 to 3 to exist, which state 0
	 * creates on first start; any failure is swallowed.
	 */
	public void saveGame() {
		try {
			// Each table is written as name and value pairs; loadGame reads back six per mode.
			if (scoreNames[0].size() != 0) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream scores = new DataOutputStream(baos);
				for (int i = 0; i < scoreNames.length; i++) {
					for (int j = 0; j < scoreNames[i].size(); j++) {
						scores.writeUTF((String) scoreNames[i].elementAt(j));
						scores.writeInt(((Integer) scoreValues[i].elementAt(j))
								.intValue());
					}
				}
				scores.close();

				byte[] sdata = baos.toByteArray();
				rs.setRecord(2, sdata, 0, sdata.length);
				sdata = null;
				scores = null;
				baos.close();
				baos = null;
			} else {
				rs.setRecord(2, new byte[0], 0, 0);
			}

			// Only save a game that is in progress
			if (secondsLeft > -1) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream mdata = new DataOutputStream(baos);

				mdata.writeInt(gameMode);
				mdata.writeInt(score);
				mdata.writeInt(pendingScore);
				mdata.writeInt(secondsLeft);
				mdata.writeInt(secondTicks);

				if (gameMode == 3) {
					mdata.writeInt(spawnCounter);
					mdata.writeInt(movesLeft);
				}

				// Same order loadGame reads: cell by cell, 13 ints each.
				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {
						mdata.writeInt(grid[i][j]);
					}
				}

				mdata.close();
				byte[] mdata1 = baos.toByteArray();
				rs.setRecord(3, mdata1, 0, mdata1.length);
				baos.close();
				baos = null;
				mdata = null;
				mdata1 = null;
			} else {
				rs.setRecord(3, new byte[0], 0, 0);
			}

			// After closing, rs is only opened again by loadGame.
			rs.closeRecordStore();

		} catch (Exception ex) {
		}

	}

	/**
	 * The -6 and -7 keys and the 5 key all act as FIRE. lastKey keeps the raw code, so the game
	 * screen can tell -7 apart.
	 */
	protected void keyPressed(int keyCode) {
		if (keyCode != -6 && keyCode != -7) {
			if (keyCode == Canvas.KEY_NUM5) {
				lastKey = getKeyCode(Canvas.FIRE);
				gameAction = Canvas.FIRE;
			} else {
				gameAction = getGameAction(keyCode);
			}
		} else {
			// Soft keys act as fire
			gameAction = Canvas.FIRE;
		}
		lastKey = keyCode;
	}

	/**
	 * Releasing any key clears both fields. States that do not consume a key therefore act every
	 * frame while it is held, as scrolling on the text pages does.
	 */
	protected void keyReleased(int keyCode) {
		gameAction = 0;
		lastKey = 0;
	}

	/**
	 * Main loop
	 */
	public void run() {
		// The loop owns this reference and stops once thread points elsewhere.
		Thread thisThread = Thread.currentThread();
		try {
			Thread.sleep(200);
		} catch (Exception ex) {
		}

		long start;
		while (thread == thisThread) {
			start = System.currentTimeMillis();
			try {
				// Exceptions from a frame are swallowed, so the loop keeps running.
				update();
			} catch (Exception ex) {
			}
			throttle(thisThread, start);
		}

	}

	/**
	 * Advances one frame of the current screen, then repaints and waits for the paint to finish.
	 */
	public void update() {
		frameCount++;

		switch (screenState) {
		case 0: { // Language selection

			// Up and down cycle through the language list with wrap-around.
			switch (gameAction) {

			case Canvas.UP:
				scratchA--;
				if (scratchA < 0)
					scratchA = languageNames.length - 1;
				break;
			case Canvas.DOWN:
				scratchA++;
				if (scratchA >= languageNames.length)
					scratchA = 0;
				break;
			case Canvas.FIRE:
				loadLanguage(scratchA);
				// Store the language and create the score and game records
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream mdata = new DataOutputStream(baos);

					mdata.writeByte(scratchA);
					mdata.close();
					byte[] mdata1 = baos.toByteArray();
					// Records are added in order, so the language gets id 1 and the two empty
					// records get ids 2 and 3, which saveGame later overwrites.
					rs.addRecord(mdata1, 0, mdata1.length);
					mdata1 = null;
					mdata = null;
					baos = null;

					rs.addRecord(null, 0, 0);
					rs.addRecord(null, 0, 0);
				} catch (Exception ex) {
				}
				screenState = 1;

				scratchA = 255;
				languageNames = null;
				break;

			}
			gameAction = 0;
			lastKey = 0;
		}

			break;

		case 1: // Game Intro
			// Each intro image is painted at once and held for a second. This blocks the loop
			// thread, so keys are not handled meanwhile.
			repaint();
			serviceRepaints();

			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
			}

			loadSprite(0, "0gamgo");

			screenState = 2;
			repaint();
			serviceRepaints();

			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
			}
			loadSprite(0, "titlelogo");

			selection = 0;
			screenState = 3;
			// Drops any key pressed during the intro.
			keyReleased(0);
			break;

		case 3: // Title Screen
			switch (gameAction) {
			case Canvas.UP:
				selection--;
				if (selection < 0)
					selection = 1;
				gameAction = 0;
				lastKey = 0;
				break;
			case Canvas.DOWN:
				selection++;
				if (selection > 1)
					selection = 0;
				gameAction = 0;
				lastKey = 0;
				break;
			case Canvas.FIRE:
				// Sound & Music On
				if (selection == 0) {
					sfxOn = true;
					musicOn = true;
				}
				// Sound & Music Off
				else {
					sfxOn = false;
					musicOn = false;
				}

				// Starts the theme only when music was just switched on; playMusic ignores the
				// path otherwise.
				playMusic(musicPath, -1);

				screenState = 4;
				gameAction = 0;
				lastKey = 0;
				break;
			}
			break;
		case 4: // Splash Screen
			// Any key leaves the splash. Continue is preselected only when a saved game was
			// loaded.
			if (lastKey != 0) {
				gameAction = 0;
				lastKey = 0;
				screenState = 10;
				if (hasSave == true)
					selection = 0;
				else
					selection = 1;

			}
			break;
		case 10: // Main Menu
			switch (selection) {
			case 0: // Continue Game
				if (gameAction == Canvas.FIRE) {

					screenState = 200;

					// Without a saved game, the board still in memory simply resumes. With one,
					// the tubes are redrawn and the loaded cells drawn, with the cursor near the
					// top.
					if (hasSave == true) {
						int columnHeight = columnImages[0].getHeight();

						// initial selection
						selColumn = 0;
						selRow = 6;
						// With 320-pixel columns, row 6 gives cursorScreenY 320 - 45 - 198 - 16 =
						// 61, and scrollY 0 shows the top of the board.
						cursorScreenX = boardX + 40 * selColumn + selColumn + 20
								+ 20;
						cursorScreenY = columnHeight - 45 - 33 * selRow - 16;
						scrollY = 0;
						scrollSpeed = 0;

						drawColumns();
						// startMode(true) keeps the loaded time, score and counters and only
						// rebuilds their texts.
						startMode(true);
						updateCells();

						hasSave = false;
					}

					lastKey = 0;
					gameAction = 0;
				}
				break;

			case 1:// New Game
				if (gameAction == Canvas.FIRE) {
					screenState = 12;
					selection = 0;
					gameAction = 0;
					hasSave = false;
				}
				break;

			case 2: // Options
				if (gameAction == Canvas.FIRE) {
					gameAction = 0;
					screenState = 11;
					selection = 1;
				}
				break;

			// Opens the text page of state 500, with its first line just below the title.
			case 3:
				if (gameAction == Canvas.FIRE) {
					gameAction = 0;
					screenState = 500;
					scratchD = 6 + lineHeight + lineHeight / 2;
					textY = 220;
				}
				break;

			case 4: // Exit
				if (gameAction == Canvas.FIRE) {
					gameAction = 0;
					midlet.destroyApp(false);
				}
				break;
			}

			// Down and up wrap between 0 and 4. With no game in progress entry 0 is skipped: down
			// from 4 lands on 1, and up from 1 lands on 4.
			if (gameAction == Canvas.DOWN) {
				if (selection == 4)
					selection = 0;
				else
					selection++;

				// Skip "continue" when there is no game in progress
				if (selection == 0 && secondsLeft < 0)
					selection++;
				gameAction = 0;
			}
			if (gameAction == Canvas.UP) {
				if (selection == 0)
					selection = 4;
				else
					selection--;

				// Skip "continue" when there is no game in progress
				if (selection == 0 && secondsLeft < 0)
					selection = 4;
				gameAction = 0;
			}

			break;

		case 11: // Options
			switch (selection) {
			case 0: // Enable/Disable SFX
				if (gameAction == Canvas.FIRE) {
					sfxOn = !sfxOn;
					gameAction = 0;
				}
				break;

			case 1: // Enable/Disable Music
				if (gameAction == Canvas.FIRE) {
					musicOn = !musicOn;
					gameAction = 0;
					if (musicOn == false) {
						// Passing null only stops the current player.
						playMusic(null, 0);
					} else {
						playMusic(musicPath, -1);
					}
				}
				break;
			case 2: // Hi-Scores
				if (gameAction == Canvas.FIRE) {
					gameAction = 0;
					screenState = 400;
					selection = 0;

					scratchD = 6 + lineHeight + lineHeight / 2;
					textY = 220;
				}
				break;
			case 3:
				if (gameAction == Canvas.FIRE) {
					gameAction = 0;
					screenState = 800;
					scratchD = 6 + lineHeight + lineHeight / 2;
					textY = 220;
				}
				break;
			case 4: // Back
				if (gameAction == Canvas.FIRE) {
					gameAction = 0;
					screenState = 10;
					selection = 2;
				}
				break;

			}
			// Entry 0 is never selectable here
			if (gameAction == Canvas.DOWN) {
				if (selection == 4)
					selection = 0;
				else
					selection++;
				if (selection == 0)
					selection++;
				gameAction = 0;
			}
			if (gameAction == Canvas.UP) {
				if (selection == 0)
					selection = 4;
				else
					selection--;
				if (selection == 0)
					selection = 4;
				gameAction = 0;
			}
			break;

		case 12: // Game mode selection screen
			switch (gameAction) {
			case Canvas.UP:
				selection--;
				if (selection < 0)
					selection = 3;
				gameAction = 0;
				break;
			case Canvas.DOWN:
				selection++;
				if (selection > 3)
					selection = 0;
				gameAction = 0;
				break;
			case Canvas.FIRE:
				switch (selection) {
				case 0:
					// Both branches set up a new game the same way: cursor on the bottom-left
					// pair, view at the bottom (scrollY -(320 - 220) = -100), tubes redrawn, mode
					// timers set, board filled, combos cleared. startMode must run before
					// fillBoard, because in mode 3 filling counts down spawnCounter.
					int columnHeight = columnImages[0].getHeight();

					gameMode = 0;

					pathIndex = 0;

					// initial selection
					selColumn = 0;
					selRow = 0;
					cursorScreenX = boardX + 40 * selColumn + selColumn + 20 + 20;
					cursorScreenY = columnHeight - 45 - 33 * selRow - 16;
					scrollY = -(columnHeight - 220);
					scrollSpeed = 0;
					drawColumns();

					startMode(false);

					fillBoard();
					updateCells();

					for (int i = 0; i < comboCount.length; i++) {
						comboCount[i] = 0;
						comboTimer[i] = 0;
					}

					// frameCount restarts so the get-ready screen lasts until it passes fps * 2.
					screenState = 199;
					gameAction = 0;
					frameCount = 0;

					bonusFlag = 0;

					break;

				case 1:
				case 2:
				case 3:
					columnHeight = columnImages[0].getHeight();

					gameMode = selection;

					pathIndex = 0;

					// initial selection
					selColumn = 0;
					selRow = 0;
					cursorScreenX = boardX + 40 * selColumn + selColumn + 20 + 20;
					cursorScreenY = columnHeight - 45 - 33 * selRow - 16;
					scrollY = -(columnHeight - 220);
					scrollSpeed = 0;
					drawColumns();

					startMode(false);

					fillBoard();
					updateCells();

					for (int i = 0; i < comboCount.length; i++) {
						comboCount[i] = 0;
						comboTimer[i] = 0;
					}

					screenState = 199;
					gameAction = 0;
					frameCount = 0;

					bonusFlag = 0;

					break;
				}

				gameAction = 0;
				break;
			}
			break;
		case 199: // Get ready
			gameAction = 0;
			lastKey = 0;

			// Leaves after 41 frames, about two seconds at 20 fps.
			if (frameCount > fps * 2) {
				screenState = 200;
			}
			break;

		case 200: // Game Screen
			// The board stays in memory and secondsLeft stays non-negative, so Continue in the
			// main menu resumes it.
			if (lastKey == -7) {
				screenState = 10;
				selection = 0;
				gameAction = 0;
				lastKey = 0;
				break;
			}

			// Cells move first, then input acts on their new resting state. tickTimer may end the
			// game by switching to 210 or 211.
			updateCells();
			handleInput();
			scrollView();
			tickTimer();

			if (pendingScore > 0) {
				updateScore();
			}

			// Each combo sign counts down one frame.
			if (comboTimer[0] > 0)
				comboTimer[0]--;
			if (comboTimer[1] > 0)
				comboTimer[1]--;
			if (comboTimer[2] > 0)
				comboTimer[2]--;
			if (comboTimer[3] > 0)
				comboTimer[3]--;
			break;
		case 201: // Swap animation
			scrollView();
			// Offsets go 9, 18, 27, 36, then 45 clamped to 41, so the cells reach their new slots
			// on the fifth frame.
			swapOffset = swapOffset + 9;

			if (swapOffset < 41) {

			} else {
				swapOffset = 41;
				// Only fields 7 to 12 move with the cells, because position fields 0 to 5 belong
				// to the slot. Type and image come from the saved copies, since the grid entries
				// were set to empty when the swap began.
				System.arraycopy(grid[swapIndexA], 7, swapRow, 7, swapRow.length - 7);
				System.arraycopy(grid[swapIndexB], 7, grid[swapIndexA], 7, swapRow.length - 7);
				System.arraycopy(swapRow, 7, grid[swapIndexB], 7, swapRow.length - 7);
				grid[swapIndexA][6] = swapTypeB;
				grid[swapIndexB][6] = swapTypeA;
				grid[swapIndexA][1] = swapImageB; // swap image IDs
				grid[swapIndexB][1] = swapImageA;
				grid[swapIndexA][10] = 1;
				grid[swapIndexB][10] = 1;
				screenState = 200;

				// Mode 3 blocker rules. selRow never exceeds 6, so index + 1 is always the slot
				// above in the same column.
				if (gameMode == 3) {
					// A blocker moved next to a non-blocker: the cells above it fall
					if (swapTypeA == 220) {
						if (grid[swapIndexB + 1][6] == 220) {
						} else {
							// scratchB is the first index of the next column and bounds the loop.
							// Each cell above starts a one-slot fall, 33 px at 9 px per frame,
							// with the lock flag set so its column counts as busy.
							scratchA = swapIndexB >> 3;
							scratchB = scratchA * 8 + 8;

							for (int index = swapIndexB + 1; index < scratchB; index++) {
								grid[index][9] = 33;
								grid[index][8] = 9;
								grid[index][7] = 2;
								grid[index][12] = 1;
							}
							grid[swapIndexB][6] = 200;
							grid[swapIndexB][10] = 1;
						}
					}
					if (swapTypeB == 220) {
						if (grid[swapIndexA + 1][6] == 220) {
						} else {
							scratchA = swapIndexA >> 3;
							scratchB = scratchA * 8 + 8;

							for (int index = swapIndexA + 1; index < scratchB; index++) {
								grid[index][9] = 33;
								grid[index][8] = 9;
								grid[index][7] = 2;
								grid[index][12] = 1;
							}
							grid[swapIndexA][6] = 200;
							grid[swapIndexA][10] = 1;
						}

					}

					// Clear blockers stacked directly below the moved one
					if (swapTypeB == 220 || swapTypeA == 220) {
						if (swapTypeB == 220)
							scratchD = swapIndexB;
						else
							scratchD = swapIndexA;

						// Example: a blocker moved into row 3 of a column whose rows 2 and 1 hold
						// blockers and whose row 0 does not. Rows 2 and 1 become empty, and rows 3
						// to 7 start falling.
						scratchA = scratchD >> 3;
						scratchB = scratchA * 8;
						scratchC = 1;

						for (int index = scratchD - 1; index >= scratchB
								&& grid[index][6] == 220; index--) {
							grid[index][6] = 200;
							scratchC = 0;
						}

						// Something was cleared: let the column above fall
						if (scratchC == 0) {
							scratchB = scratchA * 8 + 8;

							for (int idx = scratchD; idx < scratchB; idx++) {
								grid[idx][9] = 33;
								grid[idx][8] = 9;
								grid[idx][7] = 2;
								grid[idx][12] = 1;
							}
						}
					}
				}

				// Back to no swap.
				swapIndexA = -1;
				swapIndexB = -1;

			}

			// Cells keep moving and points keep counting during the swap, but tickTimer is not
			// called, so the clock pauses; keys are discarded.
			updateCells();

			if (pendingScore > 0) {
				updateScore();
			}

			if (comboTimer[0] > 0)
				comboTimer[0]--;
			if (comboTimer[1] > 0)
				comboTimer[1]--;
			if (comboTimer[2] > 0)
				comboTimer[2]--;
			if (comboTimer[3] > 0)
				comboTimer[3]--;

			gameAction = 0;
			lastKey = 0;
			break;

		case 210: // Time is up
			gameAction = 0;
			lastKey = 0;
			// After two seconds, secondsLeft -1 ends the game so Continue is hidden. Name entry
			// starts at the first character, with scratchB at that character's place in the
			// alphabet.
			if (frameCount > fps * 2) {
				screenState = 399; // now go enter name
				secondsLeft = -1;

				scratchA = 0;
				scratchB = texts[texts.length - 3].indexOf(name.charAt(0));
				selection = 1;

			}

			break;
		case 211: // Goal reached
			gameAction = 0;
			lastKey = 0;
			// secondsLeft is kept here because in mode 2 the elapsed time is the result stored in
			// the table. It is cleared after the entry is saved.
			if (frameCount > fps * 2) {
				screenState = 399;
				scratchA = 0;
				scratchB = texts[texts.length - 3].indexOf(name.charAt(0));
				selection = 1;
			}
			break;
		case 399: // Enter name
			switch (gameAction) {
			// Left and right move the edited position with wrap-around and look up its character
			// in the alphabet. A character not found there leaves scratchB unchanged.
			case Canvas.LEFT:
				scratchA--;
				if (scratchA < 0)
					scratchA = name.length() - 1;
				scratchD = name.charAt(scratchA);
				for (int i = 0; i < texts[texts.length - 3].length(); i++) {
					if (texts[texts.length - 3].charAt(i) == scratchD) {
						scratchB = i;
						break;
					}
				}
				break;
			case Canvas.RIGHT:
				scratchA++;
				if (scratchA >= name.length())
					scratchA = 0;
				scratchD = name.charAt(scratchA);
				for (int i = 0; i < texts[texts.length - 3].length(); i++) {
					if (texts[texts.length - 3].charAt(i) == scratchD) {
						scratchB = i;
						break;
					}
				}
				break;
			// Up and down step through the alphabet with wrap-around and write the letter into the
			// name.
			case Canvas.UP:
				scratchB--;
				if (scratchB < 0)
					scratchB = texts[texts.length - 3].length() - 1;
				name.setCharAt(scratchA, texts[texts.length - 3].charAt(scratchB));
				break;
			case Canvas.DOWN:
				scratchB++;
				if (scratchB >= texts[texts.length - 3].length())
					scratchB = 0;
				name.setCharAt(scratchA, texts[texts.length - 3].charAt(scratchB));
				break;

			case Canvas.FIRE:
				// Insert the new entry into the high score list
				scratchD = 0;
				if (scoreValues[gameMode].size() == 0) {
					scoreNames[gameMode].addElement(name.toString());
					if (gameMode != 2)
						scoreValues[gameMode].addElement(new Integer(score));
					else
						scoreValues[gameMode].addElement(new Integer(
								secondsLeft));
				} else {
					if (gameMode == 2) {
						// Times: lower is better, 0 marks an empty entry
						for (int i = 0; i < scoreValues[gameMode].size(); i++) {
							int val = ((Integer) scoreValues[gameMode]
									.elementAt(i)).intValue();
							if (val <= secondsLeft && val != 0)
								scratchD++;
							else
								break;

						}
						scoreValues[gameMode].insertElementAt(new Integer(secondsLeft),
								scratchD);
					} else {
						// The position is the count of leading entries with at least this score,
						// so ties go below older entries. Example: with 500, 300, 0 and score 300,
						// the entry is inserted at index 2.
						for (int i = 0; i < scoreValues[gameMode].size(); i++) {
							if (((Integer) scoreValues[gameMode].elementAt(i))
									.intValue() >= score)
								scratchD++;
							else
								break;

						}
						scoreValues[gameMode].insertElementAt(new Integer(score),
								scratchD);
					}

					scoreNames[gameMode].insertElementAt(name.toString(), scratchD);
					// A seventh entry pushes the last one out, keeping six per table.
					if (scoreNames[gameMode].size() == 7) {
						scoreNames[gameMode].removeElementAt(6);
						scoreValues[gameMode].removeElementAt(6);
					}
				}
				// Clears the finished game, so the menu hides Continue and saveGame stores no
				// game.
				score = 0;
				secondsLeft = -1;
				screenState = 400;
				// Shows the table of the mode just played.
				selection = gameMode;
				gameAction = 0;
				break;
			}
			break;

		case 400: // High scores
			switch (gameAction) {

			// Left and right cycle through the four tables.
			case Canvas.LEFT:
				selection--;
				if (selection < 0) {
					selection = scoreNames.length - 1;
				}
				gameAction = 0;
				break;
			case Canvas.RIGHT:
				selection++;
				if (selection > scoreNames.length - 1) {
					selection = 0;
				}
				gameAction = 0;
				break;
			case Canvas.FIRE:
				screenState = 11;
				gameAction = 0;
				selection = 2;
				break;
			}
			break;
		case 500:
		case 800: // Scrolling text pages
			switch (gameAction) {

			case Canvas.UP:
				// scratchD is the y of the first line. Up is allowed until the text is back at its
				// starting place below the title.
				if (scratchD < lineHeight + lineHeight / 2 + 6)
					scratchD += lineHeight;
				break;
			case Canvas.DOWN:
				// textY, set by paint, is the y below the last line; down scrolls while that line
				// still reaches into the footer row. Up and down are not cleared here, so a held
				// key scrolls one line per frame.
				if (textY + lineHeight > 220 - lineHeight)
					scratchD -= lineHeight;
				break;
			case Canvas.FIRE:
				if (screenState != 210) {
					if (screenState == 500)
						screenState = 10;
					else
						screenState = 11;
				} else {
					screenState = 399;
					secondsLeft = -1;
				}
				gameAction = 0;

				break;
			}
			break;
		}

		// serviceRepaints makes paint finish within this frame, so paint never runs while update
		// is changing the shared fields.
		repaint();
		serviceRepaints();
	}

	/**
	 * Draws the combo overlays and the points of the falling columns
	 */
	final static void drawCombos(Graphics g) {
		// Column centres are at boardX + 20 + 41 * column. Signs alternate above and below y 110
		// (red and green above, blue and yellow below), so neighbouring messages are vertically
		// offset.
		int backOffsetX = boardX;

		// RED
		if (comboTimer[0] > 0) {
			int y = 110 - sprites[34].getHeight() / 2;
			g.drawImage(sprites[34], backOffsetX + 20, y, Graphics.VCENTER
					| Graphics.HCENTER);
			String text1 = null;
			String text2 = null;
			// Each type picks a title and a flashing line. texts[40] replaces texts[25] for the
			// clock bonus.
			switch (comboType[0]) {
			case 1:
				text1 = texts[18];
				text2 = texts[26];
				break;
			case 2:
				text1 = texts[19];
				text2 = texts[27];
				break;
			case 3:
				text1 = texts[28];
				text2 = texts[27];
				break;
			case 4:
				text1 = texts[28];
				text2 = texts[26];
				break;
			case 5: // Clock bonus
				text1 = texts[17];
				text2 = texts[29];
				break;
			}

			drawText(fontYellow, g, text1, backOffsetX + 20, y - lineHeight
					- lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
			if (comboType[0] < 5)
				drawText(fontBlue, g, texts[25], backOffsetX + 20, y - lineHeight
						/ 2, Graphics.TOP | Graphics.HCENTER);
			else
				drawText(fontBlue, g, texts[40], backOffsetX + 20, y - lineHeight
						/ 2, Graphics.TOP | Graphics.HCENTER);
			// The last line shows only on odd timer values, so it flashes every frame.
			if ((comboTimer[0] & 1) == 1)
				drawText(fontYellow, g, text2, backOffsetX + 20, y + lineHeight
						/ 2, Graphics.TOP | Graphics.HCENTER);
		}

		// BLUE
		if (comboTimer[1] > 0) {
			int y = 110 + sprites[35].getHeight() / 2;
			g.drawImage(sprites[35], backOffsetX + 20 + 41, y, Graphics.VCENTER
					| Graphics.HCENTER);
			String text1 = null;
			String text2 = null;
			switch (comboType[1]) {
			case 1:
				text1 = texts[18];
				text2 = texts[26];
				break;
			case 2:
				text1 = texts[19];
				text2 = texts[27];
				break;

			case 4:
				text1 = texts[28];
				text2 = texts[26];
				break;
			case 5: // Clock bonus
				text1 = texts[17];
				text2 = texts[29];
				break;
			}

			drawText(fontYellow, g, text1, backOffsetX + 20 + 41, y - lineHeight
					- lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
			if (comboType[1] < 5)
				drawText(fontBlue, g, texts[25], backOffsetX + 20 + 41, y
						- lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
			else
				drawText(fontBlue, g, texts[40], backOffsetX + 20 + 41, y
						- lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
			if ((comboTimer[1] & 1) == 1)
				drawText(fontYellow, g, text2, backOffsetX + 20 + 41, y
						+ lineHeight / 2, Graphics.TOP | Graphics.HCENTER);

		}
		// Green
		if (comboTimer[2] > 0) {
			int y = 110 - sprites[36].getHeight() / 2;
			g.drawImage(sprites[36], backOffsetX + 20 + 82, y, Graphics.VCENTER
					| Graphics.HCENTER);
			String text1 = null;
			String text2 = null;
			switch (comboType[2]) {
			case 1:
				text1 = texts[18];
				text2 = texts[26];
				break;
			case 2:
				text1 = texts[19];
				text2 = texts[27];
				break;

			case 4:
				text1 = texts[28];
				text2 = texts[26];
				break;
			case 5: // Clock bonus
				text1 = texts[17];
				text2 = texts[29];
				break;
			}

			drawText(fontYellow, g, text1, backOffsetX + 20 + 82, y - lineHeight
					- lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
			if (comboType[2] < 5)
				drawText(fontBlue, g, texts[25], backOffsetX + 20 + 82, y
						- lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
			else
				drawText(fontBlue, g, texts[40], backOffsetX + 20 + 82, y
						- lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
			if ((comboTimer[2] & 1) == 1)
				drawText(fontYellow, g, text2, backOffsetX + 20 + 82, y
						+ lineHeight / 2, Graphics.TOP | Graphics.HCENTER);

		}
		// Yellow
		if (comboTimer[3] > 0) {
			int y = 110 + sprites[37].getHeight() / 2;
			g.drawImage(sprites[37], backOffsetX + 20 + 123, y,
					Graphics.VCENTER | Graphics.HCENTER);
			String text1 = null;
			String text2 = null;
			switch (comboType[3]) {
			case 1:
				text1 = texts[18];
				text2 = texts[26];
				break;
			case 2:
				text1 = texts[19];
				text2 = texts[27];
				break;

			case 4:
				text1 = texts[28];
				text2 = texts[26];
				break;
			case 5: // Clock bonus
				text1 = texts[17];
				text2 = texts[29];
				break;
			}

			drawText(fontYellow, g, text1, backOffsetX + 20 + 123, y - lineHeight
					- lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
			if (comboType[3] < 5)
				drawText(fontBlue, g, texts[25], backOffsetX + 20 + 123, y
						- lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
			else
				drawText(fontBlue, g, texts[40], backOffsetX + 20 + 123, y
						- lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
			if ((comboTimer[3] & 1) == 1)
				drawText(fontYellow, g, text2, backOffsetX + 20 + 123, y
						+ lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
		}

		// Points of the falling columns, shown at the bottom
		Image columnImage = columnImages[0];
		// Only when the bottom of the columns is on screen, 22 px above the bottom edge of the
		// column image.
		if (scrollY + columnImage.getHeight() - 22 < 220) {
			// A falling bottom cell means a chain is leaving. The preview is what scoreColumn adds
			// if the chain ends with this cell: for comboCount 2 it shows 30 + 20 + 10 = 60.
			if (grid[0][9] != 0) {
				int points = 0;
				for (int i = comboCount[0] + 1; i > 0; i--) {
					points += i * 10;
				}
				drawText(fontYellow, g, "+" + points, backOffsetX + 20, scrollY
						+ columnImage.getHeight() - 22, Graphics.TOP
						| Graphics.HCENTER);
			}

			if (grid[8][9] != 0) {
				int points = 0;
				for (int i = comboCount[1] + 1; i > 0; i--) {
					points += i * 10;
				}
				drawText(fontYellow, g, "+" + points, backOffsetX + 20 + 41, scrollY
						+ columnImage.getHeight() - 22, Graphics.TOP
						| Graphics.HCENTER);
			}
			if (grid[16][9] != 0) {
				int points = 0;
				for (int i = comboCount[2] + 1; i > 0; i--) {
					points += i * 10;
				}
				drawText(fontYellow, g, "+" + points, backOffsetX + 20 + 82, scrollY
						+ columnImage.getHeight() - 22, Graphics.TOP
						| Graphics.HCENTER);
			}
			if (grid[24][9] != 0) {
				int points = 0;
				for (int i = comboCount[3] + 1; i > 0; i--) {
					points += i * 10;
				}
				drawText(fontYellow, g, "+" + points, backOffsetX + 20 + 123,
						scrollY + columnImage.getHeight() - 22, Graphics.TOP
								| Graphics.HCENTER);
			}
		}
	}

	/**
	 * Highlights the selected pair of cells and draws the cursor
	 */
	final static void drawNextPair(Graphics g) {
		// Index is column * 8 + row; the second cell is the same row of the next column.
		int[] cell = grid[(selColumn * 8 + selRow)];
		int[] cell2 = grid[(selColumn + 1) * 8 + selRow];

		// The pair glows only when both cells rest and are colour or special cells (201 to 214) or
		// blockers.
		if (cell[9] == 0 && cell2[9] == 0) {
			if (cell[6] > 200 && (cell[6] < 215 || cell[6] == 220) && cell2[6] > 200
					&& (cell2[6] < 215 || cell2[6] == 220)) {

				// The glow ring alternates between 2 and 3 px beyond the 32-px cell every 3
				// frames.
				if (frameCount % 6 < 3)
					scratchC = 2;
				else
					scratchC = 3;

				// An image of -1, as blockers have, gets no ring and no image.
				if (cell[1] != -1) {
					switch (cell[6]) {
					case 201:
						scratchA = 0xFF0000;
						break;
					case 202:
						scratchA = 0x0000FF;
						break;
					case 203:
						scratchA = 0x00FF00;
						break;
					case 204:
						scratchA = 0xffff00;
						break;
					default:
						scratchA = 0x0FFFFF;
					}
					g.setColor(scratchA);
					// Drawn straight onto the screen over the column images, so cell coordinates
					// get boardX and scrollY added.
					g.fillArc(cell[2] - 16 - scratchC + boardX, cell[3] - 16
							- scratchC + scrollY, 32 + scratchC * 2,
							32 + scratchC * 2, 0, 360);
					g.drawImage(sprites[cell[1]], cell[2] + boardX, cell[3]
							+ scrollY, Graphics.VCENTER | Graphics.HCENTER);
				}
				if (cell2[1] != -1) {
					switch (cell2[6]) {
					case 201:
						scratchA = 0xFF0000;
						break;
					case 202:
						scratchA = 0x0000FF;
						break;
					case 203:
						scratchA = 0x00FF00;
						break;
					case 204:
						scratchA = 0xffff00;
						break;
					default:
						scratchA = 0x0FFFFF;
					}
					g.setColor(scratchA);
					g.fillArc(cell2[2] - 16 - scratchC + boardX, cell2[3] - 16
							- scratchC + scrollY, 32 + scratchC * 2,
							32 + scratchC * 2, 0, 360);
					g.drawImage(sprites[cell2[1]], cell2[2] + boardX, cell2[3]
							+ scrollY, Graphics.VCENTER | Graphics.HCENTER);
				}
			}

		}

		// The cursor is drawn in every case.
		g.drawImage(sprites[40], cursorScreenX, cursorScreenY + scrollY,
				Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * Draws the two cells in flight onto the screen, the left one shifted right by swapOffset and
	 * the right one shifted left. It uses the saved types, since the grid types are empty during
	 * the swap.
	 */
	final static void drawSwap(Graphics g) {
		int[] cell = grid[swapIndexA];
		int[] cell2 = grid[swapIndexB];

		if (frameCount % 6 < 3)
			scratchC = 2;
		else
			scratchC = 3;

		if (cell[1] != -1) {
			switch (swapTypeA) {
			case 201:
				scratchA = 0xFF0000;
				break;
			case 202:
				scratchA = 0x0000FF;
				break;
			case 203:
				scratchA = 0x00FF00;
				break;
			case 204:
				scratchA = 0xffff00;
				break;
			default:
				scratchA = 0x0FFFFF;
			}
			g.setColor(scratchA);
			g.fillArc(cell[2] - 16 - scratchC + swapOffset + boardX, cell[3]
					- 16 - scratchC + scrollY, 32 + scratchC * 2,
					32 + scratchC * 2, 0, 360);
			g.drawImage(sprites[cell[1]], cell[2] + swapOffset + boardX, cell[3]
					+ scrollY, Graphics.VCENTER | Graphics.HCENTER);
		}
		if (cell2[1] != -1) {
			switch (swapTypeB) {
			case 201:
				scratchA = 0xFF0000;
				break;
			case 202:
				scratchA = 0x0000FF;
				break;
			case 203:
				scratchA = 0x00FF00;
				break;
			case 204:
				scratchA = 0xffff00;
				break;
			default:
				scratchA = 0x0FFFFF;
			}
			g.setColor(scratchA);
			g.fillArc(cell2[2] - 16 - scratchC - swapOffset + boardX, cell2[3]
					- 16 - scratchC + scrollY, 32 + scratchC * 2,
					32 + scratchC * 2, 0, 360);
			g.drawImage(sprites[cell2[1]], cell2[2] - swapOffset + boardX,
					cell2[3] + scrollY, Graphics.VCENTER | Graphics.HCENTER);
		}

		// Cursor
		g.drawImage(sprites[40], cursorScreenX, cursorScreenY + scrollY,
				Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * Draws the score and time boards
	 */
	final void drawHud(Graphics g) {
		// Score board at the top left, time board right-aligned at the screen edge, 176. Values
		// are right-aligned under their labels.
		g.drawImage(sprites[7], 0, 0, Graphics.TOP | Graphics.LEFT);
		drawText(fontBlue, g, texts[16], 14, 5, Graphics.TOP
				| Graphics.LEFT);
		drawText(fontYellow, g, scoreText, 14 + 43, 5 + lineHeight,
				Graphics.TOP | Graphics.RIGHT);

		g.drawImage(sprites[8], 176, 0, Graphics.TOP | Graphics.RIGHT);
		// Mode 3 labels the counter with texts[41], since it shows moves.
		if (gameMode != 3)
			drawText(fontBlue, g, texts[17], 136, 5,
					Graphics.TOP | Graphics.LEFT);
		else
			drawText(fontBlue, g, texts[41], 136, 5,
					Graphics.TOP | Graphics.LEFT);

		drawText(fontYellow, g, timeText, 164, 5 + lineHeight,
				Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Draws the screen for screenState into a fixed 176×220 area. It reads the state update set
	 * and writes only the scratch fields, swapOffset, textY and the clip.
	 */
	public void paint(Graphics g) {
		String selectedText = null;
		switch (screenState) {
		case 0: // Language selection
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);

			// Centres the list vertically: with 3 names and lineHeight 12 it starts at (220 - 36)
			// / 2 = 92.
			scratchB = (220 - lineHeight * languageNames.length) / 2;
			for (int i = 0; i < languageNames.length; i++) {
				drawText(fontBlue, g, languageNames[i], 88, scratchB + i
						* lineHeight, Graphics.TOP | Graphics.HCENTER);
			}

			// The highlighted entry is redrawn in yellow with arrows, 4 frames on and 4 off.
			if (frameCount % 8 < 4) {
				drawText(fontYellow, g, languageNames[scratchA], 88, scratchB
						+ scratchA * lineHeight, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(sprites[39], 15, scratchB + scratchA * lineHeight
						+ lineHeight / 2 - 1, Graphics.HCENTER
						| Graphics.VCENTER);
				g.drawImage(sprites[38], 161, scratchB + scratchA
						* lineHeight + lineHeight / 2 - 1, Graphics.HCENTER
						| Graphics.VCENTER);
			}
			break;
		case 1:
			g.setColor(0xffffff);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(sprites[0], (176 - sprites[0].getWidth()) / 2,
					(220 - sprites[0].getHeight()) / 2, Graphics.TOP
							| Graphics.LEFT);
			break;
		case 2:
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(sprites[0], (176 - sprites[0].getWidth()) / 2,
					(220 - sprites[0].getHeight()) / 2, Graphics.TOP
							| Graphics.LEFT);
			break;
		case 3: // Title: sound on / off
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);

			scratchA = sprites[0].getHeight() / 2;
			g.fillRect(0, 14 + sprites[0].getHeight() / 2, 176, 220
					- sprites[0].getHeight() / 2);

			drawText(fontBlue, g, texts[46], 88, 14 + scratchA + lineHeight / 2,
					Graphics.HCENTER | Graphics.TOP);
			drawText(fontBlue, g, texts[47], 88, 14 + scratchA + lineHeight * 2,
					Graphics.HCENTER | Graphics.TOP);
			drawText(fontBlue, g, texts[48], 88, 14 + scratchA + lineHeight * 3,
					Graphics.HCENTER | Graphics.TOP);

			if (frameCount % 8 < 4) {
				String soundText;
				if (selection == 0)
					soundText = texts[47];
				else
					soundText = texts[48];
				drawText(fontYellow, g, soundText, 88, 14 + scratchA
						+ lineHeight * 2 + lineHeight * selection,
						Graphics.HCENTER | Graphics.TOP);
				g.drawImage(sprites[39], 15, 14 + scratchA + lineHeight * 2
						+ lineHeight * selection + lineHeight / 2 - 1,
						Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(sprites[38], 161, 14 + scratchA + lineHeight * 2
						+ lineHeight * selection + lineHeight / 2 - 1,
						Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
		case 4: // Splash screen
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(sprites[0], 88, 14, Graphics.TOP | Graphics.HCENTER);
			if (frameCount % 8 < 4) {
				drawText(fontBlue, g, texts[32], 88, 165, Graphics.TOP
						| Graphics.HCENTER);
			}
			drawText(fontYellow, g, "(C) SAMPLE GAMES", 88, 218,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 10: // Main menu
			g.setColor(0);
			g.fillRect(0, 0, 176, sprites[0].getHeight() / 2 + 14);
			g.drawImage(sprites[0], 88, 14, Graphics.TOP | Graphics.HCENTER);
			g.fillRect(0, 14 + sprites[0].getHeight() / 2, 176, 220
					- sprites[0].getHeight() / 2);
			// Rows are lineHeight * 1.5 apart. Without a game in progress the first row stays
			// blank and New Game is drawn one row down, so row n always lines up with selection n.
			scratchA = 14 + sprites[0].getHeight() / 2 + lineHeight;
			scratchB = lineHeight + lineHeight / 2;
			if (secondsLeft < 0) {
				scratchA += scratchB;
				drawText(fontBlue, g, texts[0], 88, scratchA, Graphics.TOP
						| Graphics.HCENTER);
			} else {
				drawText(fontBlue, g, texts[1], 88, scratchA, Graphics.TOP
						| Graphics.HCENTER);
				scratchA += scratchB;
				drawText(fontBlue, g, texts[11], 88, scratchA, Graphics.TOP
						| Graphics.HCENTER);
			}
			scratchA += scratchB;
			drawText(fontBlue, g, texts[14], 88, scratchA, Graphics.TOP
					| Graphics.HCENTER);
			scratchA += scratchB;
			drawText(fontBlue, g, texts[5], 88, scratchA, Graphics.TOP
					| Graphics.HCENTER);
			scratchA += scratchB;
			drawText(fontBlue, g, texts[7], 88, scratchA, Graphics.TOP
					| Graphics.HCENTER);

			if (frameCount % 8 < 4) {
				scratchA = 14 + sprites[0].getHeight() / 2 + lineHeight;
				switch (selection) {
				case 0:
					selectedText = texts[1];
					break;
				case 1:
					if (secondsLeft < 0) {
						selectedText = texts[0];
						break;
					}
					selectedText = texts[11];
					break;
				case 2:
					selectedText = texts[14];
					break;
				case 3:
					selectedText = texts[5];
					break;
				case 4:
					selectedText = texts[7];
					break;
				}
				drawText(fontYellow, g, selectedText, 88, scratchA + selection
						* scratchB, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(sprites[39], 15, scratchA + selection * scratchB
						+ lineHeight / 2 - 1, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(sprites[38], 161, scratchA + selection * scratchB
						+ lineHeight / 2 - 1, Graphics.HCENTER | Graphics.VCENTER);
			}

			drawText(fontYellow, g, "(C) SAMPLE GAMES", 88, 218,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 11: { // Options menu
			g.setColor(0);
			g.fillRect(0, 0, 176, sprites[0].getHeight() / 2 + 14);
			g.drawImage(sprites[0], 88, 14, Graphics.TOP | Graphics.HCENTER);
			g.fillRect(0, 14 + sprites[0].getHeight() / 2, 176, 220
					- sprites[0].getHeight() / 2);
			// The first row stays blank because entry 0 is never selectable, so options occupy
			// rows 1 to 4 to match selection.
			scratchA = 14 + sprites[0].getHeight() / 2 + lineHeight;
			scratchB = lineHeight + lineHeight / 2;

			scratchA += scratchB;

			String optionText;
			if (musicOn) {
				optionText = texts[3] + texts[8];
			} else {
				optionText = texts[3] + texts[9];
			}

			drawText(fontBlue, g, optionText, 88, scratchA, Graphics.TOP
					| Graphics.HCENTER);
			scratchA += scratchB;
			drawText(fontBlue, g, texts[4], 88, scratchA, Graphics.TOP
					| Graphics.HCENTER);
			scratchA += scratchB;
			drawText(fontBlue, g, texts[6], 88, scratchA, Graphics.TOP
					| Graphics.HCENTER);
			scratchA += scratchB;
			drawText(fontBlue, g, texts[15], 88, scratchA, Graphics.TOP
					| Graphics.HCENTER);

			if (frameCount % 8 < 4) {
				scratchA = 14 + sprites[0].getHeight() / 2 + lineHeight;
				switch (selection) {
				case 1:
					if (musicOn) {
						optionText = texts[3] + texts[8];
						break;
					}
					optionText = texts[3] + texts[9];
					break;
				case 2:
					optionText = texts[4];
					break;
				case 3:
					optionText = texts[6];
					break;
				case 4:
					optionText = texts[15];
					break;
				}
				drawText(fontYellow, g, optionText, 88, scratchA + selection
						* scratchB, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(sprites[39], 15, scratchA + selection * scratchB
						+ lineHeight / 2 - 1, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(sprites[38], 161, scratchA + selection * scratchB
						+ lineHeight / 2 - 1, Graphics.HCENTER | Graphics.VCENTER);
			}

			drawText(fontYellow, g, "(C) SAMPLE GAMES", 88, 218,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		}
		case 12: // Game mode selection
			g.setColor(0);
			g.fillRect(0, 0, 176, sprites[0].getHeight() / 2 + 14);
			g.drawImage(sprites[0], 88, 14, Graphics.TOP | Graphics.HCENTER);
			g.fillRect(0, 14 + sprites[0].getHeight() / 2, 176, 220
					- sprites[0].getHeight() / 2);
			// Mode names sit one row plus half a line below the heading; the highlight offset
			// repeats that shift.
			scratchA = 14 + sprites[0].getHeight() / 2 + lineHeight;
			scratchB = lineHeight + lineHeight / 2;

			drawText(fontYellow, g, texts[33], 88, scratchA, Graphics.TOP
					| Graphics.HCENTER);
			scratchA += scratchB + lineHeight / 2;
			drawText(fontBlue, g, texts[34], 88, scratchA, Graphics.TOP
					| Graphics.HCENTER);
			scratchA += scratchB;
			drawText(fontBlue, g, texts[35], 88, scratchA, Graphics.TOP
					| Graphics.HCENTER);
			scratchA += scratchB;
			drawText(fontBlue, g, texts[36], 88, scratchA, Graphics.TOP
					| Graphics.HCENTER);
			scratchA += scratchB;
			drawText(fontBlue, g, texts[37], 88, scratchA, Graphics.TOP
					| Graphics.HCENTER);

			if (frameCount % 8 < 4) {
				scratchA = 14 + sprites[0].getHeight() / 2 + lineHeight;
				switch (selection) {
				case 0:
					selectedText = texts[34];
					break;
				case 1:
					selectedText = texts[35];
					break;
				case 2:
					selectedText = texts[36];
					break;
				case 3:
					selectedText = texts[37];
					break;
				}
				drawText(fontYellow, g, selectedText, 88, scratchA + scratchB
						+ lineHeight / 2 + selection * scratchB, Graphics.TOP
						| Graphics.HCENTER);
				g.drawImage(sprites[39], 15, scratchA + scratchB + lineHeight
						+ selection * scratchB - 1, Graphics.HCENTER
						| Graphics.VCENTER);
				g.drawImage(sprites[38], 161, scratchA + scratchB + lineHeight
						+ selection * scratchB - 1, Graphics.HCENTER
						| Graphics.VCENTER);
			}

			drawText(fontYellow, g, "(C) SAMPLE GAMES", 88, 218,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 199: // Get ready
			// Board screens share one layout. The side backgrounds start below the score board and
			// scroll with the board, a line marks the left edge, and the four column images are
			// blitted 41 px apart.
			scratchA = sprites[7].getHeight();
			scratchB = boardX;

			g.drawImage(backLeft, 0, scrollY + scratchA, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backRight, scratchB + 164, scrollY + scratchA, Graphics.TOP
					| Graphics.LEFT);
			g.setColor(0x4E6689);
			g.drawLine(scratchB - 1, 0, scratchB - 1, 220);
			for (int i = 0; i < columnImages.length; i++) {
				g.drawImage(columnImages[i], scratchB + 41 * i, scrollY, Graphics.TOP
						| Graphics.LEFT);
			}
			drawHud(g);
			g.drawImage(sprites[35], 88, 110, Graphics.VCENTER | Graphics.HCENTER);
			if (frameCount % 8 < 4) {
				drawText(fontBlue, g, texts[30], 88, 110, Graphics.BOTTOM
						| Graphics.HCENTER);
				drawText(fontBlue, g, texts[31], 88, 110, Graphics.TOP
						| Graphics.HCENTER);
			}
			break;
		case 200: // In game
			scratchA = sprites[7].getHeight();
			scratchB = boardX;

			g.drawImage(backLeft, 0, scrollY + scratchA, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backRight, scratchB + 164, scrollY + scratchA, Graphics.TOP
					| Graphics.LEFT);
			g.setColor(0x4E6689);
			g.drawLine(scratchB - 1, 0, scratchB - 1, 220);
			for (int i = 0; i < columnImages.length; i++) {
				g.drawImage(columnImages[i], scratchB + 41 * i, scrollY, Graphics.TOP
						| Graphics.LEFT);
			}

			// The pair highlight and combo signs go over the columns, and the HUD comes last so it
			// stays on top.
			drawNextPair(g);
			drawCombos(g);
			g.drawImage(sprites[1], 174, 218, Graphics.BOTTOM | Graphics.RIGHT);
			drawHud(g);
			break;
		case 201: // Swap animation
			scratchA = sprites[7].getHeight();
			scratchB = boardX;

			g.drawImage(backLeft, 0, scrollY + scratchA, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backRight, scratchB + 164, scrollY + scratchA, Graphics.TOP
					| Graphics.LEFT);
			g.setColor(0x4E6689);
			g.drawLine(scratchB - 1, 0, scratchB - 1, 220);
			for (int i = 0; i < columnImages.length; i++) {
				g.drawImage(columnImages[i], scratchB + 41 * i, scrollY, Graphics.TOP
						| Graphics.LEFT);
			}
			drawSwap(g);
			drawCombos(g);
			g.drawImage(sprites[1], 174, 218, Graphics.BOTTOM | Graphics.RIGHT);
			drawHud(g);
			break;
		case 210:
		case 211: // Game over
			scratchA = sprites[7].getHeight();
			scratchB = boardX;

			g.drawImage(backLeft, 0, scrollY + scratchA, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backRight, scratchB + 164, scrollY + scratchA, Graphics.TOP
					| Graphics.LEFT);
			g.setColor(0x4E6689);
			g.drawLine(scratchB - 1, 0, scratchB - 1, 220);
			for (int i = 0; i < columnImages.length; i++) {
				g.drawImage(columnImages[i], scratchB + 41 * i, scrollY, Graphics.TOP
						| Graphics.LEFT);
			}

			drawHud(g);

			g.drawImage(sprites[35], 88, 110, Graphics.VCENTER | Graphics.HCENTER);

			// Blinks faster than elsewhere: 3 frames on, 3 off.
			if (frameCount % 6 < 3) {
				drawText(fontBlue, g, texts[38], 88, 110, Graphics.BOTTOM
						| Graphics.HCENTER);
				drawText(fontBlue, g, texts[39], 88, 110, Graphics.TOP
						| Graphics.HCENTER);
			}
			break;
		case 399: { // Enter name
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, sprites[0].getHeight() / 2 + 14);
			g.drawImage(sprites[0], 88, 14, Graphics.TOP | Graphics.HCENTER);
			g.fillRect(0, 14 + sprites[0].getHeight() / 2, 176, 220
					- sprites[0].getHeight() / 2);
			scratchD = 14 + sprites[0].getHeight() / 2 + lineHeight / 2;

			drawText(fontYellow, g, texts[23], 88, scratchD, Graphics.TOP
					| Graphics.HCENTER);

			scratchD += lineHeight;

			drawText(fontYellow, g, texts[24] + texts[34 + gameMode],
					88, scratchD, Graphics.TOP | Graphics.HCENTER);

			scratchD += lineHeight + lineHeight / 2;

			drawText(fontBlue, g, texts[22], 88, scratchD, Graphics.TOP
					| Graphics.HCENTER);

			scratchD += lineHeight * 3;

			// Letters are placed one 'W' width apart so the eight positions stay fixed while
			// letters change. The name is centred on that full width, and swapOffset is reused as
			// its left x.
			swapOffset = (176 - measureString("WWWWWWWW")) / 2;
			int length = name.length();
			int charStep = charWidth('W');

			for (int i = 0; i < length; i++) {
				// The edited letter blinks.
				if (i != scratchA || frameCount % 8 < 4) {
					drawText(fontBlue, g, "" + name.charAt(i), swapOffset + charStep * i,
							scratchD, Graphics.TOP | Graphics.LEFT);
				}
			}
			g.setColor(0xffffff);
			g.drawLine(swapOffset, scratchD + lineHeight + 1, swapOffset
					+ measureString("WWWWWWWW"), scratchD + lineHeight + 1);

			// Arrows above and below the edited character
			g.drawImage(sprites[41], swapOffset + charWidth('W') * scratchA
					+ charWidth(name.charAt(scratchA)) / 2, scratchD - lineHeight / 2,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(sprites[1], swapOffset + charWidth('W') * scratchA
					+ charWidth(name.charAt(scratchA)) / 2, scratchD + lineHeight
					+ lineHeight / 2 + 1, Graphics.TOP | Graphics.HCENTER);

			drawText(fontBlue, g, texts[20], 175, 219, Graphics.BOTTOM
					| Graphics.RIGHT);
			break;
		}
		case 400: { // High scores
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);

			drawText(fontYellow, g, texts[34 + selection], 88, 6, Graphics.TOP
					| Graphics.HCENTER);

			if (frameCount % 8 < 4) {
				g.drawImage(sprites[38], 15, 6 + lineHeight / 2, Graphics.HCENTER
						| Graphics.VCENTER);
				g.drawImage(sprites[39], 161, 6 + lineHeight / 2, Graphics.HCENTER
						| Graphics.VCENTER);
			}

			// The table description is wrapped text, and its returned bottom y places the ranking
			// below it.
			scratchA = drawWrappedText(g, texts[42 + selection], 6 + lineHeight * 2, 0,
					220);

			// Rank numbers are right-aligned at the width of '9' plus 5. Names start there, and
			// values end at x 171.
			scratchD = charWidth('9') + 5;
			scratchB = lineHeight + lineHeight / 4;
			scratchC = scratchA + lineHeight;
			int rowStep = scratchB;
			int top = scratchC;

			for (int i = 0; i < scoreNames[selection].size(); i++) {
				if (selection != 2) {
					drawText(fontBlue, g, "" + (i + 1), scratchD, top + rowStep + i * rowStep,
							Graphics.TOP | Graphics.RIGHT);
					drawText(fontBlue, g, " "
							+ scoreNames[selection].elementAt(i), scratchD, top + rowStep
							+ i * rowStep, Graphics.TOP | Graphics.LEFT);
					drawText(fontBlue, g, scoreValues[selection].elementAt(i)
							.toString(), 171, top + rowStep + i * rowStep, Graphics.TOP
							| Graphics.RIGHT);
				} else {
					// Times: 0 marks an empty entry
					scratchC = ((Integer) scoreValues[selection].elementAt(i)).intValue();
					if (scratchC == 0)
						break;
					drawText(fontBlue, g, "" + (i + 1), scratchD, top + rowStep + i * rowStep,
							Graphics.TOP | Graphics.RIGHT);
					drawText(fontBlue, g, " "
							+ scoreNames[selection].elementAt(i), scratchD, top + rowStep
							+ i * rowStep, Graphics.TOP | Graphics.LEFT);

					// Seconds are shown as m:ss: 75 gives 1:15 and 65 gives 1:05.
					scratchA = scratchC / 60;
					scratchB = scratchC % 60;
					String secondsText;
					if (scratchB > 9)
						secondsText = scratchA + ":" + scratchB;
					else
						secondsText = scratchA + ":0" + scratchB;

					drawText(fontBlue, g, secondsText, 171, top + rowStep + i * rowStep,
							Graphics.TOP | Graphics.RIGHT);
				}
			}

			drawText(fontBlue, g, texts[20], 175, 219, Graphics.BOTTOM
					| Graphics.RIGHT);
			break;
		}
		case 500:
		case 800: { // Scrolling text pages
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			String pageText;
			if (screenState == 500)
				pageText = texts[5];
			else if (screenState == 800)
				pageText = texts[6];
			else
				pageText = texts[24];
			drawText(fontYellow, g, pageText, 88, 6, Graphics.TOP
					| Graphics.HCENTER);

			if (screenState == 500)
				pageText = texts[texts.length - 2];
			else if (screenState == 800)
				pageText = texts[texts.length - 1];

			// Clips the page to the area between title and footer, so scrolled lines are cut off.
			// drawWrappedText returns the y under the last line, which update uses to stop
			// scrolling down.
			g.setClip(0, 6 + lineHeight + lineHeight / 2 - 1, 176, 220 - (6 + lineHeight * 3));
			textY = drawWrappedText(g, pageText, scratchD, 6 + lineHeight
					+ lineHeight / 2 - 1, 220);
			// Switches the clip to the footer row for the hint and the scroll arrows.
			g.setClip(0, 220 - lineHeight - 1, 176, lineHeight + 1);

			drawText(fontBlue, g, texts[13], 175, 219, Graphics.BOTTOM
					| Graphics.RIGHT);

			// An up arrow shows when text has scrolled above, and a down arrow when text continues
			// below.
			if (scratchD < lineHeight + lineHeight / 2) {
				g.drawImage(sprites[41], 78, 215, Graphics.HCENTER | Graphics.VCENTER);
			}
			if (textY + lineHeight > 220 - lineHeight) {
				g.drawImage(sprites[1], 98, 215, Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
		}
		}
	}

	/**
	 * Advances every cell one frame: falling, redrawing into its column image, BALL words, bomb
	 * and spinner fuses, and explosion and replacement animations. After the pass it starts any
	 * resting bottom cell that matches its column on its way out. columnBusy is rebuilt during the
	 * pass, so each cell sees only what lower cells and earlier columns reported.
	 */
	final void updateCells() {

		for (int i = 0; i < columnBusy.length; i++) {
			columnBusy[i] = false;
		}

		int[] cell = null;

		for (int i = 0; i < grid.length; i++) {
			cell = grid[i];
			// Slots never filled keep -1 and are skipped.
			if (cell[0] > -1) {

				switch (cell[6]) {
				// Empty slot
				case 200:
					scratchA = i >> 3; // column ID

					// In modes 0 to 2 only, an empty slot marks its column busy, so nothing exits,
					// forms BALL or explodes there while the hole remains.
					if (gameMode < 3)
						columnBusy[scratchA] = true;

					// redraw the tube background
					if (cell[10] != 0) {
						columnGraphics[scratchA].drawImage(sprites[11 + scratchA],
								cell[2], cell[3], Graphics.HCENTER
										| Graphics.VCENTER);
						cell[10] = 0;
					}
					break;

				case 201: // red
				case 202: // blue
				case 203: // green
				case 204: // yellow
				case 205: // clock
				case 206: // rainbow
				case 207: // letter A
				case 209: // letter L
				case 220: // blocker
					// A falling cell moves first, so the drawing below uses its new position.
					if (cell[9] > 0)
						dropCell(i, cell);

					// Top and bottom slots also redraw the tube ends
					if (i == 7 || i == 15 || i == 23 || i == 31) {
						// scratchB tells drawCell which tube parts to redraw: 1 for a top slot, 2
						// for a falling bottom cell, 0 otherwise. A resting top cell clears its
						// flag without drawing.
						scratchB = 1;
						if (cell[9] == 0) {
							cell[10] = 0;
						}
					} else if (cell[9] != 0
							&& (i == 0 || i == 8 || i == 16 || i == 24)) {
						scratchA = 0;
						scratchB = 2;
					} else {
						scratchA = 0;
						scratchB = 0;
					}
					if (cell[10] != 0 && cell[0] > 0) {
						drawCell(i, cell);
					}

					break;
				// Letter B: checks whether it starts the word BALL
				case 208:
					if (cell[9] > 0)
						dropCell(i, cell);

					if (i == 7 || i == 15 || i == 23 || i == 31) {
						scratchB = 1;
						if (cell[9] == 0) {
							cell[10] = 0;
						}
					} else if (cell[9] != 0
							&& (i == 0 || i == 8 || i == 16 || i == 24)) {
						scratchA = 0;
						scratchB = 2;
					} else {
						scratchA = 0;
						scratchB = 0;
					}
					if (cell[10] != 0 && cell[0] > 0) {
						drawCell(i, cell);
					}
					if (scratchA != 1) {
						int row = i % 8;
						int column = i >> 3;
						// BALL across the four columns
						if (column == 0 && !columnBusy[0] && !columnBusy[1]
								&& !columnBusy[2] && !columnBusy[3]
								&& grid[8 + row][6] == 207 && grid[16 + row][6] == 209
								&& grid[24 + row][6] == 209) {
							// All four letters turn into explosions with 0 to 4 frames of delay.
							// Field 8 = 1 on each makes its column fall once it finishes. This
							// gives 1000 points, shown on the red column as type 3.
							for (int j = 0; j < 4; j++) {
								int idx = j * 8 + row;
								grid[idx][6] = 215;
								grid[idx][7] = randomInt(5);
								grid[idx][8] = 1;
							}
							comboType[0] = 3;
							comboTimer[0] = 2 * fps;
							pendingScore += 1000;
						}
						// BALL read downwards within one column
						if (!columnBusy[column] && row > 2 && row < 7
								&& grid[i - 1][6] == 207
								&& grid[i - 2][6] == 209 && grid[i - 3][6] == 209) {
							// row > 2 keeps the three lower cells inside the column, and row < 7
							// excludes the top slot. All four cells explode, but only the B, the
							// topmost, gets field 8 = 1 and 4 extra frames of delay, so the column
							// above falls after the others are gone. This gives 500 points.
							for (int j = i; j > i - 4; j--) {
								grid[j][6] = 215;
								grid[j][7] = randomInt(5);
								grid[j][8] = 0;
							}
							cell[8] = 1;
							cell[7] = cell[7] + 4;
							comboType[column] = 4;
							comboTimer[column] = 2 * fps;
							pendingScore += 500;
						}

					}

					break;

				case 210: // bomb
				case 211: // spinner

					// Animate shortly before going off
					if (cell[11] < (10 * fps) && (frameCount & 3) == 1) {
						if (cell[6] == 210) {
							if (cell[1] == 24)
								cell[1] = 26;
							else
								cell[1] = 24;
						} else {
							if (cell[1] == 25)
								cell[1] = 27;
							else
								cell[1] = 25;
						}
						cell[10] = 1;
					}

					if (cell[9] > 0)
						dropCell(i, cell);

					if (i == 7 || i == 15 || i == 23 || i == 31) {
						scratchB = 1;
						if (cell[9] == 0) {
							cell[10] = 0;
						}
					} else if (cell[9] != 0
							&& (i == 0 || i == 8 || i == 16 || i == 24)) {
						scratchB = 2;
					} else {
						scratchB = 0;
					}

					// Count down while resting; then affect the 3x3 area around it
					if (scratchB != 1 && cell[9] == 0 && --cell[11] <= 0) {
						scratchA = i >> 3;
						// The 3×3 area is clamped to columns 0..3 and rows 0..6, so the top slot
						// is never hit.
						int minX = Math.max(0, scratchA - 1);
						int maxX = Math.min(3, scratchA + 1);
						int maxY = Math.min(6, (i % 8) + 1);
						int minY = Math.max(0, (i % 8) - 1);
						scratchA = 0;
						for (int x = minX; x <= maxX; x++) {
							for (int y = minY; y <= maxY; y++) {
								int idx = x * 8 + y;
								// The blast waits while any cell in the area is falling, exploding
								// or being replaced, or while an area column is busy or locked.
								if (grid[idx][9] != 0
										|| (grid[idx][6] > 214 && grid[idx][6] != 220)) {
									scratchA = 1;
									break;
								}
							}
							if (scratchA == 1)
								break;
							if (columnBusy[x] || columnLocked[x]) {
								scratchA = 1;
								break;
							}
						}
						// Wait while a swap is running in the area
						if (scratchA == 0 && screenState == 201
								&& selColumn >= minX && selColumn < maxX)
							scratchA = 1;
						if (scratchA == 0) {
							if (cell[6] == 210) {
								// Bomb: everything explodes
								for (int x = minX; x <= maxX; x++) {
									for (int y = minY; y <= maxY; y++) {
										int idx = x * 8 + y;
										// In mode 3 every non-blocker destroyed costs a move.
										if (gameMode == 3
												&& grid[idx][6] != 220) {
											movesLeft--;
											timeText = "" + movesLeft;
										}
										grid[idx][6] = 215;
										grid[idx][7] = randomInt(5);
										grid[idx][8] = 0;
									}
									// The topmost area cell of each column gets field 8 = 1 and a
									// delay of 4 to 7 frames, at least as long as the others' 0 to
									// 4. It therefore finishes last and releases the column above.
									grid[(x * 8) + maxY][8] = 1;
									grid[(x * 8) + maxY][7] = 4 + randomInt(4);
									columnBusy[x] = true;
									columnLocked[x] = true;
								}
							} else {
								// Spinner: cells are replaced, blockers stay
								for (int x = minX; x <= maxX; x++) {
									for (int y = minY; y <= maxY; y++) {
										int idx = x * 8 + y;
										if (grid[idx][6] != 220) {
											grid[idx][6] = 216;
											grid[idx][7] = randomInt(5);
										}
									}
									columnBusy[x] = true;
									// Replaced cells refill in place, so no column falls; the lock
									// holds until the replacement finishes.
									grid[(x * 8) + maxY][7] = 4 + randomInt(4);
									columnLocked[x] = true;
								}
							}
						}
					}

					if (cell[10] != 0 && cell[0] > 0) {
						drawCell(i, cell);
					}

					break;

				// Explosion
				case 215:
					if (cell[10] != 0) {
						drawCell(i, cell);
					}

					scratchA = i >> 3; // column ID
					columnBusy[scratchA] = true;
					columnLocked[scratchA] = true;
					// cell[7] counts the delay down. Once negative it stays negative, so the image
					// then steps through 28 to 33 one per frame. Example: delay 3 shows the first
					// explosion image on the fourth frame and empties the slot on the tenth.
					cell[7]--;
					if (cell[7] < 0) {
						cell[10] = 1;

						if (cell[1] < 28) {
							cell[1] = 28;
						} else if (++cell[1] > 33) {
							cell[1] = 33;
							// The topmost exploded cell lets the column above fall
							if (cell[8] != 0) {
								columnLocked[scratchA] = false;
								scratchC = scratchA * 8 + 8;
								// Every cell above starts a one-slot fall with the lock flag,
								// keeping the column busy until they land.
								for (int index = i + 1; index < scratchC; index++) {
									grid[index][9] = 33;
									grid[index][8] = 9;
									grid[index][7] = 2;
									grid[index][12] = 1;
								}
							}
							cell[6] = 200;
							cell[10] = 1;
						}
					}
					break;

				// Replaced by a new cell after the animation
				case 216:
					if (cell[10] != 0)
						drawCell(i, cell);
					scratchA = i >> 3; // column ID
					columnBusy[scratchA] = true;
					columnLocked[scratchA] = true;
					cell[7]--;
					if (cell[7] < 0) {
						cell[10] = 1;
						if (cell[1] < 28) {
							cell[1] = 28;
						} else if (++cell[1] > 33) {
							cell[1] = 33;
							columnLocked[scratchA] = false;
							// countDown is false, so replacements do not use up the mode 3 spawn
							// counter.
							spawnCell(scratchA, i % 8, false);
						}
					}
					break;
				}
			}
		}

		// A bottom cell that leaves its column starts the column falling
		if (grid[0][9] == 0) {
			scratchA = grid[0][6];
			// Red (201) exits column 0, blue (202) column 1, green (203) column 2 and yellow (204)
			// column 3. Specials 205 to 214 exit any column, and blockers never do.
			if ((scratchA > 204 || scratchA == 201) && scratchA < 215
					&& !columnBusy[0]) {
				// The exiting cell falls two slots, 66 px at 18 px per frame, while the seven
				// above fall one slot, 33 px at 9. Both take four frames (66, 48, 30, 12 and 33,
				// 24, 15, 6), so the column moves as one. The cells above get the lock flag
				// cleared.
				grid[0][9] = 0x42;
				grid[0][8] = 18;
				grid[0][7] = 2;
				for (int j = 1; j < 8; j++) {

					grid[j][9] = 33;
					grid[j][8] = 9;
					grid[j][7] = 1;
					grid[j][12] = 0;
				}
			}
		}

		if (grid[8][9] == 0) {
			scratchA = grid[8][6];
			if ((scratchA > 204 || scratchA == 202) && scratchA < 215
					&& !columnBusy[1]) {
				grid[8][9] = 0x42;
				grid[8][8] = 18;
				grid[8][7] = 2;
				for (int j = 9; j < 16; j++) {
					grid[j][9] = 33;
					grid[j][8] = 9;
					grid[j][7] = 1;
					grid[j][12] = 0;
				}
			}
		}

		if (grid[16][9] == 0) {
			scratchA = grid[16][6];
			if ((scratchA > 204 || scratchA == 203) && scratchA < 215
					&& !columnBusy[2]) {
				grid[16][9] = 0x42;
				grid[16][8] = 18;
				grid[16][7] = 2;
				for (int j = 17; j < 24; j++) {
					grid[j][9] = 33;
					grid[j][8] = 9;
					grid[j][7] = 1;
					grid[j][12] = 0;
				}
			}
		}

		if (grid[24][9] == 0) {
			scratchA = grid[24][6];
			if (scratchA > 203 && scratchA < 215 && !columnBusy[3]) {
				grid[24][9] = 0x42;
				grid[24][8] = 18;
				grid[24][7] = 2;
				for (int j = 25; j < 32; j++) {
					grid[j][9] = 33;
					grid[j][8] = 9;
					grid[j][7] = 1;
					grid[j][12] = 0;
				}
			}
		}

	}

	/**
	 * Moves a falling cell down by its speed. When it has fallen one slot it
	 * moves into the slot below; a cell leaving the bottom is scored, and the
	 * top slot gets a new cell.
	 */
	static final void dropCell(int i, int[] cell) {
		// The column buffer and its translated Graphics.
		Image img = columnImages[i >> 3];
		Graphics g = columnGraphics[i >> 3];

		// A moving cell is redrawn every frame.
		cell[10] = 1;
		// Falls with the lock flag keep the column busy. The cells above an exiting cell have it
		// cleared, so they do not.
		if (cell[12] == 1)
			columnBusy[i >> 3] = true;
		// Moves by speed while more than one step remains, otherwise by the remainder, so the cell
		// stops exactly on its target.
		if (cell[9] > cell[8]) {
			cell[3] += cell[8];
			cell[9] -= cell[8];
		} else {
			// Fall finished
			cell[3] += cell[9];
			cell[9] = 0;
			cell[8] = 0;

			// A bottom cell has left the column. It is scored, the tube bottom is redrawn, and one
			// of two door images closes it: the second when the cell now above will also exit.
			if (i == 0 || i == 8 || i == 16 || i == 24) {
				scoreColumn(i);

				if (gameMode == 3) {
					movesLeft--;
					timeText = "" + movesLeft;
				}

				scratchA = i >> 3;
				g.drawImage(sprites[11 + scratchA], 0 + scratchA * 41, img.getHeight() - 22,
						Graphics.BOTTOM | Graphics.LEFT);
				g.setColor(0);
				g.fillRect(0 + scratchA * 41, img.getHeight() - 45 + sprites[9].getHeight() / 2, 39, 45);
				if (grid[i + 1][6] - 201 == scratchA
						|| (grid[i + 1][6] >= 205 && grid[i + 1][6] <= 214)) {
					g.drawImage(sprites[10], 0 + scratchA * 41, 275,
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(sprites[9], 0 + scratchA * 41, 275,
							Graphics.TOP | Graphics.LEFT);
				}

				// Clock: extra time
				if (cell[6] == 205) {
					// Clock bonus of 20 seconds. In modes 0 and 1, secondTicks 0 makes tickTimer
					// count the next second on the next frame.
					secondsLeft += 20;
					secondTicks = 0;

					comboType[scratchA] = 5;
					comboTimer[scratchA] = fps * 2;
				}

				cell[6] = 200;
				// Cleared without a redraw, since the tube bottom was just drawn over it.
				cell[10] = 0;
			} else {
				// Copies the whole cell into the slot below, then sets its x and y to that slot's
				// centre so the position matches the slot exactly.
				System.arraycopy(cell, 0, grid[i - 1], 0, cell.length);
				scratchA = (i - 1) >> 3; // column ID
				scratchB = (i - 1) % 8;
				grid[i - 1][2] = 0 + 40 * scratchA + scratchA + 20;
				// Slot centre: x = 41 * column + 20 and y = height - 61 - 33 * row. With height
				// 320, row 0 is at 259 and row 7 at 28.
				grid[i - 1][3] = img.getHeight() - 45 - scratchB * 33 - 16;

				cell[6] = 200;
				cell[10] = 1;

				// Keep falling when the slot below is empty or still moving
				scratchA = i - 1;
				scratchB = 0;

				// A cell reaching a bottom slot stops, and the exit check in updateCells decides
				// whether it leaves. Elsewhere it falls on while the slot below is empty or still
				// moving.
				if (scratchA != 0 && scratchA != 8 && scratchA != 16 && scratchA != 24) {
					if (grid[i - 2][6] != 200 && grid[i - 2][9] == 0) {
						scratchB = 0;
					} else {
						scratchB = 1;
						grid[scratchA][9] = 33;
						grid[scratchA][8] = 9;
						grid[scratchA][12] = 1;
					}
				}
				if (i == 7 || i == 15 || i == 23 || i == 31) {
					// Refill the top slot
					spawnCell(i / 8, i % 8, true);

					// A new top cell follows a cell that keeps falling, starting the same one-slot
					// fall.
					if (scratchB == 1) {
						grid[i][9] = 33;
						grid[i][8] = 9;
					}
					// Draws the moved cell now and restores the tube top over the new top cell.
					drawCell(i - 1, grid[i - 1]);

					scratchA = i >> 3;
					g.drawImage(sprites[3 + scratchA], 0 + scratchA * 41, 44,
							Graphics.BOTTOM | Graphics.LEFT);
				}

			}

		}
	}

	/**
	 * Draws a cell into its column buffer when it is near the visible area.
	 * scratchB selects extra drawing: 1 top of the tube, 2 bottom of the tube.
	 */
	static final void drawCell(int i, int[] cell) {
		Image img = columnImages[i >> 3];
		Graphics g = columnGraphics[i >> 3];

		// Skips cells more than 32 px outside the view. Their redraw flag stays set, so they are
		// drawn once scrolled near. Example: with scrollY -100, cells with y from 69 to 351 are
		// drawn.
		if (cell[3] > -scrollY - 32 && cell[3] < -scrollY + 220 + 32) {
			scratchA = i >> 3; // column ID
			// A falling bottom cell clears its slot one speed step higher, where it was drawn last
			// frame.
			if (scratchB == 2) {
				scratchC = cell[8];
			} else {
				scratchC = 0;
			}
			// Tube background first, then the cell image, then the overlays, so each layer covers
			// the previous one.
			g.drawImage(sprites[11 + scratchA], cell[2], cell[3] - scratchC,
					Graphics.HCENTER | Graphics.VCENTER);

			if (scratchB == 1) {
				g.drawImage(sprites[3 + scratchA], 0 + scratchA * 41, 44,
						Graphics.BOTTOM | Graphics.LEFT);
			} else if (scratchB == 2) {
				g.drawImage(sprites[11 + scratchA], 0 + scratchA * 41, img
						.getHeight()
						- 22, Graphics.BOTTOM | Graphics.LEFT);
				g.setColor(0);
				g.fillRect(0 + scratchA * 41, img.getHeight() - 45 + sprites[9].getHeight() / 2, 39, 45);
			}

			if (cell[1] > -1)
				g.drawImage(sprites[cell[1]], cell[2], cell[3], cell[4]);

			if (scratchB == 1) {
				g.drawImage(sprites[2], 0 + scratchA * 41, 0, Graphics.TOP
						| Graphics.LEFT);
			} else if (scratchB == 2) {
				g.drawImage(sprites[10], 0 + scratchA * 41, 275,
						Graphics.TOP | Graphics.LEFT);
			}

			// Cleared only after drawing.
			cell[10] = 0;
		}
	}

	/**
	 * Counts one more cell in the column's chain. The chain goes on while the cell now above will
	 * also exit. When it ends, it pays 10 + 20 + ... + 10 * count, plus 500 for 5 or 6 cells or
	 * 1000 for 7 or more. Example: 5 cells give 150 + 500.
	 */
	static final void scoreColumn(int i) {
		int column = i >> 3;
		comboCount[column]++;
		int next = grid[i + 1][6];
		// The chain ends when the next cell does not leave the column too
		if (next - 201 != column && (next < 205 || next > 214)) {
			for (int j = comboCount[column]; j > 0; j--) {
				pendingScore += j * 10;
			}

			if (comboCount[column] > 4 && comboCount[column] < 7) {
				comboType[column] = 1;
				comboTimer[column] = fps * 2;
				pendingScore += 500;
			} else if (comboCount[column] > 6) {
				comboType[column] = 2;
				comboTimer[column] = fps * 2;
				pendingScore += 1000;
			}
			comboCount[column] = 0;
		}
	}

	/**
	 * Counts the pending points into the score
	 */
	static final void updateScore() {
		// Large amounts are counted in hundreds, then tens, then ones. Example: 350 pending adds
		// 100 twice, then 10 thirteen times down to 20, then 1 twenty times.
		if (pendingScore <= 20) {
			score++;
			pendingScore--;
		} else if (pendingScore <= 200) {
			score += 10;
			pendingScore -= 10;
		} else {
			score += 100;
			pendingScore -= 100;
		}
		scoreText = "" + score;
	}

	/**
	 * Fills all 32 slots column by column. With countDown true, mode 3 uses 32 of its 51 counted
	 * spawns here, so 18 more regular cells follow before blockers start.
	 */
	static final void fillBoard() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 8; j++) {
				spawnCell(i, j, true);
			}
		}
	}

	/**
	 * Puts a new random cell into the given slot; in mode 3 a blocker comes
	 * once the spawn counter runs out
	 */
	static final void spawnCell(int column, int row, boolean countDown) {
		Image img = columnImages[column];
		// Once the counter reaches 0 it stays there, so every later counted spawn in mode 3 is a
		// blocker. Blockers have image -1 and draw nothing.
		if (gameMode == 3 && countDown && --spawnCounter <= 0) {
			spawnCounter = 0;
			setCell(column * 8 + row, -1, 0 + 40 * column + column + 20,
					img.getHeight() - 45 - row * 33 - 16, Graphics.HCENTER | Graphics.VCENTER, 0,
					220, 0, 0, 0, 1, 0, 0);
			return;
		}
		// Kinds 0 to 3 are the four colours (types 201 to 204). Kind 4, one draw in five, is a
		// special.
		int kind = randomInt(5);
		int image = 15 + kind;
		int countdown = 0;
		if (kind == 4) {
			// Special cell
			kind = randomInt(7);
			if (gameMode != 0 && kind == 0) {
				kind = 1 + randomInt(6);
			} else if (kind == 0 && randomInt(1024) < 512) {
				kind = randomInt(6) + 1;
			}
			kind += 4;
			image = 15 + kind;
			switch (kind) {
			case 9: // bomb
				// Bomb fuse of 600 frames (30 s); spinner fuse of 500 frames (25 s).
				countdown = fps * 30;
				bonusFlag = 1;
				break;
			case 10: // spinner
				countdown = fps * 25;
				break;
			}
		}
		setCell(column * 8 + row, image, 0 + 40 * column + column + 20,
				img.getHeight() - 45 - row * 33 - 16, Graphics.HCENTER | Graphics.VCENTER, 0,
				201 + kind, 0, 0, 0, 1, countdown, 0);
	}

	void handleInput() {
		switch (gameAction) {
		// Up raises the row, counted from the bottom, and moves the cursor 33 px higher on screen.
		case Canvas.UP:
			if (selRow + 1 < 7) {
				selRow++;
				cursorScreenY -= 33;
			}
			gameAction = 0;
			break;
		case Canvas.LEFT:
			if (selColumn - 1 >= 0) {
				selColumn--;
				cursorScreenX -= 41;
			}
			gameAction = 0;
			break;
		case Canvas.RIGHT:
			// The pair needs a right neighbour, so the cursor column stops at 2.
			if (selColumn + 1 < 3) {
				selColumn++;
				cursorScreenX += 41;
			}
			gameAction = 0;
			break;
		case Canvas.DOWN:
			if (selRow - 1 >= 0) {
				selRow--;
				cursorScreenY += 33;
			}
			gameAction = 0;
			break;
		case Canvas.FIRE:
			// Swap the selected pair when both cells are resting
			scratchA = selColumn * 8 + selRow;
			scratchB = (selColumn + 1) * 8 + selRow;
			scratchC = grid[scratchA][6];
			scratchD = grid[scratchB][6];
			// textY serves as a flag here: 0 allows the swap.
			textY = 1;
			// Outside mode 3 both cells must rest and be colour or special cells. Mode 3 also
			// allows one blocker, never two.
			if (gameMode != 3) {
				if (grid[scratchA][9] == 0 && grid[scratchB][9] == 0 && scratchC > 200
						&& scratchC < 215 && scratchD > 200 && scratchD < 215) {
					textY = 0;
				}
			} else if (grid[scratchA][9] == 0 && grid[scratchB][9] == 0 && scratchC > 200
					&& (scratchC < 215 || scratchC == 220) && scratchD > 200
					&& (scratchD < 215 || scratchD == 220)
					&& (scratchC != 220 || scratchD != 220)) {
				textY = 0;
			}
			if (textY == 0) {
				swapIndexA = scratchA;
				swapIndexB = scratchB;
				swapTypeA = grid[scratchA][6];
				swapTypeB = grid[scratchB][6];
				swapImageA = grid[scratchA][1];
				swapImageB = grid[scratchB][1];
				// Both slots are emptied and flagged, so their column images are cleared. drawSwap
				// paints the moving pair on the screen until state 201 writes the cells back.
				grid[scratchA][6] = 200;
				grid[scratchA][10] = 1;
				grid[scratchB][6] = 200;
				grid[scratchB][10] = 1;
				screenState = 201;
				swapOffset = 0;
			}
			gameAction = 0;
			break;
		}
	}

	/**
	 * Scrolls the field so that the cursor stays in view
	 */
	final static void scrollView() {
		Image columnImage = columnImages[0];
		// Predicts the cursor's screen y once the pending scroll is done. Outside 55..165, another
		// slot height of 33 px is added to the scroll.
		scratchA = cursorScreenY + scrollY + scrollSpeed;
		if (scratchA < 55) {
			scrollSpeed = scrollSpeed + 33;
		} else if (scratchA > 165) {
			scrollSpeed = scrollSpeed - 33;
		}

		if (scrollSpeed != 0) {
			// Eases out: each frame moves an eighth of what is left, at least 1 px. Example: 33
			// moves 4, then 3 of the 29 left, and so on.
			scratchA = scrollSpeed / 8;
			if (scratchA == 0) {
				if (scrollSpeed < 0)
					scratchA = -1;
				else
					scratchA = 1;
			}
			scrollSpeed -= scratchA;
			// Clamped between 0 (top of the columns) and 220 - height (bottom). Hitting a limit
			// cancels the rest of the scroll.
			if (scrollY + scratchA > 0) {
				scrollY = 0;
				scrollSpeed = 0;
			} else if (scrollY + scratchA < 220 - columnImage.getHeight()) {
				scrollY = 220 - columnImage.getHeight();
				scrollSpeed = 0;
			} else {
				scrollY += scratchA;
			}

		}
	}

	/**
	 * Sets up timers and counters for gameMode. With restore true it keeps the loaded values and
	 * only rebuilds timeText and scoreText.
	 */
	final static void startMode(boolean restore) {
		if (restore == false) {
			secondsLeft = 0;
			for (int i = 0; i < columnLocked.length; i++)
				columnLocked[i] = false;
		}
		// Cases fall through. Mode 0 sets 180 seconds; case 1 then sets 60 only if the value is
		// still 0, so mode 0 keeps 180, mode 1 gets 60 and mode 2 starts at 0. Case 2 formats the
		// time for all three.
		switch (gameMode) {
		case 0:
			if (restore == false) {
				secondsLeft = 3 * 60;
			}
		case 1:
			if (restore == false && secondsLeft == 0) {
				secondsLeft = 60;
			}

		case 2:
			if (restore == false) {
				// Mode 2 counts up from a fresh second, while modes 0 and 1 start with a full
				// second of ticks.
				if (secondsLeft == 0)
					secondTicks = 0;
				else
					secondTicks = fps;
			}

			scratchA = secondsLeft / 60;
			scratchB = secondsLeft % 60;
			if (scratchB > 9)
				timeText = scratchA + ":" + scratchB;
			else
				timeText = scratchA + ":0" + scratchB;

			break;
		case 3:
			if (restore == false) {
				secondTicks = 0;
				// spawnCell decrements before testing, so starting at 51 gives exactly 50 regular
				// counted spawns before the first blocker.
				spawnCounter = startCount + 1;
				movesLeft = startCount;
			}

			timeText = "" + movesLeft;
			break;
		}

		if (restore == false) {
			score = 0;
			pendingScore = 0;
		}

		scoreText = "" + score;
	}

	/**
	 * Counts the time once per second: down in modes 0 and 1, up in mode 2
	 * until 5000 points are reached. Mode 3 ends when all bottom slots hold
	 * blockers.
	 */
	final static void tickTimer() {
		switch (gameMode) {
		case 0:
		case 1:
			// secondTicks counts frames down, and each time it reaches 0 a second passes: 20
			// frames per second.
			secondTicks--;
			if (secondTicks <= 0) {
				secondsLeft--;
				scratchA = secondsLeft / 60;
				scratchB = secondsLeft % 60;
				if (scratchB > 9)
					timeText = scratchA + ":" + scratchB;
				else
					timeText = scratchA + ":0" + scratchB;
				// At 0 seconds the game ends: state 210, with pending points added at once.
				if (secondsLeft > 0) {
					secondTicks = fps;
					break;
				}
				screenState = 210;
				frameCount = 0;
				score = score + pendingScore;
				pendingScore = 0;
				scoreText = "" + score;
			}

			break;

		case 2:
			secondTicks++;
			if (secondTicks >= fps) {
				secondsLeft++;
				scratchA = secondsLeft / 60;
				scratchB = secondsLeft % 60;
				if (scratchB > 9)
					timeText = scratchA + ":" + scratchB;
				else
					timeText = scratchA + ":0" + scratchB;

				// Mode 2 ends once banked and pending points reach 5000. The time taken stays in
				// secondsLeft.
				if (score + pendingScore < 5000) {
					secondTicks = 0;
					break;
				}
				screenState = 211;
				frameCount = 0;
				score = score + pendingScore;
				pendingScore = 0;
				scoreText = "" + score;
			}

			break;
		case 3:
			if (!columnBusy[0] && !columnBusy[1] && !columnBusy[2] && !columnBusy[3]
					&& grid[0][6] == 220 && grid[8][6] == 220 && grid[16][6] == 220
					&& grid[24][6] == 220) {
				screenState = 211;
				frameCount = 0;
				score = score + pendingScore;
				pendingScore = 0;
				scoreText = "" + score;
			}

			break;
		}
	}

	public void loadAssets() {
		// Every slot starts inactive (-1) until spawnCell fills it.
		grid = new int[32][13];

		for (int i = 0; i < 32; i++)
			grid[i][0] = -1;
		swapRow = new int[13];

		// Column images and side backgrounds are made only once, since the fields are static and
		// survive a new canvas.
		if (columnImages == null) {
			columnImages = new Image[4];
			columnGraphics = new Graphics[4];
			for (int i = 0; i < columnImages.length; i++) {
				columnImages[i] = Image.createImage(41, 320);
				columnGraphics[i] = columnImages[i].getGraphics();
				columnGraphics[i].setColor(0x4E6689);
				columnGraphics[i].fillRect(0, 0, columnImages[i].getWidth(),
						columnImages[i].getHeight());
				columnGraphics[i].translate(-41 * i, 0);

			}

			// Load side background
			try {
				backLeft = Image.createImage("/backpattern_left.png");
				backRight = Image.createImage("/backpattern_right.png");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The board starts to the right of the left background.
			boardX = backLeft.getWidth();
		}
		sprites = new Image[42];

		// Tube segments 11-14, tiled from the patterns
		try {
			Image temp = Image
					.createImage("/tube_pattern_red.png");
			sprites[11] = Image.createImage(40, 34);
			Graphics g = sprites[11].getGraphics();
			// Repeats the pattern vertically until the 34-px tile is covered.
			for (int y = 0; y < 34; y += temp.getHeight()) {
				g.drawImage(temp, 0, y, Graphics.TOP | Graphics.LEFT);
			}
			temp = null;
			g = null;

			temp = Image
					.createImage("/tube_pattern_blue.png");
			sprites[12] = Image.createImage(40, 34);
			g = sprites[12].getGraphics();
			for (int y = 0; y < 34; y += temp.getHeight()) {
				g.drawImage(temp, 0, y, Graphics.TOP | Graphics.LEFT);
			}
			temp = null;
			g = null;

			temp = Image
					.createImage("/tube_pattern_green.png");
			sprites[13] = Image.createImage(40, 34);
			g = sprites[13].getGraphics();
			for (int y = 0; y < 34; y += temp.getHeight()) {
				g.drawImage(temp, 0, y, Graphics.TOP | Graphics.LEFT);
			}
			temp = null;
			g = null;

			temp = Image
					.createImage("/tube_pattern_yellow.png");
			sprites[14] = Image.createImage(40, 34);
			g = sprites[14].getGraphics();
			for (int y = 0; y < 34; y += temp.getHeight()) {
				g.drawImage(temp, 0, y, Graphics.TOP | Graphics.LEFT);
			}
			temp = null;
			g = null;

		} catch (Exception ex) {
		}

		// Each sprite index is used as a constant elsewhere: 15 to 23 cell images, 24 to 27 the
		// two frames of bomb and spinner, 28 to 33 explosion frames, 34 to 37 combo signs per
		// column, 40 the cursor. Index 0 is later replaced by the intro and title images.
		loadSprite(0, "arvato_logo");
		loadSprite(1, "menuarrow");
		loadSprite(2, "tube_head");
		loadSprite(3, "tube_top_red");
		loadSprite(4, "tube_top_blue");
		loadSprite(5, "tube_top_green");
		loadSprite(6, "tube_top_yellow");
		loadSprite(7, "scoreboard");
		loadSprite(8, "timeboard");
		loadSprite(9, "door1");
		loadSprite(10, "door2");

		loadSprite(15, "marbel_red");
		loadSprite(16, "marbel_blue");
		loadSprite(17, "marbel_green");
		loadSprite(18, "marbel_yellow");
		loadSprite(19, "clock");
		loadSprite(20, "marbel_rainbow");
		loadSprite(21, "marble_letter_A");
		loadSprite(22, "marble_letter_B");
		loadSprite(23, "marble_letter_L");

		loadSprite(24, "bomb1");
		loadSprite(25, "spinner1");
		loadSprite(26, "bomb2");
		loadSprite(27, "spinner2");

		loadSprite(28, "explo1");
		loadSprite(29, "explo2");
		loadSprite(30, "explo3");
		loadSprite(31, "explo4");
		loadSprite(32, "explo5");
		loadSprite(33, "explo6");

		loadSprite(34, "combosign_red");
		loadSprite(35, "combosign_blue");
		loadSprite(36, "combosign_green");
		loadSprite(37, "combosign_yellow");

		loadSprite(38, "arrow_left");
		loadSprite(39, "arrow_right");

		loadSprite(40, "cursor");
		loadSprite(41, "arrow_up");

	}

	/**
	 * Clears the slot first, so a missing image leaves null.
	 */
	final void loadSprite(int index, String name) {
		sprites[index] = null;
		try {
			sprites[index] = Image.createImage("/" + name + ".png");
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the empty tubes into each of the 4 column buffers.
	 */
	final static void drawColumns() {
		// Draws each empty tube into its column buffer in board coordinates: head at the top, top
		// part ending at y 44, eight 33-px segments from y 44, a black bottom area and the door at
		// y 275.
		for (int i = 0; i < 4; i++) {
			Image img = columnImages[i];
			Graphics g = columnGraphics[i];

			// tube head
			g.drawImage(sprites[2], 0 + i * 41, 0,
					Graphics.TOP | Graphics.LEFT);

			// upper section
			g.drawImage(sprites[3 + i], 0 + i * 41, 44,
					Graphics.BOTTOM | Graphics.LEFT);
			for (int j = 0; j < 8; j++) {
				g.drawImage(sprites[11 + i], 0 + i * 41, 44 + j * 33,
						Graphics.TOP | Graphics.LEFT);
			}

			// lower section
			g.setColor(0x000000);
			g.fillRect(0 + i * 41, img.getHeight() - 45 + sprites[9].getHeight() / 2, 40, 45);

			g.drawImage(sprites[9], 0 + i * 41, 275, Graphics.TOP
					| Graphics.LEFT);

		}
	}

	final static void setCell(int index, int img, int x, int y, int anchor,
			int flags, int type, int timer, int speed, int distance,
			int dirty, int countdown, int locked) {
		// Writes a full cell and marks it active. The argument order follows the field layout in
		// the grid comment.
		int[] cell = grid[index];
		cell[0] = 1;
		cell[1] = img;
		cell[2] = x;
		cell[3] = y;
		cell[4] = anchor;
		cell[5] = flags;
		cell[6] = type;
		cell[7] = timer;
		cell[8] = speed;
		cell[9] = distance;
		cell[10] = dirty;
		cell[11] = countdown;
		cell[12] = locked;
	}

	final static int randomInt(int n) {
		// Gives a uniform value in 0..n-1 from the 31 non-negative bits of nextInt. For a power of
		// two the top bits are kept: for n = 4, bits * 4 >> 31 keeps the top two of the 31 bits.
		if ((n & -n) == n) // i.e., n is a power of 2
			return (int) ((n * (long) (random.nextInt() >>> 1)) >> 31);
		int bits;
		int val;
		do {
			bits = random.nextInt() >>> 1;
			val = bits % n;
		} while (bits - val + (n - 1) < 0);
		return val;
	}

	/**
	 * Loads the blue and yellow font images and the glyph metrics. The .dat
	 * file has a first line that is skipped, a line with the number of glyphs
	 * and then one comma separated line per glyph; the first value of a line
	 * is skipped, the next ones are the x offset and the width.
	 */
	public void loadTheme(String identifier) {

		try {
			fontBlue = Image.createImage("/" + identifier + "_blue.png");
			fontYellow = Image.createImage("/" + identifier + "_yellow.png");
		} catch (Exception ex) {

		}
		lineHeight = fontBlue.getHeight();

		try {
			InputStream stream = getClass().getResourceAsStream(
					"/" + identifier + ".dat");
			readLine(stream);
			int letterCount = Integer.parseInt(readLine(stream));
			glyphMetrics = new int[letterCount][2];
			for (int i = 0; i < letterCount; i++) {
				String str = readLine(stream);

				int comma;
				int beginIndex = 0;
				int length = str.length();
				int ccount = 0;
				int num = 0;
				// Every value, the last included, must end with a comma. Otherwise indexOf gives
				// -1, substring throws and parsing stops, leaving the rest of glyphMetrics at
				// zero.
				while (beginIndex < length) {
					comma = str.indexOf(",", beginIndex);
					String value = str.substring(beginIndex, comma);

					// Field 0 of each line is skipped; the next two fill the offset and the width.
					if (ccount++ > 0) {
						glyphMetrics[i][num++] = Integer.parseInt(value);
					}
					beginIndex = comma + 1;
				}

			}
			stream.close();
			stream = null;

		} catch (Exception ex) {
		}

	}

	/**
	 * Draws a text whose lines end with '&', centered at x 88, from the
	 * given y on. Lines above minimum y are skipped, a line starting with
	 * '%' is drawn in yellow. Stops after the line passing ycap and returns
	 * the y below the last drawn line.
	 */
	final static int drawWrappedText(Graphics g, String text, int fixedStart,
			int offsetY, int ycap) {
		// y advances for every line, drawn or not, so a fixedStart above offsetY scrolls the first
		// lines out of view.
		int lastY = 0;
		int startx = 0;
		int y = fixedStart;
		for (int i = 0; i < text.length(); i++) {

			if (text.charAt(i) == '&') {
				if (y + lineHeight > offsetY) {
					if (text.charAt(startx) == '%') {
						drawTextClipped(fontYellow, g, text, startx + 1, i
								- (startx + 1), 88, y, Graphics.TOP
								| Graphics.HCENTER);
					} else {
						drawTextClipped(fontBlue, g, text, startx, i - startx,
								88, y, Graphics.TOP | Graphics.HCENTER);
					}
				}
				y = y + lineHeight;
				startx = i + 1;
				lastY = y;

				// Returns as soon as a line ends below ycap. lastY is 0 when the text has no '&'.
				if (y > ycap) {
					return lastY;
				}
			}
		}
		return lastY;
	}

	static final void drawText(Image img, Graphics g, String text, int x,
			int y, int anchor) {
		drawTextClipped(img, g, text, 0, text.length(), x, y, anchor);
	}

	/**
	 * Draws part of a text with the bitmap font. Supported anchors: TOP or
	 * BOTTOM combined with LEFT, RIGHT or HCENTER.
	 */
	static final void drawTextClipped(Image img, Graphics g, String text,
			int startIndex, int length, int x, int y, int anchor) {
		// The clip is saved because drawGlyphs narrows it to each glyph.
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cheight = g.getClipHeight();
		int cwidth = g.getClipWidth();

		// MIDP anchors are bit flags: TOP 16, BOTTOM 32, LEFT 4, RIGHT 8, HCENTER 1. Subtracting
		// the vertical flag leaves the horizontal one, so TOP | HCENTER = 17 gives 1. BOTTOM moves
		// y up one line, so glyphs are always drawn from their top.
		if (anchor < Graphics.BOTTOM)
			anchor = anchor - Graphics.TOP;
		else {
			anchor = anchor - Graphics.BOTTOM;
			y = y - lineHeight;
		}
		switch (anchor) {
		case Graphics.HCENTER:
			// Centred text starts half its measured width left of x.
			drawGlyphs(img, g, text, startIndex, length,
					x - measureText(text, startIndex, length) / 2, y, anchor);
			break;
		case Graphics.LEFT:
			drawGlyphs(img, g, text, startIndex, length, x, y, anchor);
			break;
		case Graphics.RIGHT:
			drawGlyphs(img, g, text, startIndex, length, x, y, anchor);
			break;
		}

		// Restore the clip
		g.setClip(cx, cy, cwidth, cheight);
	}

	static final int measureText(String text, int startIndex, int length) {
		int l = 0;
		// Spaces count 5 px, and unsupported characters count 0.
		for (int i = startIndex; i < startIndex + length; i++) {
			l += charWidth(text.charAt(i));
		}
		return l;
	}

	final int measureString(String text) {
		return measureText(text, 0, text.length());
	}

	static final int charWidth(int c) {
		int i = glyphIndex(c);
		if (i > -1) {
			return glyphMetrics[i][1];
		} else if (i == -1) {
			return 5;
		} else {
			return 0;
		}
	}

	/**
	 * Maps a char to its glyph index; -1 for space, -2 for unsupported chars
	 */
	final static int glyphIndex(int c) {
		int i = -2;

		if (c == 32) { // Space
			i = -1;
		} else {
			// Digits map to 0 to 9 and upper-case letters to 10 to 35. Lower case and unlisted
			// characters give -2 and are skipped.
			if (c > 47 && c < 58) { // 0 - 9
				i = c - 48;
			} else if (c > 64 && c < 91) { // A - Z
				i = c - 55;
			} else {
				switch (c) {
				case ',':
					i = 36;
					break;
				case '.':
					i = 37;
					break;
				case '!':
					i = 38;
					break;
				case ':':
					i = 39;
					break;
				case '(':
					i = 40;
					break;
				case ')':
					i = 41;
					break;
				case '<':
					i = 42;
					break;
				case '@':
					i = 44;
					break;
				case '>':
					i = 43;
					break;
				case '+':
					i = 46;
					break;
				case '?':
					i = 45;
					break;
				}
			}

		}
		return i;
	}

	static final void drawGlyphs(Image img, Graphics g, String text,
			int start, int length, int xa, int y, int type) {
		int x = 0;
		int gw = 0;
		int glyph;
		int cy = g.getClipY();
		int ch = g.getClipHeight();
		switch (type) {
		case Graphics.HCENTER:
		case Graphics.LEFT: {
			// Each glyph clips to its own rectangle and draws the whole font image, shifted so the
			// glyph's offset lands at xa. Spaces advance 4 px.
			for (int i = start; i < (length + start); i++) {
				glyph = glyphIndex(text.charAt(i));
				if (glyph == -1)
					xa += 4;
				else if (glyph > -1) {
					x = glyphMetrics[glyph][0]; // offset in the font image
					gw = glyphMetrics[glyph][1]; // glyph width

					g.setClip(xa, cy, gw, ch);
					g.drawImage(img, xa - x, y, Graphics.TOP | Graphics.LEFT);
					xa += gw;
				}
			}
			break;
		}
		case Graphics.RIGHT: {
			// Draw backwards from the right edge
			for (int i = start + length - 1; i >= start; i--) {
				glyph = glyphIndex(text.charAt(i));
				if (glyph == -1)
					xa -= 4;
				else if (glyph > -1) {
					x = glyphMetrics[glyph][0];
					gw = glyphMetrics[glyph][1];
					xa -= gw;
					g.setClip(xa, cy, gw, ch);
					g.drawImage(img, xa - x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
			break;
		}

		}

	}

	/**
	 * Reads one line without CR/LF; null at the end of the stream
	 */
	public String readLine(InputStream in) throws IOException {
		String line = null;
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int c = 0;
			// Stops at '\n' or at the end of the stream and drops '\r', so CRLF files read the
			// same as LF files.
			while ((c = in.read()) != -1 && c != '\n') {
				if (c != '\r') {
					buffer.write(c);
				}
			}
			buffer.close();
			byte[] bytes = buffer.toByteArray();
			// An empty line gives "", the end of the stream with nothing read gives null, and an
			// I/O error gives "x".
			if (bytes.length > 0) {
				// Bytes are decoded with the platform default encoding.
				line = new String(bytes);
			} else if (c != -1) {
				line = "";
			}
			bytes = null;
		} catch (Exception ex) {
			line = "x";
			ex.printStackTrace();
		}
		return line;
	}

	/**
	 * Inserts splitChar as line break so that no line is wider than maxWidth
	 */
	static final String wrapText(String text, int maxWidth, char splitChar) {
		// Example, if every letter were 5 px wide and maxWidth were 20: "AB CD EF" becomes
		// "AB&CD&EF&".
		StringBuffer wrappedText = new StringBuffer();

		int currentSize = 0;
		int scanIndex = 0;
		boolean pending = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);

			// Visible characters are copied and their width added. A space waits until it is known
			// whether the line still fits.
			if (c != ' ' && c != splitChar) {
				wrappedText.append(text.charAt(i));
				currentSize += charWidth(c);
			}

			if (c == splitChar) {
				wrappedText.append(splitChar);

				if (pending == false) {
					currentSize = 0;
					scanIndex = i;
				}
			}

			// At each possible break, the width of a space is added and the line checked.
			if (c == ' ' || i + 1 == text.length()
					|| c == splitChar) {

				currentSize += 5; // width of a space
				if (currentSize > maxWidth) {
					// On overflow with an earlier fitting break, the output is cut at scanIndex,
					// that break becomes splitChar, and scanning resumes after it. Up to there
					// each source space became exactly one output character, so the source index
					// also serves as the output length.
					if (pending == true) {
						// Cut back to the last break point and continue from there
						String head = wrappedText.toString().substring(0, scanIndex);
						pending = false;
						wrappedText = new StringBuffer(head + splitChar);
						i = scanIndex;
						currentSize = 0;
					} else {
						wrappedText.append(splitChar);
						scanIndex = i;
						currentSize = 0;
						pending = false;
					}
				} else {
					if (c == ' ') {
						wrappedText.append(" ");
					}
					if (c == splitChar) {
						currentSize = 0;
					}
					scanIndex = i;
					pending = true;
				}
			}
		}

		// The result always ends with splitChar, since drawWrappedText draws a line only when it
		// reaches that character.
		if (wrappedText.charAt(wrappedText.length() - 1) != splitChar)
			wrappedText.append(splitChar);
		return wrappedText.toString();
	}

	/**
	 * Sleeps for the rest of the frame, at least 7 ms
	 */
	final void throttle(Thread t, long start) {
		// Sleeps the rest of the 50 ms frame, but at least 7 ms: an update of 30 ms sleeps 20, and
		// one of 60 ms still sleeps 7.
		int delay = Math.max((int) (frameDelay - (System.currentTimeMillis() - start)), 7);
		try {
			Thread.sleep(delay);
		} catch (Exception ex) {
		}
	}

	/**
	 * Stops the current music and starts the given resource when music is on;
	 * loopCount -1 loops forever
	 */
	static final void playMusic(String resource, int loopCount) {
		// Stops and releases any current player first, so only one plays at a time.
		if (musicPlayer != null) {
			try {
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer.close();
				musicPlayer = null;
			} catch (Exception ex) {
			}
		}
		if (resource != null && musicOn == true) {
			try {
				// Loads the MIDI resource by absolute path, loops it loopCount times (-1 loops
				// forever) and plays it at volume 50 of 100.
				musicPlayer = Manager.createPlayer(resource.getClass()
						.getResourceAsStream(resource), "audio/midi");
				musicPlayer.realize();
				musicPlayer.setLoopCount(loopCount);
				VolumeControl vc = (VolumeControl) musicPlayer
						.getControl("VolumeControl");
				vc.setLevel(50);
				musicPlayer.start();
			} catch (Exception ex) {
			}
		}
	}

}

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in-process under MicroEmulator's headless device and plays it as the phone
 * does: its frame thread is stopped, and each key goes down, lasts one frame and comes up.
 */
abstract class PhoneTest {

	static final String VERSION = "2.3.4";
	static FreakBallsCanvas canvas;

	/**
	 * Starts the MIDlet. A later start destroys the running one first and, as a new start on the
	 * phone, begins with the initial values of the game's counters; fresh drops the record store.
	 */
	static void start(boolean fresh) throws Exception {
		if (FreakBallsCanvas.midlet == null) {
			File jad = File.createTempFile("freakballs", ".jad");
			jad.deleteOnExit();
			FileWriter w = new FileWriter(jad);
			w.write("MIDlet-Name: FreakBalls\nMIDlet-Vendor: Sample Games\nMIDlet-Version: "
					+ VERSION + "\nMIDlet-1: FreakBalls, , main\n");
			w.close();
			Headless.main(new String[] { "--appclassloader", "system", "main",
					"--propertiesjad", jad.getPath() });
		} else {
			FreakBallsCanvas.midlet.destroyApp(true);
			if (fresh)
				RecordStore.deleteRecordStore("FreakBalls");
			FreakBallsCanvas.secondsLeft = -1;
			FreakBallsCanvas.hasSave = false;
			FreakBallsCanvas.score = 0;
			FreakBallsCanvas.gameMode = 0;
			FreakBallsCanvas.selection = 1;
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		Thread thread = FreakBallsCanvas.thread;
		FreakBallsCanvas.thread = null;
		thread.join();
		canvas = (FreakBallsCanvas) Display.getDisplay(FreakBallsCanvas.midlet).getCurrent();
	}

	/** A fresh start through the language screen (English), the intro and the splash. */
	static void toMenu() throws Exception {
		start(true);
		press(Canvas.FIRE);
		frames(1);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		key('1');
	}

	/** From the main menu, starts the game mode and plays past get ready. */
	static void newGame(int mode) {
		while (FreakBallsCanvas.selection != 1)
			press(Canvas.UP);
		press(Canvas.FIRE);
		for (int i = 0; i < mode; i++)
			press(Canvas.DOWN);
		press(Canvas.FIRE);
		frames(2 * FreakBallsCanvas.fps + 1);
	}

	/**
	 * Presses FIRE on the exit row from a thread of its own, as the frame thread does: the repaint
	 * after destroyApp never returns.
	 */
	static void pressExit() throws InterruptedException {
		Thread thread = new Thread(() -> press(Canvas.FIRE));
		thread.setDaemon(true);
		thread.start();
		thread.join(3000);
	}

	static void press(int gameAction) {
		key(canvas.getKeyCode(gameAction));
	}

	static void key(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.update();
		canvas.keyReleased(keyCode);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++)
			canvas.update();
	}

	/** Fills column c from the bottom with resting cells of the given types; the last repeats. */
	static void column(int c, int... types) {
		for (int r = 0; r < 8; r++) {
			int type = types[Math.min(r, types.length - 1)];
			int[] cell = FreakBallsCanvas.grid[c * 8 + r];
			FreakBallsCanvas.spawnCell(c, r, false);
			cell[6] = type;
			cell[1] = type == 210 ? 24 : type == 211 ? 25 : type < 201 || type > 209 ? -1
					: 15 + type - 201;
			cell[11] = 0;
		}
	}

	/** Columns that no ball leaves: each holds balls of another tube's colour. The clock rests. */
	static void restingBoard() {
		column(0, 202);
		column(1, 201);
		column(2, 204);
		column(3, 203);
		FreakBallsCanvas.secondTicks = 1000;
	}

	static int[] types() {
		int[] types = new int[32];
		for (int i = 0; i < 32; i++)
			types[i] = FreakBallsCanvas.grid[i][6];
		return types;
	}
}

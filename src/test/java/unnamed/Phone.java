package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import app.App;

/**
 * Starts the MIDlet once in this JVM, in MicroEmulator without a window, and presses its keys.
 */
class Phone {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static synchronized void start() throws InterruptedException {
		if (Engine.instance == null) {
			Headless.main(new String[] { "--appclassloader", "system", "app.App" });
			// up when the menu is set up and its music made, or after ten seconds
			for (int i = 0; i < 500 && (!App.screenReady || App.player == null); i++)
				Thread.sleep(20);
		}
	}

	/** A soft key's code or a game action of Canvas; waits for the frames that take it. */
	static void press(int key) throws InterruptedException {
		Engine.instance.keyPressed(key < 0 ? key : Engine.instance.getKeyCode(key));
		Thread.sleep(200);
	}

	/** Goes to the top of the menu, down to the entry and fires. */
	static void choose(int entry) throws InterruptedException {
		for (int i = 0; i < 4; i++)
			press(Canvas.UP);
		for (int i = 0; i < entry; i++)
			press(Canvas.DOWN);
		press(Canvas.FIRE);
	}
}

/*
 * Checks the engine against the single MIDlet that Phone starts for the whole JVM. Settings must
 * survive a save and load, a key sequence must set the unlock flag, and hiding the canvas must
 * pause until Fire.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import app.App;

public class EngineTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void settingsComeBackAndARecordOfAnotherLengthGivesDefaults() {
		App.soundMode = 0;
		App.vibrateOn = false;
		App.volume = 30;
		App.timeLimit = 1234;
		App.slots[2] = 7;
		App.counters[2] = -5;
		App.saveSettings();
		App.setDefaults();
		App.loadSettings();
		assertEquals(0, App.soundMode);
		assertFalse(App.vibrateOn);
		assertEquals(30, App.volume);
		assertEquals(1234, App.timeLimit);
		assertEquals(7, App.slots[2]);
		assertEquals(-5, App.counters[2]);

		// A single 8-byte record in store EDV2 does not match the saved layout, so loadSettings
		// falls back to the defaults asserted below.
		Engine.saveRecords("EDV2", new byte[][] { new byte[8] });
		App.loadSettings();
		assertEquals(1, App.soundMode);
		assertTrue(App.vibrateOn);
		assertEquals(50, App.volume);
		assertEquals(5000, App.timeLimit);
	}

	@Test
	public void keySequenceUnlocks() throws Exception {
		int[] keys = { Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.UP, Canvas.LEFT };
		for (int i = 0; i < keys.length; i++)
			Phone.press(keys[i]);
		assertFalse(App.unlocked);
		Phone.press(Canvas.RIGHT);
		assertTrue(App.unlocked);
		// The thread is checked after the sequence, showing that a key following it is handled
		// without ending the loop.
		Phone.press(Canvas.DOWN); // a key after the sequence goes on as usual
		assertTrue(Engine.instance.thread.isAlive());
	}

	@Test
	public void hidingTheCanvasPausesUntilFire() throws Exception {
		final Display display = Display.getDisplay(App.app);
		// Showing a Form hides the canvas, so hideNotify pauses the music; the sleep gives the
		// display time to switch.
		display.setCurrent(new Form("call"));
		Thread.sleep(200);
		assertTrue(App.musicPaused && Engine.instance.paused);

		display.setCurrent(Engine.instance);
		// Down alone does not resume; Fire does.
		Phone.press(Canvas.DOWN);
		assertTrue(App.musicPaused);
		Phone.press(Canvas.FIRE);
		assertFalse(App.musicPaused || Engine.instance.paused);
	}
}

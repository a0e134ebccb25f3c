/*
 * Drives the menu through Phone: toggling sound, opening the game screen and going back, and
 * scrolling and closing the help text.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import app.App;

public class ScreenTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void soundOffIsSavedAndStopsTheMusic() throws Exception {
		final Player music = (Player) App.player;
		Phone.choose(1);
		assertEquals(0, App.soundMode);
		// Sound off closes the player it had and drops App.player; the choice survives a reset and
		// reload.
		assertNull(App.player);
		assertEquals(Player.CLOSED, music.getState());
		App.setDefaults();
		App.loadSettings();
		assertEquals(0, App.soundMode);

		Phone.choose(1);
		assertEquals(1, App.soundMode);
		// Turning sound back on brings the menu music back on the next frame.
		assertEquals("/music.mid", App.musicName);
	}

	@Test
	public void playOpensTheGameAndTheRightSoftKeyGoesBack() throws Exception {
		Phone.choose(0);
		assertSame(App.screen_game, Engine.instance.screen);
		Phone.press(Phone.RIGHT_SOFT);
		assertSame(App.screen_menu, Engine.instance.screen);
	}

	@Test
	public void helpIsWrappedToTheViewAndScrolls() throws Exception {
		Phone.choose(3);
		assertTrue(App.textCount > 1);
		for (int i = 0; i < App.textCount; i++)
			assertTrue(App.font.stringWidth(App.textLines[i]) <= App.viewWidth);
		Phone.press(Canvas.DOWN);
		// One Down scrolls the help up by exactly one line.
		assertEquals(-App.font.lineHeight, App.screen_menu.offset);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, App.textCount);
	}
}

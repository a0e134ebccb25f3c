/*
 * Drives one screen per frame. It is either a five-entry menu that can also show scrolling help
 * text, or a plain screen whose only input is the right soft key back to the menu. update reads
 * Engine.instance.keys and changes state, and paint draws from that state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import app.App;

public class Screen {
	private final boolean menu;
	private int selected; // menu entry
	int offset; // help scroll, 0 or less

	public Screen(int selected) {
		menu = true;
		this.selected = selected;
		App.setFooterPreset(2);
	}

	public Screen() {
		menu = false;
	}

	public void update() {
		if (!App.screenReady)
			App.initScreen();
		// When updateMusicPause reports true, the frame ends here and no key moves the menu.
		if (App.updateMusicPause())
			return;
		App.playMusic("/music.mid", -1);

		final short keys = Engine.instance.keys;
		if (!menu) {
			if ((keys & 0x2000) != 0) // back
				Engine.instance.setScreen(App.screen_menu);
			return;
		}

		if (keys != 0)
			App.advanceKeySequence();
		// Up is bit 0 and Down bit 1
		final int step = (keys >> 1 & 1) - (keys & 1);
		if (App.textCount != 0) { // help shown
			if ((keys & 0x2000) != 0)
				App.clearTexts();
			else
				offset = App.clamp(offset - step * App.font.lineHeight, 0,
						Math.min(0, App.textHeight - App.textCount * App.font.lineHeight));
		} else {
			selected = App.clamp(selected + step, 0, 4);
			// 0x1010 is Fire or the left soft key.
			if ((keys & 0x1010) != 0)
				choose();
		}
	}

	private void choose() {
		switch (selected) {
		case 0: // play
			Engine.instance.setScreen(App.screen_game);
			break;

		case 1: // sound
			// Any mode other than 1 becomes 1.
			App.soundMode = (byte) (App.soundMode == 1 ? 0 : 1);
			if (App.soundMode == 0)
				App.stopMusic();
			App.saveSettings();
			break;

		case 2: // vibration
			App.vibrateOn = !App.vibrateOn;
			App.saveSettings();
			break;

		case 3: // help
			App.setTexts(App.font, App.loadTexts(App.toBytes(App.texts[11]), App.font, App.viewWidth - 8),
					App.viewWidth, App.viewHeight - 28);
			offset = 0;
			break;

		default: // exit
			// The loop is stopped before the MIDlet is destroyed, so run breaks out instead of
			// repainting.
			Engine.instance.setActive(false);
			App.app.notifyDestroyed();
		}
	}

	public void paint(Graphics g) {
		final Font font = App.font;

		App.applyViewport(g, 1, 1);
		g.setColor(0x10303F);
		g.fillRect(0, 0, App.screenWidth, App.screenHeight);

		App.applyViewport(g, 2, 2);
		if (menu && App.textCount != 0)
			App.drawTexts(g, 0, 4, offset);
		else if (menu)
			for (int i = 0; i < 5; i++) {
				// Entries stand two line heights apart, with entry 2 on viewCenterY, so entry 0 is
				// four lines above it.
				final int y = App.viewCenterY + (i - 2) * 2 * font.lineHeight;
				if (i == selected) {
					g.setColor(0x225779);
					g.fillRect(0, y - (font.lineHeight >> 1), App.viewWidth, font.lineHeight);
				}

				String text = App.texts[i];
				if (i == 1)
					text += ": " + App.texts[App.soundMode == 1 ? 6 : 7];
				else if (i == 2)
					text += ": " + App.texts[App.vibrateOn ? 6 : 7];
				font.draw(g, text, App.viewCenterX, y, Graphics.HCENTER | Graphics.TOP);
			}

		App.applyViewport(g, 1, 1);
		App.drawFooter(g, font);
		App.applyViewport(g, 2, 2);
		App.drawMusicBar(g, font);
	}
}

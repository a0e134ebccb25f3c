/*
 * Checks text layout on the running MIDlet: word wrapping at a given width, and where the footer
 * draws each of its three labels.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.App;

public class FontTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void wrappedLinesFitTheWidthAndKeepEveryWord() {
		final String text = App.texts[11];
		final String[] lines = App.loadTexts(App.toBytes(text), App.font, 100);
		final StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], App.font.stringWidth(lines[i]) <= 100);
			joined.append(lines[i]).append(' ');
		}
		// Joining the lines with single spaces must rebuild the text, so each break falls on one
		// space and no word is cut or lost.
		assertEquals(text, joined.toString().trim());
	}

	@Test
	public void footerLabelsStandInTheBarAsTheirAnchorsSay() {
		final int w = App.screenWidth, h = App.screenHeight;
		int[] box = labelBox("Left", null, null);
		assertEquals(2, box[0]);
		box = labelBox(null, "Mid", null);
		assertTrue(Math.abs((box[0] + box[1]) / 2 - App.centerX) <= 3);
		box = labelBox(null, null, "Right");
		// The right label ends 4 to 9 pixels from the right edge and sits in the bottom 20 rows,
		// centred within 2 pixels of h - 10.
		assertTrue(box[1] < w - 3 && box[1] >= w - 3 - 6);
		assertTrue(box[2] >= h - 20 && Math.abs((box[2] + box[3]) / 2 - (h - 10)) <= 2);
	}

	/** Left, right, top and bottom of the font's pixels once the footer is drawn. */
	private static int[] labelBox(String left, String middle, String right) {
		final int w = App.screenWidth, h = App.screenHeight;
		final Image image = Image.createImage(w, h);
		final Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		App.setFooter(left, middle, right);
		App.drawFooter(g, App.font);

		final int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		// The box starts inverted so any white pixel narrows it; with no white pixel it stays {w,
		// -1, h, -1}. Only exact white counts, so the labels must draw in white.
		final int[] box = { w, -1, h, -1 };
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) {
				box[0] = Math.min(box[0], i % w);
				box[1] = Math.max(box[1], i % w);
				box[2] = Math.min(box[2], i / w);
				box[3] = Math.max(box[3], i / w);
			}
		return box;
	}
}

/*
 * Holds the program's shared state and helper routines as static members, and runs the MIDlet
 * lifecycle. On its first start it builds the engine, loads settings, a lookup table, a font and
 * the text list, then shows the menu screen. Other code calls its statics for integer trig and
 * random numbers, MIDI playback and pausing, word-wrapped text loading and scrolling, viewport and
 * clip setup, and a three-part footer. Settings go to and come from one 36-byte record.
 * `initScreen` must run before the viewport, footer or music-bar drawing, since they read the
 * sizes it sets.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Engine;
import unnamed.Font;
import unnamed.Screen;

public class App extends MIDlet {
	public static App app;

	/**
	 * Compares the whole current key state with the next expected entry. A match advances
	 * `keyIndex`, and any mismatch sends it back to 0. Finishing all six entries sets `unlocked`,
	 * vibrates if enabled and restarts the sequence.
	 */
	public static void advanceKeySequence() {
		if (Engine.instance.keys == keySequence[keyIndex]) {
			keyIndex++;
			if (keyIndex == keySequence.length) {
				if (vibrateOn) // vibrate when completed
					Engine.instance.vibrate(100);
				unlocked = true;
				keyIndex = 0;
			}
		} else
			keyIndex = 0;
	}

	public App() {
		app = this;

		started = false;
		musicPaused = false;

		musicState = 0;

		screenReady = false;
	}

	/**
	 * Takes any integer angle, folds it into 0..359 (for example -30 becomes 330) and reads the
	 * table. Values come back in whatever fixed-point scale the table holds.
	 */
	public static final int sin(int degree) {
		if ((degree %= 360) < 0)
			degree += 360;

		return sinTable[degree];
	}

	public static final int cos(int degree) {
		if ((degree %= 360) < 0)
			degree += 360;

		// the table holds 450 entries, so cosine is the sine shifted by 90 degrees
		return sinTable[degree + 90];
	}

	public static int sign(int arg) {
		int sign;

		if (arg < 0)
			sign = -1;
		else if (arg > 0)
			sign = 1;
		else
			sign = 0;

		return sign;
	}

	/**
	 * If `min` is greater than `max`, the bounds swap roles, so clamp(5, 10, 0) still returns 5
	 * and clamp(12, 10, 0) returns 10.
	 */
	public static int clamp(int value, int min, int max) {
		if (min <= max) {
			if (value < min)
				return min;
			if (value > max)
				return max;
		} else {
			if (value < max)
				return max;
			if (value > min)
				return min;
		}

		return value;
	}

	/**
	 * The loop body always breaks after one pass, so this moves `value` at most one `delta` toward
	 * `dest` without overshooting. For example, approach(8, 10, 5) gives 10 and approach(3, 10, 5)
	 * gives 8.
	 */
	public static int approach(int value, int dest, int delta) {
		while (value != dest) {
			if (value < dest) {
				if ((value += delta) > dest)
					value = dest;
			} else if ((value -= delta) < dest)
				value = dest;
			break;
		}

		return value;
	}

	/**
	 * Masking clears the sign bit, so the result is in 0..bound-1. A bound of 0 throws
	 * ArithmeticException from the modulo.
	 */
	public static int randomBelow(int bound) {
		return (random.nextInt() & Integer.MAX_VALUE) % bound;
	}

	public static int randomRange(int min, int max) {
		// Both ends are inclusive, for example randomRange(2, 4) gives 2, 3 or 4.
		return min + (random.nextInt() & Integer.MAX_VALUE) % (max - min + 1);
	}

	public static final void playMusic(String name, int loopCount) {
		// only when sound is on, volume is set and the track isn't already playing
		if (soundMode == 1 && volume != 0 && !name.equals(musicName)) {
			// Stops any current player first, so only one player is held at a time. `musicName` is
			// what makes repeated calls with the same track do nothing.
			stopMusic();

			musicName = name;
			player = Engine.instance.createPlayer(name, "audio/midi");
			Engine.instance.startPlayer(player, loopCount, 0);
			Engine.setVolume(player, volume);
		}
	}

	public static final void stopMusic() {
		if (player != null) {
			musicName = null;

			Engine.instance.closePlayer(player);
			player = null;
		}
	}

	/**
	 * Passing true only marks the screen for a new `initScreen` and leaves the music running.
	 * Otherwise it remembers the current track and stops it. The `musicPaused` guard makes
	 * repeated calls harmless.
	 */
	public static void pauseMusic(boolean resetScreen) {
		if (resetScreen) { // screen has to be set up again
			screenReady = false;
			return;
		}

		if (!musicPaused) {
			musicPaused = true;
			pausedMusicName = musicName;
			stopMusic();

			Engine.instance.paused = true;
		}
	}

	/**
	 * Returns true while the pause holds. A key in the mask ends it, restarts the remembered track
	 * with loop count -1, and zeroes the keys so that press isn't handled again this frame.
	 */
	public static final boolean updateMusicPause() {
		final short keys = Engine.instance.keys;

		boolean isPaused = false;
		if (musicPaused) {
			if ((keys & 0x1010) != 0) { // resume playing
				if (pausedMusicName != null) {
					playMusic(pausedMusicName, -1);
					pausedMusicName = null;
				}

				Engine.instance.keys = 0;

				musicPaused = false;
				isPaused = false;

				Engine.instance.paused = false;
			} else
				isPaused = true;
		}

		return isPaused;
	}

	public static final void drawMusicBar(Graphics g, Font font) {
		if (musicPaused) { // music paused
			g.setColor(0);
			// The black band is one line tall and centred on the viewport's middle row.
			g.fillRect(0, viewCenterY - (font.lineHeight >> 1), viewWidth, font.lineHeight);

			font.draw(g, texts[5], viewCenterX, viewCenterY, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public static void setDefaults() {
		soundMode = 1;
		vibrateOn = true;
		volume = 50;
		timeLimit = 5000;
		slots[2] = 0;
		slots[1] = 0;
		slots[0] = 0;
		counters[0] = 0;
		counters[1] = Font.table[1][4];
		counters[2] = 0;
	}

	public static void loadSettings() {
		final byte[][] records;
		// The record is used only if it is exactly nine 4-byte ints. Any other length, or no
		// record, falls back to the defaults.
		if ((records = Engine.loadRecords("EDV2")) != null && records[0].length == 9 * 4) {
			final byte[] buffer = records[0];
			int mode = Engine.readInt(buffer, 0);
			// The mode int packs the sound mode in its low two bits and the vibrate flag in bit
			// 0x4, matching how `saveSettings` builds it.
			soundMode = (byte) (mode & 0x3);
			vibrateOn = (mode & 0x4) != 0;
			volume = (byte) Engine.readInt(buffer, 4);
			timeLimit = Engine.readInt(buffer, 8);
			slots[0] = (byte) Engine.readInt(buffer, 12);
			slots[1] = (byte) Engine.readInt(buffer, 16);
			slots[2] = (byte) Engine.readInt(buffer, 20);
			counters[0] = Engine.readInt(buffer, 24);
			counters[1] = Engine.readInt(buffer, 28);
			counters[2] = Engine.readInt(buffer, 32);
			return;
		}

		// missing or invalid record
		setDefaults();
	}

	public static void saveSettings() {
		// The offsets 0..32 must stay in the same order as in `loadSettings`, or the 36-byte
		// length check will still pass with the fields swapped.
		final byte[] buffer = new byte[9 * 4];
		int mode = 0;
		mode |= soundMode;
		if (vibrateOn)
			mode |= 0x4;
		Engine.writeInt(mode, buffer, 0);
		Engine.writeInt(volume, buffer, 4);
		Engine.writeInt(timeLimit, buffer, 8);
		Engine.writeInt(slots[0], buffer, 12);
		Engine.writeInt(slots[1], buffer, 16);
		Engine.writeInt(slots[2], buffer, 20);
		Engine.writeInt(counters[0], buffer, 24);
		Engine.writeInt(counters[1], buffer, 28);
		Engine.writeInt(counters[2], buffer, 32);

		Engine.saveRecords("EDV2", new byte[][] { buffer });
	}

	public void startApp() throws MIDletStateChangeException {
		// Only the first start sets up. A later resume finds the engine already built and skips
		// all of this.
		if (Engine.instance == null) {
			Engine.create(this);

			Engine.instance.frameTime = 62L;

			loadSettings();

			try {
				sinTable = new short[450];
				InputStream in = Engine.instance.openResource("/st");
				for (int i = 0; i < 450; i++)
					sinTable[i] = (short) (((in.read() & 0xFF) << 8) | (in.read() & 0xFF));
				in.close();

				font = new Font("/font.fnt");
			} catch (Exception e) {
			}

			// A width of 0 means the text is split only at newlines and no font is needed.
			texts = loadTexts("/texts.txt", null, 0);

			random.setSeed(System.currentTimeMillis());

			hasFooter = false;
			setFooter(null, null, null);
			screen_menu = new Screen(0);
			screen_game = new Screen();
			Engine.instance.setScreen(screen_menu);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Clearing the active flag lets the engine thread's loop end before the join waits on it.
		Engine.instance.setActive(false); // flag engine close
		try {
			if (Engine.instance.thread.isAlive())
				Engine.instance.thread.join(); // wait until the engine thread ends
		} catch (Exception e) {
		}
	}

	public static final void clearArray(Object[] arr) {
		for (int i = arr.length - 1; i >= 0; --i)
			arr[i] = null;
	}

	public static final byte[] toBytes(String text) {
		final byte[] bytes;
		// Keeps only the low 8 bits of each char.
		for (int i = (bytes = new byte[text.length()]).length - 1; i >= 0; --i)
			bytes[i] = (byte) text.charAt(i);

		return bytes;
	}

	public static String[] loadTexts(String filePath, Font font, int maxWidth) {
		return loadTexts(Engine.instance.openResource(filePath), font, maxWidth);
	}

	public static String[] loadTexts(byte[] src, Font font, int maxWidth) {
		return loadTexts(new ByteArrayInputStream(src), font, maxWidth);
	}

	/**
	 * Splits a stream into lines and returns null if the stream is null or a read error other than
	 * end of file occurs. A first byte of 0xFE switches to two-byte big-endian chars and skips one
	 * more byte. When `maxWidth` is nonzero, lines wrap at the last space. For example, with
	 * 10-pixel chars and maxWidth 30, "ab cd" yields "ab", then "cd". A single line is limited to
	 * the 512-char buffer.
	 */
	public static String[] loadTexts(InputStream stream, Font font, int maxWidth) {
		String[] textArray = null;

		Vector tempTexts = new Vector();

		char[] line = new char[512];

		int lineLen = 0;
		int lastSpacePrintableBound = 0; // last printable character array index

		// read next char
		int ch = ' ';
		int textLen = 0;

		boolean unicode = false;
		DataInputStream str;
		if (stream != null) {
			int firstByte = 0;

			str =  new DataInputStream(stream);
			try {
				if ((firstByte = str.readByte() & 0xFF) == 0xFE) { // unicode encoding
					str.readByte(); // skip the second byte
					unicode = true;
					ch = str.readChar();
				} else
					ch = firstByte;
			} catch (Exception ie) {
			}

			try {
				while (true) {
					boolean readNext = true; // read the next char afterwards

					// `readNext` false means the same char is stored again after a break, now at
					// the start of the new line.
					line[lineLen] = (char) ch;

					if (ch == ' ' || ch == '\n')
						lastSpacePrintableBound = lineLen;

					// character width check
					final int charWidth = (maxWidth != 0) ? font.charWidth(line[lineLen]) : 0;

					// break on a newline or when the char doesn't fit the max width
					if (ch == '\n' || textLen + charWidth > maxWidth) {
						// wrap line when exceeding max length
						readNext = false;

						// no spaces on the printable part of this line
						if (lastSpacePrintableBound == 0)
							lastSpacePrintableBound = lineLen;
                        
						int offset = 0;
						tempTexts.addElement(new String(line, 0, lastSpacePrintableBound));
						// Copies the chars after the last space to the front and recomputes their
						// width. In the "ab cd" trace, nothing follows the space yet, so the new
						// line starts empty and 'c' is placed at index 0.
						if (maxWidth != 0 && lastSpacePrintableBound < lineLen) { // shift remaining text to line begin
							textLen = 0;
							for (int i = lastSpacePrintableBound + 1; i < lineLen; ++i)
								textLen += font.charWidth(line[offset++] = line[i]);
						} else
							textLen = offset = 0;
                        
						lastSpacePrintableBound = 0; // unset it on copy
						lineLen = offset;
						// A newline or space that caused the break is dropped instead of starting
						// the next line.
						if (ch == '\n' || ch == ' ')
							readNext = true; // the break uses up a newline or space
					} else {
						lineLen++;
						textLen += charWidth;
					}

					if (readNext) { // read next char
						if (unicode)
							ch = str.readChar();
						else
							ch = str.readByte() & 0xFF;
					}
				}
			} catch (EOFException e) { // end of file
				// last line, read without a newline (\n) at the end
				tempTexts.addElement(new String(line, 0, lineLen));

				// make it sized correctly
				textArray = new String[tempTexts.size()];
				tempTexts.copyInto(textArray);
			} catch (IOException ioe) { // some other read error
			}
			try {
				str.close();
			} catch (IOException e) {
			}
		}

		tempTexts.removeAllElements();

		return textArray;
	}

	/**
	 * Keeps a reference to `list` rather than a copy. `textX` is reused when it is already long
	 * enough.
	 */
	public static void setTexts(Font font, String[] list, int width, int height) {
		textFont = font;

		textWidth = width;
		textHeight = height;
		textLines = list;
		textCount = (short) list.length;

		if (textX == null || textX.length < list.length)
			textX = new short[textCount];
		int i = 0;
		while (i < textCount) {
			// Shift binds looser than minus, so this is (width - stringWidth) / 2. For example,
			// width 200 and text 120 give x = 40.
			textX[i] = (short) (width - textFont.stringWidth(textLines[i]) >> 1);
			++i;
		}
	}

   /**
    * Nulls the entries of the array that was passed to `setTexts`, so the caller's array is
    * emptied too.
    */
   public static void clearTexts() {
      if (textCount != 0) {
         textFont = null;

         for (int i = 0; i < textCount; ++i)
            textLines[i] = null;
         textLines = null;

         textCount = 0;
      }
   }

	public static void drawTexts(Graphics g, int x, int y, int offset) {
		if (textCount != 0) { // non empty run
			g.setClip(x, y, textWidth, textHeight);

			int top = -offset;
			int bottom = top + textHeight - 1;
			// calculate line bounds
			int i = clamp(top / textFont.lineHeight, 0, textCount - 1);
			int endLine = clamp(bottom / textFont.lineHeight, 0, textCount - 1);

			int curY = y + offset + i * textFont.lineHeight;
			while (i <= endLine) {
				textFont.draw(g, textLines[i], textX[i], curY, 0);

				++i;
				curY += textFont.lineHeight;
			}
		}
	}

	public static final void initScreen() {
		screenWidth = Engine.instance.getWidth();
		screenHeight = Engine.instance.getHeight();

		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;

		// set altered viewport
		viewWidth = Math.min(screenWidth, 240);
		viewHeight = Math.min(screenHeight, 320);

		viewCenterX = viewWidth >> 1;
		viewCenterY = viewHeight >> 1;

		offsetX = screenWidth - viewWidth >> 1;
		offsetY = screenHeight - viewHeight >> 1;

		// set clip bounds
		clipLeft = -88;
		clipTop = -88;
		clipRight = screenWidth + 88;
		clipBottom = screenHeight + 88;

		screenReady = true;
	}

	public static final void applyViewport(Graphics g, int translateMode, int clipMode) {
		// Resets the translation to the screen origin first, so the modes below are absolute and
		// not added to earlier calls.
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		switch (clipMode) {
		// Mode 2 clips to the centred viewport, mode 1 to the full screen, and any other value
		// leaves the clip unchanged.
		case 2:
			g.setClip(offsetX, offsetY, viewWidth, viewHeight);
			break;

		case 1:
			g.setClip(0, 0, screenWidth, screenHeight);
			break;

		default:
			break;
		}

		switch (translateMode) {
		case 2:
			g.translate(offsetX, offsetY);
			break;

		case 1:
			// screen translate, the translate was already reset above
			break;

		default:
			break;
		}
	}

	public static void setFooter(String left, String middle, String right) {
		footerLeft = left;
		footerMiddle = middle;
		footerRight = right;

		// The footer is drawn only if at least one part is non-null.
		hasFooter = (left != null || middle != null || right != null);
	}

	public static final void drawFooter(Graphics g, Font font) {
		if (hasFooter) {
			// The bar is 20 pixels tall at the bottom, with a 1-pixel lighter line one pixel below
			// its top edge. The labels start 10 pixels above the bottom.
			int footerY = screenHeight - 20;

			// footer background
			g.setColor(0x225779);
			g.fillRect(0, footerY, screenWidth, 20);

			g.setColor(0x6598B8);
			g.fillRect(0, footerY + 1, screenWidth, 1);

			if (footerLeft != null)
				font.draw(g, footerLeft, 2, screenHeight - 10,
						Graphics.TOP);
			if (footerMiddle != null)
				font.draw(g, footerMiddle, centerX, screenHeight - 10,
						Graphics.HCENTER | Graphics.TOP);
			if (footerRight != null)
				font.draw(g, footerRight, screenWidth - 3, screenHeight - 10,
						Graphics.RIGHT | Graphics.TOP);
		}
	}

	public static void setFooterPreset(int value) {
		// Presets 1 and 2 index into `texts`, so they need `startApp` to have loaded it. Unknown
		// values leave the footer as it is.
		switch (value) {
		case 0:
			setFooter(null, null, null);
			break;

		case 1:
			setFooter(null, texts[5], null);
			break;

		case 2:
			setFooter(texts[8], texts[10], texts[9]);
			break;

		default:
			break;
		}
	}

	/**
	 * Position in `keySequence` that the next matching key state must reach.
	 */
	public static int keyIndex = 0;
	public static final short[] keySequence = { 2, 2, 2, 1, 4, 8 };

	public static Random random = new Random(System.currentTimeMillis());

	/**
	 * Current playback handle, or null when nothing plays. `musicName` goes back to null together
	 * with it.
	 */
	public static Object player = null;
	public static String musicName = null;

	public static boolean musicPaused;
	public static String pausedMusicName = null;

	public static byte soundMode;
	public static boolean vibrateOn;
	public static byte volume;
	public static int timeLimit;

	public static byte[] slots = new byte[3];
	public static int[] counters = new int[3];

	public static String[] texts;

	public static short textCount = 0;
	/**
	 * Per-line x positions for `textLines`, so the array may be longer than `textCount`.
	 */
	public static short[] textX = null;
	public static String[] textLines = null;
	public static Font textFont;
	public static int textWidth, textHeight;

	public static boolean screenReady;
	public static int screenWidth, screenHeight;
	public static int centerX, centerY;
	public static int offsetX, offsetY;
	public static int viewWidth, viewHeight;
	public static int viewCenterX, viewCenterY;

	public static boolean hasFooter;
	public static String footerLeft, footerMiddle, footerRight;

	public static boolean started;
	public static Font font;
	/**
	 * 450 entries, so `cos` can read up to index 449 without wrapping.
	 */
	public static short[] sinTable;
	public static Screen screen_menu;
	public static Screen screen_game;

	public static int clipLeft, clipTop, clipRight, clipBottom;
	/**
	 * Set once the key sequence is completed. Nothing here clears it again.
	 */
	public static boolean unlocked = false;

	public static int musicState;
}

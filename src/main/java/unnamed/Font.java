package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Font {
	/**
	 * The glyphs of ' ' to '~', 5x7 pixels: five columns a glyph, left to right, bit 0 the top
	 * row.
	 */
	public static final byte[][] table = {
		{ 0, 0, 0, 0, 0 }, { 0, 0, 95, 0, 0 }, { 0, 3, 0, 3, 0 }, { 20, 127, 20, 127, 20 },
		{ 36, 42, 127, 42, 18 }, { 35, 19, 8, 100, 98 }, { 54, 73, 85, 34, 80 }, { 0, 0, 3, 0, 0 },
		{ 0, 28, 34, 65, 0 }, { 0, 65, 34, 28, 0 }, { 20, 8, 62, 8, 20 }, { 8, 8, 62, 8, 8 },
		{ 0, 80, 48, 0, 0 }, { 8, 8, 8, 8, 8 }, { 0, 96, 96, 0, 0 }, { 32, 16, 8, 4, 2 },
		{ 62, 65, 73, 65, 62 }, { 0, 66, 127, 64, 0 }, { 66, 97, 81, 73, 70 },
		{ 33, 65, 69, 75, 49 }, { 24, 20, 18, 127, 16 }, { 39, 69, 69, 69, 57 },
		{ 60, 74, 73, 73, 48 }, { 1, 113, 9, 5, 3 }, { 54, 73, 73, 73, 54 }, { 6, 73, 73, 41, 30 },
		{ 0, 54, 54, 0, 0 }, { 0, 86, 54, 0, 0 }, { 8, 20, 34, 65, 0 }, { 20, 20, 20, 20, 20 },
		{ 0, 65, 34, 20, 8 }, { 2, 1, 81, 9, 6 }, { 50, 73, 121, 65, 62 }, { 126, 9, 9, 9, 126 },
		{ 127, 73, 73, 73, 54 }, { 62, 65, 65, 65, 34 }, { 127, 65, 65, 34, 28 },
		{ 127, 73, 73, 73, 65 }, { 127, 9, 9, 9, 1 }, { 62, 65, 73, 73, 122 },
		{ 127, 8, 8, 8, 127 }, { 0, 65, 127, 65, 0 }, { 32, 64, 65, 63, 1 }, { 127, 8, 20, 34, 65 },
		{ 127, 64, 64, 64, 64 }, { 127, 2, 12, 2, 127 }, { 127, 4, 8, 16, 127 },
		{ 62, 65, 65, 65, 62 }, { 127, 9, 9, 9, 6 }, { 62, 65, 81, 33, 94 }, { 127, 9, 25, 41, 70 },
		{ 70, 73, 73, 73, 49 }, { 1, 1, 127, 1, 1 }, { 63, 64, 64, 64, 63 }, { 31, 32, 64, 32, 31 },
		{ 63, 64, 56, 64, 63 }, { 99, 20, 8, 20, 99 }, { 7, 8, 112, 8, 7 }, { 97, 81, 73, 69, 67 },
		{ 0, 127, 65, 65, 0 }, { 2, 4, 8, 16, 32 }, { 0, 65, 65, 127, 0 }, { 4, 2, 1, 2, 4 },
		{ 64, 64, 64, 64, 64 }, { 0, 1, 2, 0, 0 }, { 32, 84, 84, 84, 120 }, { 127, 72, 68, 68, 56 },
		{ 56, 68, 68, 68, 32 }, { 56, 68, 68, 72, 127 }, { 56, 84, 84, 84, 24 },
		{ 8, 126, 9, 1, 2 }, { 12, 82, 82, 82, 62 }, { 127, 8, 4, 4, 120 }, { 0, 68, 125, 64, 0 },
		{ 32, 64, 68, 61, 0 }, { 127, 16, 40, 68, 0 }, { 0, 65, 127, 64, 0 },
		{ 124, 4, 24, 4, 120 }, { 124, 8, 4, 4, 120 }, { 56, 68, 68, 68, 56 },
		{ 126, 18, 18, 18, 12 }, { 12, 18, 18, 18, 126 }, { 124, 8, 4, 4, 8 },
		{ 72, 84, 84, 84, 32 }, { 4, 63, 68, 64, 32 }, { 60, 64, 64, 32, 124 },
		{ 28, 32, 64, 32, 28 }, { 60, 64, 48, 64, 60 }, { 68, 40, 16, 40, 68 },
		{ 14, 80, 80, 80, 62 }, { 68, 100, 84, 76, 68 }, { 0, 8, 54, 65, 0 }, { 0, 0, 127, 0, 0 },
		{ 0, 65, 54, 8, 0 }, { 8, 4, 8, 16, 8 }
	};

	public int lineHeight;
	private int spacing; // between letters
	private int color;

	/**
	 * The file holds the line height and letter spacing, a byte each, then the colour as an int.
	 */
	public Font(String path) throws IOException {
		final DataInputStream in = new DataInputStream(Engine.instance.openResource(path));
		lineHeight = in.readUnsignedByte();
		spacing = in.readUnsignedByte();
		color = in.readInt();
		in.close();
	}

	public int charWidth(char ch) {
		return 5 + spacing;
	}

	public int stringWidth(String text) {
		return text.length() * (5 + spacing);
	}

	/**
	 * HCENTER puts x in the middle of the text and RIGHT at its right end; TOP puts y in the
	 * middle of the line. Otherwise (x, y) is the top left.
	 */
	public void draw(Graphics g, String text, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0)
			x -= stringWidth(text) >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= stringWidth(text);
		if ((anchor & Graphics.TOP) != 0)
			y -= lineHeight >> 1;
		y += lineHeight - 7 >> 1; // glyphs stand in the middle of the line

		g.setColor(color);
		for (int i = 0; i < text.length(); i++, x += 5 + spacing) {
			final int index = text.charAt(i) - ' ';
			if (index < 0 || index >= table.length) // a blank
				continue;

			for (int col = 0; col < 5; col++)
				for (int row = 0; row < 7; row++)
					if ((table[index][col] >> row & 1) != 0)
						g.fillRect(x + col, y + row, 1, 1);
		}
	}
}

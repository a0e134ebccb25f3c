/*
 * Checks App's fixed-point trigonometry, clamping and stepping helpers, random ranges, and text
 * loading on the running MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import app.App;

/** App's own rules, with /st loaded by the running MIDlet. */
public class RulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void sinAndCosReadTheTableForAnyAngle() {
		// One is 16384, so sin 30 is 8192. Angles wrap by 360, so 750 reads as 30 and cos -240 as
		// cos 120.
		assertEquals(8192, App.sin(30));
		assertEquals(-8192, App.sin(-30));
		assertEquals(8192, App.sin(750));
		assertEquals(16384, App.cos(-720));
		assertEquals(-8192, App.cos(-240));
		assertEquals(App.sin(89), App.cos(359));
	}

	@Test
	public void clampApproachAndSign() {
		assertEquals(10, App.clamp(12, 10, 0));
		assertEquals(0, App.clamp(-3, 10, 0));
		assertEquals(4, App.clamp(4, 10, 0));
		assertEquals(10, App.clamp(12, 0, 10));
		// approach moves toward the target by at most the step, without passing it: 10 toward 3 by
		// 4 gives 6, and by 9 stops at 3.
		assertEquals(10, App.approach(7, 10, 5));
		assertEquals(6, App.approach(10, 3, 4));
		assertEquals(3, App.approach(10, 3, 9));
		assertEquals(-1, App.sign(-7));
		assertEquals(0, App.sign(0));
		assertEquals(1, App.sign(7));
	}

	@Test
	public void randomValuesStayInRangeAndReachBothEnds() {
		boolean[] below = new boolean[3], range = new boolean[5];
		for (int i = 0; i < 2000; i++) {
			below[App.randomBelow(3)] = true;
			range[App.randomRange(-2, 2) + 2] = true;
		}
		// 2000 draws make missing an end all but impossible for a uniform source.
		assertTrue(below[0] && below[2] && range[0] && range[4]);
	}

	@Test
	public void loadTextsReadsPlainAndTwoByteFormsAndNoFile() {
		assertArrayEquals(new String[] { "ab", "", "cd" }, App.loadTexts("ab\n\ncd".getBytes(), null, 0));
		// FE FF starts two-byte big-endian text, so 04 10 reads as U+0410.
		byte[] wide = { (byte) 0xFE, (byte) 0xFF, 0, 'h', 0, 'i', 0, '\n', 0x04, 0x10 };
		assertArrayEquals(new String[] { "hi", "\u0410" }, App.loadTexts(wide, null, 0));
		assertNull(App.loadTexts("/missing.txt", null, 0));
		assertNull(App.loadTexts((InputStream) null, null, 0));
	}
}

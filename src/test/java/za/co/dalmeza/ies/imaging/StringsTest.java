/*
 * Pins down Strings escaping. Apostrophes, double quotes and backslashes gain a backslash, and CR
 * and LF each become \n. breakAndDelimit cuts text into quoted pieces joined by "+ and a newline.
 * wrapDeLimitAndBreak joins lines with spaces and turns a blank line into <br><br>.
 */
package za.co.dalmeza.ies.imaging;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringsTest {
	@Test
	public void deLimitEscapesQuotesBackslashesAndLineBreaks() {
		assertEquals("it\\'s \\\"é\\\"\\n\\na\\\\b", Strings.deLimit("it's \"é\"\r\na\\b"));
	}

	@Test
	public void breakAndDelimitQuotesEachPiece() {
		assertEquals("\"it\\'\"+\n\"s é\"", Strings.breakAndDelimit("it's é", 3));
	}

	@Test
	public void wrapDeLimitAndBreakJoinsLinesAndBreaksLongText() {
		assertEquals("line one <br><br> it\\'s two ", Strings.wrapDeLimitAndBreak("line one\n  \nit's two\n"));
		assertEquals("line one it\\'s two", Strings.wrapDeLimitAndBreak("line one\nit's two"));
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 300; i++) {
			text.append("word\n");
		}
		// 300 lines of "word" give about 1500 characters, more than one piece holds, so the first
		// joiner must appear, and at index 1024.
		assertEquals(1024, Strings.wrapDeLimitAndBreak(text.toString()).indexOf("\"+\n\""));
	}
}

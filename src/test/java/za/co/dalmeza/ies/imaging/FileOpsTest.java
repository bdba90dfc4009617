/*
 * Checks that FileOps round-trips a file in a JUnit temporary folder, made fresh for each test and
 * removed after it, and what its readers return for a file that does not exist.
 */
package za.co.dalmeza.ies.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileOpsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writeToFileAndReadTextFileRoundTrip() throws Exception {
		String name = new File(folder.getRoot(), "text.txt").getPath();
		// The text has quotes, platform line separators and non-ASCII letters, so the text read
		// and the UTF-8 decoding of the raw bytes must both keep every character.
		String text = "it's \"quoted\"" + System.getProperty("line.separator") + "naïve € ünïcode" + System.getProperty("line.separator");
		FileOps.writeToFile(name, text);
		assertEquals(text, FileOps.readTextFile(name));
		assertEquals(text, new String(FileOps.readBinaryFile(name), "UTF-8"));
	}

	@Test
	public void missingFileReadsEmptyOrNull() throws Exception {
		String name = new File(folder.getRoot(), "missing.txt").getPath();
		assertEquals("", FileOps.readTextFileNoError(name));
		assertNull(FileOps.readBinaryFile(name));
	}
}

/*
 * Static helpers that read files as UTF-8 text or raw bytes, write UTF-8 text, and strip line
 * breaks. Errors are logged rather than thrown, except in readTextFile, which lets read failures
 * propagate.
 */
package za.co.dalmeza.ies.imaging;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileOps {
	private static Logger log = LogManager.getLogger(FileOps.class);

	public static String readTextFileNoError(String name) {
		try {
			// Any failure, including a missing file, yields an empty string, so callers cannot
			// tell it apart from an empty file.
			return readTextFile(name);
		} catch (Exception ex) {
			return "";
		}
	}

	public static String readTextFile(String name) throws Exception {
		File file = new File(name);
		StringBuilder contents = new StringBuilder();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String text = null;

			// repeat until all lines is read
			while ((text = reader.readLine()) != null) {
				// Every line, including the last, gets the platform separator, so on Linux
				// "a\r\nb" comes back as "a\nb\n".
				contents.append(text).append(System.getProperty("line.separator"));
			}
		} finally {
			try {
				// A failure to close is only logged, so it never replaces the result or an earlier
				// read exception.
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				if (log.isErrorEnabled()) {
					log.error("Exception during reader close.", e);
				}
			}
		}

		return contents.toString();
	}
	public static String removeCRLF(String st) {
		// \r\n is listed first, so a CRLF pair counts as one match; every CR and LF is removed.
		Pattern CRLF = Pattern.compile("(\r\n|\r|\n|\n\r)");
		Matcher m = CRLF.matcher(st); // get a matcher object
		String newst = m.replaceAll("");
		return newst;
	}

	public static byte[] readBinaryFile(String name) throws FileNotFoundException, IOException {
		byte[] data = null;
		// A missing file returns null rather than throwing.
		if (new File(name).exists()) {
			InputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(name));
				data = new byte[is.available()];
				is.read(data);
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("Exception during binary file read.", e);
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					if (log.isErrorEnabled()) {
						log.error("Exception during reader close.", e);
					}
				}
			}
		}
		return data;
	}

	public static void writeToFile(String file, String text) {
		try {
			// FileOutputStream truncates an existing file; write errors are logged, not thrown.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(file)), "UTF-8"));
			bw.write(text);
			bw.close();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Exception during buffered file write.", e);
			}
		}
	}

}

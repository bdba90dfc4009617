package za.co.dalmeza.ies.imaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	/* The Windows event log can't be reached from the JVM, so the event is appended to temp/event.log. */
	public static void writeEventLog(String message) {
		// Any failure is printed and swallowed, so logging never throws to its caller.
		try {
			(new File("temp")).mkdirs();
			// The path is relative to the working directory, and the file is opened in append
			// mode.
			PrintWriter eventWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream("temp/event.log", true), "UTF-8"));
			eventWriter.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message);
			eventWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

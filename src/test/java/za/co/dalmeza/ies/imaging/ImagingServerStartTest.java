/*
 * Starts ImagingServer as separate JVMs through ImagingServerTest's static helpers and checks two
 * startup paths. In the first, a second copy ends the running one with status 0, takes over port
 * 3031 and logs that it did so. In the second, a port that is already held makes the service exit
 * with status 1 and append an event-log line.
 */
package za.co.dalmeza.ies.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static za.co.dalmeza.ies.imaging.ImagingServerTest.awaitPort;
import static za.co.dalmeza.ies.imaging.ImagingServerTest.read;
import static za.co.dalmeza.ies.imaging.ImagingServerTest.start;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImagingServerStartTest {
	@BeforeClass
	public static void setUp() throws Exception {
		ImagingServerTest.prepare();
	}

	@Test
	public void secondCopyEndsTheFirstAndBarcodeServerEndsWithIt() throws Exception {
		Process first = start("first.log");
		awaitPort(first);
		Process second = start("second.log");
		assertTrue(first.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, first.exitValue());
		awaitPort(second);
		assertTrue(read("second.log").contains("Killed Previous instance."));
		second.destroy();
		second.waitFor();
		// The pause gives the barcode server on 3030 time to go down with the service; the test
		// passes only if the connect below then fails with ConnectException.
		Thread.sleep(500);
		try {
			new Socket("localhost", 3030).close();
			fail("the barcode server outlived the service");
		} catch (ConnectException e) {
		}
	}

	@Test
	public void busyPortExitsAndWritesEventLog() throws Exception {
		// writeEventLog appends, so the old log is deleted first and the event checked below must
		// come from this run.
		new java.io.File(ImagingServerTest.dir, "temp/event.log").delete();
		ServerSocket other = new ServerSocket(3031);
		try {
			Process p = start("busy.log");
			assertTrue(p.waitFor(20, TimeUnit.SECONDS));
			assertEquals(1, p.exitValue());
			assertTrue(read("busy.log").contains("Unable to listen on port 3031... Exiting"));
			assertTrue(read("temp/event.log").contains("could not listen on the configured port :3031"));
		} finally {
			other.close();
		}
	}
}

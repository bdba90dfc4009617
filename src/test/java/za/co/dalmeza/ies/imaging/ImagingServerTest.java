/*
 * Runs the imaging service as one child JVM shared by the whole class and drives it over HTTP on
 * port 3031. It checks chart PNGs by size and by counting pixels near the data's colours, and it
 * also checks error replies, static files and the barcode server on 3030. start launches the JVM
 * in target/run, awaitPort waits for temp/port.val, and get, body and chart build requests and
 * read replies. prepare must run before start so that the served file and the bin link exist.
 * ImagingServerStartTest reuses these helpers.
 */
package za.co.dalmeza.ies.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/* Runs ImagingServer.main in a child JVM, in target/run beside the project's bin/ (stubs/bin.sh). */
public class ImagingServerTest {
	/**
	 * Query parameter with pipe-separated chart data that names red and blue, the two colours that
	 * the bar and line tests count.
	 */
	static final String DATA = "ChartData=Sales|Month|Units|2|3|North|red|South|blue|Jan|Feb|Mar|1|2|3|4|5|6";
	/**
	 * Made absolute once; the child runs with this as its working directory, and the helpers find
	 * its files by name under it.
	 */
	static File dir = new File("target/run").getAbsoluteFile();
	static Process server;

	static Process start(String name) throws Exception {
		// Removing the old port file lets awaitPort tell when this new process has written its
		// own.
		new File(dir, "temp/port.val").delete();
		// Uses the test's own java binary and class path, so the child finds ImagingServer and its
		// libraries without a separate build.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), ImagingServer.class.getName());
		// Output and errors are merged into one log file under dir, which the tests search for the
		// server's messages.
		pb.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, name));
		return pb.start();
	}

	static void awaitPort(Process p) throws Exception {
		// Polls every 100 ms, up to 200 times (about 20 seconds), and stops early if the process
		// dies or the file appears; read then throws if the file never came, so the assert fails
		// either way.
		for (int i = 0; i < 200 && p.isAlive() && !new File(dir, "temp/port.val").exists(); i++) {
			Thread.sleep(100);
		}
		assertEquals("3031", read("temp/port.val"));
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	/**
	 * A non-null post is written as a UTF-8 body, which makes HttpURLConnection send a POST; with
	 * null, a GET is sent when the response is first read.
	 */
	static HttpURLConnection get(String url, String post) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (post != null) {
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(post.getBytes("UTF-8"));
			out.close();
		}
		return con;
	}

	/**
	 * Collects the whole response stream; an error status makes getInputStream throw instead of
	 * returning a body.
	 */
	static byte[] body(HttpURLConnection con) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = con.getInputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/**
	 * Requests the query at the server root, fails unless the reply is image/png, and decodes the
	 * bytes into an image.
	 */
	static BufferedImage chart(String query, String post) throws Exception {
		HttpURLConnection con = get("http://localhost:3031/" + query, post);
		assertEquals("image/png", con.getContentType());
		return ImageIO.read(new java.io.ByteArrayInputStream(body(con)));
	}

	/* pixels within 64 of the colour on each channel: bars and slices are shaded and see-through */
	public static int pixels(BufferedImage img, Color c) {
		// The test is a strict difference under 64 on each channel: against red (255,0,0), a pixel
		// (200,10,10) counts because 55 and 10 are under 64, while (190,0,0) is 65 off and does
		// not.
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				Color p = new Color(img.getRGB(x, y));
				if (Math.abs(p.getRed() - c.getRed()) < 64 && Math.abs(p.getGreen() - c.getGreen()) < 64 && Math.abs(p.getBlue() - c.getBlue()) < 64) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Writes base/hello.txt for the static-file test and links dir/bin to the project's bin; the
	 * link is made only when absent, so repeated runs and both test classes can call this.
	 */
	static void prepare() throws Exception {
		new File(dir, "base").mkdirs();
		Files.write(new File(dir, "base/hello.txt").toPath(), "hello base".getBytes("UTF-8"));
		if (!new File(dir, "bin").exists()) {
			Files.createSymbolicLink(new File(dir, "bin").toPath(), new File("bin").getAbsoluteFile().toPath());
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		prepare();
		// One server is shared by every test in this class, so no test may stop it.
		server = start("server.log");
		awaitPort(server);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Waiting for the child to end keeps it from overlapping with a server that a later test
		// class starts.
		server.destroy();
		server.waitFor();
	}

	@Test
	public void startListensAndWritesPort() throws Exception {
		assertTrue(server.isAlive());
		assertTrue(read("server.log").contains("Listening on port 3031 for HTTP traffic."));
	}

	@Test
	public void barchartByGetAndPost() throws Exception {
		// The same parameters are sent once as a GET query and once as a POST body to the root,
		// and both images must pass the same checks.
		BufferedImage[] imgs = { chart("?service=barchart&width=400&height=300&" + DATA, null), chart("", "service=barchart&width=400&height=300&" + DATA) };
		for (BufferedImage img : imgs) {
			assertEquals(400, img.getWidth());
			assertEquals(300, img.getHeight());
			// A 400 by 300 image has 120000 pixels; each series must cover more than 1000 of them
			// in bars.
			assertTrue(pixels(img, Color.red) > 1000);
			assertTrue(pixels(img, Color.blue) > 1000);
		}
	}

	@Test
	public void catlinechart() throws Exception {
		BufferedImage img = chart("?service=catlinechart&width=400&height=300&" + DATA, null);
		// The threshold is lower because lines cover far fewer pixels than bars.
		assertTrue(pixels(img, Color.red) > 100);
		assertTrue(pixels(img, Color.blue) > 100);
	}

	@Test
	public void piechartInSliceColours() throws Exception {
		BufferedImage img = chart("?service=piechart&width=400&height=300&ChartData=Share|3|A|pink|10|B|orange|20|C|cyan|30", null);
		assertTrue(pixels(img, Color.pink) > 1000);
		assertTrue(pixels(img, Color.orange) > 1000);
		assertTrue(pixels(img, Color.cyan) > 1000);
	}

	@Test
	public void otherServiceNoServiceBadDataAndOversize() throws Exception {
		HttpURLConnection con = get("http://localhost:3031/?service=other", null);
		assertTrue(con.getContentType().startsWith("text/html"));
		assertTrue(new String(body(con), "UTF-8").contains("<xmp>"));
		// A request with no service gives an empty body, and so does data that cannot be parsed;
		// each oversize width or height of 5000 must also give an empty body.
		assertEquals(0, body(get("http://localhost:3031/", null)).length);
		assertEquals(0, body(get("http://localhost:3031/?service=barchart&width=400&height=300&ChartData=Sales|Month|Units|2|x", null)).length);
		String[] oversize = { "barchart&width=5000&height=300&" + DATA, "catlinechart&width=400&height=5000&" + DATA, "piechart&width=5000&height=300&ChartData=Share|1|A|red|10" };
		for (String query : oversize) {
			assertEquals(0, body(get("http://localhost:3031/?service=" + query, null)).length);
		}
		// A normal chart still works after those failed requests, so a bad request does not stop
		// the server.
		assertEquals(400, chart("?service=barchart&width=400&height=300&" + DATA, null).getWidth());
	}

	@Test
	public void staticFiles() throws Exception {
		// Files under the working directory, such as base/hello.txt written by prepare, are served
		// at their relative path.
		assertEquals("hello base", new String(body(get("http://localhost:3031/base/hello.txt", null)), "UTF-8"));
		assertTrue(new String(body(get("http://localhost:3031/gen/demo.html", null)), "UTF-8").contains("bwip-js"));
	}

	@Test
	public void barcodeServer() throws Exception {
		// The barcode server may come up after port.val is written, so refused connections are
		// retried every 100 ms, up to 100 times, before the test fails.
		for (int i = 0; i < 100; i++) {
			try {
				HttpURLConnection con = get("http://localhost:3030/?bcid=code128&text=IES-12345", null);
				assertEquals("image/png", con.getContentType());
				assertTrue(ImageIO.read(con.getInputStream()).getWidth() > 100);
				return;
			} catch (java.net.ConnectException e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("no barcode server on 3030");
	}
}

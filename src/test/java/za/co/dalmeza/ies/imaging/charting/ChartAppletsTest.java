/*
 * Hosts each chart applet with a stub that answers only the ChartData parameter, runs init and
 * start, then renders its ChartPanel's chart to an image. It counts pixels near the series colours
 * with ImagingServerTest.pixels. A failure to parse the data goes to errMsg, which must stay empty
 * for good data and hold one message for bad data. The pie tests also check that the hosted 3D pie
 * keeps turning, and that making a PNG through returnChart leaves no new Swing timer ringing.
 */
package za.co.dalmeza.ies.imaging.charting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static za.co.dalmeza.ies.imaging.ImagingServerTest.pixels;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.Timer;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PiePlot3D;
import org.junit.Test;

/* Each applet hosted as examples/AppletFrame.java does it, under the display that xvfb-run gives. */
public class ChartAppletsTest {
	/**
	 * The same chart data as ImagingServerTest without the ChartData= prefix, because here it is
	 * the parameter value itself.
	 */
	static final String DATA = "Sales|Month|Units|2|3|North|red|South|blue|Jan|Feb|Mar|1|2|3|4|5|6";

	/**
	 * Stands in for the browser: getParameter answers only ChartData, the URL and context lookups
	 * return null, and the size is set before init and start, as the frame in examples does.
	 */
	static Applet host(Applet applet, final String data) {
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return name.equals("ChartData") ? data : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		applet.setSize(600, 450);
		applet.init();
		applet.start();
		return applet;
	}

	static BufferedImage shown(Applet applet, ChartPanel panel) {
		// The panel must be the applet's first component, so the chart checked is the one the
		// applet shows; it is drawn at 595 by 445, just under the applet's 600 by 450.
		assertSame(panel, applet.getComponent(0));
		return panel.getChart().createBufferedImage(595, 445);
	}

	static void assertRedAndBlue(BufferedImage img, int least) {
		assertTrue(pixels(img, Color.red) > least);
		assertTrue(pixels(img, Color.blue) > least);
	}

	@Test
	public void barChartApplet() {
		BarChartApplet applet = (BarChartApplet) host(new BarChartApplet(), DATA);
		assertTrue(applet.errMsg.isEmpty());
		// Bars fill large areas, so each colour needs more than 5000 pixels; the line charts below
		// need only 200.
		assertRedAndBlue(shown(applet, applet.chartPanel), 5000);
	}

	@Test
	public void catLineChartApplet() {
		CatLineChartApplet applet = (CatLineChartApplet) host(new CatLineChartApplet(), DATA);
		assertTrue(applet.errMsg.isEmpty());
		assertRedAndBlue(shown(applet, applet.chartPanel), 200);
	}

	@Test
	public void lineChartApplet() {
		LineChartApplet applet = (LineChartApplet) host(new LineChartApplet(), DATA);
		assertTrue(applet.errMsg.isEmpty());
		assertRedAndBlue(shown(applet, applet.chartPanel), 200);
	}

	@Test
	public void timeSeriesAppletDrawsLines() {
		// This data lists each series colour twice, unlike DATA.
		TimeSeriesApplet applet = (TimeSeriesApplet) host(new TimeSeriesApplet(), "Sales|Month|Units|2|3|North|red|red|South|blue|blue|Jan|Feb|Mar|1|2|3|4|5|6");
		assertTrue(applet.errMsg.isEmpty());
		assertRedAndBlue(shown(applet, applet.chartPanel), 200);
	}

	/* slices at opacity 0.6 over the plot's light gray */
	static Color seen(Color c) {
		// For example, pink (255,175,175) becomes 255*0.6+76.8 = 229 and 175*0.6+76.8 = 181,
		// giving (229,181,181) after truncation.
		return new Color((int) (c.getRed() * 0.6 + 192 * 0.4), (int) (c.getGreen() * 0.6 + 192 * 0.4), (int) (c.getBlue() * 0.6 + 192 * 0.4));
	}

	@Test
	public void pieChartAppletTurnsSeeThroughInSliceColours() throws Exception {
		PieChartApplet applet = (PieChartApplet) host(new PieChartApplet(), "Share|3|A|pink|10|B|orange|20|C|cyan|30|true|0.6");
		assertTrue(applet.errMsg.isEmpty());
		BufferedImage img = shown(applet, applet.chartPanel);
		assertTrue(pixels(img, seen(Color.pink)) > 5000);
		assertTrue(pixels(img, seen(Color.orange)) > 5000);
		assertTrue(pixels(img, seen(Color.cyan)) > 5000);
		PiePlot3D plot = (PiePlot3D) applet.chartPanel.getChart().getPlot();
		// The start angle is read once the applet has run for a while and again half a second
		// later; a different value shows the pie is turning.
		Thread.sleep(300);
		double angle = plot.getStartAngle();
		Thread.sleep(500);
		assertTrue(plot.getStartAngle() != angle);
	}

	/* the Swing timers that ring within half a second */
	static Set<String> ringing() throws Exception {
		// While setLogTimers is on, Swing prints a line to System.out each time a timer fires, so
		// that output is captured for 500 ms and its distinct lines returned before System.out is
		// restored.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		Timer.setLogTimers(true);
		Thread.sleep(500);
		Timer.setLogTimers(false);
		System.setOut(out);
		return new HashSet<String>(Arrays.asList(log.toString().split("\n")));
	}

	@Test
	public void pieChartImageStopsItsRotator() throws Exception {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Each method returns the pie data when its first argument is ChartData, and "300" for any
		// other parameter name.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				return args[0].equals("ChartData") ? "Share|3|A|pink|10|B|orange|20|C|cyan|30|true|0.6" : "300";
			}
		});
		// Every call returns a new stream that writes into png, so whatever output stream
		// returnChart asks for collects the image bytes.
		HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletResponse.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				return new ServletOutputStream() {
					public void write(int b) { png.write(b); }
					public boolean isReady() { return true; }
					public void setWriteListener(WriteListener listener) {}
				};
			}
		});
		// The timers ringing before the call form the baseline; after returnChart and a short
		// wait, every timer still ringing must be one of them, so the chart's own timer is not
		// left running.
		Set<String> before = ringing();
		new PieChartApplet().returnChart(req, resp);
		assertTrue(png.size() > 0);
		Thread.sleep(200);
		assertTrue(before.containsAll(ringing()));
	}

	@Test
	public void unparseableChartDataShowsMessage() {
		// The x cannot be parsed, so one message quoting it is recorded and no panel or component
		// is added.
		BarChartApplet applet = (BarChartApplet) host(new BarChartApplet(), "Sales|Month|Units|2|x");
		assertEquals(1, applet.errMsg.size());
		assertTrue(applet.errMsg.get(0).toString().contains("\"x\""));
		assertNull(applet.chartPanel);
		assertEquals(0, applet.getComponentCount());
	}
}

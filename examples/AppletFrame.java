import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

/*
 * Does an applet host's part for one chart applet: its ChartData parameter, a size, init() and start(), in a window.
 * xvfb-run -a java -cp target/ies-imaging.jar examples/AppletFrame.java <applet class> "<ChartData>"
 */
public class AppletFrame {
	public static void main(final String[] args) throws Exception {
		// args[0] must name an Applet subclass with a public no-argument constructor; args[1] is
		// the only parameter value the stub will hand out.
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			// Every other parameter, the document base, the code base and the context all come
			// back null. An applet that needs them fails here.
			public String getParameter(String name) { return name.equals("ChartData") ? args[1] : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		applet.setSize(600, 450);
		// The preferred size copies 600x450 so that frame.pack() keeps that size.
		applet.setPreferredSize(applet.getSize());
		applet.init();
		applet.start();

		Frame frame = new Frame(args[0]);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window is the only thing that ends the JVM.
				System.exit(0);
			}
		});
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
	}
}

package za.co.dalmeza.ies.imaging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Scanner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ImagingServer implements  Runnable {
	static ProcessBuilder builder;
	static OutputStream stdin;
	static InputStream stdout;
	static BufferedReader reader;
	static BufferedWriter writer;
	static Scanner scanner;

	final static public int PORT = 47052;
	static public AppLockPort appLock;

	static public boolean isSSL = false;

	static {
		// Paths come from user.dir while the child's working directory is the relative ./bin, so
		// both depend on the current directory.
		builder = new ProcessBuilder(System.getProperty("user.dir") + "/bin/nodejs" + "/node.exe", System.getProperty("user.dir") + "/bin/bwipjs/server.js");
		builder = builder.directory(new File("./bin"));
		try {
			final Process process = builder.start();
			stdin = process.getOutputStream();
			stdout = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(stdout));
			writer = new BufferedWriter(new OutputStreamWriter(stdin));

			// The hook destroys the child process when the JVM shuts down, including after
			// System.exit.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					process.destroy();
				}
			});
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}


	public static void main(String[] args) throws Exception
	{
		// Taken first, so an older instance is told to quit before the HTTP server starts.
		appLock = new AppLockPort(PORT);
		// log is assigned here, not at its declaration, and tryPort relies on this having run
		// first.
		log =  LogManager.getLogger(ImagingServer.class);

		if(appLock.didKill) {
			log.info("Killed Previous instance.");
		}

		int port = 3031;
		boolean found = false;

		found = tryPort(port);

		if(found) {
			(new File("temp")).mkdirs();
			// Written relative to the working directory as the decimal port, for example 3031.
			PrintWriter portWriter = new PrintWriter(new File("temp/port.val"), "UTF-8");
			portWriter.print(port);portWriter.close();
		} else {
			log.error("Unable to listen on port " + port + "... Exiting");
			Utils.writeEventLog("IES-Imaging service exited because it could not listen on the configured port :" + port);
			System.exit(1);
		}
	}

	public static boolean tryPort(int port) {
		try	{
			Server server = new Server(port);

			HttpConfiguration config = new HttpConfiguration();
			config.setOutputBufferSize(32786);
			config.setRequestHeaderSize(8192);
			config.setResponseHeaderSize(8192);

			// Setup the basic application "context" for this application at "/"
			// This is also known as the handler tree (in jetty speak)
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			context.setContextPath("/");
			// ApproveAliases lets aliased paths, such as symbolic links, be served instead of
			// rejected.
			context.addAliasCheck(new ContextHandler.ApproveAliases());
			server.setHandler(context);

			ServletHolder holderHome = new ServletHolder(ChartingServlet.class);
			holderHome.setInitParameter("dirAllowed", "false");
			holderHome.setInitParameter("pathInfoOnly", "true");
			// A max-age of 29030400 seconds is 48 weeks (336 days).
			holderHome.setInitParameter("cacheControl","max-age=29030400, public");
			holderHome.setInitParameter("etags", "true");
			context.addServlet(holderHome, "/*");

			ServletHolder baseHome = new ServletHolder(DefaultServlet.class);
			baseHome.setInitParameter("dirAllowed", "false");
			baseHome.setInitParameter("pathInfoOnly", "true");
			baseHome.setInitParameter("cacheControl","max-age=29030400, public");
			baseHome.setInitParameter("etags", "true");
			// pathInfoOnly makes /base/logo.png resolve to base/logo.png under the working
			// directory.
			baseHome.setInitParameter("resourceBase", "base");
			context.addServlet(baseHome, "/base/*");

			ServletHolder bwipHome = new ServletHolder(DefaultServlet.class);
			bwipHome.setInitParameter("dirAllowed", "false");
			bwipHome.setInitParameter("pathInfoOnly", "true");
			bwipHome.setInitParameter("cacheControl","max-age=29030400, public");
			bwipHome.setInitParameter("etags", "true");
			bwipHome.setInitParameter("resourceBase", "bin/bwipjs");
			context.addServlet(bwipHome, "/gen/*");

			if(log.isInfoEnabled()) {
				log.info("Listening on port " + port + " for HTTP traffic.");
				if(isSSL) {
					log.info("Listening on port 443 for HTTPS traffic.");
				}
			}

			// Start Server
			server.start();
			return true;
		}
		catch(Exception e){
			// Any startup failure, such as the port already being in use, is printed and reported
			// as false.
			System.out.println(e.getMessage());
		}
		return false;
	}


	private static Logger log;     // All logging...


	@Override
	public void run() {
	}

}

/*
 * Keeps one running instance per port by binding a loopback-only server socket. When the port is
 * already held, it sends the quit string to the holder, waits and binds again. A background thread
 * accepts connections forever and exits the whole JVM when a client's first line equals the quit
 * string.
 */
package za.co.dalmeza.ies.imaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class AppLockPort implements Runnable {
	static String quitMagic = "1kd72bnx51983hj543ks9462hs52h";
	static int PORT;

	Thread kicker;

	public void monitor() {
		kicker = new Thread(this);
		kicker.start();
	}

	public boolean didKill = false;
	ServerSocket socket;

	public AppLockPort(int port) {
		PORT = port;
		socket = null;
		try {
			socket =  new ServerSocket(PORT, 0, InetAddress.getLoopbackAddress());
			monitor();
		} catch (IOException ex) {
			/* another instance must already be running */
			try {
				Socket sock = new Socket(InetAddress.getLoopbackAddress(), PORT);
				PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
				// The trailing \r ends the line, so readLine on the other side returns exactly the
				// quit string.
				out.write(quitMagic + "\r");
				out.flush();
				sock.close();
				try {
					// Gives the old instance time to exit and free the port before rebinding.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				socket =  new ServerSocket(PORT, 0, InetAddress.getLoopbackAddress());
				monitor();
				didKill = true;
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				Socket client = socket.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				String line = in.readLine();
				client.close();
				if (quitMagic.equals(line)) {
					System.exit(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

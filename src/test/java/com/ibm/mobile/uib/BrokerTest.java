/*
 * Starts a broker process on a free port before the program, then stops it and starts a new one.
 * Home's status text should go from Connected to Connecting... and back to Connected.
 */
package com.ibm.mobile.uib;

import static com.ibm.mobile.uib.Uib.field;
import static com.ibm.mobile.uib.Uib.plugin;
import static com.ibm.mobile.uib.Uib.waitFor;

import java.net.ServerSocket;

import org.junit.Test;

import com.ibm.mobile.uib.plugins.VisualPlugin;
import com.ibm.rtk.StringAttr;
import com.ibm.rtk.Toolkit;

/** Home's connection status follows the broker going away and coming back, even with an image of it missing. */
public class BrokerTest {

	@Test
	public void homeShowsConnectingWhileTheBrokerIsAwayAndConnectedWhenItIsBack() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The broker is started first, so the program can connect at start.
		Process broker = Uib.broker(port);
		try {
			// The extra line replaces the third plugin's properties and points the connecting
			// image at a file the test expects not to exist.
			Uib.start("127.0.0.1:" + port, "plugins-3-props: Tab-icon=/images/home.png,connected=/images/connected.png,"
					+ "connecting=/images/missing.png,disconnected=/images/disconnected.png\n");
			final Object home = plugin("Home");
			waitFor("home", () -> Toolkit.getCurrentForm() == ((VisualPlugin) home).getDisplay());
			waitFor("connected", () -> " Connected".equals(((StringAttr) field(home, "connStr")).object));
			broker.destroy();
			// Waits for the old process to end before a new broker takes the same port.
			broker.waitFor();
			waitFor("connecting", () -> " Connecting...".equals(((StringAttr) field(home, "connStr")).object));
			broker = Uib.broker(port);
			waitFor("connected again", () -> " Connected".equals(((StringAttr) field(home, "connStr")).object));
		} finally {
			// Stops whichever broker process is current, including the restarted one.
			broker.destroy();
		}
	}
}

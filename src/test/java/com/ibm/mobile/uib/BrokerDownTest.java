/*
 * Takes a free port and closes it, so no broker listens there. It then starts the program against
 * that port and checks that Home appears with its tab bar and a not-connected status.
 */
package com.ibm.mobile.uib;

import static com.ibm.mobile.uib.Uib.field;
import static com.ibm.mobile.uib.Uib.plugin;
import static com.ibm.mobile.uib.Uib.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Test;

import com.ibm.mobile.uib.plugins.VisualPlugin;
import com.ibm.rtk.StringAttr;
import com.ibm.rtk.StringWidget;
import com.ibm.rtk.Toolkit;

/** With no broker at start the program still starts, and Home says it is not connected. */
public class BrokerDownTest {

	@Test
	public void startsWithHomeShowingNotConnected() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			// The socket closes when the try block ends, which leaves nothing listening on the
			// port.
			port = s.getLocalPort();
		}
		Uib.start("127.0.0.1:" + port, "");
		final Object home = plugin("Home");
		waitFor("home", () -> Toolkit.getCurrentForm() == ((VisualPlugin) home).getDisplay());
		// All three tab plugins load even though the connection fails.
		assertEquals(3, ((VisualPlugin[]) field(Uib.midlet, "tabBarPlugins")).length);
		assertEquals(" Not connected", ((StringAttr) field(home, "connStr")).object);
		// The connection widget must show the exact disconnected image object Home holds.
		assertSame(field(home, "disconnectedImg"), ((Vector<?>) ((StringWidget) field(home, "connWidget")).getItems()).elementAt(0));
	}
}

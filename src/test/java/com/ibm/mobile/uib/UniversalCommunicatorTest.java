/*
 * Runs the communicator as a user would, against one program and one MQTT client that last the
 * whole class. Because the methods run in name order, later tests rely on messages and settings
 * left by earlier ones. The client subscribes to the status and reply topics and keeps the latest
 * payload per topic in `received`, which the tests poll with `waitFor`. Other helpers publish,
 * switch tabs, and read private fields such as `listWidget` and `dialog` through `Uib.field`.
 */
package com.ibm.mobile.uib;

import static com.ibm.mobile.uib.Uib.clientId;
import static com.ibm.mobile.uib.Uib.field;
import static com.ibm.mobile.uib.Uib.labels;
import static com.ibm.mobile.uib.Uib.plugin;
import static com.ibm.mobile.uib.Uib.press;
import static com.ibm.mobile.uib.Uib.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.ibm.mobile.uib.common.MessageWidget;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.Plugin;
import com.ibm.mobile.uib.plugins.VisualPlugin;
import com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionPool;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Source;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Subscriber;
import com.ibm.mobile.uib.plugins.core.comms.messaging.UIBMessage;
import com.ibm.mobile.uib.plugins.core.logging.LogManager;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.rtk.CheckWidget;
import com.ibm.rtk.ListWidget;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringAttr;
import com.ibm.rtk.StringWidget;
import com.ibm.rtk.TabBarWidget;
import com.ibm.rtk.TextfieldWidget;
import com.ibm.rtk.Toolkit;

/** The communicator as a user runs it, against the broker on 127.0.0.1:1883. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UniversalCommunicatorTest {

	/**
	 * The test's own MQTT client, used both to publish and to receive what the program sends.
	 */
	static MqttClient broker;
	/**
	 * Holds the last payload seen on each topic. Paho's callback thread writes it while the test
	 * thread reads it.
	 */
	static final Map<String, String> received = new ConcurrentHashMap<String, String>();

	@BeforeClass
	public static void start() throws Exception {
		Uib.start("127.0.0.1:1883", "");
		broker = Uib.mqtt(1883);
		broker.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
			public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage m) {
				received.put(topic, new String(m.getPayload()));
			}

			public void connectionLost(Throwable cause) {
			}

			public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
			}
		});
		// Both filters are subscribed at QoS 1.
		broker.subscribe(new String[] { "status/UIB/#", "UIB/reply/#" }, new int[] { 1, 1 });
	}

	@AfterClass
	public static void stop() throws Exception {
		broker.disconnect();
	}

	static void publish(String topic, String payload) throws Exception {
		// Not retained, so it only reaches clients already subscribed.
		broker.publish(topic, payload.getBytes("UTF-8"), 1, false);
	}

	static void retain(String topic, String payload) throws Exception {
		// Retained, so a client that subscribes later still gets the payload.
		broker.publish(topic, payload.getBytes("UTF-8"), 1, true);
	}

	static ListWidget list(String plugin) throws Exception {
		return (ListWidget) field(plugin(plugin), "listWidget");
	}

	static String heading(Object widget) {
		return ((UIBMessage) ((MessageWidget) widget).getData()).getPayload().getHeading();
	}

	/**
	 * Selects the tab, then waits until that tab plugin's form is the current form.
	 */
	static void showTab(final int i) throws Exception {
		((TabBarWidget) field(Uib.midlet, "homeTabBar")).setSelectedTab(i);
		final StandardForm f = ((VisualPlugin[]) field(Uib.midlet, "tabBarPlugins"))[i].getDisplay();
		waitFor("tab " + i, () -> Toolkit.getCurrentForm() == f);
	}

	static Object dialog(String plugin) throws Exception {
		// `null` when no dialog is open over the plugin's form.
		return field(((VisualPlugin) plugin(plugin)).getDisplay(), "dialog");
	}

	@Test
	public void a_startsLoadsPluginsInOrderConnectsAndShowsHome() throws Exception {
		Vector<?> all = PluginManager.getManager().getAllPlugins();
		StringBuffer names = new StringBuffer();
		for (Object p : all)
			names.append(((Plugin) p).getName()).append(',');
		// Plugins load in this fixed order, from the core plugins through the visual ones.
		assertEquals("LogMgr,Connection Pool,MQTT Factory,Audio,Language,Alerter,CmdLineLogger,Home,Inbox,Channels,Settings,",
				names.toString());
		assertEquals(3, ((VisualPlugin[]) field(Uib.midlet, "tabBarPlugins")).length);
		// The program publishes "1" on its client id's status topic once it connects.
		waitFor("the status", () -> "1".equals(received.get("status/UIB/" + clientId())));

		Object home = plugin("Home");
		waitFor("home", () -> Toolkit.getCurrentForm() == ((VisualPlugin) home).getDisplay());
		assertEquals("Welcome. Your client id is " + clientId(), ((StringWidget) field(home, "helpText")).getItems());
		waitFor("connected", () -> " Connected".equals(((StringAttr) field(home, "connStr")).object));
		assertSame(field(home, "connectedImg"), ((Vector<?>) ((StringWidget) field(home, "connWidget")).getItems()).elementAt(0));

		// the platform starts it again when it resumes from a pause
		Object tabs = field(Uib.midlet, "tabBarPlugins");
		// Calling `startApp` a second time must keep the same tab array and the same Home form.
		Uib.midlet.startApp();
		assertSame(tabs, field(Uib.midlet, "tabBarPlugins"));
		assertSame(((VisualPlugin) home).getDisplay(), Toolkit.getCurrentForm());
	}

	@Test
	public void b_inboxListsBothFormatsNewestFirstSkipsGarbageAndDeletes() throws Exception {
		final ListWidget list = list("Inbox");
		String topic = "UIB/msg/" + clientId();
		// Uses the short tag format with type 80; the message published next uses the long format
		// with type 10.
		publish(topic, "<m><t>80</t><s>New</s><b>new body</b></m>");
		waitFor("1 message", () -> list.v.size() == 1);
		publish(topic, "<msg><type>10</type><subj>Old</subj><body>old body</body></msg>");
		waitFor("2 messages", () -> list.v.size() == 2);
		publish(topic, "neither format");
		publish(topic, "<m><t>40</t><s>Last</s><b>x</b></m>");
		// The unparsable payload adds nothing, so three rows mean "Last" arrived.
		waitFor("3 messages", () -> list.v.size() == 3);
		// The newest message is first: Last, then Old, then New. Headings carry a leading space.
		assertEquals(" Last", heading(list.v.elementAt(0)));
		assertEquals(" Old", heading(list.v.elementAt(1)));
		assertEquals(" New", heading(list.v.elementAt(2)));
		// A type-10 message's first item is a sprite.
		assertTrue(((Vector<?>) ((MessageWidget) list.v.elementAt(1)).getItems()).elementAt(0) instanceof javax.microedition.lcdui.game.Sprite);

		showTab(1);
		list.setHighlight(1);
		// Deletes row 1, which holds "Old".
		press("Delete");
		assertEquals(2, list.v.size());
		assertEquals(" Last", heading(list.v.elementAt(0)));
		assertEquals(" New", heading(list.v.elementAt(1)));

		// a channel named on UIB/inbox/channels/<id> brings its messages to the inbox
		publish("UIB/inbox/channels/" + clientId(), "c" + clientId());
		// Published retained, so the message is still delivered after the inbox subscribes to the
		// channel named just before.
		retain("UIB/inbox/channels/c" + clientId(), "<m><t>80</t><s>Channel</s><b>y</b></m>");
		waitFor("the channel message", () -> list.v.size() == 3);
		assertEquals(" Channel", heading(list.v.elementAt(0)));
		// an empty list names no channel
		((Subscriber) plugin("Inbox")).messageArrived(new Message(new Source("UIB/inbox/channels/" + clientId()), ""));

		// a type past the icons shows its heading alone
		publish(topic, "<m><t>99</t><s>Odd</s><b>z</b></m>");
		waitFor("the odd message", () -> list.v.size() == 4);
		// A type-99 message's items are the heading string alone, with no icon.
		assertEquals(" Odd", ((MessageWidget) list.v.elementAt(0)).getItems());

		// another subscriber leaving the inbox's topic leaves it subscribed
		ConnectionPool pool = (ConnectionPool) plugin("Connection Pool");
		pool.subscribe(new Source(topic), (Subscriber) plugin("Channels"), null);
		pool.unsubscribe(new Source(topic), (Subscriber) plugin("Channels"), null);
		publish(topic, "<m><t>80</t><s>Still</s><b>z</b></m>");
		// The inbox still receives after another subscriber joins and leaves the same topic.
		waitFor("the message after the unsubscribe", () -> list.v.size() == 5);
	}

	@Test
	public void c_detailShowsMessageAndItsActionsPublishTheirResponses() throws Exception {
		final ListWidget list = list("Inbox");
		final int before = list.v.size();
		String id = clientId();
		// Each action gives a soft key, a reply topic and a response. `exit=1` closes the detail
		// view after the reply, and `exit=0` keeps it open.
		publish("UIB/msg/" + id, "<m><t>80</t><s>Lunch?</s><b>Coming?</b><img>/images/mail.png</img><ars>"
				+ "<ar key=1 exit=1><l>Yes</l><rt>UIB/reply/" + id + "/yes</rt><r>$name yes at $time</r></ar>"
				+ "<ar key=2 exit=0><l>Later</l><rt>UIB/reply/" + id + "/later</rt><r>$name later</r></ar>"
				+ "<ar key=3 exit=0><l>Ask</l><rt>UIB/reply/" + id + "/ask</rt><r>$name $input</r></ar></ars></m>");
		waitFor("the message", () -> list.v.size() == before + 1);
		showTab(1);
		list.setHighlight(0);
		// FIRE on the highlighted row opens the message's detail form as Inbox's dialog.
		list.keyPressed(-5);
		Object detail = field(plugin("Inbox"), "msgDetailForm");
		assertSame(detail, dialog("Inbox"));
		assertEquals("Lunch?", field(detail, "status"));
		assertEquals("Coming?", ((StringAttr) ((StringWidget) field(detail, "msgWidget")).getItems()).object);
		// The background image comes from the message's `<img>` tag.
		assertNotNull(field(detail, "bgImage"));

		press("Later");
		// `$name` is replaced by the client id.
		waitFor("later", () -> (id + " later").equals(received.get("UIB/reply/" + id + "/later")));
		assertSame(detail, dialog("Inbox"));
		// $input is not filled in yet: only its '$' is dropped, even at the end of the response
		press("Ask");
		waitFor("ask", () -> (id + " input").equals(received.get("UIB/reply/" + id + "/ask")));
		press("Yes");
		waitFor("yes", () -> received.containsKey("UIB/reply/" + id + "/yes"));
		String yes = received.get("UIB/reply/" + id + "/yes");
		// " yes at " is 8 characters, so a length above id plus 12 means `$time` filled in at
		// least 5 characters and left no `$`.
		assertTrue(yes, yes.startsWith(id + " yes at ") && yes.indexOf('$') == -1 && yes.length() > id.length() + 12);
		// The Yes action has `exit=1`, so the detail view closes.
		assertNull(dialog("Inbox"));

		list.keyPressed(-5);
		assertSame(field(plugin("Inbox"), "msgDetailForm"), dialog("Inbox"));
		press("Close");
		assertNull(dialog("Inbox"));
	}

	@Test
	public void d_channelsSubscribeTheListShowTheirMessagesAndAddAndDeleteRows() throws Exception {
		final ListWidget list = list("Channels");
		String sport = "sport" + clientId();
		// Retained before the channel list names it, so the row's message arrives once the channel
		// is subscribed.
		retain("UIB/info/" + sport, "<m><t>80</t><s>Goal</s><b>One nil</b></m>");
		// A comma-separated list gives one row per channel, in the list's order.
		publish("UIB/channels/" + clientId(), "news," + sport);
		waitFor("2 channels", () -> list.v.size() == 2);
		// The sport row appears before its message, so the test waits for the payload.
		waitFor("the sport message", () -> ((UIBMessage) ((MessageWidget) list.v.elementAt(1)).getData()).getPayload() != null);
		assertEquals(" Goal", heading(list.v.elementAt(1)));
		assertEquals(2, list.v.size());

		showTab(2);
		list.setHighlight(1);
		list.keyPressed(-5);
		assertEquals("Goal", field(dialog("Channels"), "status"));
		press("Close");

		// Add inserts one row. Deleting row 0, which is "news", leaves "Goal" first.
		press("Add");
		assertEquals(3, list.v.size());
		list.setHighlight(0);
		press("Delete");
		assertEquals(2, list.v.size());
		assertEquals(" Goal", heading(list.v.elementAt(0)));

		// a broker of the broker list brings the channels of its own channel list
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Process far = Uib.broker(port);
		try {
			MqttClient c = Uib.mqtt(port);
			// Retained on the far broker, so the program finds both after it connects there.
			c.publish("UIB/channels/" + clientId(), ("far" + clientId()).getBytes("UTF-8"), 1, true);
			c.publish("UIB/info/far" + clientId(), "<m><t>80</t><s>Far</s><b>z</b></m>".getBytes("UTF-8"), 1, true);
			c.disconnect();
			// Naming the far broker in the broker list adds its channels as a third row.
			publish("UIB/channels/brokers/" + clientId(), "127.0.0.1:" + port);
			waitFor("the far channel", () -> list.v.size() == 3
					&& ((UIBMessage) ((MessageWidget) list.v.elementAt(2)).getData()).getPayload() != null);
			assertEquals(" Far", heading(list.v.elementAt(2)));
		} finally {
			far.destroy();
		}
	}

	@Test
	public void e_alertBringsItsTabForwardAndOpensItOnce() throws Exception {
		final StandardForm inbox = ((VisualPlugin) plugin("Inbox")).getDisplay();
		showTab(1);
		// The commands of Inbox's own form, to compare with after the alert closes.
		String own = labels();
		showTab(0);
		// delivered on this thread, so that all its handling is over when the call returns
		((Subscriber) plugin("Inbox")).messageArrived(new Message(new Source("UIB/msg/" + clientId()),
				"<m><t>80</t><s>Fire</s><b>Leave now</b><a></a><ars><ar key=1 exit=0><l>OK</l><rt>UIB/reply/"
						+ clientId() + "/ok</rt><r>ok</r></ar></ars></m>"));
		assertSame(inbox, Toolkit.getCurrentForm());
		assertEquals("Fire", field(dialog("Inbox"), "status"));
		// The alert's detail view offers Close first, then the message's one action.
		assertEquals("Close,OK,", labels());
		press("Close");
		assertEquals(own, labels());
	}

	@Test
	public void f_settingsCancelKeepsAndSaveStoresTheValues() throws Exception {
		showTab(0);
		Object settings = plugin("Settings");
		String id = clientId();
		press("Settings");
		((TextfieldWidget) field(settings, "userField")).setText("someone");
		// Cancel must discard the edited user name, so the client id stays the same.
		press("Cancel");
		assertEquals(id, clientId());
		assertNull(dialog("Home"));

		press("Settings");
		assertEquals(id, ((TextfieldWidget) field(settings, "userField")).getText());
		assertEquals("127.0.0.1:1883", ((TextfieldWidget) field(settings, "brokerField")).getText());
		// The dialog reopens with the stored values; vibration is on at this point.
		assertTrue(((CheckWidget) field(settings, "vibChk")).selected);
		((TextfieldWidget) field(settings, "userField")).setText("someone");
		((CheckWidget) field(settings, "vibChk")).selected = false;
		((CheckWidget) field(settings, "fsChk")).selected = true;
		press("Save");
		assertNull(dialog("Home"));

		// what the next start reads
		Preferences general = new Preferences("General-Prefs");
		general.load();
		assertEquals("someone", general.get("Username"));
		assertEquals("127.0.0.1:1883", general.get("Broker"));
		assertEquals("Y", general.get("FullscreenMode"));
		Preferences alerter = new Preferences("Alerter");
		alerter.load();
		// Clearing the vibrate box is stored as "N". Flash stays "Y" after the save.
		assertEquals("N", alerter.get("vibrate"));
		assertEquals("Y", alerter.get("flash"));
	}

	@Test
	public void g_loggerPrintsLogLines() throws Exception {
		LogManager log = (LogManager) plugin("LogMgr");
		// The command-line logger is registered as a listener of the log manager.
		assertTrue(((Hashtable<?, ?>) field(log, "listeners")).containsKey(plugin("CmdLineLogger")));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// With autoflush on, the line is in the buffer before `System.out` is restored.
		System.setOut(new PrintStream(buf, true));
		try {
			log.fine("a fine line");
		} finally {
			System.setOut(out);
		}
		// A fine-level line is printed with an "F: " prefix.
		assertEquals("F: a fine line", buf.toString().trim());
	}

	@Test
	public void h_exitAsksNoReturnsYesEnds() throws Exception {
		showTab(0);
		press("Exit");
		Object ask = dialog("Home");
		assertEquals("Are you sure you want to exit?", ((StringWidget) field(ask, "msg")).getItems());
		// No closes the confirmation and leaves the program running.
		press("No");
		assertNull(dialog("Home"));
		press("Exit");
		press("Yes");
		// Once Yes ends the program, the emulator has no context left for the MIDlet.
		assertNull("the program ended", MIDletBridge.getMIDletContext(Uib.midlet));
	}
}

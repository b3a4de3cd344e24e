package com.ibm.mobile.uib;

import static com.ibm.mobile.uib.Uib.field;
import static com.ibm.mobile.uib.Uib.waitFor;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.rtk.Toolkit;

/** A core plugin that fails to load shows the error page with its name and the reason. */
public class ErrorPageTest {

	@Test
	public void namesTheFailedCorePluginAndTheReason() throws Exception {
		// index 2 is the MQTT factory's; an empty property list fails its preferences
		Uib.start("127.0.0.1:1883", "plugins-2-props: \n");
		waitFor("the error page", () -> Toolkit.getCurrentForm() instanceof ErrorPage);
		String msg = (String) field(Toolkit.getCurrentForm(), "message");
		String start = "Failed to load a core component called "
				+ "com.ibm.mobile.uib.plugins.core.comms.messaging.mqtt.MqttConnectionFactory. Reason: ";
		assertTrue(msg, msg.startsWith(start) && msg.indexOf("propsString") > 0);
	}
}

package com.ibm.uif.fsl.common.client.payload;

import static org.junit.Assert.assertEquals;

import com.ibm.mobile.uib.plugins.core.comms.messaging.Action;

import org.junit.Test;

public class CommonPayloadTest {

	/** The data layer hands screens their actions as text: each key must come back from it. */
	@Test
	public void actionKeysSurviveTheTextForm() {
		Action[] sent = {new Action("Zoom", "topic", "zoom", "!5", false), new Action("Shops", "topic", "BT=A2", "autre", false)};
		Action[] read = new CommonPayload(new CommonPayload(1, "Title", "Body", sent).toString()).getActions();
		assertEquals(2, read.length);
		assertEquals("!5", read[0].getKey());
		assertEquals("autre", read[1].getKey());
		assertEquals("BT=A2", read[1].getResponse());
	}
}

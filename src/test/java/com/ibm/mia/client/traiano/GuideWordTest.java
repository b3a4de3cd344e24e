package com.ibm.mia.client.traiano;

import static com.ibm.mia.client.traiano.Guide.*;
import static org.junit.Assert.assertEquals;

import com.ibm.uif.fsl.data.DataRequest;

import org.junit.Test;

/** The tour's end: the letters collected along the points against the word of the tour. */
public class GuideWordTest {

	@Test
	public void lastPointChecksTheCollectedWordRightThenWrong() throws Exception {
		start();
		press("Agree");
		until(() -> "Preferences".equals(screen()));
		press("Next");
		until(() -> "Information".equals(screen()));
		// the entrance leads to the first point; each arrival offers the next one
		String[] next = {"Great Hall", "Shops", "Via Biberatica", "Terrace"};
		for (int i = 0; i < next.length; i++) {
			String point = next[i];
			press("Arrived to " + point);
			until(() -> point.equals(title("Information")));
		}
		// at the last point (R, O, M, A collected) Next checks the word
		until(() -> commands().contains("[Next]"));
		assertEquals("[Next][Map][Welcome][Help][Exit]", commands());
		// the commands made anew at the last point reach the disclaimer too
		press("Welcome");
		until(() -> "Preferences".equals(screen()));
		press("Before you start");
		until(() -> "Disclaimer".equals(screen()));
		press("Exit");
		until(() -> commands().equals("[Yes][No]"));
		press("No");
		press("Agree");
		until(() -> "Preferences".equals(screen()));
		press("Next");
		until(() -> "Information".equals(screen()));
		press("Next");
		until(() -> "Well done".equals(title("Information")));
		until(() -> commands().equals("[Exit]"));
		// a beacon or QR code at the last point again adds its letter once more: ROMAA is wrong
		DataRequest.getDataRequest().sendRequest("BT=A4");
		until(() -> commands().contains("[Next]"));
		press("Next");
		until(() -> "Wrong word".equals(title("Information")));
		assertEquals("Your letters do not make the word.\nThank you for your visit; try the tour again.\n", body("Information"));
	}
}

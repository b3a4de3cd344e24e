/*
 * Walks the guide through the Preferences, Information, Map Viewer and Help screens. On each
 * screen the test opens the exit dialog, declines it, then moves on; on the last screen it
 * confirms.
 */
package com.ibm.mia.client.traiano;

import static com.ibm.mia.client.traiano.Guide.*;
import static org.junit.Assert.assertEquals;

import com.ibm.rtk.Toolkit;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit asks to confirm on every screen: No returns to the screen, Yes ends the program. */
public class GuideExitTest {

	@Test
	public void exitAsksOnEachScreenAndYesEndsTheProgram() throws Exception {
		start();
		// Each pair holds the command that leaves the current screen and the name of the plugin
		// that command should show.
		String[][] screens = {{"Agree", "Preferences"}, {"Next", "Information"}, {"Map", "Map Viewer"}, {"Help", "Help"}};
		for (int i = 0; i < screens.length; i++) {
			String name = screens[i][1];
			press("Exit");
			// The top form differs from the current form only while a dialog is open over it.
			until(() -> top() != Toolkit.getCurrentForm());
			assertEquals("[Yes][No]", commands());
			press("No");
			until(() -> top() == Toolkit.getCurrentForm() && commands().contains("[Exit]"));
			press(screens[i][0]);
			until(() -> name.equals(screen()));
		}
		press("Exit");
		press("Yes");
		// The test passes once the emulator's current MIDlet is no longer the guide.
		until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}

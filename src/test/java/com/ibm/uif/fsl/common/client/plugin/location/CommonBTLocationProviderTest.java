/*
 * Runs the guide MIDlet against BlueCove's emulator with one beacon, A2, configured, and checks
 * that a detection saves no point while no beacon is discoverable and exactly one, A2, once it is,
 * without blocking the caller.
 */
package com.ibm.uif.fsl.common.client.plugin.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.uif.fsl.data.properties.Path;

import beacon.Beacons;
import midp.Device;

public class CommonBTLocationProviderTest {

	@Test
	public void locatesTheGuideAtTheBeaconFoundAndNowhereWithoutOne() throws Exception {
		System.setProperty("bluecove.emu.rmiRegistryPort", "0"); // the emulator in this JVM
		// Must precede Device.start: the emulator reads this configuration once, for its first
		// device.
		Beacons.name(new String[] {"A2"});
		Device.start("com.ibm.mia.client.traiano.MIATraianoClient", "src/main/resources/traiano.jad");
		Vector visited = Path.getPath().getSavedPoints();
		for (int i = 0; i < 100 && visited.isEmpty(); i++) {
			Thread.sleep(100); // the guide starts at A0
		}
		int start = visited.size();
		CommonBTLocationProvider bt = (CommonBTLocationProvider) PluginManager.getManager().getPlugin("BT_Location_Provider");
		// the beacons have stacks of their own, so this thread needs one too
		BlueCoveImpl.useThreadLocalBluetoothStack();

		bt.blueToothDetection();
		Thread.sleep(3000); // an inquiry lasts 2 s
		// A2 is configured but not yet discoverable, so the inquiry, over after 3 s, adds no
		// point.
		assertEquals(start, visited.size());

		Beacons.start(new String[] {"A2"});
		long t = System.currentTimeMillis();
		bt.blueToothDetection();
		assertTrue("returns before the inquiry ends", System.currentTimeMillis() - t < 1000);
		// Polls up to 5 s for the point the background inquiry saves.
		for (int i = 0; i < 50 && visited.size() == start; i++) {
			Thread.sleep(100);
		}
		assertEquals(start + 1, visited.size());
		assertEquals("A2", Path.getPath().getCurrentId());
	}
}

/*
 * Goes through the guide's jobs on one program started once for the whole class. Because the
 * methods run in name order, each job begins on the screen the previous one left. The camera
 * picture, video support and beacon names are set before the start, because the guide reads them
 * from there. Screens change on their own thread, so every step waits with `until` before it
 * asserts.
 */
package com.ibm.mia.client.traiano;

import static com.ibm.mia.client.traiano.Guide.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.uif.fsl.common.client.plugin.location.CameraViewer;
import com.intel.bluetooth.BlueCoveImpl;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import beacon.Beacons;

/** The guide's jobs, in the order a visitor meets them, on the shipped tour. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuideJobsTest {

	@BeforeClass
	public static void startGuide() throws Exception {
		// a phone with a camera that sees the QR code "A2|Shops", and the beacons' radio in this JVM
		System.setProperty("camera.picture", "src/test/resources/images/qr-A2.png");
		System.setProperty("supports.video.capture", "true");
		System.setProperty("bluecove.emu.rmiRegistryPort", "0");
		// The beacons are named before `start()`, so they exist when the guide starts.
		Beacons.name(new String[] {"A4"});
		start();
	}

	@Test
	public void job1StartShowsTheDisclaimerAfterLoginAndTheEntrance() throws Exception {
		assertEquals("Disclaimer", screen());
		assertEquals("Before you start", title("Disclaimer"));
		assertTrue(body("Disclaimer").startsWith("This guide leads you through Trajan's Markets.\nMind the steps"));
		// login filled the welcome screen, BT=A0 the information screen
		assertTrue(body("Preferences").startsWith("Follow the tour from room to room.\n"));
		assertEquals("Entrance", title("Information"));
		// Only Agree and Exit are offered until the disclaimer is accepted.
		assertEquals("[Agree][Exit]", commands());
	}

	@Test
	public void job2AgreeLeadsToTheWelcomeScreen() throws Exception {
		press("Agree");
		until(() -> "Preferences".equals(screen()));
	}

	@Test
	public void job3WelcomeListsThePointsAndLeadsToTheChosenOne() throws Exception {
		assertTrue(body("Preferences").startsWith("Follow the tour from room to room.\nAt each room"));
		assertTrue(plugin("Preferences").getImgWidget().getItems() instanceof Image);
		assertEquals("[I am lost][Next][Help][Exit][Before you start]", commands());
		press("I am lost");
		// The list of actions is filled asynchronously after the command, so the test waits for it
		// to have entries.
		until(() -> list("Preferences").length() > 0);
		assertEquals("[Arrived to Great Hall][Arrived to Shops][Arrived to Via Biberatica][Arrived to Terrace]",
				list("Preferences"));
		key(-2);
		// The second key is FIRE (-5), which chooses the highlighted entry and opens the map at
		// that point.
		key(-5);
		until(() -> "Map Viewer".equals(screen()));
		assertEquals("Shops", title("Information"));
		assertEquals("Floor 1: Shops", title("Map Viewer"));
		// The visitor's x of 8250 is in map units, not screen pixels.
		assertEquals(8250, layer("visitor").getGeometryList().get(0).getCoordinate().getX(), 0);
		press("Welcome");
		until(() -> "Preferences".equals(screen()));
		press("Next");
		until(() -> "Information".equals(screen()));
		press("Welcome");
		until(() -> "Preferences".equals(screen()));
		press("Before you start");
		until(() -> "Disclaimer".equals(screen()));
		press("Agree");
		until(() -> "Preferences".equals(screen()));
		// a plugin asking for another plugin's form
		midlet.requestDisplay(plugin("Information").getDisplay());
		until(() -> "Information".equals(screen()));
		press("Welcome");
		until(() -> "Preferences".equals(screen()));
	}

	@Test
	public void job4InformationShowsThePointAndArrivalMovesTheTourOn() throws Exception {
		press("Next");
		until(() -> "Information".equals(screen()));
		// the one tab, now showing Information, is selected
		midlet.valueNotify(0, null);
		assertEquals("Information", screen());
		assertEquals("Shops", title("Information"));
		assertEquals("Small shops opened on the street here.\nYour second letter is O.\n", body("Information"));
		assertTrue(plugin("Information").getImgWidget().getItems() instanceof Image);
		assertEquals("[Scan QR][Map][Welcome][Help][Exit][Arrived to Via Biberatica]", commands());
		// Only the floor of the current point is visible.
		assertTrue(layer("Floor_1").isVisible() && !layer("Floor_2").isVisible());
		press("Arrived to Via Biberatica");
		until(() -> "Via Biberatica".equals(title("Information")));
		// the floor follows the point
		assertTrue(!layer("Floor_1").isVisible() && layer("Floor_2").isVisible());
		assertEquals("Floor 2: Via Biberatica", title("Map Viewer"));
		press("Map");
		until(() -> "Map Viewer".equals(screen()));
	}

	@Test
	public void job5MapGuidesToTheNextPointAndFitsTheView() throws Exception {
		// Ten animation steps 30 ms apart take 300 ms, so 500 ms lets the last move finish.
		Thread.sleep(500); // the map's moves are animated, 10 steps 30 ms apart
		assertEquals("[Welcome][Help][Information][Zoom in][Zoom out][Exit][Goto Terrace]", commands());
		press("Goto Terrace");
		until(() -> "from Via Biberatica to Terrace".equals(title("Map Viewer")));
		// the path A3-C4-A4, fitted into the view
		assertEquals("LINESTRING(2500.0 3000.0)(2500.0 7000.0)(7500.0 3000.0)", viewer().getItinerary()[0].getGeometryList().get(0).toString());
		// The view must contain the whole route, from x 2500 to x 7500.
		until(() -> view().getXmin() <= 2500 && view().getXmax() >= 7500);
		double x = view().getXmin();
		// Dragging 20 pixels to the right pans the view, so its `xmin` decreases.
		drag(88, 120, 108, 120);
		until(() -> view().getXmin() < x);
		double w = view().getWidth();
		// The `#` key zooms in, which narrows the view.
		key('#');
		until(() -> view().getWidth() < w);
		// The width is read only after the zoom animation has time to settle, so that Zoom out is
		// compared against the final width.
		Thread.sleep(400);
		double w2 = view().getWidth();
		press("Zoom out");
		until(() -> view().getWidth() > w2);
		// arriving ends the guidance
		press("Information");
		until(() -> "Information".equals(screen()));
		press("Arrived to Terrace");
		until(() -> "Floor 2: Terrace".equals(title("Map Viewer")));
		// Arriving at the destination leaves no itinerary.
		assertEquals(0, viewer().getItinerary().length);
	}

	@Test
	public void job6HelpShowsTheHelpOfItsScreenAndGoesBack() throws Exception {
		press("Help");
		until(() -> "Help".equals(screen()));
		// The title comes from the screen Help was opened from, and it may arrive after the screen
		// switch.
		until(() -> "Help: information".equals(title("Help")));
		assertTrue(body("Help").startsWith("Read about the room you are in."));
		press("Back");
		until(() -> "Information".equals(screen()));
	}

	@Test
	public void job7QrScanLeadsToTheScannedPoint() throws Exception {
		// The first FIRE opens the camera viewer, and the second takes the picture set in
		// `startGuide`.
		key(-5);
		until(() -> Display.getDisplay(midlet).getCurrent() instanceof CameraViewer);
		key(-5);
		until(() -> "Floor 1: Shops".equals(title("Map Viewer")));
		assertEquals("Shops", title("Information"));
	}

	@Test
	public void job8SelectLocatesTheVisitorAtTheBeacon() throws Exception {
		press("Map");
		until(() -> "Map Viewer".equals(screen()));
		// The beacon A4 begins advertising only now, just before the locate.
		Beacons.start(new String[] {"A4"});
		// the beacons have stacks of their own, so the key events' thread needs one too
		Display.getDisplay(midlet).callSerially(() -> {
			try {
				BlueCoveImpl.useThreadLocalBluetoothStack();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		key(-5);
		// The beacon A4 locates the visitor at Terrace on floor 2.
		until(() -> "Floor 2: Terrace".equals(title("Map Viewer")));
		assertEquals("Terrace", title("Information"));
	}
}

package com.ibm.cst.ui.embedded.api.viewer;

import static org.junit.Assert.assertEquals;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.map.Map;
import com.ibm.cst.ui.embedded.map.Path;
import com.ibm.cst.ui.embedded.parser.MapWkTHandler;
import com.ibm.cst.ui.embedded.parser.Parser;
import com.ibm.rtk.StandardForm;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import midp.Device;

/** The map engine's jobs through MapViewer, on src/test/resources/maps/test.wkt (extent 0..1000). */
public class MapViewerTest {

	static final int GREEN = 0x00ff00, BLUE = 0x0000ff, RED = 0xff0000, MAGENTA = 0xff00ff, CYAN = 0x00ffff,
			ORANGE = 0xff8000, PURPLE = 0x8000ff, WHITE = 0xffffff;

	MapViewer viewer;

	static Vector parse(InputStream in) {
		MapWkTHandler handler = new MapWkTHandler();
		new Parser().parse(in, handler);
		return handler.getTopElements();
	}

	@Before
	public void showMap() throws Exception {
		Device.start("midp.EmptyMidlet", null);
		viewer = new MapViewer();
		new StandardForm().append(viewer);
		viewer.setMap((Map) parse(getClass().getResourceAsStream("/maps/test.wkt")).elementAt(0));
	}

	/** Pixel colour at x, y of the viewer drawn into a 176x176 image (5.68 map units a pixel). */
	int[] draw() {
		Image img = Image.createImage(176, 176);
		viewer.paint(img.getGraphics(), 176, 176);
		int[] px = new int[176 * 176];
		img.getRGB(px, 0, 176, 0, 0, 176, 176);
		return px;
	}

	static int at(int[] px, int x, int y) {
		return px[y * 176 + x] & 0xffffff;
	}

	public static void assertView(double xmin, double ymin, double xmax, double ymax, IEnvelope v) {
		assertEquals(xmin, v.getXmin(), 1e-3);
		assertEquals(ymin, v.getYmin(), 1e-3);
		assertEquals(xmax, v.getXmax(), 1e-3);
		assertEquals(ymax, v.getYmax(), 1e-3);
	}

	@Test
	public void drawsTheLoadedMapScaledIntoItsExtentWithYUp() {
		int[] px = draw();
		// rooms: square 100..400 x 600..900, filled by triangles 0|1|2 and 0|2|3, top left on screen
		assertEquals(GREEN, at(px, 60, 60));
		assertEquals(GREEN, at(px, 25, 25));
		// its left side is the edge that closes the ring
		assertEquals(BLUE, at(px, 18, 40));
		// corridor line at y 200, visitor icon at (500, 400)
		assertEquals(RED, at(px, 100, 140));
		assertEquals(MAGENTA, at(px, 88, 105));
		// Floor_2's triangle (three corners, no TRIANGLES) over Floor_1's
		assertEquals(CYAN, at(px, 150, 30));
		assertEquals(WHITE, at(px, 110, 30));
	}

	@Test
	public void withItsMapTakenAwayTheViewerDrawsNoMap() {
		viewer.setMap(null);
		assertEquals(WHITE, at(draw(), 60, 60));
	}

	@Test
	public void zoomsPansAndFitsTheItinerary() throws Exception {
		viewer.zoomIn();
		Thread.sleep(500);
		assertView(100, 100, 900, 900, viewer.viewExtent);
		viewer.zoomOut();
		Thread.sleep(500);
		assertView(20, 20, 980, 980, viewer.viewExtent);
		viewer.toMapPlan();
		viewer.toEast();
		Thread.sleep(500);
		viewer.toNorth();
		Thread.sleep(500);
		assertView(100, 100, 1100, 1100, viewer.viewExtent);
		viewer.toWest();
		Thread.sleep(500);
		viewer.toSouth();
		Thread.sleep(500);
		assertView(0, 0, 1000, 1000, viewer.viewExtent);
		// the itinerary (500,400)-(900,600) and the visitor at (500,400), with a tenth as margin
		viewer.setItinerary(new Path[] { (Path) parse(
				new ByteArrayInputStream("PATH(ID(path1),LINESTRING(500 400,900 600))".getBytes())).elementAt(0) });
		viewer.toItinerary();
		Thread.sleep(500);
		assertView(460, 380, 940, 620, viewer.viewExtent);
	}

	@Test
	public void drawsTheItineraryThreePixelsWideWithItsDestination() {
		// a payload's PATH, in map units (no EXTENT): (100,200) to (300,200), i.e. y 140, x 17 to 52
		viewer.setItinerary(new Path[] { (Path) parse(new ByteArrayInputStream(
				"PATH(ID(path1),LINECOLOR(255 128 0),LINESTRING(100 200,300 200))".getBytes())).elementAt(0) });
		int[] px = draw();
		assertEquals(ORANGE, at(px, 30, 139));
		assertEquals(ORANGE, at(px, 30, 141));
		assertEquals(PURPLE, at(px, 55, 137));
	}

	@Test
	public void dragPansShowsTheThumbWhileHeldAndTheMenuPicksTheDoubleTapAction() throws Exception {
		viewer.setThumbLayer("rooms");
		draw();
		viewer.pointerPressed(100, 100);
		viewer.pointerDragged(110, 90);
		// half a map unit per pixel moved (5.68 / 2), the view following the finger right and up
		assertView(-28.409, -28.409, 971.591, 971.591, viewer.viewExtent);
		// the thumbnail of "rooms" in the top left 44x44 pixels, only while the pointer is down
		assertEquals(GREEN, at(draw(), 10, 10));
		viewer.pointerReleased(110, 90);
		assertEquals(WHITE, at(draw(), 10, 10));

		// open the menu at the bottom left, pick zoom in (the first icon of the strip), double tap
		viewer.pointerPressed(5, 170);
		viewer.pointerPressed(40, 170);
		viewer.pointerPressed(88, 88);
		viewer.pointerPressed(88, 88);
		Thread.sleep(500);
		assertEquals(800, viewer.viewExtent.getWidth(), 1e-6);
	}
}

/*
 * Starts the guide program once on the emulated device, waits for its map plugin, then drives the
 * plugin through keys, commands and data messages, checking the visible extent and the layers.
 * Tests run in name order and share the one plugin, so each starts from the state the previous
 * test left, and most begin with key 5, which shows the full extent. The malformed-map test sorts
 * last and leaves the plugin holding an empty map.
 */
package com.ibm.cst.ui.embedded.api.viewer;

import static com.ibm.cst.ui.embedded.api.viewer.MapViewerTest.assertView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cst.ui.embedded.geometry.IPoint;
import com.ibm.cst.ui.embedded.map.Map;
import com.ibm.mia.classic.map.ClassicMapPlugin;
import com.ibm.mia.client.traiano.action.TraianoActionsManager;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Action;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Source;
import com.ibm.uif.fsl.common.client.payload.CommonPayload;
import com.ibm.uif.fsl.data.DataHandler;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import midp.Device;

/** The map plugin of the guide program (TraianoMapPlugin), on its map /maps/traiano.wkt (0..10000). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapViewerPluginTest {

	/**
	 * Null until the plugin manager returns the plugin.
	 */
	static MapViewerPlugin plugin;

	@BeforeClass
	public static void startGuide() throws Exception {
		Device.start("com.ibm.mia.client.traiano.MIATraianoClient", "src/main/resources/traiano.jad");
		// Polls up to 100 times at 100 ms, about ten seconds. If the plugin never appears it stays
		// null, and the first use fails.
		for (int i = 0; i < 100 && plugin == null; i++) {
			Thread.sleep(100);
			plugin = (MapViewerPlugin) PluginManager.getManager().getPlugin("Map Viewer");
		}
		// its opening zoom and pan
		Thread.sleep(1500);
	}

	static void key(int keyCode) throws InterruptedException {
		// The key must be consumed. The pause gives the view time to change before the next check.
		assertTrue(plugin.keyPressed(keyCode));
		Thread.sleep(500);
	}

	@Test
	public void keysAndCommandsMoveTheView() throws Exception {
		key(Canvas.KEY_NUM5);
		assertView(0, 0, 10000, 10000, plugin.$mapViewer.viewExtent);
		key(Canvas.KEY_POUND);
		// Zooming in on the 10000-wide view trims a tenth of the width from each side: 1000 to
		// 9000.
		assertView(1000, 1000, 9000, 9000, plugin.$mapViewer.viewExtent);
		key(Canvas.KEY_NUM2);
		key(-4);
		// Together the two keys move the 8000-wide view by 800 on each axis, a tenth of its width.
		assertView(1800, 1800, 9800, 9800, plugin.$mapViewer.viewExtent);
		key(Canvas.KEY_STAR);
		// Zooming out widens the 8000 view by 800 on each side: 1800 - 800 = 1000 and 9800 + 800 =
		// 10600.
		assertView(1000, 1000, 10600, 10600, plugin.$mapViewer.viewExtent);
		plugin.commandAction(plugin.$fullExtent, null);
		plugin.commandAction(TraianoActionsManager.getTraianoActionsManager().getZoomInAction(), null);
		Thread.sleep(500);
		// Full extent restores 0 to 10000, so zooming in again gives 1000 to 9000 once more.
		assertView(1000, 1000, 9000, 9000, plugin.$mapViewer.viewExtent);
	}

	@Test
	public void showsAWktPayloadAndTheFloors() throws Exception {
		key(Canvas.KEY_NUM5);
		key(Canvas.KEY_POUND);
		key(Canvas.KEY_NUM9);
		// as PropertiesDataRequest.sendLocation sends it
		String m = new CommonPayload(2, "Map", "", new Action[0]).toString();
		// Splices the WKT element in before the closing </m>. With no EXTENT, these coordinates
		// are in map units.
		m = m.substring(0, m.indexOf("</m>")) + "<wkt>PATH(ID(path1), LINECOLOR(255 128 0), LINESTRING(2000 1000,8000 1000))"
				+ "LAYER(ID(visitor)LINECOLOR(255 255 0),POINT(4000 6000))</wkt></m>";
		DataHandler.getDataHandler().showMessage("2", new Message(new Source(""), m));
		Thread.sleep(500);
		Map map = plugin.$mapViewer.map;
		// Floor_1, Floor_2, the visitor (replacing the one the guide showed at start) and path1
		assertEquals(4, map.getLayers().length);
		assertEquals(4000, ((IPoint) map.getLayer(map.findLayer("visitor")).getGeometryList().get(0)).getX(), 0);
		// not centred on the visitor: an itinerary came too, and the view is fitted to it (key 1)
		assertView(1800, 1800, 8200, 8200, plugin.$mapViewer.viewExtent);
		assertEquals("path1", plugin.$mapViewer.getItinerary()[0].getName());
		// the itinerary and the visitor, a tenth wider on each side
		key(Canvas.KEY_NUM1);
		// The itinerary and the visitor span x 2000 to 8000 and y 1000 to 6000. Margins of 600 and
		// 500 give 1400 to 8600 and 500 to 6500.
		assertView(1400, 500, 8600, 6500, plugin.$mapViewer.viewExtent);

		((ClassicMapPlugin) plugin).setFloor(2);
		assertFalse(map.getLayer(map.findLayer("Floor_1")).isVisible());
		assertTrue(map.getLayer(map.findLayer("Floor_2")).isVisible());
		assertTrue(map.getLayer(map.findLayer("visitor")).isVisible());
		// floor 12 is not floor 2
		m = m.substring(0, m.indexOf("<wkt>")) + "<wkt>LAYER(ID(Floor_12),POINT(4000 6000))</wkt></m>";
		DataHandler.getDataHandler().showMessage("2", new Message(new Source(""), m));
		Thread.sleep(500);
		// A layer named for floor 12 arrives hidden while floor 2 is shown, and its arrival leaves
		// Floor_2 visible.
		assertFalse(map.getLayer(map.findLayer("Floor_12")).isVisible());
		assertTrue(map.getLayer(map.findLayer("Floor_2")).isVisible());
	}

	/** Runs last: the plugin then holds the empty map. */
	@Test
	public void whenTheMapFileIsMalformedThePluginLogsItAndGoesOnWithAnEmptyMap() {
		// A malformed file gives a map with no layers instead of an exception.
		assertEquals(0, plugin.loadMap("/maps/bad.wkt").getLayers().length);
	}
}

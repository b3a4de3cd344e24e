package com.ibm.mia.client.traiano;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cst.ui.embedded.api.viewer.MapViewer;
import com.ibm.cst.ui.embedded.api.viewer.MapViewerPlugin;
import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.map.ILayer;
import com.ibm.cst.ui.embedded.map.Map;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.rtk.CustomForm;
import com.ibm.rtk.ListWidget;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringAttr;
import com.ibm.rtk.StringWidget;
import com.ibm.rtk.Toolkit;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import midp.Device;

/** Drives the guide program, started headless with its shipped .jad, through its keys and soft commands. */
final class Guide {

	static MIATraianoClient midlet;

	/** Starts the program and waits for its Disclaimer screen. */
	static void start() throws Exception {
		midlet = (MIATraianoClient) Device.start(MIATraianoClient.class.getName(), "src/main/resources/traiano.jad");
		until(() -> "Disclaimer".equals(screen()) && title("Disclaimer").length() > 0);
	}

	static FSLCommonPlugin plugin(String name) {
		return (FSLCommonPlugin) PluginManager.getManager().getPlugin(name);
	}

	/** The name of the plugin on screen. */
	static String screen() {
		return midlet.getCurrentPlugin() == null ? null : midlet.getCurrentPlugin().getName();
	}

	static String title(String plugin) {
		return text(plugin(plugin).getTitle().getItems());
	}

	/** The plugin's paragraphs, one a line. */
	static String body(String plugin) {
		Vector v = plugin(plugin).getMsgWidgets();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			sb.append(text(((StringWidget) v.elementAt(i)).getItems())).append('\n');
		}
		return sb.toString();
	}

	static String text(Object o) {
		if (o instanceof StringAttr) {
			return text(((StringAttr) o).object);
		}
		if (o instanceof Vector) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ((Vector) o).size(); i++) {
				sb.append(text(((Vector) o).elementAt(i)));
			}
			return sb.toString();
		}
		return o instanceof String ? (String) o : "";
	}

	/** The form on top: the current form's innermost dialog, else the form. */
	static StandardForm top() throws Exception {
		StandardForm f = (StandardForm) Toolkit.getCurrentForm();
		StandardForm d;
		while ((d = (StandardForm) field(StandardForm.class, "dialog").get(f)) != null) {
			f = d;
		}
		return f;
	}

	/** The labels of the soft commands on the top form. */
	static String commands() throws Exception {
		Vector v = (Vector) field(CustomForm.class, "commands").get(top());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; v != null && i < v.size(); i++) {
			sb.append('[').append(((Command) v.elementAt(i)).getLabel()).append(']');
		}
		return sb.toString();
	}

	/** Chooses the soft command with this label, as the menu does. */
	static void press(String label) throws Exception {
		Vector v = (Vector) field(CustomForm.class, "commands").get(top());
		Command c = null;
		for (int i = 0; v != null && i < v.size(); i++) {
			if (((Command) v.elementAt(i)).getLabel().equals(label)) {
				c = (Command) v.elementAt(i);
			}
		}
		assertNotNull(label + " not in " + commands(), c);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(c, Display.getDisplay(midlet).getCurrent());
	}

	static void key(int code) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
	}

	static void drag(int x1, int y1, int x2, int y2) {
		DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		da.pointerPressed(x1, y1);
		da.pointerDragged(x2, y2);
		da.pointerReleased(x2, y2);
	}

	/** Waits up to 5 s for the condition (plugins switch on their own thread). */
	static void until(Cond c) throws Exception {
		for (int i = 0; i < 100 && !c.ok(); i++) {
			Thread.sleep(50);
		}
		assertTrue(c.ok());
	}

	interface Cond {
		boolean ok() throws Exception;
	}

	/** The entries of the plugin's list of actions (the dialog a catalogue opens). */
	static String list(String plugin) throws Exception {
		Vector v = ((ListWidget) field(FSLCommonPlugin.class, "listActionsWidget").get(plugin(plugin))).v;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			sb.append('[').append(text(((StringWidget) v.elementAt(i)).getItems())).append(']');
		}
		return sb.toString();
	}

	static MapViewer viewer() {
		return ((MapViewerPlugin) plugin("Map Viewer")).$mapViewer;
	}

	/** The map's layer with this name. */
	static ILayer layer(String name) throws Exception {
		Map map = (Map) field(MapViewer.class, "map").get(viewer());
		return map.getLayer(map.findLayer(name));
	}

	static IEnvelope view() throws Exception {
		return (IEnvelope) field(MapViewer.class, "viewExtent").get(viewer());
	}

	static Field field(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}

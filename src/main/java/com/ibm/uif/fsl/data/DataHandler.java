package com.ibm.uif.fsl.data;

import com.ibm.mobile.uib.plugins.AbstractPlugin;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;
import com.ibm.uif.fsl.data.plugin.IDataListener;

import java.util.Vector;

/** Base plugin which dispatches data messages to the plugins containing data. */

public abstract class DataHandler extends AbstractPlugin implements IDataHandler {

	public DataHandler() {
		super ("DataHandler");
	}

	/** Get the data handler. */
	public static IDataHandler getDataHandler() {
		// This is the name the constructor registers with, so the default lookup finds this
		// plugin.
		return getDataHandler("DataHandler");
	}

	/** Get the data handler with a name. */
	public static IDataHandler getDataHandler(String name) {
		return (IDataHandler)PluginManager.getManager().getPlugin(name);
	}

	/** Checks for the destination of the messages and redirects the message to the respective plugins. */
	public final synchronized void showMessage(String destination, Message message) {
		// The method is synchronized, so messages are delivered one at a time. Unknown
		// destinations only log.
		IDataListener plugin = getPlugin(destination);
		if (plugin != null)
			plugin.messageArrived(message);
		else
			System.out.println("Plugin null");
	}

	/** Based on the destination type it returns the Preferences, Information or Map Viewer plugin. */
	protected IDataListener getPlugin(String destination) {
		// Destination codes: "0" is Preferences, "1" is Information and "2" is Map Viewer. Any
		// other code gives null.
		if (destination.equals("0"))
			return (IDataListener)PluginManager.getManager().getPlugin("Preferences");
		if (destination.equals("1"))
			return (IDataListener)PluginManager.getManager().getPlugin("Information");
		if (destination.equals("2"))
			return (IDataListener)PluginManager.getManager().getPlugin("Map Viewer");
		return null;
	}

	/** Notify all data listener plugins of the connection state. */
	protected final void pluginsConnected(boolean flag) {
		Vector list = PluginManager.getManager().getAllPlugins();
		for (int i=0; i<list.size(); i++) {
			// Only plugins implementing IDataListener are notified; the others are skipped.
			if (list.elementAt(i) instanceof IDataListener)
				((IDataListener)list.elementAt(i)).pluginConnected(flag);
		}
	}
	
	/** Notify the data listener plugins that they are connected. */
	public final void enable() {
		pluginsConnected(true);
	}
}

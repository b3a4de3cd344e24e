package com.ibm.uif.fsl.data.properties.traiano;

import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.uif.fsl.data.plugin.IDataListener;
import com.ibm.uif.fsl.data.properties.PropertiesDataHandler;

/**
 * Data handler that also routes channel "3" to the disclaimer plugin
 * 
 */
public final class TraianoPropertiesDataHandler extends PropertiesDataHandler {

	/**
	 * Method getPlugin
	 * @param  String chanel
	 * @return  the listener for the channel, or null if none
	 */
	protected final IDataListener getPlugin(String chanel) {
		
		IDataListener d = null;
		// A listener from the superclass takes priority. Only when there is none does channel "3"
		// fall back to the Disclaimer plugin, the channel sendDisclaimer uses.
		if ((d = super.getPlugin(chanel)) == null) {
			if (chanel.equals("3"))
				return (IDataListener) PluginManager.getManager().getPlugin("Disclaimer");
			else
				return null;
		} else
			return d;
	}
}

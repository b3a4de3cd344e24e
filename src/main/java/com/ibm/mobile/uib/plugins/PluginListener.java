package com.ibm.mobile.uib.plugins;

/**
 * Describes the requirements for knowing when all plugins have loaded.
 */
public interface PluginListener
{
	/**
	 * Called by the plugin manager when all plugins have initialised.
	 */
	public void allPluginsLoaded();
}

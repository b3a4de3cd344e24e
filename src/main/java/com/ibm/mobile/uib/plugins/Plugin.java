package com.ibm.mobile.uib.plugins;

import com.ibm.mobile.uib.plugins.core.prefs.Preferences;

/**
 * Describes a plugin. 
 */
public interface Plugin
{
	/**
	 * Enable the plugin.
	 */
	public void enable();
	
	/**
	 * Initialise a plugin and have ready for enabling.
	 * @param prefs The plugin configuration
	 */
	public void initialise(final Preferences prefs);
	
	/**
	 * Gets the name of the plugin.
	 * @return << String >> The name of the plugin.
	 */
	public String getName();
}

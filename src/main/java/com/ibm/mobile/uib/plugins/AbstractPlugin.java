package com.ibm.mobile.uib.plugins;

import com.ibm.mobile.uib.plugins.core.logging.LogManager;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;

/**
 * Describes an abstract UIB plugin. 
 */
public abstract class AbstractPlugin implements Plugin
{
	/** Plugin name. */
	protected String name;
	
	/** Whether the plugin is enabled or not. */
	protected boolean enabled;
		
	/** The plugin manager. */
	protected PluginManager pluginManager;
	
	/** Log manager. */
	protected LogManager log;
	
	/** Plugin configuration. */
	protected Preferences prefs;

	/** Prefix for messages logged. */
	protected String logPrefix;
	
	/**
	 * Constructor.
	 * @param pluginName The name of the plugin
	 */
	public AbstractPlugin(final String pluginName)
	{
		this.name = pluginName;
		// The prefix is fixed at construction. For example, a plugin named Audio logs with "Audio:
		// ".
		logPrefix = this.name + ": ";
	}

	/**
	 * Enable this plugin. 
	 */
	public void enable()
	{
		enabled = true;
	}

	/**
	 * Tests if this plugin is enabled.
	 * @return <code>boolean</code> Reflects if the plugin is enabled or not
	 */
	public final boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Initialise this plugin.
	 * @param pluginPrefs Plugin configuration
	 */
	public void initialise(final Preferences pluginPrefs)
	{
		// pluginManager and log stay null until initialise runs.
		prefs = pluginPrefs;
		pluginManager = PluginManager.getManager();
		log = (LogManager)pluginManager.getPlugin("LogMgr");
	}
	
	/**
	 * Get the name of this plugin.
	 * @return << String >> The name of this plugin
	 */
	public final String getName()
	{
		return name;
	}
	
	/**
	 * Returns the preference manager object.
	 * @return A preference manager object
	 */
	protected final PreferencesManager getPreferenceMgr()
	{
		return PreferencesManager.getInstance();
	}
}

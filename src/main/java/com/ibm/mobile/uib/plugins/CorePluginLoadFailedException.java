package com.ibm.mobile.uib.plugins;

/**
 * CorePluginLoadFailedException indicates a failure to load a core plugin.
 */
public final class CorePluginLoadFailedException extends Exception
{
	/** The original exception thrown when the plug-in load failed*/
	private Exception loadFailureCause;
	
	/** Class name of the plug-in that failed to load*/
	private String pluginClassName;
	
	/**
	 * Constructor.
	 * @param cause The exception that caused the load failure
	 * @param pluginClass The name of the class that failed to load
	 */
	public CorePluginLoadFailedException(Exception cause, String pluginClass)
	{
		// The cause is held only in this field and is not chained into the superclass. Read it
		// with getLoadFailureCause.
		loadFailureCause = cause;
		// This holds the class name passed in, which is not necessarily the name the plugin
		// registers under.
		pluginClassName = pluginClass;
	}
	
	/**
	 * Returns the cause of the load failure
	 * @return The original cause of the load failure
	 */
	public final Exception getLoadFailureCause()
	{
		return loadFailureCause;
	}
	
	/**
	 * 
	 * @return The class name of the plug-in that failed to load
	 */
	public final String getPluginClassName()
	{
		return pluginClassName;
	}
	
	
	

}

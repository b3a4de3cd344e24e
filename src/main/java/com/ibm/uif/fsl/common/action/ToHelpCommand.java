package com.ibm.uif.fsl.common.action;

import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.VisualPlugin;
import com.ibm.uif.fsl.common.client.plugin.HelpPlugin;

/**
 * A subclass of <code>ToPluginCommand</code> associated with <code>HelpPlugin</code>. 
 * This command is used to send the information about the from plugin to the help plugin
 */
public final class ToHelpCommand extends ToPluginCommand {
	
	/**
	 * Stays null until setFromPlugin is called.
	 */
	private VisualPlugin fromPlugin;
	
	/**
	 * Constructs a ToHelpCommand object
	 * @param pi plugin identity
	 */
	public ToHelpCommand(String longString, int type, int priority, String pi) {
		super(longString, type, priority, pi);
	}
	
	/**
	 * Called to set the information about the from plugin
	 */
	public final void setFromPlugin(VisualPlugin fp) {
		fromPlugin = fp;
	}
	
	/**
	 * Called when the command is triggered.
	 */
	public final void execute() {
		// The switch to the help plugin starts first, on its own thread. The plugin registered
		// under pluginName must be a HelpPlugin or the cast throws.
		super.execute();
		if (super.pluginName != null) {
			HelpPlugin helpPlugin = (HelpPlugin)PluginManager.getManager().getPlugin(pluginName);
			helpPlugin.setFromPlugin(fromPlugin);
		}
	}
}

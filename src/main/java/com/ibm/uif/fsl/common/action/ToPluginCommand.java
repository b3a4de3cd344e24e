package com.ibm.uif.fsl.common.action;

import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.VisualPlugin;
import com.ibm.uif.fsl.common.MIAClientMidlet;

import javax.microedition.lcdui.Command;

/**
 * An extended <code>Command</code> associated with a plugin. This command is the switch between,
 * and within a plugin. 
 **/
public class ToPluginCommand extends Command {

	/**
	 * The name used to look the plugin up in PluginManager. Null makes execute do nothing.
	 */
	protected String pluginName;
	
	/**
	 * Constructs a ToPluginCommand object
	 * @param pi plugin identity
	 */
	public ToPluginCommand(String longString, int type, int priority, String pi) {
		super(longString, type, priority);
		pluginName = pi;
	}

	/**
	 * Called when the command is triggered. The command takes the user to the plugin
	 *
	 */
	public void execute() {
		if (pluginName != null) {
			VisualPlugin plugin = (VisualPlugin)PluginManager.getManager().getPlugin(pluginName);
			// The inbox must be an MIAClientMidlet. showPlugin returns before the switch
			// completes.
			MIAClientMidlet midlet = (MIAClientMidlet)UniversalCommunicator.getInbox();
			midlet.showPlugin(plugin);
		}
	}
}

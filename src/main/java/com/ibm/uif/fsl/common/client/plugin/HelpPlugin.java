package com.ibm.uif.fsl.common.client.plugin;

import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.plugins.VisualPlugin;
import com.ibm.rtk.StandardForm;
import com.ibm.uif.fsl.common.MIAClientMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Provides the help dialog
 */
public abstract class HelpPlugin extends FSLCommonPlugin {
	
	// The previous screen to go to when the back button is pressed.
	private VisualPlugin fromPlugin;

	/**
	 * Null until initialiseDisplay runs.
	 */
	private Command back;
	
	public HelpPlugin() {
		super("Help",null);
	}
	
	/**
	 * Set the plugin to display help for.
	 * 
	 * @param pluginToHelp Specify which plugin needs help.
	 */
	public final void setPluginToHelp(VisualPlugin pluginToHelp) {
		// A new buffer on each call, so only this help title is spoken.
		ttsMessage=new StringBuffer();
		// Matched on the exact plugin name; any other name leaves the title and message as they
		// were, yet still relays out and speaks an empty buffer.
		if (pluginToHelp.getName().equals("Map Viewer")) {
			getTitle().setItems(getNLSString("help.MapTitle"));
			ttsMessage.append(getNLSString("help.MapTitle"));
			showMessage(getNLSString("help.MapMsg"));
		} else {
			if (pluginToHelp.getName().equals("Preferences")) {
				getTitle().setItems(getNLSString("help.GeneralTitle"));
				ttsMessage.append(getNLSString("help.GeneralTitle"));
				showMessage(getNLSString("help.GeneralMsg"));
			} else {
				if (pluginToHelp.getName().equals("Information")) {
					getTitle().setItems(getNLSString("help.InfoTitle"));
					ttsMessage.append(getNLSString("help.InfoTitle"));
					showMessage(getNLSString("help.InfoMsg"));
				} 
			}
		}
		
		getDisplay().doLayout();
		speak(ttsMessage);
	}

	/**
	 * Set the plugin the help plugin was invoked from. This is used to navigate
	 * back to the plugin when the back button is pressed.
	 * 
	 * @param plugin The plugin to return to from the help.
	 */
	public final void setFromPlugin(VisualPlugin plugin) {
		fromPlugin=plugin;
	}

	/* (non-Javadoc)
	 * @see com.ibm.mobile.uib.plugins.AbstractVisualPlugin#initialiseDisplay()
	 */
	protected final StandardForm initialiseDisplay() {
		StandardForm f=super.initialiseDisplay();
		// EXIT type at priority 1.
		back = new Command(getNLSString("back"), Command.EXIT, 1);
		f.addCommand(back);
		return f;
	}
 	
	/* (non-Javadoc)
	 * @see com.ibm.mobile.uib.plugins.AbstractVisualPlugin#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command aCommand, Displayable aDisplayable) {
		// The superclass sees every command first; back only navigates when a from-plugin was set.
		super.commandAction(aCommand,aDisplayable);
		if (aCommand==back&&fromPlugin!=null) {
			((MIAClientMidlet)UniversalCommunicator.getInbox()).showPlugin(fromPlugin);
		}		
	}
}

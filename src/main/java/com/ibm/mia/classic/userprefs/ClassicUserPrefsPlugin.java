/*
 * Shows the dialog plugin registered under the name "Settings" over the main display when the
 * settings command arrives, and hands every other command to the inherited handler. Subclasses
 * must supply the platform-specific adding and removing of managed actions.
 */
package com.ibm.mia.classic.userprefs;

import com.ibm.mia.classic.action.ClassicActionsManager;
import com.ibm.mobile.uib.common.Dialog;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.uif.fsl.common.client.plugin.UserPrefsPlugin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class ClassicUserPrefsPlugin extends UserPrefsPlugin {

	public final void commandAction(Command aCommand, Displayable aDisplayable) {
			// The test compares references, so only the one command instance held by the shared
			// actions manager opens the dialog.
			if (aCommand == ClassicActionsManager.getClassicActionsManager().getSettingsAction()){
				((Dialog)PluginManager.getManager().getPlugin("Settings")).show( mainDisplay );
			}
			else {
			super.commandAction(aCommand, aDisplayable);
		}
	}

	public abstract void removeManagedActions();
	public abstract void addManagedActions();
}

/*
 * A disclaimer screen built on the classic information plugin under the plugin name "Disclaimer".
 * It puts the shared "agree" command, which leads to "Preferences", and the exit command on its
 * display.
 */
package com.ibm.mia.client.traiano.plugin.disclaimer;

import com.ibm.mia.classic.information.ClassicInformationPlugin;
import com.ibm.mia.client.traiano.action.TraianoActionsManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

public final class TraianoDisclaimerPlugin extends ClassicInformationPlugin {

	public Player $player = null;

	/**
	 * Constructor, sets the name for the plugin.
	 */
	public TraianoDisclaimerPlugin() {
		super("Disclaimer",null);
	}


	/**
	 * Removes the same two command instances that addManagedActions adds. Both come from the
	 * single actions manager, so removal matches what was added earlier.
	 */
	public final void removeManagedActions() {
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getToPrefAction());
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getExitAction());
	}

	public final void addManagedActions() {
		// The "agree" command targets the "Preferences" plugin, so accepting the disclaimer moves
		// the user on to preferences.
		getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getToPrefAction());
		getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getExitAction());
	}

	/**
	 * Passes the command on to the superclass.
	 */
	public final void commandAction(Command aCommand, Displayable aDisplayable) {
		super.commandAction(aCommand, aDisplayable);
	}
}

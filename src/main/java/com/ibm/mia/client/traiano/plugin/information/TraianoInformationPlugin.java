package com.ibm.mia.client.traiano.plugin.information;

import com.ibm.mia.classic.information.ClassicInformationPlugin;
import com.ibm.mia.client.traiano.action.TraianoActionsManager;
import com.ibm.mia.client.traiano.plugin.barcode.TraianoImageCodeProvider;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.rtk.Keymap;
import com.ibm.rtk.StandardForm;
import com.ibm.uif.fsl.data.DataRequest;
import com.ibm.uif.fsl.data.properties.traiano.TraianoPropertiesDataRequest;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class TraianoInformationPlugin extends ClassicInformationPlugin {

		
	@Override
	public final void addManagedActions() {
		// getPOIsLeft() is an int with three cases. Zero offers settings OK, a negative value offers
		// only Exit without the base actions, and a positive value offers the image-code shot
		// action.
		if (TraianoPropertiesDataRequest.getTraianoDataRequest().getPOIsLeft() == 0) {
			getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getSettingsOkAction());
			super.addManagedActions();
		}else if (TraianoPropertiesDataRequest.getTraianoDataRequest().getPOIsLeft() < 0) {
			getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getExitAction());
		}else {
			getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getShotAction());
			super.addManagedActions();
		}
	}
	
	/**
	 * Removes both the shot and settings OK commands, whichever of them addManagedActions added.
	 */
	@Override
	public final void removeManagedActions() {
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getShotAction());
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getSettingsOkAction());
		super.removeManagedActions();
	}
	
	protected final StandardForm initialiseDisplay() {
        return super.initialiseDisplay();
        
    } 
    
    public final void commandAction(final Command aCommand, final Displayable aDisplayable) {
		if (aCommand == TraianoActionsManager.getTraianoActionsManager().getShotAction()) {
			// The plugin is looked up by name on every use. The cast requires the plugin
			// registered as "TraianoImageCodeProvider" to be of that class.
			TraianoImageCodeProvider codeProvider = (TraianoImageCodeProvider) PluginManager.getManager().getPlugin("TraianoImageCodeProvider");
			codeProvider.start();		
		}else if (aCommand == TraianoActionsManager.getTraianoActionsManager().getSettingsOkAction()) {
			// Sends the word check result to the server: A10 when correct, A11 otherwise.
			if (TraianoPropertiesDataRequest.getTraianoDataRequest().isCorrectWord()) {
				DataRequest.getDataRequest().sendRequest("BT=A10");
			}else {
				DataRequest.getDataRequest().sendRequest("BT=A11");
			}
		}else{
			super.commandAction(aCommand, aDisplayable);
		}
	}
	
	public final boolean keyPressed(int keyCode) {
		boolean bUnHandled = false;
		// The select key shortcut works only while response actions are not in the list. Otherwise
		// every key goes to the base class.
		if (!responseActionsInList) {
			// the select key starts the image code reader
			if (keyCode == Keymap.KEYCODE_JOGSELECT) {
				TraianoImageCodeProvider codeProvider = (TraianoImageCodeProvider) PluginManager.getManager().getPlugin("TraianoImageCodeProvider");
				codeProvider.start();
			}else {
				bUnHandled = !super.keyPressed(keyCode);
			}
		}else {
			bUnHandled = !super.keyPressed(keyCode);
		}
		// True means the key was handled. The select key always counts as handled here.
		return !bUnHandled;
	}

}

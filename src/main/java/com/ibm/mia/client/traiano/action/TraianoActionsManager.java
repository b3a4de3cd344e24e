package com.ibm.mia.client.traiano.action;

import com.ibm.mia.classic.action.ClassicActionsManager;
import com.ibm.uif.fsl.common.action.ActionsManager;
import com.ibm.uif.fsl.common.action.ToHelpCommand;
import com.ibm.uif.fsl.common.action.ToPluginCommand;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;

import javax.microedition.lcdui.Command;

/**
 * Adds the Traiano commands to the classic set. Labels come from NLS keys.
 */
public final class TraianoActionsManager extends ClassicActionsManager {

	/**
	 * The shot action.
	 */
	private Command shotAction;
	
	/**
	 * The action used to navigate to the information screen after the settings.
	 */
	private ToPluginCommand settingsOkAction;
	
	/**
	 * The action used to navigate to the map by a plugin-payload method.
	 */
	private ToPluginCommand toMapAction;

	/**
	 * The action used to navigate to the information screen by a plugin-payload method.
	 */
	private ToPluginCommand toInfoAction;

	/**
	 * Navigates to the preferences plugin.
	 */
	private ToPluginCommand toSettingsAction;

	/**
	 * Navigates to the preferences plugin.
	 */
	private ToPluginCommand toPrefAction;

	/**
	 * To help action
	 */
	private ToPluginCommand toHelpAction;

	private ToPluginCommand toDisclaimerAction;


	/**
	 * Constructor, calls the super constructor first, then creates its own actions.
	 *
	 */
	protected TraianoActionsManager() {
		super();
		createActions();
	}

	/**
	 * Static extension of the getActionManager class.
	 * 
	 * @return a ActionsManager instance. Use a cast to cast it to the correct class type.
	 */
	public static ActionsManager getActionsManager(){
		
		// Lazy and unsynchronised. Whichever manager getter runs first fixes the singleton's
		// class, so Traiano code requires this getter to run first.
		if(ActionsManager.actionManager == null){
			ActionsManager.actionManager = new TraianoActionsManager();
		}
		
		return ActionsManager.actionManager;
	}

	public static TraianoActionsManager getTraianoActionsManager() {
		// Throws ClassCastException if a different manager subclass became the singleton first.
		return (TraianoActionsManager)TraianoActionsManager.getActionsManager();
	}

	public final Command getShotAction() {
		return shotAction;
	}

	public final Command getSettingsOkAction() {
		return settingsOkAction;
	}

	public final Command getToInfoAction() {
		return toInfoAction;
	}

	public final Command getToMapAction() {
		return toMapAction;
	}

	public final Command getToSettingsAction() {
		return toSettingsAction;
	}

	public final Command getToPrefAction() {
		return toPrefAction;
	}

	public final Command getToHelpAction() {
		return toHelpAction;
	}

	public final Command getToDisclaimerAction() {
		return toDisclaimerAction;
	}

	/**
	 * The superclass actions are created first. toPrefAction and toSettingsAction both lead to
	 * "Preferences" with the same values and differ only in label. settingsOkAction and
	 * toInfoAction both lead to "Information".
	 */
	protected final void createActions() {
		super.createActions();

		shotAction = new Command(FSLCommonPlugin.getNLSString("shot"),Command.ITEM,1001);

		settingsOkAction = new ToPluginCommand(FSLCommonPlugin.getNLSString("next"),Command.EXIT,1,"Information");

		toMapAction = new ToPluginCommand(FSLCommonPlugin.getNLSString("goto_map"),Command.EXIT,2,"Map Viewer");

		toPrefAction = new ToPluginCommand(FSLCommonPlugin.getNLSString("agree"),Command.EXIT,1005,"Preferences");

		toSettingsAction = new ToPluginCommand(FSLCommonPlugin.getNLSString("goto_settings"),Command.EXIT,1005,"Preferences");

		toHelpAction = new ToHelpCommand(FSLCommonPlugin.getNLSString("help"),Command.EXIT,1010,"Help");

		toInfoAction = new ToPluginCommand(FSLCommonPlugin.getNLSString("goto_info"),Command.EXIT,1,"Information");

		toDisclaimerAction = new ToPluginCommand(FSLCommonPlugin.getNLSString("Disclaimer_Title"),Command.EXIT,1,"Disclaimer");

	}
}

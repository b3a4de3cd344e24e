package com.ibm.uif.fsl.common.action;

import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;

import javax.microedition.lcdui.Command;

/**
 * This is the action manager for the MIA Client.
 */


public class ActionsManager {

	/**
	 * Created on first use by getActionsManager. It is protected so a subclass can install its own
	 * instance.
	 */
	protected static ActionsManager actionManager = null;

	private Command exitAction;

	/**
	 * Constructor
	 */
	protected ActionsManager() {
		createExitCommand();
	}

	/**
	 * Returns the actionManager.
	 * 
	 * @return ActionsManager
	 */
	public static ActionsManager getActionsManager() {
		if (actionManager == null) {
			actionManager = new ActionsManager();
		}
		return actionManager;
	}

	/**
	 * Old actions are removed before new ones are built, so commands with the previous language's
	 * labels are dropped first.
	 */
	public final void languageChanged() {
		removeActions();
		createActions();
		addActions();
	}

	/**
	 * Hook for subclasses to add their actions.
	 */
	protected void addActions() {
	}

	/**
	 * Recreates the actions; called when the language changes.
	 */
	protected void createActions() {
		createExitCommand();
	}

	/**
	 * Hook for subclasses to remove their actions.
	 */
	protected void removeActions() {
	}

	private final void createExitCommand() {
		// The label is read through uc.exit each time, so it follows the current language.
		exitAction =
			new Command(FSLCommonPlugin.getNLSString("uc.exit"), Command.EXIT, 1020);
	}

	public final Command getExitAction() {
		return exitAction;
	}
}

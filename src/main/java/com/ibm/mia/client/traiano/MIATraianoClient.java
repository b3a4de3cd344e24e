package com.ibm.mia.client.traiano;

import com.ibm.mia.client.traiano.action.TraianoActionsManager;
import com.ibm.uif.fsl.common.MIAClientMidlet;

public final class MIATraianoClient extends MIAClientMidlet {

	public MIATraianoClient() {
		super();
	}

	/**
	 * Initialises the action manager class for the specific platform. 
	 */
	protected final void createActionManager() {
		// Creates the Traiano manager as the shared singleton; the returned instance is not needed
		// here.
		TraianoActionsManager.getActionsManager();

	}
}

/*
 * Wraps a messaging Action as a screen-type MIDP command labelled with the action's label, passing
 * respond, key and close-window queries on to that action.
 */
package com.ibm.mobile.uib.common;

import com.ibm.mobile.uib.plugins.core.comms.messaging.Action;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * ActionCommand extends MIDP command 
 * 
 *
 */
public final class ActionCommand extends Command {

	/* Action */
	Action action = null;
	Displayable parent = null;

	public ActionCommand(Action action) {
		// The action must be non-null, since its label is read here.
		super(action.getLabel(), Command.SCREEN, 20);
		this.action = action;
	}
	
	public final void respond(){
		action.respond();
	}
	
	public final String getKey(){
		return action.getKey();
	}
	
	public final boolean getCloseWindow(){
		return action.getCloseWindow();
	}

}

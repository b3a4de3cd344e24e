package com.ibm.uif.fsl.common.client.composite;

import com.ibm.rtk.StandardForm;

/**
 * The purpose of this class is to provide functionality for getting key inputs. It extends from com.ibm.rtk.StandardForm
 */
public final class CommonStandardForm extends StandardForm {
	/**
	 * Object of KeyListener
	 */
	KeyListener listener;
	
	
	
	/**
	 * Creates the form and registers the listener for key and pointer events.
	 * @param listener This object will receive all the key inputs
	 */
	public CommonStandardForm(KeyListener listener){
		// Every handler below calls the listener without a check, so it must be non-null.
		this.listener=listener;
	}
	
	/**
	 * This method will be called while any key pressed on the canvas or buttons.
	 * The key is first passed to the listener; if the listener returns false
	 * the key is passed on to the super class.
	 * @param keyCode Key code of current key pressed
	 */
	public final void keyPressed(int keyCode) {
		//If the listener did not consume the key, let the form handle it
		  boolean stop = listener.keyPressed(keyCode);
		  // A true return consumes the key, so the form's own handling for that key never runs.
		  if(!stop)
		      super.keyPressed(keyCode);
	}
	
	
	/**
	 * This method will be called while any key is released on the canvas or buttons. This is just a call back function.
	 * @param keyCode Key code of current key pressed
	 */
	public final void keyReleased(int keyCode) {
		//Callback function. 
		//No need to check return value; the event is always passed on to the form as well
		listener.keyReleased(keyCode);
		super.keyReleased(keyCode);
	}

	/**
	 * Event handler method for pointerReleased
	 */
	public final void pointerReleased(int x, int y) {
		//Callback function. 
		//No need to check return value; the event is always passed on to the form as well
		listener.pointerReleased(x,y);
		super.pointerReleased(x,y);
	}	


}

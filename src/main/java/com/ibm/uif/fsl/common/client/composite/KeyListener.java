package com.ibm.uif.fsl.common.client.composite;

/**
 * The purpose of this interface is to provide functionality for getting key inputs. 
 */
public interface KeyListener {
		/**
		 * This method will be called while any key pressed on the canvas or buttons.
		 * It returns true if the key was handled and should not be passed on, false otherwise.
		 * @param keyCode Key code of current key pressed
		 */
		public boolean keyPressed(int keyCode);
		

		/**
		 * This method will be called while any key is released on the canvas or buttons. This is just a call back function.
		 */
		public void keyReleased(int keyCode);
		

		/**
		 * Event handler method for pointerReleased
		 */
		public void pointerReleased(int x, int y);

}

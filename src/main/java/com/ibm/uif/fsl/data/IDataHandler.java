package com.ibm.uif.fsl.data;

import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;

/**
 * DataHandler implements this and routes by destination code.
 */
public interface  IDataHandler {

	/** Checks for the destination of the messages and redirects the message to the respective plugins. */
	public void showMessage(String destination, Message message);

}

/*
 * Callback contract that a data handler looks up per channel to deliver messages and connection
 * changes.
 */
package com.ibm.uif.fsl.data.plugin;

import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;

public interface IDataListener {

	public void pluginConnected(boolean connected);
	public void messageArrived(Message m);
	
}

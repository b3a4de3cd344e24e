package com.ibm.uif.fsl.data;

import com.ibm.mobile.uib.plugins.AbstractPlugin;
import com.ibm.mobile.uib.plugins.PluginManager;

/** Base plugin for the request communication plugins used to send data requests. */

public abstract class DataRequest extends AbstractPlugin implements IDataRequest {

	public DataRequest() {
		super ("DataRequest");
	}

	/** Get the data request plugin. */
	public static IDataRequest getDataRequest() {
		// This matches the name the constructor passes to super, so the default lookup finds the
		// subclass instance.
		return getDataRequest("DataRequest");
	}

	/** Get the data request plugin with a name. */
	public static IDataRequest getDataRequest(String name) {
		return (IDataRequest)PluginManager.getManager().getPlugin(name);
	}

	/** Performs the login. */
	public abstract void login();

	/** Does nothing. */
	public final void logout() {
	}

	/** Sends the request from the application. */
	public abstract void sendRequest(String request);
}

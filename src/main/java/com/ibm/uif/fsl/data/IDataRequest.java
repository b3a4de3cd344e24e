package com.ibm.uif.fsl.data;

/** This interface is used by the request communication plugins to send data requests. */

public interface IDataRequest {

	/** Sends the request from the application. */
	public void sendRequest(String request);

	/** Performs the login. */
	public void login();

	/** Performs the logout. */
	public void logout();
}

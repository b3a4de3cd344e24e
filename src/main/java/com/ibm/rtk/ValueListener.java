package com.ibm.rtk;

/** cross window callback.*/
public interface ValueListener
{
	/** Receive a message.
	 * @param value is a parameter to the message
	 * @param data is an object that is the parameter.
	 */
	boolean valueNotify(int value, Object data);
}

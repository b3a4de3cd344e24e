package com.ibm.rtk;

/** cross window callback.*/
public interface ValueListener
{
	/** Receive a message.
	 * @param a is a parameter to the message
	 * @param p is an object that is the parameter.
	 */
	boolean valueNotify(int a, Object p);
}

/*
 * Callback through which registered listeners receive messages with level and time.
 */
package com.ibm.mobile.uib.plugins.core.logging;

import java.util.Date;

public interface LogListener {
	public abstract void log(int logLevel, String message, Date date);   
}

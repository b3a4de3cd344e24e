package com.ibm.mobile.uib.plugins.user.logging;

import com.ibm.mobile.uib.plugins.core.logging.AbstractLogListener;
import com.ibm.mobile.uib.plugins.core.logging.LogManager;

import java.util.Date;

/**
 * Simple logging implementation which puts out the message on the command line.
 */
public final class CommandLineLogger extends AbstractLogListener {

	/**
	 * Simple logging implementation 
	 */
	public CommandLineLogger() {
		// This is the name under which this listener is registered with the logging framework.
		super("CmdLineLogger");
	} // CommandLineLogger
	
	/* (non-Javadoc)
	 * Dump the message to the command line
	 * @see com.ibm.mobile.uib.plugins.core.logging.AbstractLogListener#log(int, String, Date)
	 */
	public final void log(int severity, String message, Date date) {
		// Send message to LogManager to deal with 
		LogManager.displayLogMessageOnCommandLine(severity, message, date);
	} // log

} // CommandLineLogger

/*
 * Routes log messages to listeners, each registered with a minimum level, or prints them to the
 * console when none is registered. initialise creates the listener table, so it must run before
 * addLogListener or an enabled log. log drops every message until enable is called. severe,
 * warning, info and fine send levels 1000, 900, 800 and 500.
 */
package com.ibm.mobile.uib.plugins.core.logging;

import com.ibm.mobile.uib.plugins.Plugin;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public final class LogManager implements Plugin {
	private Hashtable listeners;
	private boolean enabled;
	
	public final void enable(){	
		enabled = true;
	}
	
	public final void initialise(Preferences prefs){
		listeners = new Hashtable();
	}

	public final String getName() {
		return "LogMgr";
	}
	
	/**
	 * Listeners are table keys, so adding one again replaces its level instead of registering it
	 * twice.
	 */
	public final void addLogListener(LogListener listener, int level) {
		listeners.put(listener, new Integer(level));	
	}
	
	public final void log(int logLevel, String message) {
		
		if (enabled) {
			Date date = new Date();
			
			if (listeners.size()>0) {
				Enumeration listenersEnum = listeners.keys();
				LogListener currentListener;
				Integer currentListenerLogLevel;
				
				while (listenersEnum.hasMoreElements()) {
					currentListener = (LogListener) listenersEnum.nextElement();
					
					// A listener is called when its threshold is at most the message level: one at
					// 400 gets fine (500), one at 900 skips info (800).
					if ((currentListenerLogLevel = (Integer) listeners.get(currentListener)).intValue()<=logLevel) {
						currentListener.log(logLevel,message,date);
					}
				}
			} else {
				// Display on the command line by default
				displayLogMessageOnCommandLine(logLevel,message,date);
			}
	    }
	}

	public final void severe(String message) {
		log(1000, message);
	}

	public final void warning(String message) {
		log(900, message);		
	}

	public final void info(String message) {
		log(800, message);		
	}
	
	public final void fine(String message) {
		log(500, message);
	}
	
	/**
	 * Levels 900 and up go to standard error, lower ones to standard output; 400 to 799 share the
	 * F prefix and below 400 there is none.
	 */
	public static void displayLogMessageOnCommandLine(int level, String message, Date date) {
		if (level >= 1000) {
			System.err.println("SEV: " + message);
		} else if (level >= 900) {
			System.err.println("W: " + message);
		} else if (level >= 800) {
			System.out.println("I: " + message);
		} else if (level >= 500) {
			System.out.println("F: " + message);
		} else if (level >= 400) {
			System.out.println("F: " + message);						
		} else {
			System.out.println(message);
		}
	}

}

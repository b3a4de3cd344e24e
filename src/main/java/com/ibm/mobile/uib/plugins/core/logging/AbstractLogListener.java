/*
 * Base for log listeners that, when enabled, register with the inherited log at threshold 400;
 * subclasses implement only log.
 */
package com.ibm.mobile.uib.plugins.core.logging;

import com.ibm.mobile.uib.plugins.AbstractPlugin;

import java.util.Date;

public abstract class AbstractLogListener extends AbstractPlugin implements LogListener {
	private int logLevel = 400;
	
	public AbstractLogListener(String pluginName) {
		super(pluginName);
	}
	
	public final void enable() {
		super.enable();
		
		log.addLogListener(this, logLevel);
	}
	
	public abstract void log(int logLevel, String message, Date date);
}

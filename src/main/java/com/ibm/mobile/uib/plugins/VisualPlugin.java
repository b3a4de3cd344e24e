package com.ibm.mobile.uib.plugins;

import com.ibm.rtk.StandardForm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * An interface which defines the basic template for methods which provide a visual plugin
 * 
 *
 */
public interface VisualPlugin extends Plugin {

	/**
	 * Returns a standard icon for this plugin
	 * 
	 * @return A standard icon for this plugin
	 */
    public Image getIcon();
    
	/**
	 * Returns the visual representation of this plugin 
	 * 
	 * NOTE: if this display should have tabbed contents you must use
	 * an ExtendedVisualPlugin class
	 * 
	 * @return the plugin presented as a screen
	 */
	public StandardForm getDisplay();
	
	/**
	 * Adds a menu command to the presented display
	 * 
	 * @param command The Command to add
	 * @param listener The command listener
	 */
	public void addCommand(Command command, CommandListener listener);
	
	/**
	 * This will be called when the plugin gains focus
	 */
	public void hasFocus();
	
	/**
	 * This will be called when the plugin loses focus
	 */
	public void lostFocus();
}

package com.ibm.mobile.uib.plugins;

import com.ibm.mobile.uib.common.UIBForm;

/**
 * Describes an extended plugin.
 */
public interface ExtendedVisualPlugin extends VisualPlugin
{
	/**
	 * Returns references to all of the displays contained within this plugin.
	 * @return Array containing references to all of the displays contained within this plugin.
	 */
	public UIBForm[] getDisplays();
}

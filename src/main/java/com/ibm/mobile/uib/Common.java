/*
 * Holds shared static defaults: the general-preferences key and the default text colour.
 */
package com.ibm.mobile.uib;

public abstract class Common {
	public static String GENERAL_PREFS_KEY 				= "App-general-props";
	public static int    DEFAULT_TEXT_COLOUR				= 0x00000000;
}

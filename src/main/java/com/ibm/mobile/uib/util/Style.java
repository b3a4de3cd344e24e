package com.ibm.mobile.uib.util;

import com.ibm.rtk.FormAttachment;
import com.ibm.rtk.FormData;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringWidget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Utility class to help with styling of components.
 */

public abstract class Style {

	// Fields
	private static Font font;
	
	/**
	 * Get a standard font size
	 * @param size Font size - use constants from Font
	 * @return Font
	 */
	public static Font getFont(int size) {
		return Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,size);
	} // getFont
	
	/**
	 * Get the default font
	 * @return Font
	 */
	public static Font getDefaultFont() {
		// This is null until setDefaultFontSize has been called, and createStringWidget passes it
		// on as it is.
		return font;
	} // getDefaultFont
	
	/**
	 * Create a new StringWidget with specified formatting.
	 * @param str String string contained in widget
	 * @param textColor int RGB color of text
	 * @return StringWidget
	 */
	public static StringWidget createStringWidget(String str, int textColor) {
		StringWidget sw = new StringWidget(str, true);
		sw.setStyle(textColor, font, false, 0);
		return sw;
	} // createStringWidget
	
	/**
	 * Create a new StringWidget with specified formatting.
	 * @param str String string contained in widget
	 * @param textColor int RGB color of text
	 * @param selectable boolean if true, widged will be traversable
	 * @return StringWidget
	 */
	public static StringWidget createStringWidget(String str, int textColor, boolean selectable) {
		StringWidget sw = new StringWidget(str, selectable);
		sw.setStyle(textColor, font, false, 0);
		return sw;
	} // createStringWidget
	
	/**
	 * Set the default font size.
	 * Recognised sizes are "s" (small - 8), "m" (medioum - 0), anything else defaults to large - 16
	 * @param size String size of font
	 */
	public static void setDefaultFontSize(String size) {
		// Matching is case-insensitive; a null size throws a NullPointerException.
		if (size.equalsIgnoreCase("s")) {
			font = getFont(Font.SIZE_SMALL);
		} else if (size.equalsIgnoreCase("m")) {
			font = getFont(Font.SIZE_MEDIUM);
		} else {
			font = getFont(Font.SIZE_LARGE);
		}
	} // setDefaultFontSize

	/**
	 * This function allows calling plug-ins to display a standard form using the showAsDialog
	 * RTK method. The space left around the dialog is passed in (must be > 0).
	 * 
	 * @param parent Parent form (used to find width and height of screen)
	 * @param dialog The form to display as a dialog
	 * @param border Number of pixels to leave around the edge of the parent form.
	 * @param mode The dialog mode to use (2 shows a half-height popup)
	 */
	public static void showAsDialog(StandardForm parent, StandardForm dialog, int mode, int border) {
		
		int px;
		
		// A border of zero or less is replaced by 1 pixel.
		if (border >0 ) {
			px = border;
		} else {
			px = 1;
		}
		
		// Get screen size
		int screenWidth = parent.getWidth();
		int screenHeight = parent.getHeight();

		// Now use showAsDialog to add it to the screen
		if ( mode == 2 ) {
			// Make dialog half size only
			parent.showAsDialog(dialog, px, px, screenWidth - (px<<2), screenHeight /2, mode);
		} else {
			// This leaves px on each side. For a 240x320 parent with border 10, the dialog is
			// 220x300 at (10,10). Mode 2 instead subtracts px<<2 from the width, giving 200, and
			// takes half the height, 160.
			parent.showAsDialog(dialog, px, px, screenWidth - (px<<1), screenHeight - (px<<1), mode);
		}
	} // showAsDialog
	
	/**
	 * Simple default position.
	 * @param parent
	 * @param dialog
	 * @param mode
	 */
	public static void showAsDialog(StandardForm parent, StandardForm dialog, int mode) {	
		// The default border is 10 pixels.
		showAsDialog(parent, dialog, mode, 10);
	} // showAsDialog
	
	/**
	 * Utility to create a title bar.
	 * @param title Title of title bar
	 * @param icon Icon
	 * @param size Font size
	 * @param color Text color
	 * @return StringWidget
	 */
	public static StringWidget createTitlebar(String title, Image icon, int size, int color) {
		
		StringWidget titlebar = new StringWidget(title, false);
		// The font is built per call in bold at the given size, independent of the default font.
		titlebar.setStyle(color, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size), false, 2);
		FormData layout = new FormData();
		// The title is pinned to the top and spans the full width. There is no bottom attachment,
		// so its height comes from its content.
		layout.top = new FormAttachment(0, 0);
		layout.left = new FormAttachment(0, 0);
		layout.right = new FormAttachment(100, 0);
		titlebar.setLayoutData(layout);
		return titlebar;
	
	} // createTitlebar
	
	/**
	 * Utility to create a heading.
	 * @param title Heading title
	 * @param color Text color
	 * @return StringWidget
	 */
	public static StringWidget createHeading(String title, int color) {
		// This local font shadows the static default font.
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		StringWidget heading = new StringWidget(title, false);
		heading.setStyle(color, font, false, 2);
		return heading;
	} // createHeading

} // Style

package com.ibm.rtk;

/**
 * These fields are static but not final, so code can reassign them to match a device's key codes.
 */
public abstract class Keymap
{
	public static int KEYCODE_NEXTWIDGET = -15;
	public static int KEYCODE_PREVWIDGET = -14;
	public static int KEYCODE_JOGSELECT = -5;
	public static int KEYCODE_CLEAR = -8;
	public static int KEYCODE_TALK = -10;
	public static int KEYCODE_BACKSPACE = -11;
	public static int KEYCODE_UP = 1; // Same as Canvas.UP
	public static int KEYCODE_DOWN = 6; // Same as Canvas.DOWN
	public static int KEYCODE_LEFT = 2; // Same as Canvas.LEFT
	public static int KEYCODE_RIGHT = 5; // Same as
													// Canvas.RIGHT
	public static int KEYCODE_SELECT = 8; // Same as Canvas.FIRE
	public static int KEYCODE_ENTER = 10; // Same as decimal 10
}

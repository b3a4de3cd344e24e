package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * JSR-135 (MMAPI) GUIControl, missing from MicroEmulator 2.0.4: only the member the program calls.
 */
public interface GUIControl extends Control {

	/** Sets how the control's picture is shown; for USE_DIRECT_VIDEO the argument is the Canvas. */
	Object initDisplayMode(int mode, Object arg);
}

package javax.microedition.media.control;

import javax.microedition.media.MediaException;

/**
 * JSR-135 (MMAPI) VideoControl, missing from MicroEmulator 2.0.4: only the members the program calls.
 */
public interface VideoControl extends GUIControl {

	/** The video is drawn straight onto the Canvas given to initDisplayMode. */
	int USE_DIRECT_VIDEO = 1;

	void setDisplayLocation(int x, int y);

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	void setVisible(boolean visible);

	/** The encoded bytes of the picture the video source shows now, e.g. for "encoding=png". */
	byte[] getSnapshot(String imageType) throws MediaException;
}

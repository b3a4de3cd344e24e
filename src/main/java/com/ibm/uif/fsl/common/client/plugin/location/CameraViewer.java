package com.ibm.uif.fsl.common.client.plugin.location;

import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
* Canvas class which manages the taking of snapshots via a viewfinder.
* Notifies the listener when a snapshot is taken.
* 
*/

public final class CameraViewer  extends Canvas implements CommandListener {

	
	/** Indicates if the viewfinder is currently already/not already in use.*/ 
	public boolean IS_IN_USE = false; 
	
	/** Indicates if the viewfinder is currently taking a snapshot. */ 
	public boolean IS_SNAPING = false; 
	
	/** Media player for the viewfinder video capture (Nokia devices try image capture first). */
	public Player $player = null; 
	
	/** Viewfinder video control for this player instance. */ 
	private VideoControl videoControl = null;
	
	/** Capture snapshot command for the viewfinder. */ 
	private Command captureCommand;
	
	/** Exit viewfinder command. */ 
	private Command exitCommand;
	
	/** Listener notified when a snapshot has been taken. */ 
	CameraListener cameraListener = null;
	
	/** Image data of the snapshot (PNG, or JPEG as fallback). */
	byte[] pngImage;

	/** The previous displayable to return to. */ 
	private Displayable displayable;
	
	
	/**
	 * Initialise a media player with the video capture device and initialise this
	 * viewfinder video control for this player. Add appropriate display commands.
	 */
	public CameraViewer() {		
			try {	
				$player = null;
				
				String platform = System.getProperty("microedition.platform");
				
				// Only platforms whose name contains "Nokia" try the image capture locator first;
				// if that fails, $player stays null and the video locator below is used.
				if (platform != null && platform.indexOf("Nokia") >=0) {
					try{
						$player = Manager.createPlayer("capture://image");
					} catch (MediaException ex) {
					} catch (Error ex) {
					}
				}
				
				if ($player == null) {
					$player = Manager.createPlayer("capture://video");
				}
				
				// The player is realized before its VideoControl is requested. Any exception in
				// this block is swallowed, which leaves videoControl or the commands unset; a player
				// without a VideoControl is not kept.
				$player.realize();			
				videoControl = (VideoControl) $player.getControl("VideoControl");
				// USE_DIRECT_VIDEO renders the viewfinder straight onto this Canvas, which is why
				// paint draws nothing.
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
				videoControl.setDisplayLocation(0, 0);
				videoControl.setDisplayFullScreen(true);

				captureCommand = new Command(FSLCommonPlugin.getNLSString("Capture"), Command.SCREEN, 0);
				addCommand(captureCommand);
				
				exitCommand = new Command(FSLCommonPlugin.getNLSString("uc.exit"), Command.EXIT, 1);
				addCommand(exitCommand);
				
				setCommandListener(this);
				
			} catch (Exception ex) {
				if (videoControl == null) {
					$player = null;
				}
			}
		}

	
	/** Process and handle the viewfinder display commands. */
	public final void commandAction(Command command, Displayable screen) {
		if (command == captureCommand) {
			// IS_SNAPING allows one capture per start; the fire key path uses the same guard, and
			// start resets it.
			if (! IS_SNAPING) {
				IS_SNAPING = true;
				takeSnapshot();
				processResult();
			}
		} else if (command == exitCommand) {
			stop();
			IS_IN_USE = false;
		}
	}
	
	
	/** 
	 * Processes the captured snapshot.
	 * Notifies the listening observer on a new thread.
	 */
	private final void processResult() {
		// The viewfinder is stopped before the listener runs. The listener is called on its own
		// thread so this key or command callback returns at once.
		stop();
		
		(new Thread(){
		    public final void run(){
				// pngImage is null when no snapshot was obtained. IS_IN_USE is cleared only after
				// the listener returns or throws, so the viewfinder cannot be reopened during decoding.
				try {
					cameraListener.pictureShot(pngImage);
				} finally {
					IS_IN_USE = false;
				}
		    }
		}).start();
	}
	
	   /** Take a snapshot on a fire key input. */
    public final void keyPressed(int keyCode) {
        if (getGameAction(keyCode) == Canvas.FIRE) {
            if (! IS_SNAPING) {
                IS_SNAPING = true;
                takeSnapshot();
                processResult();
            }
        }
    }
    
    /** 
     * Start the media player and display the viewfinder.
     */
	final synchronized void start(Displayable next) throws MediaException, SecurityException {
		IS_SNAPING = false;			
		// Commands are removed and rebuilt so each start shows freshly looked-up NLS labels.
		refreshMenu();
		// Recorded so stop can return to the screen shown before the viewfinder.
		displayable = next;
		
		if ($player != null) {
			try {
				Display.getDisplay(UniversalCommunicator.getInbox()).setCurrent(this);
				$player.start();
				videoControl.setVisible(true);

			} catch (MediaException ex) {
				// Back to the previous screen, and the caller learns of the failure.
				stop();
				throw ex;
			} catch (SecurityException ex) {
				stop();
				throw ex;
			}
		}
	}
	
	
	/** Internal refresh of the viewfinder commands and displayed menu options(add Capture & Exit). */
	private final void refreshMenu () {
		removeCommand(captureCommand);
		removeCommand(exitCommand);
		
		captureCommand = new Command(FSLCommonPlugin.getNLSString("Capture"), Command.SCREEN, 0);
		addCommand(captureCommand);
		
		exitCommand = new Command(FSLCommonPlugin.getNLSString("uc.exit"), Command.EXIT, 1);
		addCommand(exitCommand);
		
	}
	
	
	/** Stop the underlying video media player and return to the previous displayable. */
	final synchronized void stop() {
		if ($player != null) {
			try {				
				videoControl.setVisible(false);
				$player.stop();
			} catch (MediaException ex) {
			}

			// Only runs when a player exists, and returns to the displayable recorded by start.
			Display.getDisplay(UniversalCommunicator.getInbox()).setCurrent(displayable);
		}
	}
	
	
	
	/** Take a snapshot image of the data framegrabbed from the media player capture device. */
	public final void takeSnapshot() {
		if ($player != null) {
			// Cleared first so a failed capture reports null rather than the previous picture.
			pngImage = null;
			
			try {
				try {
					pngImage = videoControl.getSnapshot("encoding=png&width=640&height=480");
				} catch (MediaException ex) {
				}

				// JPEG is tried when PNG returns null or is not supported.
				if (pngImage == null) {
					pngImage = videoControl.getSnapshot("encoding=jpeg&width=640&height=480");
				}
				
				
			} catch (MediaException ex) {
				
			} catch (Exception ex) {

				// Only failures other than MediaException reset the snapping flag here.
				IS_SNAPING = false;
			}
		}
	}
	
	public final void paint(Graphics g) {
	}
	
	/** Set the listening camera observer. */
	public final void setCameraListener(CameraListener lis) {
		cameraListener = lis;
	}
		
}

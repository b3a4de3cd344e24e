package com.ibm.mobile.uib.plugins.alerter;

import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.plugins.AbstractPlugin;
import com.ibm.mobile.uib.plugins.core.prefs.PreferenceException;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * General purpose Alerter for alerting visually and auditably to new messages
 * 
 */
public final class GeneralAlerter extends AbstractPlugin implements Alerter {
    
    /**
     * Set in initialise. vibrate, flash and alert call through it, so initialise must run before
     * any of them.
     */
    private Display display;
    
    private Preferences prefs;
    
    /**
     * Whether the screen backlight is flashing
     */
    private boolean flashing;

    /**
     * Whether the device is vibrating
     */
    private boolean vibrating;    
    /**
     * Classpath resource path that PlaySoundThread opens with getResourceAsStream; it is decoded
     * as "audio/x-wav".
     */
    private String defaultSound="/audio/alarm.wav";
    /**
     * Set by playSound and cleared by PlaySoundThread about 10 seconds later. While it is set,
     * further playSound calls do nothing.
     */
    private boolean playingSound;
    
    /**
     * Constructor
     * 
     */
    public GeneralAlerter() {
        super("Alerter");
    }    

    /**
     * @see com.ibm.mobile.uib.plugins.Plugin#initialise(Preferences)
     */
    public void initialise(Preferences prefs) {
        super.initialise(prefs);
        this.prefs = prefs;
        this.display = UniversalCommunicator.getInbox().getDisplay();
    }

    /**
     * @see com.ibm.mobile.uib.plugins.alerter.Alerter#vibrate(int)
     */
    public boolean vibrate(int duration) {
        return this.display.vibrate(duration);
    }

    /**
     * Flash the backlight
     * @param duration
     * @return true if the backlight will flash
     */
    public boolean flash(int duration) {
        return this.display.flashBacklight(duration);
    }
    
    /**
     * @see com.ibm.mobile.uib.plugins.alerter.Alerter#stopFlashing()
     */
    public void stopFlashing() {
        this.flashing = false;
    }
    
    /**
     * @see com.ibm.mobile.uib.plugins.alerter.Alerter#stopVibrating()
     */
    public void stopVibrating() {
        this.vibrating = false;
    }
    
    
    /**	plays the default sound as set down in the Alerter
	*/
    public void playSound() {
    	
    	// Only one sound at a time: a call made while a sound thread is still running returns
    	// without playing.
    	if (playingSound==true) {
    		return;
    	}
    		playingSound=true;
           PlaySoundThread pst= new PlaySoundThread();
           new Thread(pst).start();  
    	
    	
    }
    /**
     * Plays defaultSound on its own thread so that realize and start don't block the caller. It
     * also listens for the player's events so it can release the player.
     */
    public final class PlaySoundThread implements Runnable, PlayerListener {

    	public PlaySoundThread() {
    		super();
    	}
    	public final void run() {
    		try {
    			InputStream in = getClass().getResourceAsStream(defaultSound);
    			Player player = Manager.createPlayer(in, "audio/x-wav");
    			player.addPlayerListener(this);
    			player.realize();

    			// The VolumeControl level runs from 0 to 100. A player without one (getControl gives
    			// null) plays at its own level.
    			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
    			if (vc != null) vc.setLevel(70);
    			player.start();
    		} catch (Exception ex) {
    			log.severe("Alerter failed to play sound.");
    		}
    		// The 10 second hold runs even when playback failed. During that window every
    		// playSound call is ignored, whatever the clip length.
    		try {
    			Thread.sleep(10000l);
    		} catch (InterruptedException ignore) {}
    		playingSound=false;
    	}
    	public final void playerUpdate(Player p, String evt, Object data) {
    		// The player is closed on either: a sound that plays to its end raises only the second.
    		if (evt.equals(PlayerListener.STOPPED) || evt.equals(PlayerListener.END_OF_MEDIA)) {
    			// The listener goes first: a closed player refuses its removal.
    			p.removePlayerListener(this);
    			p.close();
    		}
    	}

    }
    

	/**
	 * shows the message as the title of the current screen
	 */
    final public void tts(String message) {
    	// No speech: the message replaces the title of whatever screen is showing, so a screen
    	// must be current.
    	Display disp = Display.getDisplay(UniversalCommunicator.getInbox());
    	Displayable current=disp.getCurrent();
		current.setTitle(message);
		
	}
  
    /**
     * @return true if the device will vibrate
     */
    public final boolean willVibrate() {
        // Only the exact Preferences.TRUE value counts as enabled.
        return prefs.get("vibrate").equals(Preferences.TRUE);
    }

    /**
     * @return true if the device will flash
     */
    public final boolean willFlash() {
        return prefs.get("flash").equals(Preferences.TRUE);
    }

    
    /**
     * @return true if the device will play a sound
     */
    public final boolean isAudible() {
    	return prefs.get("audible").equals(Preferences.TRUE);
    }

    /**
     * Set the preferences
     * @param vibrate
     * @param flash
     * @param audible
     */
    public final void setPrefs(boolean vibrate, boolean flash, boolean audible) {
        String val;
        // Each flag is stored as Preferences.TRUE or FALSE, which is what willVibrate, willFlash
        // and isAudible compare against.
        val=(vibrate)? Preferences.TRUE:Preferences.FALSE;
        this.prefs.put("vibrate", val);
        
        val=(flash)? Preferences.TRUE:Preferences.FALSE;
        this.prefs.put("flash",val);
        
        val=(audible)? Preferences.TRUE:Preferences.FALSE;
        this.prefs.put("audible",val);        

        // A failed store is logged and not rethrown.
        try {
            this.prefs.store();
        } catch (PreferenceException pe) {
            pe.printStackTrace();
            log.severe("Alerter could not store its preferences");
        }
    }
    
    /**
	 * Invoke the Alerter to alert the user to a new message
	 */
	public final void alert() {
	    // Each channel is checked on its own, so any mix of vibrate, flash and sound can fire.
	    // Vibration and backlight last 4000 ms.
	    if (willVibrate()) {
	        vibrate(4000);
	    }
	    
	    if (willFlash()) {
	        flash(4000);
	    }
	    if (isAudible()) {
	        /*If the device will play sound then play it*/
	    	playSound();	    	
	    }
	}   
	
}

package com.ibm.mobile.uib.plugins.alerter;

/**
 * Interface for an alerter plugin
 * 
 */
public interface Alerter {

    /**
     * Vibrate the device
     * @param duration
     * @return true if the device will vibrate
     */
    public boolean vibrate(int duration);

    /**
     * @return true if the device will vibrate
     */
    public boolean willVibrate();
    
    /**
     * @return true if the device will flash
     */
    public boolean willFlash();

   
    /**
     * @return true if the device will make a sound
     */
    public boolean isAudible();    
   
    /**
     * Set the preferences
     * @param vibrate
     * @param flash
     * @param audible
     */
    public void setPrefs(boolean vibrate, boolean flash, boolean audible);
    
    
    /**
     * stop the flashing
     */
    public void stopFlashing();

    /**
     * stop the vibration
     */
    public void stopVibrating();
    
    
    /**
     * plays the default sound as set down in the Alerter
     */
	public void playSound();

	
	/** Present the given message to the user.
	 * parameter message - the message to present
	 */
	public void tts(String message);
	
	
	/**
	 * alert the user using any methods currently enabled
	 *
	 */
	public void alert();
}

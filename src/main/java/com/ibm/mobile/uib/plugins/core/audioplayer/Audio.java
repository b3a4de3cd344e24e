package com.ibm.mobile.uib.plugins.core.audioplayer;

/**
 * Audio plugin interface
 * 
 * @see Plugin
 */
public interface Audio {
    
	/**
	 * Play Audio given the String representing the file path of the 
     * audio resource
     * @param audioURL
     */
	public void playAudio(String audioURL);
	
	
	/**
	 * Stop Audio
     */
	public void stopAudio();
	
 
}

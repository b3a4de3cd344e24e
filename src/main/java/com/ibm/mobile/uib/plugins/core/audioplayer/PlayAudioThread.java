package com.ibm.mobile.uib.plugins.core.audioplayer;

import com.ibm.mobile.uib.plugins.AbstractPlugin;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 
 * Plugin for playing audio by starting a new thread
 * 
 */
public final class PlayAudioThread extends AbstractPlugin implements Audio, Runnable {
    /**
     * Player object
     * @see javax.microedition.media.Player
     */
    protected Player player;

    /**
     * Audio Resource
     */
    protected String url;

    /**
     * The instance whose audio plays, used to determine when to stop audio; null when none
     */
    static PlayAudioThread playing = null;

    /**
     * Constructor
     * 
     */
    public PlayAudioThread() {
    	    // This instance acts as the plugin. playAudio starts a separate instance per URL, and
    	    // all instances share the static playing field.
    	    super("Audio");    	
    }

    /**
     * Constructor
     * @param audioURL Specifies the mediafile to be played. 
     */
    public PlayAudioThread(String audioURL) {
    	super("Audio");
        this.url = audioURL;
        
       
    }

    /**
     * Determines the mime type of an audio file from its extension
     * 
     * @param filename
     *                Name of the Audio File
     * @return mimeType Mime Type of the audio file, or null if unknown
     * 
     */
    public final String getMimeType(String filename) {

        String type = filename.substring(filename.lastIndexOf('.') + 1, filename.length());

        String mimetype = "";

        System.out.println(type);

        // Case-insensitive. Only wav and mp3 are known; anything else gives null, which is passed
        // straight to createPlayer.
        if (type.equalsIgnoreCase("wav"))
            mimetype = "audio/x-wav";
        else if (type.equalsIgnoreCase("mp3"))
            mimetype = "audio/mpeg";
        else
            mimetype = null;
        return mimetype;
    }

    /**
     * Run Thread
     * 
     * 
     * @see java.lang.Runnable#run()
     */
    public final void run() {

        try {
        	
            // The field is static, so setting it here marks this thread as the one stopAudio will
            // end, and ends the one playing before it.
            playing = this;
            InputStream inputStream;
            HttpConnection connection = (HttpConnection) Connector.open(url);
            inputStream = connection.openInputStream();
            this.player = Manager.createPlayer(inputStream, getMimeType(url));
            player.realize();
            
            VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
            // Level on the 0 to 100 VolumeControl scale.
            volumeControl.setLevel(50);

            player.start();
            // Polls every 500 ms until stopAudio clears the shared field or a newer thread takes
            // it, and only then closes the player.
            while (playing == this) {
                Thread.sleep(500);
            }
            player.close();
            player.deallocate();
           
        } catch (Exception e) {
            e.printStackTrace();
            
        }
    }

    /**
     * Interface Method from Audio. Plays Audio given the String representing
     * the filepath of the audio resource. Any audio already playing is
     * stopped first.
     * 
     * @param audioURL
     */
    public final void playAudio(String audioURL) {
        // Every exception is swallowed, so playAudio never throws.
        try {
            if (playing != null) {
    			stopAudio();// Stop Audio
    			// Waits one poll interval so the playing thread can close its player before the
    			// new thread starts.
    			Thread.sleep(500); // Wait till audio is stopped
    		}
            PlayAudioThread pa = new PlayAudioThread(audioURL);

            new Thread(pa).start();
        } catch (IllegalStateException ise) {
        }

		catch (Exception e) {
			
		}
    }

    /**
     * Stop Audio
     */
    public final void stopAudio() {
        playing = null;
    }

    
}

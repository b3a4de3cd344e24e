package com.ibm.mobile.uib.plugins.core.comms.messaging;

/**
 * Interface for UIBPayload implementations. Any UIBPayload.java file should
 * follow this interface. Eventually the goal would be to have all classes that a
 * UIBPayload can construct implement this interface meaning that as long as a
 * class implements this it can be used anywhere a UIBPayload object is required
 *
 */

public interface UIBPayload {
	
	/**
     * Returns the type of message. Possible types include 80=map/text,10=map/GPS,40=map/monitoring
     * @return type
	 * @throws NumberFormatException 
     */
    public int getType() throws NumberFormatException;
    
    
    /**
     * Returns the body of a Message
     * @return
     */
    public String getBody();


    
    /**
     * Returns the subject of a message. UIBOldPayloadImpl reads it from the <subj> element, and
     * its getHeading uses the start of the body when the subject is empty.
     */
    public String getSubject();
    

    /**
     * Returns a brief heading for the message
     * @return
     */
    public String getHeading();

      
    /**
     * Returns whether the message is an alert or not
     * @return
     */
    public boolean isAlert();
    
    
    /**
     * Returns an array of actions  
     * @return
     */
    public Action[] getActions();
    
    
    /**
     * Returns the url associated with the messages
     * @return
     */
    public String getURL();
   
    /**
     * Returns the image url associated with the message
     * @return
     */
    public String getImageURL();
    
    
    /**
     * Return the URL of the Audio
     * @return
     */
    public String getAudioURL();
    
}

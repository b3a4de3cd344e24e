package com.ibm.mobile.uib.plugins.core.comms.messaging;

/**
 * An exception condition occurred while attempting to process a message
 * 
 */
public final class CommsException extends Exception {
    
    /**
     * Exception passed to the two-argument constructor; null for the one-argument form.
     */
    private Exception cause = null;
    
    /**
     * Constructor
     * 
     * @param message
     */
    public CommsException(String message) {
        super(message);
    }

    /**
     * Constructor
     * 
     * @param message
     * @param e
     */
    public CommsException(String message, Exception e) {
        super(message);
        this.cause = e;
    }
}

package com.ibm.mobile.uib.plugins.core.comms.messaging;

/**
 * Defines the interface for a subscriber on a messaging service
 * 
 */
public interface Subscriber {
    /* Not a lot here but keeps symmetry with publisher and leaves
     * open possibility of extending and defining the behaviour of the
     * subscriber */
    
    /**
     * Called by messaging service when a message is received that matches a given subject
     * @param message
     */
    public void messageArrived(Message message);
    
}

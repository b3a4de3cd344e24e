package com.ibm.mobile.uib.plugins.core.comms.messaging;

import java.util.Hashtable;

/**
 * Messaging connection to one broker. Implementations come from a ConnectionFactory.
 * ConnectionPool implements this too and routes each call to the connection for the matching
 * broker. Through the pool, a null server or broker selects the default broker from general
 * preferences.
 */
public interface Connection {

    /**
     * Publish a message to a server
     * @param message
     * @param publishProperties
     * @throws CommsException
     */
    public void publish(Message message, Hashtable publishProperties) throws CommsException;
    
    /**
     * Register interest in the given source
     * @param source to subscribe to
     * @param subscriber to receive publications on this source
     * @param subscribeProperties
     * @throws CommsException
     */
    public void subscribe(Source source, Subscriber subscriber, Hashtable subscribeProperties) throws CommsException;
        
    /**
     * Register interest in the given sources
     * @param sources to subscribe to
     * @param server
     * @param subscriber to receive publications on these sources
     * @param subscribeProperties
     * @throws CommsException
     */
    public void subscribe(String[] sources, String server, Subscriber subscriber, Hashtable subscribeProperties) throws CommsException;
    
    /**
     * Unregister interest in the given source
     * @param source to unsubscribe to
     * @param subscriber to receive publications on this source
     * @param unsubscribeProperties
     * @throws CommsException
     */
    public void unsubscribe(Source source, Subscriber subscriber, Hashtable unsubscribeProperties) throws CommsException;
        
    /**
     * Add a listener to be notified of connection events 
     * @param listener
     * @param server
     * @throws CommsException
     */
    public void addListener(ConnectionListener listener, String server) throws CommsException;
    
    /**
     * Check whether we are connected to the broker
     * @return true if we are connected to the broker
     */
    public boolean isConnected();
}

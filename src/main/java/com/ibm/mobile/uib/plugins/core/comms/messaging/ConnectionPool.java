/*
 * Routes each Connection call to one connection per broker, creating connections lazily through a
 * ConnectionFactory plugin and caching them by server name. Every public method first resolves a
 * connection with getOrCreateConnection, from the message or source broker or from the given
 * server, then forwards the call unchanged to it. A null server falls back to the default broker
 * from the general preferences. The connection table and the factory are instance fields, filled
 * on first use and kept for the life of the pool; nothing here removes a connection.
 */
package com.ibm.mobile.uib.plugins.core.comms.messaging;

import com.ibm.mobile.uib.plugins.AbstractPlugin;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;

import java.util.Hashtable;

/**
 * Manages a pool of connections to different brokers
 * 
 */
public final class ConnectionPool extends AbstractPlugin implements Connection {

    /**
     * Maps server name to its Connection; an entry is added once a connection is created and is
     * not replaced here.
     */
    private Hashtable connections = new Hashtable();
    private ConnectionFactory factory = null;    

    /**
     * Class object for ConnectionFactory, set on first lookup and shared by all pools, used as the
     * key to find the factory plugin.
     */
    static Class connectionFactoryClass;

    /**
     * Constructor
     */
    public ConnectionPool() {
        super("Connection Pool");
    }
    
    /**
     * Get an existing connection or create a new one if necessary
     * @param server
     * @return connection for the specified broker
     * @throws CommsException
     */
    private Connection getOrCreateConnection(String server) throws CommsException {
        
        // A null server means the default broker, so calls made with null share the default
        // broker's cached entry.
        if (server == null) {            
            server = getPreferenceMgr().getGeneralPreferences().getDefaultBroker();
        }
        
        Connection conn = (Connection) this.connections.get(server);
        if (conn == null) {
            // The factory is looked up only when first needed; if the plugin manager has none, the
            // call fails with CommsException and nothing is stored, so a later call tries the
            // lookup again.
            if (this.factory == null) {                
                this.factory = (ConnectionFactory) this.pluginManager.getPlugin(connectionFactoryClass == null ? (connectionFactoryClass =
                         com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionFactory.class) : connectionFactoryClass);

                if (this.factory == null) {
                    throw new CommsException("ConnectionFactory not found");
                }                            
            }        
            // The new connection is described by two properties: HOST, the server name, and USER,
            // the default client ID from the general preferences.
            String user = getPreferenceMgr().getGeneralPreferences().getDefaultClientID();
            Hashtable props = new Hashtable();
            props.put("HOST", server);
            props.put("USER", user);
            // If createConnection throws, the exception propagates before the put, so no entry is
            // stored and the next call for that server tries again.
            conn = this.factory.createConnection(props);
            
            /* Save the connection */
            this.connections.put(server, conn);
        }
        return conn;
    }

    /**
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.Connection#publish(Message, Hashtable)
	 */
    public void publish(Message message, Hashtable publishProperties) throws CommsException {
        // The broker comes from the message's Source; a Source built with only a topic carries the
        // default broker.
        Connection conn = getOrCreateConnection(message.getSource().getBroker());
        conn.publish(message, publishProperties);
    }
    
    /**
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.Connection#subscribe(Source, Subscriber, Hashtable)
	 */
    public void subscribe(Source source, Subscriber subscriber, Hashtable subscribeProperties) throws CommsException {
        Connection conn = getOrCreateConnection(source.getBroker());
        conn.subscribe(source, subscriber, subscribeProperties);
    }
   
    /**
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.Connection#unsubscribe(Source, Subscriber, Hashtable)
	 */
    public void unsubscribe(Source source, Subscriber subscriber, Hashtable unsubscribeProperties) throws CommsException {
        // Unsubscribing also creates a connection to the broker if none exists yet.
        Connection conn = getOrCreateConnection(source.getBroker());
        conn.unsubscribe(source, subscriber, unsubscribeProperties);
    }

    /**
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.Connection#addListener(ConnectionListener, String)
	 */
    public void addListener(ConnectionListener listener, String server) throws CommsException {
        Connection conn = getOrCreateConnection(server);
        conn.addListener(listener, server);
    }

	/**
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.Connection#subscribe(String[],String,Subscriber,Hashtable)
	 */
	public void subscribe(String[] sources, String server, Subscriber subscriber, Hashtable subscribeProperties) throws CommsException {
		Connection conn = getOrCreateConnection(server);
		conn.subscribe(sources, server, subscriber, subscribeProperties);
	}

	/**
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.Connection#isConnected()
	 */
	public boolean isConnected() {
		
		// Stays false when no connection can be had, because the CommsException is swallowed;
		// otherwise only the default broker's connection is asked, and it may be created by this
		// call.
		boolean result = false;
		
		Connection conn = null;
		try {
			/* Just get the one for the default broker - should really be any connection */
			conn = getOrCreateConnection(PreferencesManager.getInstance().getGeneralPreferences().getDefaultBroker());
		} catch (CommsException e) {
			/* Ignore - we just won't get a connection */ 
		}
		
		if (conn != null) {
			result = conn.isConnected();
		}
		
		return result;
	}

}

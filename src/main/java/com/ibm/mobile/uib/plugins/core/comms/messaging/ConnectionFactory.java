/*
 * Declares how a Connection is built from a table of properties.
 */
package com.ibm.mobile.uib.plugins.core.comms.messaging;

import java.util.Hashtable;

public interface ConnectionFactory {
    
    public Connection createConnection(Hashtable properties) throws CommsException;

}

/*
 * Receives notice, by server name, that a connection was made or lost.
 */
package com.ibm.mobile.uib.plugins.core.comms.messaging;

public interface ConnectionListener {

    public void connectionLost(String server);

    public void connected(String server);
}

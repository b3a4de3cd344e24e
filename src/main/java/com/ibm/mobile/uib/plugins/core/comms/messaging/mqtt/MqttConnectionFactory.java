/*
 * Creates MQTT connections while this plugin is enabled, passing the caller's properties to a new
 * MqttConnection.
 */
package com.ibm.mobile.uib.plugins.core.comms.messaging.mqtt;

import com.ibm.mobile.uib.plugins.AbstractPlugin;
import com.ibm.mobile.uib.plugins.core.comms.messaging.CommsException;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Connection;
import com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionFactory;

import java.util.Hashtable;

/**
 * This MQTTConnectionFactory provides a set of MQTTConnections
 * <br>for accessing MQTT Brokers.
 * <p><br>
 *
 */
public final class MqttConnectionFactory extends AbstractPlugin implements ConnectionFactory {
	
	/**
	 * constructor.
	 */
	public MqttConnectionFactory() {
		super("MQTT Factory");
	}

	/* (non-Javadoc)
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionFactory#createConnection(java.util.Hashtable)
	 */
	public final Connection createConnection(Hashtable connectionProperties) throws CommsException {
		if (isEnabled()) {
			// No persistence is given; the connection reads HOST and USER from the properties and
			// throws CommsException if its client cannot be built.
			return new MqttConnection(connectionProperties,null);
		}
		
		// A disabled factory returns null, so callers must check for it.
		return null;
	}
}

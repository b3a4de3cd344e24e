package com.ibm.mobile.uib.plugins.core.comms.messaging.mqtt;

import java.util.Hashtable;

/**
 * Both getters fall back to defaults when their key is absent: not retained, and QoS 0.
 */
public final class MQTTProperties extends Hashtable {

	/**
	 * when specified in a Message's properties, the message will be sent
	 * as a retained message. This is an MQTT feature.<br>
	 * value should be a Boolean
	 */
	private String RETAIN_MSG = "RET";
	/**
	 * when specified in a Message's properties, the message will be sent
	 * with the designated quality of service<br>
	 * value should be an Integer of value 0, 1 or 2.
	 */
	private String QOS = "QOS";
	/**
	 * reconnect interval in seconds.
	 */
	private Object RECONNECT_INTERVAL = "5";
	/**
	 * key for the MQTT KeepAlive property, used to notify the Broker
	 * that the connection is still alive.
	 * <br> value should be an integer number of seconds
	 */
	private String KEEPALIVE = "KA";
	
	/**
	 * key for the topic to publish the last will and testament message to.
	 */
	private String LWT_TOPIC = "LWTT";
	/**
	 * key for the last will and testament message to be sent to the broker.
	 */
	private String LWT_MSG = "LWTMSG";
	/**
	 * key for the quality of service of the last will message.
	 */
	private String LWT_QOS = "LWTQOS";
	
	/**
	 * @return if this is a retained message.
	 */
	public final boolean isRetained() {
		Boolean retainB = null;
		boolean retain = false;
		// The cast throws ClassCastException if the RET entry holds anything other than a Boolean.
		if ((retainB=(Boolean)get(RETAIN_MSG))!=null) {
			retain = retainB.booleanValue();
		}
		return retain;
	}
	
	/**
	 * @return the qos value of this message.
	 */
	public final int getQos() {
		Integer qosI = null;
		// The cast throws ClassCastException if the QOS entry is not an Integer. A missing entry
		// gives 0.
		if ((qosI=(Integer)get(QOS))!=null) {
			return qosI.intValue();
		}
		return 0;
	}
}

/*
 * Stand-in for the MQTT client library's callback: what the stand-in MqttClient calls when the
 * connection is lost or a message arrives.
 */
package com.ibm.mqtt;

public interface MqttSimpleCallback {

	void connectionLost() throws Exception;

	void publishArrived(String topic, byte[] payload, int qos, boolean retained) throws Exception;
}

/*
 * Stand-in for the MQTT client library's exception: thrown by the stand-in MqttClient when the
 * broker cannot be reached or refuses an operation.
 */
package com.ibm.mqtt;

public class MqttException extends Exception {

	public MqttException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Stand-in for the MQTT client library's persistence interface. The stand-in MqttClient keeps its
 * in-flight messages in memory, so the interface has no members.
 */
package com.ibm.mqtt;

public interface MqttPersistence {
}

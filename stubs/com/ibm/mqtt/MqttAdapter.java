/*
 * Stand-in for the MQTT client library's transport interface (the library is not to be had):
 * what com.ibm.mqtt.midp.MqttMidpSocket implements, so the client's bytes travel through it.
 */
package com.ibm.mqtt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MqttAdapter {

	/** Opens the connection to the broker named "tcp://host:port". */
	void setConnection(String connection, int port) throws IOException;

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	void close() throws IOException;
}

/*
 * Stand-in for the MQTT client library's client (the library is not to be had). It hands the
 * protocol to the Eclipse Paho client and sends the bytes through the MIDP transport
 * com.ibm.mqtt.midp.MqttMidpSocket, through a socket factory whose sockets use that adapter.
 */
package com.ibm.mqtt;

import com.ibm.mqtt.midp.MqttMidpSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.SocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient {

	private final String serverUri;
	private MqttSimpleCallback handler;
	private org.eclipse.paho.client.mqttv3.MqttClient paho;

	/** Takes "tcp://host:port"; connects only in connect(). */
	public MqttClient(String connection) {
		serverUri = connection;
	}

	public void registerSimpleHandler(MqttSimpleCallback callback) {
		handler = callback;
	}

	/** Returns once the broker has accepted the connection. */
	public synchronized void connect(String clientId, boolean cleanStart, short keepAlive, String willTopic, int willQoS,
			String willMessage, boolean willRetain) throws MqttException {
		try {
			if (paho == null || !clientId.equals(paho.getClientId())) {
				paho = new org.eclipse.paho.client.mqttv3.MqttClient(serverUri, clientId, new MemoryPersistence());
				paho.setCallback(new Callback());
			}
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(cleanStart);
			options.setKeepAliveInterval(keepAlive);
			options.setWill(willTopic, willMessage.getBytes(), willQoS, willRetain);
			options.setSocketFactory(new MidpSocketFactory());
			paho.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException | IllegalArgumentException e) {
			throw new MqttException("Connect to " + serverUri + " failed", e);
		}
	}

	public void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
		try {
			client().publish(topic, payload, qos, retained);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException("Publish on " + topic + " failed", e);
		}
	}

	public void subscribe(String[] topics, int[] qos) throws MqttException {
		try {
			client().subscribe(topics, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException("Subscribe failed", e);
		}
	}

	public void unsubscribe(String[] topics) throws MqttException {
		try {
			client().unsubscribe(topics);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException("Unsubscribe failed", e);
		}
	}

	public boolean isConnected() {
		return paho != null && paho.isConnected();
	}

	private org.eclipse.paho.client.mqttv3.MqttClient client() throws MqttException {
		if (paho == null)
			throw new MqttException("Not connected", null);
		return paho;
	}

	/** Passes Paho's events on. connectionLost gets its own thread, since the handler may block while it reconnects. */
	private final class Callback implements MqttCallback {

		public void connectionLost(Throwable cause) {
			new Thread(new Runnable() {
				public void run() {
					try {
						handler.connectionLost();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		public void messageArrived(String topic, MqttMessage message) {
			try {
				handler.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void deliveryComplete(IMqttDeliveryToken token) {
		}
	}

	/** Makes sockets whose bytes go through an MqttMidpSocket. */
	private static final class MidpSocketFactory extends SocketFactory {

		public Socket createSocket() {
			return new MidpSocket();
		}

		public Socket createSocket(String host, int port) throws IOException {
			Socket socket = createSocket();
			socket.connect(new InetSocketAddress(host, port));
			return socket;
		}

		public Socket createSocket(InetAddress host, int port) throws IOException {
			return createSocket(host.getHostAddress(), port);
		}

		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			return createSocket(host, port);
		}

		public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
			return createSocket(host.getHostAddress(), port);
		}
	}

	/** A socket over the MIDP adapter's connection and streams. */
	private static final class MidpSocket extends Socket {

		private final MqttMidpSocket adapter = new MqttMidpSocket();
		private boolean open;

		/**
		 * The timeout argument is ignored here, while java.net.Socket throws
		 * SocketTimeoutException when connecting takes longer; an address that is not an
		 * InetSocketAddress fails here with ClassCastException, not the IllegalArgumentException
		 * that Socket throws.
		 */
		public void connect(SocketAddress address, int timeout) throws IOException {
			InetSocketAddress a = (InetSocketAddress) address;
			adapter.setConnection("tcp://" + a.getHostString() + ":" + a.getPort(), a.getPort());
			open = true;
		}

		public InputStream getInputStream() throws IOException {
			return adapter.getInputStream();
		}

		public OutputStream getOutputStream() throws IOException {
			return adapter.getOutputStream();
		}

		public void setSoTimeout(int timeout) {
			// reads block until data comes or the connection is closed
		}

		/**
		 * Unlike java.net.Socket, where later reads after shutdownInput return end of stream, this
		 * body does nothing and reads go on.
		 */
		public void shutdownInput() {
			// close() ends the reads
		}

		/**
		 * This turns false again after close(), while java.net.Socket keeps reporting true once it
		 * has connected, even after it is closed.
		 */
		public boolean isConnected() {
			return open;
		}

		public synchronized void close() throws IOException {
			open = false;
			adapter.close();
		}
	}
}

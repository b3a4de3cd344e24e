package com.ibm.mqtt.midp;

import com.ibm.mqtt.MqttAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Adapts the MQTT transport to a MIDP StreamConnection; streams are opened from it on first use.
 */
final public class MqttMidpSocket implements MqttAdapter
{
	private StreamConnection	connection	= null;
	private InputStream			inputStream	= null;
	private OutputStream		outputStream= null;
	
	public void setConnection(String serverUri, int port) throws IOException
	{
		int colonIndex = serverUri.lastIndexOf(':');
		if (colonIndex < "tcp://".length())
			colonIndex = serverUri.indexOf('@');
		
		connection = (StreamConnection)Connector.open("socket://"+serverUri.substring("tcp://".length(),colonIndex)+":"+serverUri.substring(colonIndex+1));
	}

	public InputStream getInputStream() throws IOException
	{
		// Opened once and then reused, so every caller shares the same stream until close().
		if (inputStream == null)
			inputStream = connection.openInputStream();
		
		return inputStream;
	}

	public OutputStream getOutputStream() throws IOException
	{
	    if (outputStream == null)
			outputStream = connection.openOutputStream();
	    
	    return outputStream;
	}

	public void close() throws IOException
	{
		// Implementation - we have to close the streams and connection separately
		// to ensure successful release of all resources. If the streams fail to
		// close for some reason, we'll still let the connection be closed.
		IOException exception = null;
		
		try {
			if (inputStream != null)
				inputStream.close();				
		} catch (IOException e) {
			// We have to remember this exception if we get one
			exception = e;
		}
		
		try {
			if (outputStream != null)
				outputStream.close();				
		} catch (IOException e) {
			// If we've not had an earlier exception then remember this one
			// otherwise ignore it
			if (exception == null)
				exception = e;
		}
		
		try {
			if (connection != null)
				connection.close();				
		} catch (IOException e) {
			// If we've not had an earlier exception then remember this one
			// otherwise ignore it
			if (exception == null)
				exception = e;
		}
		
		// Make sure we don't hold any reference to the closed streams/connection
		inputStream = null;
		outputStream = null;
		// Clearing the fields lets a second close() run without closing anything twice.
		connection = null;
		
		// We had an exception so lets throw it as IOException to the caller
		if (exception != null)
			throw exception;
	}
}

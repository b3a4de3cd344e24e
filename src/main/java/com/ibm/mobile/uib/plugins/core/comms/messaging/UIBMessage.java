package com.ibm.mobile.uib.plugins.core.comms.messaging;

/**
 * UIBMessage
 * 
 */
public final class UIBMessage {

	/**
	 * the payload of the message
	 */
	protected UIBPayload payload = null;
	
	/**
	 * the source of the incoming message
	 */
	protected Source source = null;

	/**
	 * Constructor
	 * 
	 * @param payload
	 *            Message payload
	 * @param source
	 *            Message source
	 * 
	 */
	public UIBMessage(UIBPayload payload, Source source) {

		// Pairs a parsed payload with the Source it arrived on; either may be null.
		this.payload = payload;
		this.source = source;
	}

	/**
	 * @return source
	 */
	public Source getSource() {

		return this.source;
	}

	/**
	 * @return toString
	 */
	public String toString() {

		// A null payload prints as "Invalid message".
		if (this.payload != null) {
			return this.payload.toString();
		} else {
			return "Invalid message";
		}
	}

	/**
	 * get the UIBPayload object from this message
	 * 
	 * @return the payload of the UIBMessage
	 */
	public UIBPayload getPayload() {
		return payload;
	}
}

package com.ibm.mobile.uib.plugins.core.comms.messaging;

/**
 * Represents a message to be send or received from a messaging service
 * 
 */
public final class Message {
    private Source source;
    private String payloadString;
    
    /**
     * Constructor
     * @param payloadBytes
     */
    public Message(Source source, byte[] payloadBytes) {
        this.source = source;
        // Bytes are decoded with the platform default encoding.
        this.payloadString = new String(payloadBytes);
    }
          
    /**
     * Constructor
     * @param payloadString
     */
    public Message(Source source, String payloadString) {
        this.source = source;
        this.payloadString = payloadString;
    }
    
    /**
     * Get the source of this message
     * @return source
     */
    public Source getSource() {
        return source;       
    }
        
    /**
     * Get the data in string format
     * @return string containing data for this message
     */
    public String getDataString() {
        return payloadString;
    }
    
    /**
     * Get a text representation of the message
     * @return a text representation of the message on the form Topic:<broker>|<topic> Data:<message data>
     */
    public String toString() {
        // Needs a non-null source. Example: "Topic:b1|news Data:hi".
        return new StringBuffer("Topic:").append(source.getBroker()).append("|").append(source.getTopic()).append(" Data:").append(payloadString).toString();
    }

}

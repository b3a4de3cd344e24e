package com.ibm.mobile.uib.plugins.core.comms.messaging;

import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;

public final class Source {
    private String topic = null;
    private String broker = null;
    
    /**
     * Constructor - using the default broker as specified in the preferences
     * @param topic
     */
    public Source(String topic) {
        this.topic = topic; 
        // The default broker is read once, at construction; later preference changes don't affect
        // this Source.
        this.broker = PreferencesManager.getInstance().getGeneralPreferences().getDefaultBroker();        
    }
    
    /**
     * Constructor
     * @param topic
     * @param broker
     */
    public Source(String topic, String broker) {
        this.topic = topic;
        this.broker = broker;
    }    

    /**
     * Get the broker for this topic
     * @return broker
     */
    public String getBroker() {
        return this.broker;
    }

    /**
     * Get the topic
     * @return topic
     */
    public String getTopic() {
        return this.topic;
    }
    
    /**
	 * Compares topic and broker with those of the given source
	 */
	public boolean equals(Source source) {		
		// Both topic and broker must match. This instance's topic and broker must be non-null.
		boolean result = false;		
		String topic = source.getTopic();
		String broker = source.getBroker();
		if (this.topic.equals(topic) && this.broker.equals(broker)) {
			result = true;
		}		
		return result;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuffer("[topic=").append(this.topic).append(",broker=").append(this.broker).append("]").toString(); 
	}
}

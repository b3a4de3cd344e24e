package com.ibm.mobile.uib.plugins.core.comms.messaging.mqtt;

import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.comms.messaging.CommsException;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Connection;
import com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionListener;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Source;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Subscriber;
import com.ibm.mobile.uib.plugins.core.logging.LogManager;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttSimpleCallback;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This MQTTConnection provider provides connectivity to an MQTT Broker.
 * <p><b>Context:</b> This implementation enables the received messages to be delivered
 * <br>to all corresponding subscribers on a background thread, one subscriber after another.
 * <br>This connection provides a mechanism for determining my disconnection through the 
 * <br>correct markup of the MQTT Last Will and Testament.
 * <p><br>
 *
 */

public final class MqttConnection implements Connection, MqttSimpleCallback{
	private MqttClient client = null;
	/**
	 * Topics ending in "#" go into wildcardSubscribers and all others go here. Each entry maps a
	 * topic to a Vector of distinct subscribers.
	 */
	private Hashtable allSubscribers = new Hashtable();	// topic -> subscribers
	private Hashtable wildcardSubscribers = new Hashtable(); // wildcard topic -> subscribers
	private boolean connected = false;
	private Vector connectionListeners = new Vector();
	private String host = null;
	private String user = null;
	/**
	 * The status topic is this prefix plus the user, e.g. user "dev1" gives "status/UIB/dev1".
	 */
	private static String LWT_PREFIX = "status/UIB/";

	/**
	 * Serialises connect attempts. It is separate from lock, which guards the subscriber tables.
	 */
	private Object connecting = new Object();
	private LogManager log = (LogManager)PluginManager.getManager().getPlugin("LogMgr");
	
	private Object lock = new Object(); // used for synchronising.

	/**
	 * Constructs an MQTT connection abstraction.
	 * @param properties - connections data such as host, user
	 * @param persistence
	 * @throws CommsException
	 */
	public MqttConnection(Hashtable properties, MqttPersistence persistence) throws CommsException {
		this.host = (String)properties.get("HOST");
		this.user = (String)properties.get("USER");
		try {
			client = new MqttClient(new StringBuffer("tcp://").append(host).toString());
			client.registerSimpleHandler(this);
		} catch(Exception mqe) {
			throw new CommsException("General Communications Exception", mqe);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.Connection#connect(java.util.Hashtable)
	 */
	public final void connect(Hashtable publishProps) throws CommsException {
		// publishProps is not used.
		synchronized (connecting) {
			try {
				// publish a last will message
				// and immediately say who I am
				String lwtTopic = new StringBuffer(LWT_PREFIX).append(user).toString();
				// Connects as user with cleanStart false and a 20 second keepalive. The broker
				// holds a retained will of "0" at QoS 1 on the status topic.
				client.connect(user,false,(short) 20, lwtTopic, 1, "0", true);				
				// Must come after connect. It overwrites the retained status with "1", so the
				// topic reads "1" while connected and "0" once the broker fires the will.
				client.publish(lwtTopic,"1".getBytes(),1,true);

				// Set only after both calls succeed. Listeners are notified on a new thread, so
				// connect does not wait for them.
				connected = true;
				notifyConnectionListeners();
			} catch(MqttException mqe) {
				throw new CommsException("Failed to connect",mqe);
			}
		} // synchronized
	} // connect
	
	/**
	 * loop until connection is made. will sleep for 5 seconds between
	 * attempts
	 */
	public final void connectTillConnected() {
		// Returns only once connect succeeds. An interrupt during the 5 second sleep is swallowed
		// and the loop carries on.
		while (!connected) {
			try {connect(null);} 
			catch(Exception e) {try{log.warning("Attempt reconnect in 5 seconds");Thread.sleep(5000);} catch(InterruptedException e1){}}
		}
	}
	
	/**
	 * Notifies all connection listeners of the current connection state
	 * on a separate thread.
	 */
	private final void notifyConnectionListeners() {
		Thread t = new Thread(new NotifyConnectionStatusThread());
		t.start();
	}
	
	/**
	 * Publishes the message to the broker. The QoS and retention may be specified through <b>publishProps</b>
	 * @param message - the message to publish
	 * @param publishProps - extra properties for publishing
	 * @throws CommsException
	 */
	public final void publish(Message message, Hashtable publishProps) throws CommsException {
		// Each operation connects first when needed. A failed connect is thrown as CommsException
		// and is not retried.
		if(!connected){
			connect(null);
		}
		Source source = message.getSource();
		boolean retain = false;
		int qos = 0;
		// Only an MQTTProperties instance overrides the defaults of QoS 0 and not retained. Any
		// other Hashtable is ignored.
		if (publishProps instanceof MQTTProperties) {
		    MQTTProperties props = (MQTTProperties)publishProps;
		    retain = props.isRetained();
		    qos = props.getQos();
		}
		
		// getBytes uses the platform default charset.
		byte data[] = message.getDataString().getBytes();
		if (data == null) 
	        data = new byte[0];
		 
		try {
			client.publish(source.getTopic(), data,qos,retain);
		} catch(MqttException mqe) {
			throw new CommsException("Publish Failed", mqe);
		}
	}
	 
	/* (non-Javadoc)
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.Connection#subscribe(com.ibm.mobile.uib.plugins.core.comms.messaging.Source, com.ibm.mobile.uib.plugins.core.comms.messaging.Subscriber, java.util.Hashtable)
	 */
	public final void subscribe(Source source, Subscriber subscriber, Hashtable subProps) throws CommsException {
		if(!connected){
			connect(null);
		}
		String topic = source.getTopic();
		
		int qos = 0;
		if (subProps instanceof MQTTProperties) {
			//Check if QoS is specified
		    MQTTProperties props = (MQTTProperties)subProps;
		    qos = props.getQos();
		}
		
		try {
		    // The subscriber is registered before the broker call, so a message that arrives as
		    // soon as the subscription takes effect finds it. It is removed again if the subscribe
		    // fails.
		    addSubscriberInfo(topic, subscriber);
			String topics[] = {topic};
			int[] qoss = {qos};
			client.subscribe(topics, qoss);
		} catch (MqttException e) {
			e.printStackTrace();
			removeSubscriberInfo(topic, subscriber);
			throw new CommsException("Subscribe Failed", e);
		}
	} // subscribe

	/**
	 * Adds a subscriber for the specified topic to its subscriber register.
	 * This message must be atomic as it may be the case that the connection is publishing messages at the same time as
	 * unsubscribing.
	 * @param topic
	 * @param subscriber
	 */
	private final void addSubscriberInfo(String topic, Subscriber subscriber) {
	    
	    synchronized (lock) {
	        
	        Hashtable currentSubsTable;
	        
	        //Test if the subscription topic is a wildcard subscription-topic
	        if (!topic.endsWith("#")) {
	            currentSubsTable = allSubscribers;
	        } else {
	            currentSubsTable = wildcardSubscribers;
	        }
	        
	
			// add a specific subscriber
	        Vector subscribersForTopic = (Vector)currentSubsTable.get(topic);
	        if (subscribersForTopic == null) {
	            subscribersForTopic = new Vector(1);
	            currentSubsTable.put(topic, subscribersForTopic);
	        }
	
	    	// Vector.indexOf uses equals, so an equal subscriber is not added twice.
	    	if (subscribersForTopic.indexOf(subscriber) == -1) {
	    	    subscribersForTopic.addElement(subscriber);
	    	}
	    } // synchronized
	} // addSubscriberInfo
	
	/* (non-Javadoc)
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.Connection#unsubscribe(com.ibm.mobile.uib.plugins.core.comms.messaging.Source, com.ibm.mobile.uib.plugins.core.comms.messaging.Subscriber, java.util.Hashtable)
	 */
	public final void unsubscribe(Source source, Subscriber subscriber, Hashtable unsubProps) throws CommsException {
		if(!connected){
			connect(null);
		}
		try {

			String topic = source.getTopic();
			String[] topics = new String[] {topic};
			Vector subscribersToTopic = (Vector)(topic.endsWith("#") ? wildcardSubscribers : allSubscribers).get(topic);
			// The broker keeps the topic while other subscribers still have it.
			if (subscribersToTopic == null || (subscribersToTopic.size() <= 1 && subscribersToTopic.contains(subscriber))) {
				client.unsubscribe(topics);
			}
			
			// The register changes only after the broker accepts the unsubscribe. On failure it is
			// left as it was.
			removeSubscriberInfo(topic, subscriber);
		} catch(MqttException mqe) {
			throw new CommsException("Unsubscribe Failed",mqe);
		}
		
	} // unsubscribe

	/**
     * Removes a subscriber for the specified topic from its subscriber register.
     * If it is the last subscriber for the topic, the topic itself is removed.
     * @param topic
     * @param subscriber
     */
    private final void removeSubscriberInfo(String topic, Subscriber subscriber) {
	    
	     Hashtable currentSubsTable;
	        
	        //Test if the subscription topic is a wildcard subscription-topic
	        if (!topic.endsWith("#")) {
	            currentSubsTable = allSubscribers;
	        } else {
	            currentSubsTable = wildcardSubscribers;
	        }
	        
	        synchronized (lock) {
		        Vector subscribersToTopic = (Vector)currentSubsTable.get(topic);
		        if (subscribersToTopic != null) {
					// A list of just this subscriber is removed as a whole rather than emptied, so no
					// topic keeps an empty Vector.
					if(subscribersToTopic.size()<=1 && subscribersToTopic.contains(subscriber)){
			            currentSubsTable.remove(topic);			
					} else {
						subscribersToTopic.removeElement(subscriber); 
					}
		        }
	        } // synchronized
	    
	} // removeSubscriberInfo
    
	/* (non-Javadoc)
	 * @see com.ibm.mqtt.MqttSimpleCallback#connectionLost()
	 */
	public final void connectionLost() {
		// Listeners are told about the loss first. This callback then blocks, retrying every 5
		// seconds, until connect succeeds.
		connected = false;
		notifyConnectionListeners();
		
		// loop until the connection has been re-established.
		while (!connected) {
		    try {
                connectTillConnected();
            } catch (Exception e) {}
		}
	}
	
	/**
	 * Collects the subscribers for the topic, including those of matching
	 * wildcard subscriptions.
	 * @param topic
	 * @return Vector
	 */
	private final Vector findMatchingSubscribers(String topic) {
		// find individual mqSubscribers
		Vector subscribers = (Vector)allSubscribers.get(topic);
		if (subscribers == null) {
			subscribers = new Vector();
		} else {
			// The result is a copy, so appending wildcard subscribers never changes the registered
			// Vector.
			subscribers = new Vector(subscribers);
		}

		// loop through wildcard mqSubscribers.
		// if the entered topic starts with the mqSubscriber's wildcard topic prefix
		// then we add all the mqSubscribers to the publish list.
		Enumeration keys = wildcardSubscribers.keys();
		while (keys.hasMoreElements()) {
		    //get the subscription topic for the set of subscribers
			String wcSubTopic = (String)keys.nextElement();
			//The subscription topic in the table has always a character "#" at the end of text
			if (topic.startsWith(wcSubTopic.substring(0, wcSubTopic.length()-1))) {
			    Vector wcSubscribers = (Vector)wildcardSubscribers.get(wcSubTopic);
				//loop over all subscribers, if the subscription topic matches a wildcard subscription topic
			    Enumeration enumeration = wcSubscribers.elements();
				while (enumeration.hasMoreElements()) {
					subscribers.addElement(enumeration.nextElement());
				}
			}
		}
		return subscribers;
	}
	
	/**
	 * This background thread notifies all matching subscribers that
	 * a message has arrived.
	 */
	private final class DeliverMessage implements Runnable {
		Message msg = null;
		String topic = null;
		
		/**
		 * constructor.
		 * @param aMsg - the message just received
		 * @param aTopic - the topic just received
		 */
		DeliverMessage(Message aMsg, String aTopic) {
			msg = aMsg;
			topic = aTopic;
		}
		
		/**
		 * loop over all subscribers and notify them of the new message
		 * (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public final void run() {
			try {
			    // Each message gets its own thread, and subscribers are called in order. An
			    // exception from one subscriber stops delivery to the rest and is logged.
			    Vector subscribers = findMatchingSubscribers(topic);
			    
			    if (subscribers!=null) {
			    	Subscriber subscriber = null;
			    	// enumerate through all subscribers, and notify each one
			    	for (int i=0; i<subscribers.size(); ++i) {
			    	    subscriber = (Subscriber)subscribers.elementAt(i);
			    	    subscriber.messageArrived(msg);
			    	}
			    }
			} catch (Exception e) {
				log.severe("The MQTT connection failed to deliver a message to the interested subscribers");
				e.printStackTrace();
			}
		}
	}
    
	/* (non-Javadoc)
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.Connection#addListener(com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionListener, java.lang.String)
	 */
	public final void addListener(ConnectionListener listener, String brokerName) {
		// An equal listener is not added twice. brokerName is not used.
		if (connectionListeners.indexOf(listener)==-1) {
			connectionListeners.addElement(listener);
		}
	}

	/**
	 * MqttConnection supports an extended subscribe method. Use this
	 * method to subscribe to several topics at one time.
	 * 
	 * @param sources - array of topic sources
	 * @param server
	 * @param subscriber - single subscriber to receive updates for all topics
	 * @param subProps
	 * @throws CommsException
	 */
	public final void subscribe(String[] sources, String server, Subscriber subscriber, Hashtable subProps) throws CommsException {
		if(!connected){
			connect(null);
		}
		int count = sources.length;
		// A new int array is all zeros, so every topic is subscribed at QoS 0. server and subProps
		// are not used.
		int[] qosArray = new int[count];

		for (int i=0; i<count; ++i) {
			addSubscriberInfo(sources[i],subscriber);
		}

		try {
			client.subscribe(sources,qosArray);
		} catch (MqttException e) {
		    e.printStackTrace();
		    // As in the single subscribe, the subscribers added above are removed again.
		    for (int i=0; i<count; ++i) {
		    	removeSubscriberInfo(sources[i],subscriber);
		    }
		    throw new CommsException("Subscribe Failed", e);
		}

	} // subscribe
	
	/**
	 * Informs the interested subscribers of a update of a specified topic.
	 * @param topicName - the topic of the message
	 * @param data - the payload.
	 * @param qos - quality of service
	 * @param retain - retain the message or not
	 * @throws Exception - the message could not be delivered to the subscribers
	 */
	public final void publishArrived(String topicName, byte data[], int qos, boolean retain) throws Exception {
		// The message source is the arriving topic on this connection's host. Delivery runs on its
		// own thread, so this callback returns without waiting for subscribers.
		Message msg = new Message(new Source(topicName, host), data);
		new Thread(new DeliverMessage(msg, topicName)).start();
	}

	
	private final class NotifyConnectionStatusThread implements Runnable {
		NotifyConnectionStatusThread() {}
		
		public final void run() {
			ConnectionListener listener = null;
			// connected is read at run time, so each listener sees the state current then, which
			// may differ from the state when the thread was started.
			int count = connectionListeners.size();
			for (int i=0; i<count; ++i) {
				listener = (ConnectionListener)connectionListeners.elementAt(i);
				if (connected) {
					listener.connected(host);
				} else {
					listener.connectionLost(host);
				}
			}
		}
	}
	
	public final boolean isConnected(){
		
		// Asks the client directly rather than reading the connected flag.
		return this.client.isConnected();
		
		
	}

} // MQTTConnection

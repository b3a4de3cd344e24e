package com.ibm.mobile.uib.plugins.user.infochannel;

import com.ibm.mobile.uib.common.CommonVisualPlugin;
import com.ibm.mobile.uib.common.MessageWidget;
import com.ibm.mobile.uib.plugins.AbstractVisualPlugin;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.comms.messaging.CommsException;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Source;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Subscriber;
import com.ibm.mobile.uib.plugins.core.comms.messaging.UIBMessage;
import com.ibm.mobile.uib.plugins.core.lang.Translator;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.mobile.uib.util.Style;
import com.ibm.rtk.Composite;
import com.ibm.rtk.FormAttachment;
import com.ibm.rtk.FormData;
import com.ibm.rtk.ListWidget;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringWidget;
import com.ibm.rtk.Toolkit;
import com.ibm.rtk.ValueListener;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Information Channels Plug-in. This plug-in displays a ListWidget containing 
 * CustomWidgets for each information channel being monitored.
 * Plugin subscribes to UIB/channels/brokers/&lt;location> and uses the broker names it finds
 * there to subscribe to all the UIB/channels/&lt;location> channels it find on those brokers
 * (they may be the same broker as its default, or other local/remote brokers).
 */

public final class InformationChannels extends CommonVisualPlugin implements ValueListener, Subscriber {

	// Fields
	protected String ICON_PREFERENCE = "Tab-icon";
	protected String LOGO_PREFERENCE = "Logo";
	private static Translator translator;
		
	// Commands
	protected Command addChannelCommand, deleteChannelCommand;
	
	protected Source brokerListChannel;		// topic UIB/channels/brokers/<location>
	protected String channelListTopic;		// topic UIB/channels/<location>
	
	// Table holding list of all the channel widgets. This allows look up of a particular
	// channel widget based on the channel name (correlation ID)  
	protected Hashtable channelWidgetTable;
	
	/**
	 * Constructor for InformationChannels.
	 * Give the plugin a name.
	 */
	public InformationChannels() {
		super("Channels");
	}
	
	/**
	 * Enable the plug-in
	 */
	public final void enable() {
		super.enable();
		// The broker list is subscribed first. If that throws, the default channel list is not
		// subscribed. A failure in the second step is handled inside it and does not reach
		// handleError.
		try {
			// Subscribe to the subscription store broker list
			connectionPool.subscribe(brokerListChannel, this, null);
			// Attempt to do default set of channel subscriptions
			subscribeToDefaultChannelList();
		} catch (CommsException ce) {
			handleError(ce);
		} 
	} // enable

	/**
	 * Handle error from failing to subscribe to input/output channels.
	 * 
	 * @param ce
	 */
	protected final void handleError(CommsException ce) {
		log.severe("Channels can't connect to the server. " + ce.getMessage());
		ce.printStackTrace();
	} // handleError
	
	/**
	 * Initialisation
	 * @param prefs Preferences
	 */
	public final void initialise(Preferences prefs) {
		super.initialise(prefs);
	
		// Both the broker list topic and the channel list topic are built from the default client
		// ID.
		String username = getPreferenceMgr().getGeneralPreferences().getDefaultClientID();
		
		// Subscription returns a list of information brokers. When it is received we
		// subscribe to the channel lists found on those brokers.
		String subscriptionStoreBrokersListTopic = "UIB/channels/brokers/" + username;
		// messageArrived compares incoming sources to this one with equals, so it must stay the
		// same instance for the plugin's lifetime.
		this.brokerListChannel = new Source(subscriptionStoreBrokersListTopic);
		
		// Subscribe to the list of channels
		this.channelListTopic = "UIB/channels/" + username;
		
		// This table holds a list of all the different channel widgets
		channelWidgetTable = new Hashtable();
	} // initialise
	
	/**
	 * Builds the plugin's form and adds the GUI components to it.
	 */
	protected final StandardForm initialiseDisplay() {
		StandardForm form = new StandardForm();
		// The static translator is set here, so the command labels and the placeholder channel
		// names depend on the display being built first.
		translator = (Translator) PluginManager.getManager().getPlugin("Language");
		
		// Logo
		String logoName;
		// The logo is optional; a failure to load it is printed and the form is built without it.
		if ((logoName = (String)prefs.get(LOGO_PREFERENCE))!=null) {
			try {
				Image logo = Toolkit.createImage(logoName);
				form.setLogo(logo,24);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Icon and background
		 String iconName = (String) prefs.get(ICON_PREFERENCE);
		 setIcon(iconName, null);
		 form.setBackground(getBackgroundImage(),getPreferenceMgr().getGeneralPreferences().getDefaultBGColour());
		 // Title
		 AbstractVisualPlugin.generateIcon(iconName, this.getName(), this.log);
		StringWidget title = createTitlebar(translator.getKey("informationchannels.title"));
		form.append(title);
		
		// Add the channel list widget
		listWidget = new ListWidget(Style.getDefaultFont(), 1);
		// addChannel appends widgets to this list, and deleteChannel reads its selection.
		listWidget.highlightbg = getPreferenceMgr().getGeneralPreferences().getDefaultHLColour();
		listWidget.setCriteria(1);
		Composite channelsListWidgetWithScroll = listWidget.attachScroll(false);
		FormData layout = new FormData();
		// The list sits below the title and stretches to the left, right and bottom edges of the
		// form.
		layout.top = new FormAttachment(title);
		layout.left = new FormAttachment(0, 0);
		layout.right = new FormAttachment(100, 0);
		layout.bottom = new FormAttachment(100, 0);
		channelsListWidgetWithScroll.setLayoutData(layout);
		form.append(channelsListWidgetWithScroll);

		// Add the commands to the "slide out" menu
		addPluginCommands(form);
		
		// Set listeners for this form and for the channel list
		listWidget.setListener(this);
		form.setListener(this);
		return form;
	} // initialiseDisplay

	/**
	 * Add commands to the "Slide out" menu (the "hidden pane")
	 */
	protected final void addPluginCommands(StandardForm form) {
		// commandAction matches commands by reference, so these exact instances must be the ones
		// added to the form.
		addChannelCommand = new Command(translator.getKey("informationchannels.add"), Command.ITEM, 1);
		deleteChannelCommand = new Command(translator.getKey("informationchannels.delete"), Command.ITEM, 2);

		form.addCommand(addChannelCommand);
		form.addCommand(deleteChannelCommand);
		form.setCommandListener(this);
	}
	
	public final void commandAction(Command aCommand, Displayable aDisplayable) {
		if (aCommand == addChannelCommand) {
			addChannel();
		} else if (aCommand == deleteChannelCommand) {
			deleteChannel();
		} else {
			super.commandAction(aCommand, aDisplayable);
		}
	} // commandAction

	public final void connected(String serverName) {
	}

	/**
	 * Inherited from Subscriber, called when a messages is received for a subscription.
	 * Passes message off to the relevant handler...
	 * @param message Message
	 */
	public final void messageArrived(Message message) {
		Source channel;
		// Order matters: the broker list source is matched exactly first, then any topic starting
		// with the channel list topic, and everything else is treated as an information channel
		// message.
		if ((channel = message.getSource()).equals(brokerListChannel)) {
			handleSubscriptionStoreBrokerListMessage(message);
		} else if (channel.getTopic().startsWith(channelListTopic)) {
			handleChannelListMessage(message);
		} else {
			// It's a message on one of the channels 
			handleChannelMessage(message);
		}
	} // messageArrived
	
	/**
	 * Handle a message received on the subscription store brokers list channel.
	 * Subscribe to all the UIB/channels/&lt;location> topics on each of the brokers found
	 * @param message Message the message received
	 */
	private final void handleSubscriptionStoreBrokerListMessage(Message message) {
		String[] brokers;
		// A null result means the message had no usable content. The channel list topic is then
		// subscribed to on each broker listed.
		if ((brokers = getParsedArray(message.getDataString(), null,  null))  != null) {
			for (int i = 0; i < brokers.length; i++) {
				try {
					connectionPool.subscribe(new Source(channelListTopic, brokers[i]), this, null);
				} catch (CommsException e) {
					e.printStackTrace();
				}
			}
		} else {
			log.warning("Received a message on the subscription store brokers channel (" + 
					this.brokerListChannel + ") but it had no content");
		}
	}
	
	/**
	 * Subscribe to the list of channels. Called when plugin is enabled.
	 * We subscribe to UIB/channels/<location> and listen for a published list of channels.
	 */
	 private final void subscribeToDefaultChannelList() {
			Source source = new Source(channelListTopic);
			try {
				connectionPool.subscribe(source, this, null);	
			} catch (CommsException e) {
				log.severe("Channels failed to subscribe to the default channels");
				e.printStackTrace();
			}
	 }
	
	/**
	 * Handle a message received on the channelListTopic.
	 * A list of topics is retrieved from the message data and a subscription is made to all
	 * of them.
	 * @param message
	 */
	protected final void handleChannelListMessage(Message message) {
		String[] topics;
		String prefix = "UIB/info/";
		topics = getParsedArray(message.getDataString(), prefix, null);
		// With a null list the count is zero, so the loop below never runs.
		int count = topics != null ? topics.length : 0;
		Source messageChannel = message.getSource();
		if (topics!=null) {
			String broker = messageChannel.getBroker();
			Source channel = null;
			// Only add those channels which have not already been added
			for ( int i = 0; i<count; i++ ) {
				channel = new Source(topics[i],broker);
				// The key is channel.toString(), the same key used when adding, deleting and
				// updating. Repeated list messages therefore add no duplicate widgets, but every
				// topic is still passed to subscribe.
				if ( channelWidgetTable.get(channel.toString()) == null ) {
					this.addChannel(channel);	// creates the widget and stores it in the table
				}
			}
			try {	
				connectionPool.subscribe(topics,broker,this, null);
			} catch (CommsException e) {
				e.printStackTrace();
				log.severe("Channels could not subscribe to the list of channels");
			}
		} else {
			log.warning("Channels - empty channel list message");
		}
	}
	
	/**
	 * Add new channel to the list. A new widget is created for the supplied channel,
	 * stored in the table and appended to the list.
	 * @param channel Source
	 * @return MessageWidget
	 */
	protected final MessageWidget addChannel(Source channel) {
			// The MessageWidget created here can now be located using the Table object.
			MessageWidget cw = new MessageWidget("<" + channel.getTopic() + ">");
			// The widget holds a message with no payload that only carries the Source, so
			// deleteChannel can recover the channel from the widget's data.
			UIBMessage emptyMsg = new UIBMessage(null,channel);
			cw.setData(emptyMsg);
			// saves the widget and the channel name
			channelWidgetTable.put(channel.toString(),cw);
			listWidget.append(cw);
		return cw;
	}
	
	/**
	 * Add a new placeholder channel to the list
	 */
	private final void addChannel() {
		// The placeholder uses bracketed, translated names and is only added to the list; nothing
		// is subscribed for it.
		String topic = "[" + translator.getKey("informationchannels.newtopic") + "]";
		String broker = "[" + translator.getKey("informationchannels.defaultbroker") + "]";
		Source channel = new Source(topic,broker);
		addChannel(channel);
	}

	/**
	 * Removes the copy of the widget from the ListWidget and removes it from the table.
	 */
	private final void deleteChannel() {
		// An index of -1 means nothing is selected, and then nothing is removed.
		int selected = listWidget.selectedindex;
		Source src = null;
		if (selected!=-1) {
				try {
					// Get the widget and channel name
					MessageWidget cw = (MessageWidget)listWidget.selected;
					UIBMessage uibMsg = (UIBMessage) cw.getData();
					src = uibMsg.getSource();
					// remove from the list and the table
					listWidget.insertRemove(null,selected);
					// unsubscribe from the channel
					connectionPool.unsubscribe(src,this,null);
					// remove from table
					channelWidgetTable.remove(src.toString());
					// After a removal the highlight resets to the first remaining item, if there
					// is one.
					if (listWidget.v.size()>0) {
						listWidget.setHighlight(0);
					}
				} catch (CommsException e) {
					log.severe("Channels failed to delete channel name " + src.getTopic());
					e.printStackTrace();
				}
		}
	}

	/**
	 * Handle message received on a regular channel. This method coverts the message into a UIB
	 * message and then obtains the widget which corresponds to the channel. If it exists, it updates
	 * the widget, if it doesn't exist a new widget gets created with the data.
	 * @param message Message the message
	 */
	protected final void handleChannelMessage(Message message) {
		Source source = message.getSource();
		autoDisplayedLastAlert = false;
		UIBMessage uibMsg = createUIBMessage(message);
		if (uibMsg !=null) {
			System. out.println("Received " + uibMsg.getPayload().getHeading());
			// The app is paused and locked around the widget update; the resume and unlock calls
			// below must run on every path out of this block.
			Toolkit.pauseApp(true);
			// get the widget from the table using the channel.
			// If the channel is not in the table yet, a new channel is added and returned.
			Toolkit.setLocked(150L);
			lastMsg = uibMsg;
			MessageWidget cw;
			// A message on a channel not yet in the table creates its widget on the fly, keyed by
			// the source's toString() like every other table lookup.
			if ((cw = (MessageWidget)channelWidgetTable.get(source.toString())) == null) {
				// add the channel and then find the widget
				cw = this.addChannel(source);
			}
			cw.setMessage(uibMsg);
			cw.repaintExt();
			listWidget.doLayout();
			Toolkit.pauseApp(false);
			Toolkit.setUnlocked();
			// The alert is raised only after the app has been resumed and unlocked.
			handleAlert(uibMsg);
		} else {
			log.warning("Channels - invalid message on " + source);
		} 
	} // handleChannelMessage
	
} // InformationChannels

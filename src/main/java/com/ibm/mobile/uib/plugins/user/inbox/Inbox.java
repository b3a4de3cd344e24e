/*
 * Runs the communicator's inbox. initialise derives two topics from the default client ID, and
 * enable subscribes to both through connectionPool. Messages on the personal topic, or on any
 * topic starting with "UIB/inbox/channels/", become MessageWidgets inserted at the top of the
 * list. A message on the channel-list topic is instead parsed into channel topics, which are
 * subscribed in turn. initialise must run before enable or connected, because
 * addDefaultSubscriptions builds its Sources from those topics.
 */
package com.ibm.mobile.uib.plugins.user.inbox;

import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.common.CommonVisualPlugin;
import com.ibm.mobile.uib.common.MessageWidget;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.comms.messaging.CommsException;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Source;
import com.ibm.mobile.uib.plugins.core.comms.messaging.UIBMessage;
import com.ibm.mobile.uib.plugins.core.comms.messaging.mqtt.MQTTProperties;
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

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * This provides the 'Inbox' for the communicator.
 * 
 * Guideline for topics
 *    UIB/msg/<<myID>>			for personal messages
 *    UIB/inbox/channels/<<myID>>       returns channel list
 */
public final class Inbox extends CommonVisualPlugin {
	protected static String
		PLUGIN_NAME = "Inbox";
	protected String
		ICON_PREFERENCE = "Tab-icon",
		ICON_PREFERENCE_NEW = "Tab-icon-alert",
		LOGO_PREFERENCE = "Logo";
	private static Translator
		translator;
	protected String
		persInboxTopic,
		inboxChannelsListTopic;

	//commands
	protected Command
		cmdCompose, 
		cmdDelete;
			
	/**
	 * Default constructor
	 */
	public Inbox() {
		super(PLUGIN_NAME, "/images/mail.png", "/images/mail-new.png");
	}
    
	public final void initialise(Preferences prefs) {
		super.initialise(prefs);
		// With client ID "abc" the topics are "UIB/msg/abc" and "UIB/inbox/channels/abc". The
		// channel-list topic also starts with the channel prefix, which messageArrived has to
		// allow for.
		String 
			username = getPreferenceMgr().getGeneralPreferences().getDefaultClientID();
			persInboxTopic = "UIB/msg/"+username;
			inboxChannelsListTopic = "UIB/inbox/channels/"+username;
	}

	/**
	 * Initialise the display for the Inbox
	 */
	protected final StandardForm initialiseDisplay() {
		StandardForm
			form = new StandardForm();
		FormData
			layout = null;
		translator = ((Translator)PluginManager.getManager().getPlugin("Language"));
		String
			logoName = (String)prefs.get(LOGO_PREFERENCE),
			iconName;
		Image
			logo;
			
		// With no Logo preference the form gets no logo. Any exception while loading the logo is
		// printed and ignored, and the form is still built.
		if (logoName != null) {
			try {
				logo = Toolkit.createImage(logoName);
				form.setLogo(logo,24);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
		iconName = (String)prefs.get(ICON_PREFERENCE);
		String
			highlightIcon = (String)prefs.get(ICON_PREFERENCE_NEW);
		
		// The normal and highlight tab icons are set from preferences here. addMessage and
		// hasFocus then switch between them.
		setIcon(iconName, null);
		setHighlightIcon(highlightIcon);
		form.setBackground(getBackgroundImage(), getPreferenceMgr().getGeneralPreferences().getDefaultBGColour());
		
		StringWidget
			title = createTitlebar(translator.getKey("inbox.title"));
		form.append(title);
		
		listWidget = new ListWidget(Style.getDefaultFont(), 1);
		listWidget.highlightbg = getPreferenceMgr().getGeneralPreferences().getDefaultHLColour();
		listWidget.setCriteria(1);
		
		Composite
			inboxListScroll = listWidget.attachScroll(false);	
		
		layout = new FormData();
		layout.top = new FormAttachment(title);
		layout.left = new FormAttachment(0,0);
		layout.right = new FormAttachment(100,0);
		layout.bottom = new FormAttachment(100,0);
		inboxListScroll.setLayoutData(layout);
		form.append(inboxListScroll);
		
		//create commands for the list
		cmdCompose = new Command(translator.getKey("inbox.new"),Command.SCREEN,2);
		cmdDelete = new Command(translator.getKey("inbox.delete"),Command.ITEM,2);
		form.addCommand(cmdDelete);
		
		//adding listener
		listWidget.setListener(this);
		form.setListener(this);

		return form;
	}
	
	/**
	 * Only the delete command is handled here. Every command other than cmdCompose and cmdDelete
	 * falls through to the superclass.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == cmdCompose) {
		} else if (command == cmdDelete) {
			deleteSelMessage();
		} else {
			super.commandAction(command, displayable);
		}
	}
	
	/**
	 * Deletes the currently selected item from the list widget
	 */
	protected final void deleteSelMessage() {
		int selIndex;
		// A selectedindex of -1 means nothing is selected, so nothing is removed. Removing item 3
		// moves the highlight to item 2. Removing item 0 leaves nothing above it to highlight, so
		// the list is only repainted.
		if ((selIndex = listWidget.selectedindex) != -1) {
			listWidget.insertRemove(null, selIndex);
			if (selIndex!=0) {
				listWidget.setHighlight(selIndex-1);
			} else {
				listWidget.repaintExt();
			}
		}
	}

	public final void messageArrived(Message message) {
		String 
			topic = message.getSource().getTopic();
		// The exact channel-list check must stay before the startsWith test. Otherwise
		// "UIB/inbox/channels/abc" would be added as an ordinary message instead of being parsed
		// into subscriptions. Topics matching none of the three branches are ignored.
		if (topic.equals(persInboxTopic)) {
			addMessage(message);
		} else if (topic.equals(inboxChannelsListTopic)) { //subscribe to channels
			subscribeToChannels(message);
		} else if (topic.startsWith("UIB/inbox/channels/")) { // a channel subscribeToChannels joined
			addMessage(message);
		}
	}

	/**
	 * Add the given message to the list
	 * @param message The message to be added to the list
	 */
	protected final void addMessage(Message message) {
		UIBMessage
			uibMsg = createUIBMessage(message);
		// handleAlert below receives uibMsg even when createUIBMessage returned null. Only the
		// list and tab updates are skipped in that case.
		autoDisplayedLastAlert = false;
		if (uibMsg != null) {
			lastMsg = uibMsg; //for displaying last message
			MessageWidget
				msgWidget = new MessageWidget("");
			msgWidget.setMessage(uibMsg);
			// Inserting at index 0 keeps the list newest first. The insert sits between the
			// toolkit lock and unlock calls.
			Toolkit.setLocked(500); //implicitly locked
			listWidget.insertRemove(msgWidget, 0);
			Toolkit.setUnlocked(); //unlock !
			alerter.playSound();
			// When the inbox is not in focus, the tab switches to the highlight icon, and hasFocus
			// later restores the normal one. When it is in focus, the list is laid out, repainted
			// and given a highlight if it has none.
			if (!focus) {
				try {
					UniversalCommunicator.getInbox().requestTabDisplayChange(mainDisplay, Toolkit.createImage(hlIconLoc));
				} catch (IOException e) {
					log.warning(PLUGIN_NAME+" failed the highlight tab updated");
					e.printStackTrace();
				}
			} else {
				listWidget.doLayout();
				listWidget.repaintExt();
				setSelectedItem();
			}
		}
		handleAlert(uibMsg);
	}
	
	/**
	 * Highlight the first item in the list if the list has items and none is selected
	 */
	protected final void setSelectedItem() {
		// The first item is highlighted only when the list has at least one item and nothing is
		// already selected.
		if (listWidget.v.size()>0 && listWidget.selectedindex==-1) {
			listWidget.setHighlight(0);
		}
	}
	
	/**
	 * Subscribe to the channels specified in the array
	 * @param message A new message containing a series of content
	 */
	protected final void subscribeToChannels(Message message) {
		// A null result from getParsedArray means no channels are subscribed. The channels are
		// subscribed on the same broker the list arrived from, so their messages reach the third
		// branch of messageArrived.
		String[]
			topics = getParsedArray(message.getDataString(), "UIB/inbox/channels/", null);
		Source
			source = message.getSource();
		if (topics != null) {
			try {
				//subscribe to all listed channels
				connectionPool.subscribe(topics, source.getBroker(), this, new MQTTProperties());
			} catch (CommsException e) {
				e.printStackTrace();
				log.severe(PLUGIN_NAME+" could not subscribe to the list of channels");
			}
		}
	}

	public final void enable() {
		super.enable();
		addDefaultSubscriptions();
	}
	
	/**
	 * Add the default subscriptions to the inbox
	 */
	protected final void addDefaultSubscriptions() {
		// If the first subscribe throws, the second is not attempted. This runs on enable and on
		// each connected callback, so both subscriptions are requested again after a reconnect.
		Source
			persInboxSource = new Source(persInboxTopic),
			inboxChannelsSource = new Source(inboxChannelsListTopic);
		try {
			connectionPool.subscribe(persInboxSource, this, null);
			connectionPool.subscribe(inboxChannelsSource, this, null);
		} catch (CommsException e1) {
			log.severe(PLUGIN_NAME+" failed to subscribe to information");
			e1.printStackTrace();
		}
	}

	/**
	 * The first item is selected and the normal tab icon restored before the superclass focus
	 * handling runs.
	 */
	public final void hasFocus() {
		setSelectedItem();
		UniversalCommunicator.getInbox().requestTabDisplayChange(mainDisplay, this.getIcon());
		super.hasFocus();
	}

	public final void connected(String serverName) {
		addDefaultSubscriptions();
	}
}

package com.ibm.mobile.uib.common;

import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.plugins.AbstractVisualPlugin;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.comms.messaging.CommsException;
import com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionListener;
import com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionPool;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Subscriber;
import com.ibm.mobile.uib.plugins.core.comms.messaging.UIBMessage;
import com.ibm.mobile.uib.plugins.core.comms.messaging.UIBOldPayloadImpl;
import com.ibm.mobile.uib.plugins.core.comms.messaging.UIBPayload;
import com.ibm.mobile.uib.plugins.core.comms.messaging.UIBPayloadImpl;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.mobile.uib.util.Style;
import com.ibm.mobile.uib.util.Utility;
import com.ibm.rtk.Keymap;
import com.ibm.rtk.ListWidget;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringWidget;
import com.ibm.rtk.ValueListener;

import java.util.Vector;

/**
 * Common Visual Plugin class, providing common stuff for a plugin which has a
 * list-based layout.
 *
 */
public abstract class CommonVisualPlugin extends AbstractVisualPlugin
		implements Subscriber, ValueListener, ConnectionListener {

	protected MessageDetailForm msgDetailForm;

	protected ListWidget listWidget;
	protected ConnectionPool connectionPool;
	// last message
	protected UIBMessage lastMsg;

	// last alert displayed automatically ?
	protected boolean autoDisplayedLastAlert = true;

	protected MessageWidget currentMsgWidget = null;

	public CommonVisualPlugin(String nameKey, String classicImage, String highlightImage) {
		super(nameKey, classicImage, highlightImage);
	}

	public CommonVisualPlugin(String nameKey) {
		super(nameKey);
	}

	public void initialise(Preferences ps) {
		// default logo
		if (this.logoName == null) {
			// Applied only when no logo was set before super.initialise runs.
			this.logoName = "/images/ets.png";
		}

		super.initialise(ps);
	}

	/**
	 * Factory Method to create a appropriate UIBMessage object
	 * 
	 * @param msg
	 *            Message
	 * 
	 * @return UIBMessage, or null if the payload format is not recognised
	 */
	protected final UIBMessage createUIBMessage(Message msg) {
		UIBPayload msgdetail;
		// dataString must be non-null. Its prefix picks the payload format, and any other prefix
		// returns null, which callers must handle.
		String dataString = msg.getDataString();

		// current payload format
		if (dataString.startsWith("<m>")) {
			msgdetail = new UIBPayloadImpl(msg.getDataString());

			// old payload format
		} else if (dataString.startsWith("<msg>")) {
			msgdetail = new UIBOldPayloadImpl(msg.getDataString());
		} else {
			return null;
		}

		// Create message
		return new UIBMessage(msgdetail, msg.getSource());
	}

	/**
	 *
	 * @see com.ibm.rtk.ValueListener#valueNotify(int, java.lang.Object)
	 */
	public final boolean valueNotify(int status, Object dc) {
		try {
			if (dc instanceof StringWidget) {
				// -2 only speaks the heading. -1 and the select key highlight the item and open its
				// details.
				if (status == -2) {

					UIBMessage msg = (UIBMessage) ((StringWidget) dc).getData();
					if (super.alerter != null) {
						if (msg.getPayload() != null) {
							alerter.tts(msg.getPayload().getHeading());
						}
					}
					// click or select menu
				} else if (status == -1
						|| status == Keymap.KEYCODE_JOGSELECT) {
					// When the widget is not in the list, the highlight is skipped but the message
					// is still shown.
					int index = listWidget.v.indexOf(dc);
					if (index != -1)
						listWidget.setHighlight(index);
					UIBMessage uibMsg = (UIBMessage) ((StringWidget) dc)
							.getData();
					displayMsg(uibMsg);
				}
			}
		} catch (Exception ex) {
			// Any failure is logged, and the listener still returns true.
			ex.printStackTrace();
			log.severe(getName() + "list navigation error");
		}
		return true;

	}

	/**
	 * Display details about the selected message in a dialog.
	 * 
	 * @msg message to display
	 */
	protected final void displayMsg(UIBMessage msg) {
		// Only display MsgDetail if msg payload exists
		if (msg.getPayload() != null) {
			// A new detail form is built for every message shown.
			msgDetailForm = new MessageDetailForm();
			msgDetailForm.setMessage(mainDisplay, msg);
			Style.showAsDialog(mainDisplay, msgDetailForm, 1, 0);
			msgDetailForm.hasFocus();
		}
	}

	/**
	 * Method returns a string array from a comma delimited string
	 * 
	 * @param inString
	 *            String
	 * 
	 * @return String[], or null for a null or empty string
	 */
	protected final String[] getParsedArray(String inString, String befString,
			String aftString) {
		// Each parsed element gets befString in front and aftString after. Example: "a,b" with "<"
		// and ">" gives "<a>" and "<b>".
		Vector tags = Utility.getParsedList(inString);
		if (tags == null) return null;
		String ret[] = new String[tags.size()];

		for (int i = 0; i < ret.length; i++) {
			ret[i] = (String) tags.elementAt(i);
			if (befString != null) {
				ret[i] = befString + ret[i];
			}

			if (aftString != null) {
				ret[i] += aftString;
			}
		}

		return ret;
	}

	/**
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionListener#connectionLost(java.lang.String)
	 */
	public final void connectionLost(String connectionID) {
		//NOOP
	}

	/**
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.Subscriber#messageArrived(com.ibm.mobile.uib.plugins.core.comms.messaging.Message)
	 */
	abstract public void messageArrived(Message m);

	/**
	 * @see com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionListener#connected(java.lang.String)
	 */
	abstract public void connected(String connectionID);

	/**
	 * Create the plugin's display form.
	 */
	abstract protected StandardForm initialiseDisplay();

	/**
	 * Enable plugin, get basic plugins.
	 */
	public void enable() {
		super.enable();

		try {
			enableBasicPlugins();
		} catch (CommsException ce) {			
			// The plugin stays enabled even when it cannot register for connection status.
			log.severe(getName() + " can't receive connection status information");
		}
	}

	/**
	 * Sets up common plugins
	 * 
	 */
	protected final void enableBasicPlugins() throws CommsException {
		PluginManager pm = PluginManager.getManager();

		// connection manager
		connectionPool = (ConnectionPool) pm.getPlugin("Connection Pool");
		// Listens only on the default broker named in the general preferences.
		connectionPool
				.addListener(this, this.getPreferenceMgr()
						.getGeneralPreferences().getDefaultBroker());
	}

	/**
	 * Let the GUI know we are active.
	 */
	public void hasFocus() {
		super.hasFocus();
		if (alerter != null)
			alerter.tts(name);
		// focus request
		mainDisplay.setFocus(listWidget);
		// A pending alert is shown once. The flag is set first so it will not be shown again on
		// the next focus.
		if ((lastMsg != null) && (lastMsg.getPayload().isAlert())
				&& (!autoDisplayedLastAlert)) {
			autoDisplayedLastAlert = true;
			displayMsg(lastMsg);
		}

	}

	/**
	 * Let the GUI know we are not active.
	 */
	public final void lostFocus() {
		// Any open dialog is dismissed before the tab loses focus.
		mainDisplay.dismissDialog();
		super.lostFocus();
	}

	/**
	 * Do the alerting thing.
	 */
	protected final void doAlerting() {
		alerter.alert();
	}

	/**
	 * Handle Alert for the last message. - if it is an alert we bring up the
	 * tab and play the alert - if we got focus we should display the alert
	 */
	protected final void handleAlert(UIBMessage msg){
		// Reads lastMsg, which must be set and have a payload.
		boolean alert=lastMsg.getPayload().isAlert();
		
		//if not visible - bring up the tab.
		if (alert) {
			UniversalCommunicator.getInbox().requestDisplay(mainDisplay);
			doAlerting();
		}
		// The detail is opened right away only when this plugin has focus and the tab switch above
		// has not already shown it.
		if(this.focus && alert && !autoDisplayedLastAlert){
			autoDisplayedLastAlert = true;
			displayMsg(lastMsg);
		}
		return;
	}

}

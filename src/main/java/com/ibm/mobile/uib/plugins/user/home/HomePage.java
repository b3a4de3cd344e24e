package com.ibm.mobile.uib.plugins.user.home;

import com.ibm.mobile.uib.common.Dialog;
import com.ibm.mobile.uib.plugins.AbstractVisualPlugin;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.comms.messaging.CommsException;
import com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionListener;
import com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionPool;
import com.ibm.mobile.uib.plugins.core.lang.Translator;
import com.ibm.mobile.uib.plugins.core.logging.LogManager;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;
import com.ibm.mobile.uib.util.Style;
import com.ibm.rtk.FormAttachment;
import com.ibm.rtk.FormData;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringAttr;
import com.ibm.rtk.StringWidget;
import com.ibm.rtk.Toolkit;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * The plugin used for the home page and holding general status and information about the communicator and its connections
 */
public final class HomePage extends AbstractVisualPlugin implements ConnectionListener, CommandListener {
	/**
	 * Status codes passed to updateStatus to pick the image. NOT_CONN and DISCONN share the value
	 * 2, so either one shows the disconnected image.
	 */
	private int
		NOT_CONN = 2, CONNECTED = 0, CONNECTING = 1, DISCONN = 2;
	private String
		connectionPoolPlugin = "Connection Pool";
	private ConnectionPool
		connectionPool = null;
	private Image
		connectedImg = null,
		connectingImg = null,
		disconnectedImg = null;
	private StringAttr
		connStr = null;
	private StringWidget
		connWidget = null;
	private Translator
		translator = null;
	private StringWidget
		helpText = null;
	private Command
		settingsCommand = null;
	private String
		welcomeText;
	private StandardForm
		form;	
  
	/**
	 * This is the default constructor and plugin ID
	 */
	public HomePage() {
		super("Home");
	}

	/**
	 * Initialise this plugin to show no status
	 * @param prefs The plugin specific preferences 
	 */
	public final void initialise(Preferences prefs) {
		// An IOException from any image skips the rest of this block. The later images and the tab
		// icon then stay null; connStr is made before them.
		try {
			translator = ((Translator)PluginManager.getManager().getPlugin("Language"));
			welcomeText = translator.getKey("homepage.welcome");
			connStr = new StringAttr
					(" "+translator.getKey("homepage.notconnected"), Style.getDefaultFont(), PreferencesManager.getInstance().getGeneralPreferences().getDefaultTextColour());
			String 
				connected = (String)prefs.get("connected"),
				connecting = (String)prefs.get("connecting"),
				disconnected = (String)prefs.get("disconnected");
			connectedImg = Toolkit.createImage(connected);
			connectingImg = Toolkit.createImage(connecting);
			disconnectedImg = Toolkit.createImage(disconnected);
		
			String iconName = (String)prefs.get("Tab-icon");
			setIcon(iconName, null);
		} catch (IOException e) {
			// log is set only by super.initialise below, so the log manager is looked up here.
			((LogManager)PluginManager.getManager().getPlugin("LogMgr")).warning("Home could not load traffic light image");
			e.printStackTrace();
		}
		// Runs whether or not the images loaded.
		super.initialise(prefs);
	}
	
	/**
	 * Enable this plugin
	 */
	public final void enable() {
		super.enable();
		// The client ID is appended straight after the welcome text with no separator. helpText is
		// only created in initialiseDisplay, so the display must exist before enable runs.
		String
			helpString = welcomeText+getPreferenceMgr().getGeneralPreferences().getDefaultClientID();
		helpText.setItems(helpString);
		connectionPool = (ConnectionPool)PluginManager.getManager().getPlugin(connectionPoolPlugin);
		try {
			// Only the default broker is watched. If the pool is not yet connected, the status
			// keeps its initial text until the connected callback arrives.
			connectionPool.addListener(this, PreferencesManager.getInstance().getGeneralPreferences().getDefaultBroker());
			if (connectionPool.isConnected()) {
				updateStatus(CONNECTED , " "+translator.getKey("homepage.connected"));
			}
		} catch (CommsException e) {
			log.warning("Home failed to register with a connection listener. It will be unable to display the correct status of any server connections");
			e.printStackTrace();
		}
	}
	
	/**
	 * The home page display
	 * @return The home page
	 */
	protected final StandardForm initialiseDisplay() {
		FormData 
			layout = null;
		form = new StandardForm();
		form.setBackground(getBackgroundImage(), getPreferenceMgr().getGeneralPreferences().getDefaultBGColour());
		StringWidget
			title = createTitlebar(translator.getKey("uc.title"));
		form.append(title);
		helpText = new StringWidget("", false);
		helpText.setStyle(getPreferenceMgr().getGeneralPreferences().getDefaultTextColour(), Style.getDefaultFont(), false, 0);
		layout = new FormData();
		layout.top = new FormAttachment(title);
		layout.left = new FormAttachment(0,0);
		layout.right = new FormAttachment(100,0);
		helpText.setLayoutData(layout);
		form.append(helpText);
		// The initial status is the disconnected image followed by connStr, the same
		// image-then-text order that updateStatus rebuilds. An image that did not load is left out.
		Vector items = new Vector(2);
		if (disconnectedImg != null) items.addElement(disconnectedImg);
		items.addElement(connStr);
		connWidget = new StringWidget(items, false);
		connWidget.setFrame(-2);
		layout = new FormData();
		layout.top = new FormAttachment(helpText, 5);
		layout.left = new FormAttachment(0,5);
		connWidget.setLayoutData(layout);
		form.append(connWidget);
		form.setCommandListener(this);
		settingsCommand = new Command(translator.getKey("homepage.settings"), Command.SCREEN, 1);
		form.addCommand(settingsCommand);
		return form;
	}
	
	/**
	 * A lost connection is shown as "connecting". The spoken and vibration alerts only happen when
	 * an alerter is present.
	 */
	public final void connectionLost(String serverName) {
		updateStatus(CONNECTING, " "+translator.getKey("homepage.connecting"));
		if (alerter != null) {
			alerter.tts(translator.getKey("homepage.connecting"));
			alerter.vibrate(3000);
		}
	}
	
	/**
	 * Update the display to show the connection status
	 * @param connIndex The index specifying the connection status
	 * @param msg The message to be displayed
	 */
	private final void updateStatus(int connIndex, String msg) {
		// One image is added for connIndex 0 to 2, if it loaded. Any other value leaves only the
		// text. Each msg starts with a space to separate it from the image.
		Vector 
			items = new Vector(2);
		if (connIndex==NOT_CONN && disconnectedImg != null) {
			items.addElement(disconnectedImg);
		}
		if (connIndex==CONNECTED && connectedImg != null) {
			items.addElement(connectedImg);
		}
		if (connIndex==CONNECTING && connectingImg != null) {
			items.addElement(connectingImg);
		}
		// connStr is one shared attribute changed in place, so its font and colour set in
		// initialise are kept.
		connStr.object = msg;
		items.addElement(connStr);
		connWidget.setItems(items);
		form.repaintExt();
	}

	public final void connected(String serverName) {
		updateStatus(CONNECTED , " "+translator.getKey("homepage.connected"));
		if (alerter != null) {
			alerter.tts(translator.getKey("homepage.connected"));
		}
	}

	/**
	 * Any other command, or the settings command when no "Settings" plugin is found, goes to the
	 * superclass.
	 */
	public final void commandAction(Command c, Displayable aDisplayable) {
		if (c==settingsCommand) {
			Dialog
				settings = (Dialog)pluginManager.getPlugin("Settings");
			if (settings != null) {
				settings.show(mainDisplay);
				return;
			}
		}
		super.commandAction(c, aDisplayable);
	}

	public final void hasFocus() {
		super.hasFocus();
		if (alerter != null) {
			alerter.tts(name);
		}
	}
	
}

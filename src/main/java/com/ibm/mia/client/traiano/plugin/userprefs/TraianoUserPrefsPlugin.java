/*
 * Specialises the classic user-preferences plugin as a welcome screen. On initialise it shows a
 * localised welcome message, keeps a copy of it for speech and shows a welcome image; its form
 * drops the title widget. Each message it shows is restyled so that every line but the last is
 * bold and the last is plain. On connection it sends two data requests. When an executed action's
 * response starts with BT=, it switches to the map plugin and sends a login request.
 */
package com.ibm.mia.client.traiano.plugin.userprefs;

import com.ibm.mia.classic.userprefs.ClassicUserPrefsPlugin;
import com.ibm.mia.client.traiano.action.TraianoActionsManager;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Action;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringAttr;
import com.ibm.rtk.StringWidget;
import com.ibm.uif.fsl.common.action.ToPluginCommand;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;
import com.ibm.uif.fsl.data.DataRequest;
import com.ibm.uif.fsl.data.images.ImageManager;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

public final class TraianoUserPrefsPlugin extends ClassicUserPrefsPlugin {
	public Player $player = null;
	
	public final void initialise(final Preferences aPrefs) {
		super.initialise(aPrefs);
		this.showMessage(FSLCommonPlugin.getNLSString("Welcome_Message"));
		// ttsMessage gets its own buffer built from the same NLS string that is shown above.
		this.ttsMessage = new StringBuffer(FSLCommonPlugin.getNLSString("Welcome_Message"));
		try {
			// A failed image load is printed and skipped, so initialise still completes without
			// the image.
			this.imageArrived(ImageManager.getImage("/images/welcomImag.png"));
		}catch(IOException e) { e.printStackTrace(); }
	}
	
	protected final StandardForm initialiseDisplay() {
		StandardForm sf = super.initialiseDisplay();
		// The title widget that the base form holds is taken out, so this screen shows no title.
		sf.remove(getTitle());
		return sf;
	}

	protected final void showMessage(String aMsg) {
		super.showMessage(aMsg);
		StringWidget strWidgt;
		String  strWidgtStr;
		Font		strWidgtFnt;
		StringAttr strWidgtAttr;
		// The widgets come from the base showMessage call above, so the restyling must follow it.
		// At least one widget is expected, since the last one is read at index maxsize-1.
		int maxsize = getMsgWidgets().size();
		// The loop stops before maxsize-1, so only the earlier lines go bold. For example, with
		// three widgets, indices 0 and 1 become bold and index 2 is styled plain below.
		for(int i = 0; i < maxsize-1; i++) {
			strWidgt 			= (StringWidget) getMsgWidgets().elementAt(i);
			strWidgtStr 	= (String) strWidgt.getItems();
			strWidgtFnt 	= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			strWidgtAttr	= new StringAttr(strWidgtStr, strWidgtFnt, this.getPreferenceMgr().getGeneralPreferences().getDefaultTextColour());
			strWidgt.setItems(strWidgtAttr);
		}
		strWidgt = (StringWidget) getMsgWidgets().elementAt(maxsize-1);
		strWidgtStr = (String) strWidgt.getItems();
		strWidgtFnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		strWidgtAttr = new StringAttr(strWidgtStr, strWidgtFnt, this.getPreferenceMgr().getGeneralPreferences().getDefaultTextColour());
		strWidgt.setItems(strWidgtAttr);
	}


	public final void removeManagedActions() {
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getSettingsOkAction());
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getToHelpAction());
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getExitAction());
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getToDisclaimerAction());
	}
	
	public final void addManagedActions() {
		getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getSettingsOkAction());
		getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getToHelpAction());
		getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getExitAction());
		getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getToDisclaimerAction());
	}
	
	protected final void executeAction(Action action) {
		super.executeAction(action);
		// The base class handles the action first; only then does a BT= response switch to the map
		// plugin, before the login request goes out.
		if(action.getResponse().startsWith("BT=")) {
			((ToPluginCommand) TraianoActionsManager.getTraianoActionsManager().getToMapAction()).execute();
			DataRequest.getDataRequest().sendRequest("login");
		}
	}
	
	public final void pluginConnected(boolean aReconnect) {
		super.pluginConnected(aReconnect);
		// BT=A0 is sent before disclaimer on every connection, reconnects included, since
		// aReconnect is not checked.
		DataRequest.getDataRequest().sendRequest("BT=A0");
		DataRequest.getDataRequest().sendRequest("disclaimer");
	}
	
	
}

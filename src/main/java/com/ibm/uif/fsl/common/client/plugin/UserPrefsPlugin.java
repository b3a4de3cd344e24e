/*
 * Handles the preferences screen's incoming messages: a non-empty language value switches the
 * translator and notifies the actions manager before normal message handling runs, and a
 * successful connection starts a login.
 */
package com.ibm.uif.fsl.common.client.plugin;

import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;
import com.ibm.mobile.uib.plugins.core.lang.Translator;
import com.ibm.mobile.uib.util.Utility;
import com.ibm.uif.fsl.common.action.ActionsManager;
import com.ibm.uif.fsl.common.client.plugin.translator.GeneralTranslator;
import com.ibm.uif.fsl.data.DataRequest;

public abstract class UserPrefsPlugin extends FSLCommonPlugin {
	
	public UserPrefsPlugin() {
		super("Preferences",null);
	}	

	public final synchronized void messageArrived(Message message) {
		String lang = Utility.parseValueBetweenTags("<lang>", "</lang>",message.getDataString());
		if (lang!=null&&lang.length()!=0) {
			// Assumes the registered translator plugin is a GeneralTranslator; the cast fails
			// otherwise.
			GeneralTranslator tr=(GeneralTranslator)PluginManager.getManager().getPlugin(Translator.PLUGIN_NAME);
			tr.setLanguage(lang);
			ActionsManager.getActionsManager().languageChanged();
		}
		super.messageArrived(message);
	}

	public void pluginConnected(boolean connected) {
		super.pluginConnected(connected);
		if (connected==true) {
			DataRequest.getDataRequest().login();
		}
	}
}

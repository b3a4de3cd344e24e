/*
 * Extends the classic help plugin: after the base initialisation it shows one fixed help text,
 * looked up by NLS key, as its message.
 */
package com.ibm.mia.client.traiano.plugin.help;

import com.ibm.mia.classic.help.ClassicHelpPlugin;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;

public final class TraianoHelpPlugin extends ClassicHelpPlugin {

	@Override
	public final void initialise(Preferences aPrefs) {
		super.initialise(aPrefs);
		/* Static help text */
		this.showMessage(FSLCommonPlugin.getNLSString("helpText"));
	}

}

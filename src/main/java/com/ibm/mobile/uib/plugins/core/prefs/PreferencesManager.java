/*
 * Holds the single preferences manager, which hands out per-plugin Preferences and owns the
 * general application settings. getInstance creates the manager on first use, initialises it and
 * enables it. Enabling builds the GeneralPreference, which loads the General-Prefs store into the
 * shared preferencesTable. Plugin and general settings are seeded from MIDlet application
 * properties when their stores are empty. GeneralPreference setters change only the in-memory
 * table, and store must be called to persist them.
 */
package com.ibm.mobile.uib.plugins.core.prefs;

import com.ibm.mobile.uib.Common;
import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.plugins.AbstractPlugin;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class PreferencesManager extends AbstractPlugin {
	public static PreferencesManager singleton = null;
	
	private Hashtable preferencePages;
	private Hashtable preferencesTable;
	
	private GeneralPreference gp;

	/**
	 * The first call constructs, initialises with no preferences and enables the manager, so the
	 * general preferences are loaded before the instance is returned.
	 */
	public static PreferencesManager getInstance() {
    	if (singleton == null) {
    		singleton = new PreferencesManager();
    		singleton.initialise(null);
    		singleton.enable();
    	}
    	return singleton;
    }
    
	private PreferencesManager() {
	    super("PrefsMgr");
	    preferencePages = new Hashtable();
		preferencesTable = new Hashtable();
	}
	
	public final void enable() {
		super.enable();
		
		loadGeneralPreferences();	
	}
	
	private final void loadGeneralPreferences() {	
		gp = new GeneralPreference();
	}

	/**
	 * Loads the preferences of a plugin, storing the MIDlet's defaults if none were saved.
	 */
	public final Preferences retrievePreferences(MIDlet midlet, String pluginName, int index) {

		Preferences prefs = null;


			prefs = new Preferences(pluginName);

			try {
				prefs.load();

				// See if anything has been loaded. If not, load defaults . . . 
				if (prefs.isEmpty()) {
					// Defaults come from the property for this plugin's index: index 2 reads
					// plugins-2-props, and an absent property leaves the table empty.
					String pluginProps = midlet.getAppProperty("plugins-" + index + "-props");

					if (pluginProps != null) prefs.store(pluginProps);

				}

				// Only preferences loaded without error are registered; on failure the
				// unregistered, possibly partly filled object is still returned.
				preferencesTable.put(pluginName, prefs);
			} catch (PreferenceException e) {
				// Dump the trace and continue on. . . 
				e.printStackTrace();
			};

		return prefs;
	}

	public final GeneralPreference getGeneralPreferences() {
		return gp;
	}
	
	public final class GeneralPreference {
		private String HL_COLOUR = "HL-Colour";
		private String BG_COLOUR = "BG-Colour";
		private String FOCUS_COLOUR = "Focus-Colour";
		private String BG_IMAGE = "BG-Image";
		private String TEXT_COLOUR = "Text-Colour";
		public String USERNAME = "Username";
		public String BROKER = "Broker";
		private String LOGO = "Splash-Image";
		private String PROFILE = "Profile";
		private String LOG = "log";
		private String FULLSCREEN = "FullscreenMode";
		private String FONT = "Font";
		private String TTS = "tts";
		private String ENCODING = "encoding";

		private Preferences prefs;
   		private boolean ttsEnabled;

  		// Default constructor
   		private GeneralPreference() {	
	   		prefs = new Preferences("General-Prefs");

   		try {
	   		prefs.load();
	   		
	            if (prefs.isEmpty()) {
	            	// A missing defaults property passes null, which store(String) ignores.
	            	prefs.store(UniversalCommunicator.getInbox().getAppProperty(Common.GENERAL_PREFS_KEY));
	            } 
	        String tts = (String)prefs.get(TTS);

	   		// Text-to-speech is decided once, here, from a y or Y value; later changes to the tts
	   		// entry are not seen by isTTSEnabled.
	   		this.ttsEnabled = tts != null && tts.equalsIgnoreCase("y");

			preferencesTable.put("General-Prefs", prefs);
		} catch (PreferenceException e) {
			// Dump the trace and continue on. . . 
			e.printStackTrace();
		};
  		}


	public final String getDefaultBroker() {
		return (String) prefs.get(BROKER);
	}
	
	public final void setDefaultBroker(String broker) {
		prefs.put(BROKER, broker);
	}
	
	public final String getSplashScreenLogo() {
		String c = null;
		
		try {
			c = (String) prefs.get(LOGO);
		} catch (Exception e) {}

		return c;	
	}
	
	public final String getDefaultClientID() {
		String clientID;
		
		if ((clientID = (String)prefs.get(USERNAME)) == null) {
			// With no saved user name, one is made from UIB- and the millisecond clock, then saved
			// at once so later calls reuse it.
			clientID = "UIB-" + System.currentTimeMillis();
			prefs.put(USERNAME, clientID);

			try {
				prefs.store();
			} catch (PreferenceException excp) {
				PreferencesManager.this.log.severe("User name could not be saved");
			}
		}
		
		return clientID;
	}
	
	public final void setDefaultClientID(String usr) {
		prefs.put(USERNAME, usr);
	}
	
	public final int getDefaultTextColour() {
		String c;
		
		
		if ((c = (String) prefs.get(TEXT_COLOUR)) == null) {
			c = "000000";
		}

		// Colour entries are hexadecimal RGB strings; the black default parses to 0, and a non-hex
		// value throws NumberFormatException to the caller.
		return Integer.parseInt(c, 16);	
	}
	
	public final String getFontSize() {
		String fs;
		
		if( (fs = (String)prefs.get(FONT) ) == null) {
		    fs = "s";
		}
		
		return fs;
	}
	
	public final int getDefaultBGColour() {
		String c;
		
		
		if ((c = (String) prefs.get(BG_COLOUR)) == null) {
			c = "ffffff";
		}

		// The white default ffffff parses to 16777215.
		return Integer.parseInt(c, 16);	
	}
	
	public final int getDefaultHLColour() {
		String c;
		
		
		if ((c = (String) prefs.get(HL_COLOUR)) == null) {
			c = "aaaaaa";
		}

		return Integer.parseInt(c, 16);	
	}
	
	public final int getFocusColour() {
		String c;
		
		
		if ((c = (String) prefs.get(FOCUS_COLOUR)) == null) {
			c = "000000";
		}

		return Integer.parseInt(c, 16);	
	}
	
	public final String getDefaultBGImageName() {
		return (String) prefs.get(BG_IMAGE);
	}

	public final boolean isTTSEnabled() {
		return ttsEnabled;
	}

	public final boolean useFullscreen() {
		String setting;
		
		// Only the exact value Y counts as true, whereas the tts check ignores case.
		if ((setting = (String)prefs.get(FULLSCREEN)) != null && setting.equals(Preferences.TRUE)) return true;
		else return false;
	}
	
	public final void setFullScreen(boolean fs) {
		if (fs) prefs.put(FULLSCREEN, Preferences.TRUE);
		else prefs.put(FULLSCREEN,Preferences.FALSE);
	}
	
	/**
	 * Persists every general setting, including those changed through the setters.
	 */
	public final void store() throws PreferenceException {
		prefs.store();
		}
	}
}

/*
 * Builds a settings dialog as a plugin. The constructor fetches the general preferences and the
 * Alerter and Language plugins. It then lays out a form with user and broker text fields, a
 * collapsible group of three alert check boxes and a full-screen check box. show fills these
 * widgets from the stored values, records the parent form and opens the form as a dialog inside
 * it. Save and Cancel both close the dialog through that parent, so show must run before either;
 * Save first writes the fields back and stores them.
 */
package com.ibm.mobile.uib;

import com.ibm.mobile.uib.common.Dialog;
import com.ibm.mobile.uib.plugins.AbstractPlugin;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.alerter.Alerter;
import com.ibm.mobile.uib.plugins.core.lang.Translator;
import com.ibm.mobile.uib.plugins.core.prefs.PreferenceException;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;
import com.ibm.mobile.uib.util.Style;
import com.ibm.rtk.CheckWidget;
import com.ibm.rtk.Composite;
import com.ibm.rtk.FormAttachment;
import com.ibm.rtk.FormData;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringWidget;
import com.ibm.rtk.TextfieldWidget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

public final class SettingsScreen extends AbstractPlugin implements CommandListener, Dialog
{

	private static String PLUGIN_NAME = "Settings";

	// Commands
	private Command saveCmd;
	private Command cancelCmd;
	/**
	 * Null until show runs. commandAction closes the dialog through it.
	 */
	private StandardForm parent;

	// Fields
	private TextfieldWidget userField;
	private TextfieldWidget brokerField;
	private CheckWidget vibChk;
	private CheckWidget flashChk;
	private CheckWidget audibleChk;
	private CheckWidget fsChk;

	// Preferences
	private PreferencesManager.GeneralPreference gp;

	private Alerter		alerter;
	
	private Translator translator;
	
	/**
	 * Built once in the constructor and reused by every call to show.
	 */
	private StandardForm mainDisplay;
	
    public SettingsScreen() {
    	super(PLUGIN_NAME);
    	/* Setup the preferences */
        gp = PreferencesManager.getInstance().getGeneralPreferences();
        // The alerter may be null; show and save then skip the alert settings.
        alerter = (Alerter)PluginManager.getManager().getPlugin("Alerter");
		// initialiseDisplay calls the translator with no null check, so the Language plugin must
		// be registered before this constructor runs.
		translator = (Translator) PluginManager.getManager().getPlugin("Language");

        initialiseDisplay();
	}
	
	protected final void initialiseDisplay() {
		mainDisplay = new StandardForm();
        FormData data = null;

		// It colours the title, the field labels, the check boxes and the notifications border.
		int textColour = gp.getDefaultTextColour();
		Font f = Style.getDefaultFont();
		
		// title
		data = new FormData();
		data.top = new FormAttachment(2);
		data.left = new FormAttachment(0, 2);
		StringWidget title = Style.createTitlebar(translator.getKey("homepage.settings"), null, Font.SIZE_MEDIUM, textColour);
		title.setLayoutData(data);
		mainDisplay.append(title);

	
		/* Create user name field */
        userField = new TextfieldWidget(translator.getKey("settingsscreen.username"), 8, 23, 1, 8208, f);
        userField.labelfg = textColour;
        
		data = new FormData();
		// Each widget's top is attached to the one before it (title, user field, broker field,
		// group, full-screen box), so this chain sets the vertical order.
		data.top = new FormAttachment(title, 5);
		data.left = new FormAttachment(0, 5);
		userField.setLayoutData(data);
        mainDisplay.append(userField); 
        
        /* Create Broker URL Field */
        brokerField = new TextfieldWidget(translator.getKey("settingsscreen.broker"), 8, 25, 1, 8208, f);
        brokerField.labelfg = textColour;
        
		data = new FormData();
		data.top = new FormAttachment(userField, 3);
		data.left = new FormAttachment(0, 5);
		brokerField.setLayoutData(data);
        mainDisplay.append(brokerField); 

        /* Make a 'notifications' twistie menu */
    	Composite alertComp = new Composite(translator.getKey("settingsscreen.alertnotification"), true, 0, 2, 0);
    	alertComp.setTwistyFG(textColour);
    	alertComp.border = textColour;
		data = new FormData();
		data.top = new FormAttachment(brokerField, 5);
        alertComp.setLayoutData(data);
        
        /* Add the sub menu items */
        vibChk = new CheckWidget(translator.getKey("settingsscreen.vibrate"), f);
        vibChk.fg = textColour;
        data = new FormData();
        // The first box in the group has no sibling above it, so it attaches to null; the next two
        // chain onto it in turn.
        data.top = new FormAttachment(null, 3);
        vibChk.setLayoutData(data);
        
        flashChk = new CheckWidget(translator.getKey("settingsscreen.flashing"), f);
        flashChk.fg = textColour;
        data = new FormData();
        data.top = new FormAttachment(vibChk, 3);
        flashChk.setLayoutData(data);
        
        audibleChk =  new CheckWidget(translator.getKey("settingsscreen.audio"), f);
        audibleChk.fg = textColour;
          data = new FormData();
          data.top = new FormAttachment(flashChk, 3);
          audibleChk.setLayoutData(data);
          
          alertComp.append(vibChk);
          alertComp.append(flashChk);
          alertComp.append(audibleChk);
          
          mainDisplay.append(alertComp);

       fsChk = new CheckWidget(translator.getKey("settingsscreen.fullscreen"), f);
       fsChk.fg = textColour;
       data = new FormData();
       data.top = new FormAttachment(alertComp, 5);
       data.left = new FormAttachment(0, 2);
       fsChk.setLayoutData(data);
       this.mainDisplay.append(fsChk);
       
		// Save is an OK command with priority 1 and Cancel a CANCEL command with priority 2. Both
		// go to this listener.
		this.saveCmd = new Command(translator.getKey("settingsscreen.save"), Command.OK, 1);
		this.mainDisplay.addCommand(saveCmd);
		this.cancelCmd = new Command(translator.getKey("settingsscreen.cancel"), Command.CANCEL, 2);
		this.mainDisplay.addCommand(cancelCmd);

        mainDisplay.setCommandListener(this);
	}
	
	
	public final void commandAction(Command c, Displayable d) {
		
		// Only saveCmd and cancelCmd are handled; any other command is ignored.
		if(c == saveCmd) {
			/* Try to store the preferences */
			try {
				gp.setDefaultClientID(userField.getText());
				gp.setDefaultBroker(brokerField.getText());
				gp.setFullScreen(fsChk.selected);
				
				// Alert choices are kept only through the alerter; with no Alerter plugin they are
				// dropped.
				if(alerter != null) {
					alerter.setPrefs(vibChk.selected, flashChk.selected, audibleChk.selected);
				}
				
				// store runs after every setter, so one call persists the user, broker and
				// full-screen values together.
				gp.store();
				parent.dismissDialog();
			} catch (PreferenceException e) {
				// A store failure is logged, and the dialog stays open, as nothing was saved.
				e.printStackTrace();
			}
		}else if(c == cancelCmd) {
			// Cancel writes nothing back, so the stored preferences stay as they were.
			parent.dismissDialog();
		}
		
	}


	
	
	/* Dialog implementation */
	public final void show(StandardForm parent) {
		/* Setup the panel */
		this.userField.setText(gp.getDefaultClientID());
		// The widgets are refilled from the stored values on each show, so edits left from a
		// cancelled earlier showing are discarded.
		this.brokerField.setText(gp.getDefaultBroker()); 
		this.fsChk.setSelection(gp.useFullscreen());
		// Without an alerter, the three check boxes keep whatever state they last held.
		if(alerter != null) {
			this.vibChk.selected = alerter.willVibrate();
			this.flashChk.selected = alerter.willFlash();
			this.audibleChk.selected = alerter.isAudible();
		}
		this.parent = parent; 
		// gap << 1 doubles the gap, leaving a margin of 10 on every side. For example, a 240 by
		// 320 parent gives a 220 by 300 dialog placed at 10, 10.
		int gap = 10;
		int x = gap;
		int y = gap;
		int width = parent.getWidth() - (gap << 1);
		int height = parent.getHeight() - (gap << 1);
		parent.showAsDialog(mainDisplay, x, y, width, height, 1);
	}
}

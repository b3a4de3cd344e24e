package com.ibm.mobile.uib;

import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.lang.Translator;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.rtk.FormAttachment;
import com.ibm.rtk.FormData;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringAttr;
import com.ibm.rtk.StringWidget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * This class is used when the application has an error. The midlet passed in is required to be able to exit the application once the user has acknowledged the error.
 */
public final class ErrorPage extends StandardForm implements CommandListener {

    /**
     * The exit command. This is used to allow the user to acknowledge the error.
     */
    private Command exitCmd;

    /**
     * Whether acknowledging the error exits the application.
     */
    private boolean terminal;

    /**
     * The error message.
     */
    private String message;

    /**
     * This is the midlet reference. When the user clicks exit we notify the midlet it can terminate.
     */
    private MIDlet midlet;
    /**
     * Static, so each new ErrorPage replaces the shared translator with the current "Language"
     * plugin.
     */
    private static Translator translator;
    
    /**
     * Dialog owner for non-terminal errors. Exit dismisses the dialog only when this is set.
     */
    StandardForm parent;
    /**
     * Create the dialog.
     * 
     * @param aMsg
     *            The message.
     * @param aMidlet
     *            The current MIDlet.
     * @param aTerminal
     *            Whether the application exits when the error is acknowledged.
     */
    public ErrorPage(String aMsg, MIDlet aMidlet, boolean aTerminal) {
        message = aMsg;
        midlet = aMidlet;
        terminal = aTerminal;

        // The fields must be set before the widgets are built, because the layout reads message.
        initialise();
    }

    private void initialise() {
        // A core plugin failure comes before the Language plugin is loaded, so the page loads its
        // own strings then.
        if ((translator = (Translator) PluginManager.getManager().getPlugin("Language")) == null) {
            translator = new Translator();
            translator.initialise(new Preferences(Translator.PLUGIN_NAME));
        }
        setBackground(null, 0);
        Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // The heading and the message are both drawn in white (0xFFFFFF).
        StringAttr headingString = new StringAttr(translator.getKey("error.title"), titleFont, 0xFFFFFF);
        StringWidget heading = new StringWidget(headingString, false);

        FormData data = new FormData();
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);

        StringAttr errString = new StringAttr(message, null, 0xFFFFFF);
        StringWidget sWidget;

        data = new FormData();
        // Attaches the message below the heading.
        data.top = new FormAttachment(heading);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        
        sWidget = new StringWidget(errString, false);
        sWidget.setLayoutData(data);

        exitCmd = new Command(translator.getKey("uc.exit"), Command.EXIT, 1);

        append(heading);
        append(sWidget);
        this.addCommand(exitCmd);
        this.setCommandListener(this);
    }

    // respond to user clicking exit
    public final void commandAction(final Command aCmd, final Displayable aDisplayable) {
    	// Exit ends the MIDlet for terminal errors and closes the dialog for non-terminal ones.
    	// Other commands are ignored.
    	if (aCmd == exitCmd) {
            // if enabled and non null
            if ((terminal) && (midlet != null)) {
                midlet.notifyDestroyed();
            }
            else if(!terminal && parent != null)
            	parent.dismissDialog();
        } 
    }
}

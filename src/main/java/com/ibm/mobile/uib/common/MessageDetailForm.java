package com.ibm.mobile.uib.common;

import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.alerter.Alerter;
import com.ibm.mobile.uib.plugins.core.audioplayer.Audio;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Action;
import com.ibm.mobile.uib.plugins.core.comms.messaging.UIBMessage;
import com.ibm.mobile.uib.plugins.core.comms.messaging.UIBPayload;
import com.ibm.mobile.uib.plugins.core.lang.Translator;
import com.ibm.mobile.uib.plugins.core.logging.LogManager;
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

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * The detailed message dialog.
 */
public final class MessageDetailForm extends StandardForm implements CommandListener
{
	/** The message to be shown.*/
	protected UIBMessage msg;
	
	/** Widget to show the msg. */
	protected StringWidget msgWidget;
	
	/** Widget to display the bg image. */
	protected StringWidget imgWidget;
	
	/** The layout data for the msg widget. */
	protected FormData msgFormData;
	
	/** The layout data for the img widget. */
	protected FormData imgFormData;
	
	/** The window this dialog was generated from.*/
	protected StandardForm parent;
	
	/** The dialog close command.*/
	protected Command closeCmd;
	
	/** The log manager. */
	protected LogManager log;
	
	/** The alerter allows spoken alerts. */
	protected Alerter alerter;

	/** The audio player. */
	protected Audio audio;
	
	/**
	 * The background image. <code>null</code> if none for this message.
	 */
	protected Image bgImage = null;
	
	/** Name of the default bg image. */
	private String BG_IMAGE_NAME = "/images/tback.png";
	
	/**
	 * Vector of action commands.
	 */
	protected Vector actionCommands = new Vector();
	
	
	/** The URL command.*/
	protected Command urlCmd;
	
	/** The audio command.*/
	protected Command audioCmd;
	
	/** The language translator. */
	protected static Translator translator;
	
	/** The name of the topic that this message was received on. */
	private String currentTopicName;
	
	/**
	 * Default constructor.
	 */
	public MessageDetailForm()
	{
		// Plugins are looked up by name from the plugin manager. Alerter and audio are
		// null-checked where they are used, so those two may be absent.
		log = (LogManager)PluginManager.getManager().getPlugin(
			"LogMgr");
		alerter = (Alerter)PluginManager.getManager().getPlugin("Alerter");
		audio = (Audio)PluginManager.getManager().getPlugin("Audio");
		// The translator field is static, so each new form replaces the instance that all forms
		// share.
		translator = (Translator)PluginManager.getManager().getPlugin("Language");
		msgWidget = new StringWidget("", false);
		imgWidget = new StringWidget("", false);
		msgFormData = new FormData();
		// The message sits 2 pixels below the image widget. setMessage re-attaches it to the form
		// top when there is no image.
		msgFormData.top = new FormAttachment(imgWidget, 2);
		msgFormData.left = new FormAttachment(0,2);
		// The first argument is a percentage and the second an offset, so 0 and 100 pin both edges
		// with a 2-pixel margin.
		msgFormData.right = new FormAttachment(100, -2);
		msgWidget.setLayoutData(msgFormData);
		imgFormData = new FormData();
		imgFormData.top = new FormAttachment(0,2);
		imgFormData.left = new FormAttachment(0, 2);
		imgFormData.right = new FormAttachment(100, -2);
		imgWidget.setLayoutData(imgFormData);
		// The image widget is appended first so it comes above the message in form order.
		this.append(imgWidget);
		this.append(msgWidget);
		this.setCommandListener(this);
		closeCmd = new Command(translator.getKey("messagedetailform.close"),
			Command.BACK, 1);
		urlCmd = new Command(translator.getKey("messagedetailform.details"),
			Command.ITEM, 1);
		audioCmd = new Command(translator.getKey("messagedetailform.replay"),
			Command.ITEM, 1);
	}
	
	/**
	 * Sets the details of the message to be shown in this dialog.
	 * @param parentForm The parent form that must be disabled
	 * @param aMsg The message to display
	 */
	public final void setMessage(StandardForm parentForm, UIBMessage aMsg)
	{
		// The parent must be set here because close removes commands from it and asks it to
		// dismiss the dialog.
		this.msg = aMsg;
		this.parent = parentForm;
		
		
		// get the payload from the message
		UIBPayload payload = msg.getPayload();
		
		// set the title bar
		String subj = payload.getSubject();
		// HEADER SUBJECT
		setCurrentTopicName(msg.getSource().getTopic());
		if (subj != null)
		{
			// A null subject leaves whatever status was set before.
			setStatus(subj, Style.getDefaultFont(), 32, 1, null);
		}
				
		// AUDIO
		String audioLink = payload.getAudioURL();
		// Audio starts as soon as the message is set. The replay command plays it again later.
		if (audio != null && audioLink.length() != 0)
		{
			 audio.playAudio(audioLink);
		}
		
		// set the bg image
		
		String img = payload.getImageURL();
		if (img != null)
		{
			try
			{	
				bgImage = Toolkit.createImage(img);
				// This centres the image horizontally. For example, a form width of 176 and an
				// image width of 120 give a gap of 56 and a left offset of 28. An image wider than
				// the form gives a negative gap and keeps offset 0.
				int gap = this.getWidth() - bgImage.getWidth();
				int left = 0;
				if (gap > 0)
				{
					left = gap / 2;
				}
				
				imgFormData.left = new FormAttachment(0, left);
				imgWidget.setItems(bgImage);
				imgWidget.setLayoutData(imgFormData);
				// The widget was removed if the previous message had no image, so it is appended
				// again here.
				this.append(imgWidget);
				msgFormData.top = new FormAttachment(imgWidget, 2);
			}
			catch (IOException ioe)
			{
				// A failed load falls through to the no-image branch below.
				img = null;
			}
		}
		if (img == null)
		{
			// With no image, the message is attached to the form top so no blank space is left
			// above it.
			this.remove(imgWidget);
			imgWidget.setItems("");
			bgImage = null;
			msgFormData.top = new FormAttachment(0,2);
		}
		
		// MESSAGE BODY
		String body = payload.getBody();
		if (body != null)
		{
			// set the text colour from the general preferences
			int colour = getPreferenceMgr().getGeneralPreferences().getDefaultTextColour();
			
			// set the message
			StringAttr msgStrAttr = new StringAttr(body, Style.getDefaultFont(), colour);
			// The text colour is read from preferences each time, so a change applies from the
			// next message.
			msgWidget.setItems(msgStrAttr);
		}
		else
		{
			// clear the existing message (if any)
			msgWidget.setItems("");
		}
		
		// ACTIONS
		handleActions(payload);
		
		// add the close command
		this.addCommand(closeCmd);
		
		// Layout has to follow all the widget and attachment changes above.
		this.doLayout();
		
		// This scrolls back to the top so a reused form does not keep the previous message's
		// scroll position.
		this.setViewLocation(0,0);
	}
	
	/**
	 * Handles actions.
	 * @param payload The payload to display
	 */
	protected final void handleActions(UIBPayload payload)
	{
		// The form is reused across messages, so the previous message's action commands are
		// removed first to stop them accumulating.
		int size = actionCommands.size();
		for (int i = 0; i < size; i++)
		{
			this.removeCommand((ActionCommand)actionCommands.elementAt(i));
		}
		actionCommands.removeAllElements();
		
		Action[] actions = payload.getActions();
		size = actions.length;
		if (size != 0)
		{
			for (int i = 0; i < size; i++)
			{
				ActionCommand ac = new ActionCommand(actions[i]);
				this.addCommand(ac);
				actionCommands.addElement(ac);
			}
		}
		
		// The command is also removed when the URL is empty, because it may remain from the
		// previous message. The audio command below follows the same rule, and needs the audio
		// player too.
		if (!payload.getURL().equals(""))
		{
			this.addCommand(urlCmd);
		}
		else
		{
			this.removeCommand(urlCmd);
		}
		if (audio != null && !payload.getAudioURL().equals(""))
		{
			this.addCommand(audioCmd);
		}
		else
		{
			this.removeCommand(audioCmd);
		}
	}
	
	/**
	 * <A>getPreferenceMgr</A> returns the singleton <CODE>PreferencesManager</CODE> object.
	 * @return The singleton <CODE>PreferencesManager</CODE> object.
	 */
	protected final PreferencesManager getPreferenceMgr() 
	{
		return (PreferencesManager.getInstance());
	}
	
	/**
	 * Allows alphanum keys to be handled.
	 * @param keyCode The keycode that has been pressed
	 */
	public final void keyPressed(int keyCode)
	{
		System.out.println("KeyCode: "+(char)keyCode);
		String key = new Character((char)keyCode).toString();
		
		// Only the first action whose key matches the pressed character responds.
		int i = 0;
		while (i < actionCommands.size())
		{
			if (!((ActionCommand)actionCommands.elementAt(i)).getKey().equals(key))
			{
				i++;
				continue;
			}
			
			// we found an action
			((ActionCommand)actionCommands.elementAt(i)).respond();
			// The action responds before close removes its command.
			if (((ActionCommand)actionCommands.elementAt(i)).getCloseWindow()) this.close();
			return;
		}
	}
	
	/**
	 * Handles the commands on this form.
	 * @param c The command
	 * @param aDisplayable The calling component
	 */
	public final void commandAction(Command c, Displayable aDisplayable)
	{
		if(c == closeCmd)
		{
			// close the message
			this.close();
		}
		else if (c == audioCmd)
		{
			UIBPayload payload = msg.getPayload();
			audio.playAudio(payload.getAudioURL());
		}
		else if (c == urlCmd)
		{	
			UIBPayload payload = msg.getPayload();
			
			try
			{
				// launch the URL - if it fails, log a warning
				UniversalCommunicator.getInbox().platformRequest(payload.getURL());
			}
			catch(ConnectionNotFoundException cnfe)
			{
				log.warning("URL could not be launched for message '"+payload.getSubject()+"'");
			}
		}
		else if (c instanceof ActionCommand)
		{
			((ActionCommand)c).respond();
			if (((ActionCommand)c).getCloseWindow()) close();
		}
	}

	/**
	 * Closes the dialog.
	 */
	public final void close()
	{
		if (alerter != null)
		{
			alerter.stopVibrating();
			alerter.stopFlashing();
		}
		if (audio != null) audio.stopAudio();
		int size = actionCommands.size();
		ActionCommand actCmd = null;
		for (int i = 0; i < size; i++)
		{
			actCmd = (ActionCommand)actionCommands.elementAt(i);
			this.removeCommand(actCmd);
			// Each action command is removed from both this form and the parent form.
			parent.removeCommand(actCmd);
		}
		actionCommands.removeAllElements();
		this.removeCommand(closeCmd);
		parent.removeCommand(closeCmd);
		setCurrentTopicName(null);
		// The parent dismisses the dialog last, after alerts, audio and commands have been
		// cleared.
		parent.dismissDialog();
	}


	/**
	 * Sets the display as the top level display.
	 */
	public final void hasFocus()
	{
		// start speaking
		if (alerter != null && msg != null)
		{
			// The body is spoken every time the form gains focus, not only the first time.
			alerter.tts(msg.getPayload().getBody());
		}
	}

	/**
	 * Sets the name of the topic that this message was received on.
	 * @param topicName The name of the topic that this message was 
	 * received on. If set to <code>null</code> no topic association will
	 * be made (i.e. this is a "topic-less" message).
	 */
	public final void setCurrentTopicName(String topicName)
	{
		currentTopicName = topicName;
	}
}

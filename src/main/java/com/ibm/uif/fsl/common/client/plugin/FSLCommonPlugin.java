/*
 * Base for visual plugins that display one incoming message at a time: messageArrived parses the
 * data string into a CommonPayload, then fills the title, one message widget per paragraph and an
 * optional image, speaks or blinks the tab, plays an audio URL and turns the payload's actions
 * into soft commands, key shortcuts or entries in a list dialog. The commands and keys vectors run
 * parallel to the current payload's action array, so commandAction, keyPressed and the list
 * listener all find the action to run by index. The responseActionsInList flag decides which of
 * the two action views the next message gets. executeAction sets that flag, and picking an entry
 * from the list clears it.
 */
package com.ibm.uif.fsl.common.client.plugin;

import com.ibm.mobile.uib.Common;
import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.plugins.AbstractVisualPlugin;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Action;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;
import com.ibm.mobile.uib.plugins.core.lang.Translator;
import com.ibm.mobile.uib.plugins.core.prefs.PreferenceException;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;
import com.ibm.mobile.uib.util.Style;
import com.ibm.rtk.Composite;
import com.ibm.rtk.CustomWidget;
import com.ibm.rtk.FormAttachment;
import com.ibm.rtk.FormData;
import com.ibm.rtk.Keymap;
import com.ibm.rtk.ListWidget;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringAttr;
import com.ibm.rtk.StringWidget;
import com.ibm.rtk.ValueListener;
import com.ibm.uif.fsl.common.MIAClientMidlet;
import com.ibm.uif.fsl.common.action.ActionsManager;
import com.ibm.uif.fsl.common.action.ToHelpCommand;
import com.ibm.uif.fsl.common.action.ToPluginCommand;
import com.ibm.uif.fsl.common.client.composite.CommonStandardForm;
import com.ibm.uif.fsl.common.client.composite.FslPopupForm;
import com.ibm.uif.fsl.common.client.composite.KeyListener;
import com.ibm.uif.fsl.common.client.payload.CommonPayload;
import com.ibm.uif.fsl.common.client.plugin.location.CommonBTLocationProvider;
import com.ibm.uif.fsl.data.DataRequest;
import com.ibm.uif.fsl.data.images.ImageManager;
import com.ibm.uif.fsl.data.plugin.IDataListener;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public abstract class FSLCommonPlugin extends AbstractVisualPlugin implements IDataListener, KeyListener {

	/**
	 * Plays one audio locator at a time and keeps the last player so the next call can stop and
	 * close it first. playSound invokes run() directly, so playback is set up on the caller's
	 * thread.
	 */
	private final class PlaySoundThread implements Runnable, PlayerListener {

		private String audio;

		private Player player;

		public PlaySoundThread() {
		}

		public final void setAudio(String audio) {
			this.audio = audio;
		}

		/**
		 * Any failure in creating, realising or starting the player is shown as text in the first
		 * message widget, followed by a relayout, so msgWidgets must already hold a widget.
		 */
		public final void run() {
			try {
				// Close previous player
				if (player != null) {
					if (player.getState() == Player.STARTED) {
						player.stop();
					}
					if (player.getState() != Player.CLOSED) {
						player.close();
					}
					// Not kept once closed: stop() would throw on it if no new player is made.
					player = null;
				}

				// Manager.createPlayer takes a locator string, and realize() must come before
				// getControl returns controls such as VolumeControl.
				player = Manager.createPlayer(audio);
				player.realize();

				/* Get volume controller for preset 70% volume */
				VolumeControl vc = (VolumeControl) player
						.getControl("VolumeControl");

				// VolumeControl levels run from 0 to 100, so 70 is seventy percent of full volume.
				vc.setLevel(70);
				player.start();

			} catch (Exception e) {
				((StringWidget) msgWidgets.elementAt(0)).setItems("Failed to play sound : " + e.getMessage() + " " + audio);
				mainDisplay.doLayout();
			}
		}

		/**
		 * MediaException from stop() is only printed; the player stays referenced until the next
		 * run() closes it.
		 */
		public final void stop() {
			if (player != null) {
				try {
					player.stop();
				} catch (MediaException e1) {
					e1.printStackTrace();
				}
			}
		}

		public final void playerUpdate(Player player, String event, Object data) {
			if (event.equals(PlayerListener.STOPPED)) {
				player.close();
				player.removePlayerListener(this);
			}
		}

	}

	private Preferences pluginPreference = null;

	private Timer blinkTimer = null;

	boolean blinkStep = false;

	Image blinkImage = null;

	private StringWidget imgWidget;

	/**
	 * Holds one StringWidget per paragraph of the current body, in display order.
	 * initialiseDisplay adds the first one, and showMessage grows or shrinks the list to match the
	 * paragraph count.
	 */
	private Vector msgWidgets = new Vector();

	private StringWidget title;

	protected FormData imgFormData;

	protected FormData msgFormData;

	protected CommonPayload currentPayLoad;

	/**
	 * Holds one Command per action of the current payload, in action order, including commands not
	 * placed on the display, so indexOf(command) is also the action index.
	 */
	private Vector commands = new Vector();

	/**
	 * Holds one shortcut string per action, in action order. Actions without a key get the
	 * three-character filler "XXX", which no one-character key string can match.
	 */
	private Vector keys = new Vector();

	/**
	 * When true, actions of the next message are listed in listDetailForm as a dialog instead of
	 * being added as commands.
	 */
	protected boolean responseActionsInList = false;

	protected StandardForm listDetailForm;

	protected ListWidget listActionsWidget;

	protected int lastSelectedIndex = -1;

	private boolean isImageAboveMessage = true;

	private static Translator translator;

	/**
	 * Static arrow icon shared by all instances and placed before each action label in the list
	 * dialog; every constructor call loads it again.
	 */
	public static Image arrowRight;

	/**
	 * Divisor for the image's share of the width in side-by-side layout: with 2 the image's right
	 * edge sits at the 50 percent attachment.
	 */
	public static int messageVSimage = 2;

	private Command showVideo = null;

	/**
	 * Text to be read by text-to-speech. showContent rebuilds it, and hasFocus speaks it again.
	 */
	protected StringBuffer ttsMessage = new StringBuffer();
	private PlaySoundThread playSoundThread;

	public FSLCommonPlugin(String name, String description) {
		super(name, description, null);
		arrowRight = loadImage("fleche_droite.png");
	}

	/**
	 * Returns a string preference stored in the general prefs.
	 * 
	 * @param key
	 * @param defaultVal
	 * @return String preference at the given key, or the default value if the
	 *         key isn't found.
	 */
	public static String extractGeneralPref(String key, String defaultVal) {
		// Any PreferenceException is swallowed, so the default comes back both when the key is
		// absent and when loading fails.
		String value = defaultVal;
		Preferences p = new Preferences("General-Prefs");
		try {
			p.load();
			// An empty store is first filled from the application property named by
			// GENERAL_PREFS_KEY, so the lookup below sees those values.
			if (p.isEmpty()) {
				p.store(UniversalCommunicator.getInbox()
						.getAppProperty(Common.GENERAL_PREFS_KEY));
			}
			value = p.getString(key);
			if (value == null) {
				value = defaultVal;
			}
		} catch (PreferenceException pex) {
		}
		return value;
	}

	/**
	 * The Translator plugin is looked up once and cached in a static field shared by all
	 * instances.
	 */
	public static String getNLSString(String aKey) {
		if (translator == null)
			translator = (Translator) PluginManager.getManager().getPlugin(
					Translator.PLUGIN_NAME);
		String result = translator.getKey(aKey);
		if (result != null && result.length() > 0) {
			int i;
			// Turns each two-character backslash-n sequence into a real newline, e.g. the text
			// a\nb becomes a, newline, b. A null or empty translation is returned unchanged.
			while ((i = result.indexOf("\\n")) >= 0) {
				result = result.substring(0, i) + '\n' + result.substring(i + 2);
			}
			return result;
		}
		return result;
	}

	/**
	 * The preferences are kept before super.initialise runs, because getBackgroundImage and
	 * getColor read pluginPreference. title must already exist here, because a Tab-title
	 * preference is written into it.
	 */
	public void initialise(Preferences aPreferences) {
		pluginPreference = aPreferences;
		super.initialise(aPreferences);
		String blinkIconName;

		if ((blinkIconName = aPreferences.getString("tab-icon-blink")) != null) {
			blinkImage = loadImage(blinkIconName);
		}

		if (aPreferences.get("Tab-title") != null) {
			String s = aPreferences.getString("Tab-title");
			title.setItems(s);
		}

		if (aPreferences.get("image_above") != null) {
			String s = aPreferences.getString("image_above");
			// Only the exact string "true" enables the stacked layout; any other value selects
			// side-by-side.
			setImageAboveMessage(s.equals("true"));
		}
		showVideo = new Command(getNLSString("showVideo"), Command.ITEM, 1001);
	}

	/**
	 * A BG-Image preference wins when it loads; a missing key, a failed load or an exception all
	 * fall back to the inherited background.
	 */
	protected final Image getBackgroundImage() {
		Image image = null;

		String preferenceBGImage = null;
		if (pluginPreference.get("BG-Image") != null) { // Preferenced
			// background image
			preferenceBGImage = pluginPreference.getString("BG-Image");
		}

		try {

			if (preferenceBGImage != null) {
				image = loadImage(preferenceBGImage);
				// loadImage gives null, not an exception, for an image it cannot load.
				if (image == null) {
					image = super.getBackgroundImage();
				}
			} else {
				image = super.getBackgroundImage();
			}

		} catch (Exception e) {
			e.printStackTrace();
			image = super.getBackgroundImage();
		}
		return image;
	}

	protected final int getTitleTextColor() {
		return getColor("text-title-colour");

	}

	protected final int getBodyTextColor() {
		return getColor("text-body-colour");

	}

	/**
	 * The preference is read as hexadecimal, e.g. "FF0000" gives 16711680 (red). A missing key or
	 * an unparsable value yields the general default text colour.
	 */
	private final int getColor(String key) {
		int color = 0;
		String prefColor = null;
		if (pluginPreference.get(key) != null) { // Preferenced colour
			prefColor = pluginPreference.getString(key);
		}

		try {

			if (prefColor != null) {
				color = Integer.parseInt(prefColor, 16);
			} else {
				color = getPreferenceMgr().getGeneralPreferences()
						.getDefaultTextColour();
			}

		} catch (Exception e) {
			color = getPreferenceMgr().getGeneralPreferences()
					.getDefaultTextColour();

		}

		return color;
	}

	/**
	 * The order matters: createTitle must run before manageTitleAttachement, and the first message
	 * widget must be in msgWidgets before manageImageAttachement, which returns at once on an
	 * empty list.
	 */
	protected StandardForm initialiseDisplay() {
		CommonStandardForm form = new CommonStandardForm(this);
		PreferencesManager.GeneralPreference gp = getPreferenceMgr().getGeneralPreferences();

		form.setBackground(getBackgroundImage(), gp.getDefaultBGColour());

		createTitle(getTitleTextColor());
		imgWidget = Style.createStringWidget("", getBodyTextColor(), true);

		StringWidget msgWidget = Style.createStringWidget("", getBodyTextColor(), true);
		msgWidgets.addElement(msgWidget);

		Image statusImage;
		int titleMarge;

		// The title's right edge is pulled left by the status logo's width so the heading does not
		// run under it; with no logo it keeps a 2-pixel margin.
		if ((statusImage = setConnectionStatusLogo(form, false)) == null) {
			titleMarge = -2;
		} else {
			titleMarge = -(statusImage.getWidth());
		}
		manageTitleAttachement(titleMarge);

		manageImageAttachement();

		form.append(title);
		form.append(msgWidget);
		form.append(imgWidget);

		initializeListActionDialog(gp);

		return form;
	}

	protected final void manageTitleAttachement(int marge) {
		FormData titleData = new FormData();
		titleData.top = new FormAttachment(0, 2);
		titleData.left = new FormAttachment(0, 2);
		titleData.right = new FormAttachment(100, marge);
		title.setLayoutData(titleData);
	}

	protected final StringWidget createTitle(int titleColour) {

		String value = getNLSString(name + "_plugin_title");
		if (value == null || value.length() == 0)
			value = name;
		title = Style.createHeading(value, titleColour);
		title.drawfocus = false;
		return title;
	}

	/**
	 * Stacked layout puts each message widget under the previous one, starting under the title,
	 * and then the image under the last message. Side-by-side layout is chosen only when the image
	 * is not above and the image widget holds an Image. The image then sits under the title in the
	 * left part of the width, and the messages stack to its right. imgFormData and msgFormData
	 * keep the last FormData built.
	 */
	protected final void manageImageAttachement() {

		if (msgWidgets.size() == 0) {
			return;
		}

		StringWidget lastAboveWidget = title;

		if (isImageAboveMessage || imgWidget.getItems() == null
				|| !(imgWidget.getItems() == null || imgWidget.getItems() instanceof Image)) {

			for (int i = 0; i < msgWidgets.size(); i++) {

				msgFormData = new FormData();
				msgFormData.top = new FormAttachment(lastAboveWidget, 2);
				msgFormData.left = new FormAttachment(0, 2);
				msgFormData.right = new FormAttachment(100, -2);
				((StringWidget) msgWidgets.elementAt(i)).setLayoutData(msgFormData);

				lastAboveWidget = (StringWidget) msgWidgets.elementAt(i);
			}
			imgFormData = new FormData();
			imgFormData.top = new FormAttachment(lastAboveWidget, 2);
			imgFormData.left = new FormAttachment(0, 2);
			imgFormData.right = new FormAttachment(100, -2);
			imgWidget.setLayoutData(imgFormData);

		} else {

			imgFormData = new FormData();
			imgFormData.top = new FormAttachment(lastAboveWidget, 2);
			imgFormData.left = new FormAttachment(0, 2);
			imgFormData.right = new FormAttachment(100 / messageVSimage, -2);
			imgWidget.setLayoutData(imgFormData);
			for (int i = 0; i < msgWidgets.size(); i++) {

				msgFormData = new FormData();
				msgFormData.top = new FormAttachment(lastAboveWidget, 2);
				msgFormData.left = new FormAttachment(imgWidget, 2);
				msgFormData.right = new FormAttachment(100, -2);
				((StringWidget) msgWidgets.elementAt(i)).setLayoutData(msgFormData);

				lastAboveWidget = (StringWidget) msgWidgets.elementAt(i);
			}

		}
	}

	/**
	 * Builds the dialog form used in list mode: a scrollable single-column list with the general
	 * highlight colour, attached with 2-pixel offsets to fill the form.
	 */
	protected final void initializeListActionDialog(PreferencesManager.GeneralPreference gp) {
		listDetailForm = new StandardForm();
		listDetailForm.setBackground(getBackgroundImage(), gp.getDefaultBGColour());
		listActionsWidget = new ListWidget(Font.getDefaultFont(), 1);
		listActionsWidget.highlightbg = getPreferenceMgr().getGeneralPreferences()
				.getDefaultHLColour();
		listActionsWidget.drawfocus = false;
		listActionsWidget.autoscroll = true;
		Composite listScroll = listActionsWidget.attachScroll(false);
		listActionsWidget.setCriteria(1);

		FormData formData = new FormData();
		formData.top = new FormAttachment(2, 2);
		formData.left = new FormAttachment(2, 2);
		formData.right = new FormAttachment(100, -2);
		formData.bottom = new FormAttachment(100, -2);

		listScroll.setLayoutData(formData);

		listDetailForm.append(listScroll);
	}

	/**
	 * Adds the exit command each time the plugin is enabled, after the inherited enable.
	 */
	public final void enable() {
		super.enable();

		addManagedActions();
	}

	public void addManagedActions() {
		getDisplay().addCommand(ActionsManager.getActionsManager().getExitAction());
	}

	public void removeManagedActions() {
		getDisplay().removeCommand(ActionsManager.getActionsManager().getExitAction());
	}

	/**
	 * In command mode an alert payload first brings this plugin to the front and alerts before the
	 * content is shown. In list mode only the dialog is opened, and the list is filled by
	 * generateCommands further down.
	 */
	public void messageArrived(Message aMessage) {
		currentPayLoad = getPayLoad(aMessage.getDataString());
		if (!responseActionsInList) {
			if (currentPayLoad.isAlert()) {
				((MIAClientMidlet) UniversalCommunicator.getInbox())
						.showPlugin(this);
				alerter.alert();
			}
			showContent(currentPayLoad);

		} else {
			// The list's listener is detached while the dialog opens and the new action entries
			// are appended; a fresh one is attached once the list is built.
			listActionsWidget.setListener(null);
			Style.showAsDialog(mainDisplay, listDetailForm, 1);

		}
		initializeVideoCommand(currentPayLoad);
		generateCommands(currentPayLoad.getActions());

		if (responseActionsInList) {
			// Preselects the first action entry, which generateAction appended in action order.
			listActionsWidget.selectedindex = 0;
			listActionsWidget.selected = (CustomWidget) listActionsWidget.v
					.elementAt(0);

		}
		listActionsWidget.setListener(new ValueListener() {
			public boolean valueNotify(int typ, Object obj) {

				// -2 is a plain data notification (spoken), anything else selects the action
				if (responseActionsInList && typ != -2) {
					if (obj instanceof StringWidget) {
						// List mode is switched off before executeAction, so a response containing
						// #search or catalog can switch it back on for the next message.
						responseActionsInList = false;
						// The entry's position in the list equals the index of its action, because
						// entries are appended in action order.
						int i = listActionsWidget.v.indexOf(obj);
						lastSelectedIndex = i;
						if (i != -1) {
							listActionsWidget.setHighlight(i);
							listActionsWidget.removeAll();
							listDetailForm.dispose();
							mainDisplay.dismissDialog();

							executeAction(currentPayLoad.getActions()[i]);
						}
					}
				} else {
					if (typ == -2) {
						if (obj instanceof StringWidget) {
							speak(((StringWidget) obj).getData());
						}
					}
				}

				return false;
			}
		});

		mainDisplay.doLayout();
		listDetailForm.doLayout();

		// Audio starts last, after both forms are laid out; an empty or null URL only stops any
		// sound still playing.
		playSound(currentPayLoad.getAudioURL());
	}

	/**
	 * The previous sound is stopped before the empty check, so a message with no audio also
	 * silences the last one.
	 */
	private final void playSound(String audioURL) {

		if (playSoundThread == null) {
			playSoundThread = new PlaySoundThread();
		}

		playSoundThread.stop();

		if (audioURL == null || audioURL.length() == 0) {
			return;
		}

		playSoundThread.setAudio(audioURL);
		playSoundThread.run();

	}

	/**
	 * Names without a leading slash are looked up under /images/, e.g. "fleche_droite.png" becomes
	 * "/images/fleche_droite.png". A null name or an IOException gives null.
	 */
	protected final Image loadImage(String imageName) {
		try {
			if (imageName != null) {
				if (!imageName.startsWith("/")) {
					imageName = "/images/" + imageName;
				}
				return ImageManager.getImage(imageName);
			}
		} catch (IOException e) {
			log(e);
		}
		return null;
	}

	protected final CommonPayload getPayLoad(String dataString) {
		return new CommonPayload(dataString);
	}

	/**
	 * The show-video command is removed first and only added back when the payload has a non-empty
	 * URL, so it never appears twice.
	 */
	protected final void initializeVideoCommand(CommonPayload payload) {
		mainDisplay.removeCommand(showVideo);
		if ((payload.getURL() != null) && (payload.getURL().length() > 0)) {
			mainDisplay.addCommand(showVideo);
		}
	}

	/**
	 * ttsMessage is reset and then filled by showTitle and showMessage in that order. A focused
	 * plugin speaks it at once; otherwise the tab icon blinks until hasFocus speaks it.
	 */
	protected final void showContent(CommonPayload payload) {
		ttsMessage = new StringBuffer();
		showImage(payload);
		showTitle(payload);
		showMessage(payload);
		manageImageAttachement();
		if (focus) {
			speak(ttsMessage);
		} else {
			blinkIcon(true);
		}

	}

	protected void showMessage(CommonPayload payload) {
		showMessage(payload.getBody());
	}

	/**
	 * The body is split at each newline (char 10), e.g. "a\nb\n" gives three paragraphs: "a", "b"
	 * and "". When the count differs from the widget count, every message widget and the image are
	 * taken off the form. The list is resized, and the widgets are appended again with the image
	 * last before the attachments are rebuilt. Any Throwable is only logged.
	 */
	protected void showMessage(String messageContent) {
		try {
			if (getMsgWidgets() != null && getMsgWidgets().size() > 0 && messageContent != null) {

				String paraString = messageContent;
				Vector paragraphs = new Vector();
				int indexOfReturn;
				while ((indexOfReturn = paraString.indexOf(10)) >= 0) {
					paragraphs.addElement(paraString.substring(0, indexOfReturn));
					paraString = paraString.substring(indexOfReturn + 1);
				}
				paragraphs.addElement(paraString);

				if (paragraphs.size() != getMsgWidgets().size()) {
					// remove all widget
					for (int i = 0; i < getMsgWidgets().size(); i++) {
						getDisplay().remove((StringWidget) getMsgWidgets().elementAt(i));
					}
					if (imgWidget != null) {
						getDisplay().remove(imgWidget);
					}

					while (paragraphs.size() > getMsgWidgets().size()) {
						StringWidget msgWidget = Style.createStringWidget("", getBodyTextColor(), true);

						getMsgWidgets().addElement(msgWidget);
					}

					while (paragraphs.size() < getMsgWidgets().size()) {
						StringWidget msgWidget = (StringWidget) getMsgWidgets().lastElement();
						getMsgWidgets().removeElement(msgWidget);
					}

					for (int i = 0; i < getMsgWidgets().size(); i++) {
						getDisplay().append((StringWidget) getMsgWidgets().elementAt(i));
					}
					if (imgWidget != null) {
						getDisplay().append(imgWidget);
					}
					manageImageAttachement();

				}
				for (int i = 0; i < paragraphs.size(); i++) {
					((StringWidget) getMsgWidgets().elementAt(i)).setItems((String) paragraphs.elementAt(i));
				}
				// The spoken text gets the whole body after a " : " separator, following the
				// subject added by showTitle.
				ttsMessage.append(" : " + messageContent);
				ttsMessage.append("\n");

			}
		} catch (Throwable th) {
			log.severe(th.getMessage());
		}
	}

	/**
	 * The image widget is emptied first. An empty image URL leaves it empty, and a cached image is
	 * scaled in at once. Otherwise a getImage request carrying the URL and this plugin's name is
	 * sent, and the widget stays empty until imageArrived is called.
	 */
	protected void showImage(CommonPayload payload) {
		getImgWidget().setItems(null);
		if (imgWidget != null) {
			Image image = null;
			String imageUrl;
			if ((imageUrl = payload.getImageURL()).length() > 0) {
				try {
					if ((image = ImageManager.getImage(imageUrl)) == null) {
						DataRequest.getDataRequest().sendRequest("getImage?" + imageUrl + "#" + this.getName());
					} else {
						imageArrived(image);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * The scale factor is the smaller of the width ratio and the height ratio, where the height
	 * excludes the title. Example: a 240x320 display, a 20-pixel title and a 480x300 image give
	 * width 0.5 and height 1.0, so the image becomes 240x150. In side-by-side layout the width
	 * ratio is halved to 0.25, giving 120x75.
	 */
	public final void imageArrived(Image image) {
		if (image != null) {
			Image resizedImage = null;
			double destWidth = mainDisplay.getWidth() / (double) image.getWidth();
			if (!isImageAboveMessage)
				destWidth = destWidth / 2;
			double destHeight = mainDisplay.getHeight();
			if (getTitle() != null)
				destHeight -= getTitle().getMinContentHeight();
			destHeight /= (double) image.getHeight();

			if (destWidth < destHeight)
				resizedImage = rescaleImage(image, (int) (image.getWidth() * destWidth), (int) (image.getHeight() * destWidth));
			else
				resizedImage = rescaleImage(image, (int) (image.getWidth() * destHeight), (int) (image.getHeight() * destHeight));

			imgWidget.setItems(resizedImage);
		} else {
			imgWidget.setItems(null);
		}
		manageImageAttachement();
		mainDisplay.doLayout();
	}

	/**
	 * Nearest-neighbour scaling: for each destination pixel the clip is set to that single pixel
	 * and the whole source is drawn shifted so source pixel (dx, dy) lands there. For example,
	 * halving a 100-pixel-wide image maps x=10 to dx=20, drawn at offset -10. The final
	 * createImage call returns an immutable copy.
	 */
	protected final Image rescaleImage(Image originalImage, int dstWidth, int dstHeight) {

		int srcWidth = originalImage.getWidth();
		int srcHeight = originalImage.getHeight();

		Image imgCopy = null;
		imgCopy = Image.createImage(dstWidth, dstHeight);

		Graphics draw = imgCopy.getGraphics();

		int dx = 0, dy = 0;
		for (int y = 0; y < dstHeight; y++) {
			for (int x = 0; x < dstWidth; x++) {
				draw.setClip(x, y, 1, 1);
				dx = x * srcWidth / dstWidth;
				dy = y * srcHeight / dstHeight;
				draw.drawImage(originalImage, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
			}
		}

		return (Image.createImage(imgCopy));
	}

	protected final void showTitle(CommonPayload payload) {
		try {
			if (title != null && payload.getSubject() != null) {
				title.setItems(payload.getSubject());

				ttsMessage.append(payload.getSubject());
				ttsMessage.append("\n");
			}
		} catch (Throwable th) {
			log.severe(th.getMessage());
		}
	}

	/**
	 * Rebuilds commands and keys in step with the action array. A key starting with "!" is kept as
	 * a shortcut only: "!5" stores key "5", and the command is recorded but not put on the
	 * display.
	 */
	private final void generateCommands(Action[] actions) {
		removeActions();
		keys.removeAllElements();

		if (actions != null) {
			for (int i = 0; i < actions.length; i++) {
				String aKey = "XXX";
				boolean isCommand = true;
				if (actions[i].getKey() != null) {
					aKey = actions[i].getKey();
					if (aKey.startsWith("!")) {
						aKey = aKey.substring(1);
						isCommand = false;
					}
				}

				keys.addElement(aKey);

				generateAction(actions[i], isCommand);
			}
		}
	}

	protected final void removeActions() {
		// remove Old actions
		for (int i = 0; i < commands.size(); i++) {
			if (commands.elementAt(i) != null) {
				mainDisplay.removeCommand((Command) commands.elementAt(i));
			}
		}
		commands.removeAllElements();
	}

	/**
	 * In list mode the action becomes a list entry (arrow icon then label) and nothing is added to
	 * commands, so commands and action indexes only line up in command mode.
	 */
	protected final void generateAction(Action action, boolean addAsCommand) {
		if (!responseActionsInList) {
			Command cmd = new Command(action.getLabel(), Command.ITEM, 1001);

			addCommand(cmd, addAsCommand);

		} else {
			getPreferenceMgr().getGeneralPreferences();
			String content = "";
			int textColour = getPreferenceMgr()
					.getGeneralPreferences().getDefaultTextColour();

			StringWidget sw = Style.createStringWidget(content, textColour);

			Vector v = new Vector();
			v.addElement(arrowRight);
			v.addElement(action.getLabel());
			sw.setItems(v);
			listActionsWidget.append(sw);
		}
	}

	protected final void addCommand(Command cmd, boolean setCommand) {
		commands.addElement(cmd);
		if (setCommand)
			mainDisplay.addCommand(cmd);

	}

	/**
	 * Checks run in a fixed order: the exit command asks for confirmation, plugin-navigation
	 * commands run themselves (help first records this plugin as its origin), then this message's
	 * action commands are mapped to actions by index. The video command opens the payload URL
	 * through platformRequest.
	 */
	public void commandAction(Command command, Displayable dis) {
		if (command == ActionsManager.getActionsManager().getExitAction()) {

			((MIAClientMidlet) UniversalCommunicator.getInbox()).confirm();

		} else if (command instanceof ToPluginCommand) {

			if (command instanceof ToHelpCommand) {
				((ToHelpCommand) command).setFromPlugin(this);
			}
			((ToPluginCommand) command).execute();
		} else if (commands.contains(command)) {

			int i = commands.indexOf(command);
			executeAction(currentPayLoad.getActions()[i]);

		} else if (command == showVideo) {
			try {
				UniversalCommunicator.getInbox()
						.platformRequest(currentPayLoad.getURL());
			} catch (ConnectionNotFoundException e) {
				log.warning("URL could not be launched for message '"
						+ currentPayLoad.getURL() + "'");
			}
		} else {
			super.commandAction(command, dis);
		}
	}

	/**
	 * A response containing "#search" or "catalog" puts the plugin into list mode before the
	 * request is sent, so the reply's actions are offered as a list dialog.
	 */
	protected void executeAction(Action action) {
		String requiredAction = action.getResponse();
		if ((requiredAction.indexOf("#search") != -1)
				|| (requiredAction.indexOf("catalog") != -1)) {
			responseActionsInList = true;

		}

		DataRequest.getDataRequest().sendRequest(requiredAction);
	}

	/**
	 * Starts detection through the plugin registered as BT_Location_Provider; if none is
	 * registered, a popup says so.
	 */
	protected final void searchBluetoothDevice() {
		CommonBTLocationProvider bt;
		if ((bt = (CommonBTLocationProvider) PluginManager.getManager().getPlugin(
				"BT_Location_Provider")) != null) {
			bt.blueToothDetection();
		} else {
			FslPopupForm popup = new FslPopupForm(getDisplay(), "pas de provider BT", 0);
			popup.pop();
		}
	}

	public final StringWidget getImgWidget() {
		return imgWidget;
	}

	public final Vector getMsgWidgets() {
		return msgWidgets;
	}

	public final StringWidget getTitle() {
		return title;
	}

	/**
	 * Recomputes the attachments at once, so the image and message widgets must already exist when
	 * this is called.
	 */
	public final void setImageAboveMessage(boolean isImageAboveMessage) {
		this.isImageAboveMessage = isImageAboveMessage;
		manageImageAttachement();
	}

	public final void hasFocus() {
		// Stop the blinking icon
		blinkIcon(false);
		super.hasFocus();
		speak(ttsMessage);
	}

	/**
	 * Starting while a timer already runs and stopping with no timer are both no-ops, and without
	 * a blink icon nothing happens. The timer swaps between the blink icon and the no-focus icon
	 * every 500 ms, starting with the blink icon. Access to blinkTimer is synchronized on this
	 * plugin.
	 */
	protected final void blinkIcon(boolean doBlink) {
		if (blinkImage == null) {
			return;
		}

		synchronized (this) {
			if (doBlink == false) {
				if (blinkTimer != null) {
					blinkTimer.cancel();
					blinkTimer = null;
				}
			} else {
				if (blinkTimer == null) {
					TimerTask blinkTask = new TimerTask() {
						public final void run() {
							changeIcon(blinkStep ? blinkImage : noFocusIcon);
							blinkStep = !blinkStep;
						}
					};
					blinkTimer = new Timer();
					blinkStep = true; // Blink not normal
					blinkTimer.scheduleAtFixedRate(blinkTask, 0, 500);
				}
			}
		}
	}

	public final void lostFocus() {
		super.lostFocus();
	}

	/**
	 * Only String is spoken directly; StringBuffer and StringAttr are converted and passed back
	 * through, and any other type is ignored. Nothing is spoken when text-to-speech is off, and
	 * speech errors are only logged.
	 */
	protected final void speak(Object string) {
		if (isTTSEnabled() == false || string == null) {
			return;
		}
		if (string instanceof String) {
			try {
				if (alerter != null) {
					alerter.tts((String) string);
				}

			} catch (Throwable th) {
				log(th);
			}
		} else if (string instanceof StringBuffer) {
			speak(((StringBuffer) string).toString());
		} else if (string instanceof StringAttr) {
			speak(((StringAttr) string).data);
		}
	}

	/**
	 * The key code is turned into a one-character string and looked up in keys, e.g. code 53 gives
	 * "5", which runs the action whose key is "5". Unmatched jog-select starts Bluetooth detection
	 * unless list mode is on. It always returns false.
	 */
	public boolean keyPressed(int aKey) {
		String key = new Character((char) aKey).toString();

		int i;
		if ((i = keys.indexOf(key)) >= 0) {
			executeAction(currentPayLoad.getActions()[i]);
		} else {
			// the select key
			if (aKey == Keymap.KEYCODE_JOGSELECT) {
				if (!responseActionsInList) {
					searchBluetoothDevice();
				}

			}
		}

		return false;
	}

	public final void keyReleased(int keyCode) {
	}

	public void pointerReleased(int x, int y) {

	}

	/**
	 * Writes the exception to the plugin log, to standard output and as a stack trace.
	 */
	protected final void log(Throwable th) {
		log.severe("Exception " + th);
		System.out.println(th.getMessage());
		th.printStackTrace();

	}

	protected final void trc(String s) {
		log.warning(s);
		System.out.println(getClass().getName() + " " + s);
	}

	/**
	 * Chooses the radio-on or radio-off icon by status and sets it as the form logo only if it
	 * loaded. The returned null lets initialiseDisplay fall back to a 2-pixel title margin.
	 */
	protected final Image setConnectionStatusLogo(StandardForm form, boolean newStatus) {
		Image img;

		if ((img = loadImage(newStatus ? "n80_icon_radioOnTrasp7.png" : "n80_icon_radioOffTrasp7.png")) != null)
			form.setLogo(img, 24);

		return img;
	}

	/**
	 * Updates only the logo on the current display; the title attachment keeps the margin computed
	 * at start-up.
	 */
	public void pluginConnected(boolean state) {
		setConnectionStatusLogo(getDisplay(), state);
	}
}

package com.ibm.mobile.uib;

import com.ibm.mobile.uib.plugins.CorePluginLoadFailedException;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.PluginTabBar;
import com.ibm.mobile.uib.plugins.VisualPlugin;
import com.ibm.mobile.uib.plugins.core.lang.Translator;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;
import com.ibm.mobile.uib.util.Style;
import com.ibm.rtk.CustomForm;
import com.ibm.rtk.FormAttachment;
import com.ibm.rtk.FormData;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringWidget;
import com.ibm.rtk.Toolkit;
import com.ibm.rtk.ValueListener;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Application entry point, and primary communication point with plugins.
 */
public class UniversalCommunicator extends MIDlet implements ValueListener, CommandListener
	{
	/**
	 * Set by the constructor and returned by getInbox. The last instance constructed wins.
	 */
	protected static UniversalCommunicator singleton;

	/**
	 * Translator shared for looking up UI strings.
	 */
	protected static Translator translator;
	public static String APPLICATION_NAME;

	/**
	 * The tab bar holding one tab per visual plugin.
	 */
	private PluginTabBar homeTabBar = null;
	private VisualPlugin[] tabBarPlugins;

	private VisualPlugin currentPlugin;

	private Command exitCmd;

	// shared utility objects
	PreferencesManager.GeneralPreference gp = null;

	/**
	 * Set when startApp first runs, so that a resume after a pause keeps what is already set up.
	 */
	private boolean started = false;

	/**
	 * Creates the application and registers it as the singleton.
	 */
	public UniversalCommunicator()
		{
		singleton = this;
		}

	/**
	 * return a reference to this application.
	 * 
	 * @return the application instance.
	 */
	public static synchronized UniversalCommunicator getInbox()
		{
		return singleton;
		}

	/**
	 * Master startup routine that shows the splash screen, loads the plugins
	 * and sets up the remainder of the UI.
	 */
	private final void initialise()
		{
		// load style formats
		applyStyle();

		// The splash form is made current before any plugin loads, so it stays on screen for the
		// whole load.
		SplashScreen splash = new SplashScreen();
		Toolkit.setCurrent(this, splash.getForm());

		// try to get all plugins set up
		try
			{
			PluginManager pm;
			(pm = PluginManager.getManager()).loadCorePlugins(this);

			// general preferences are available once the core plugins are loaded
			gp = PreferencesManager.getInstance().getGeneralPreferences();
			// Applied before the user plugins are loaded, so only plugins loaded after this point
			// can pick up the preferred size.
			Style.setDefaultFontSize(gp.getFontSize());

			/* Load all user plugins */
			pm.loadUserPlugins(this);
			}
		catch (CorePluginLoadFailedException e)
			{
			// The error page replaces the splash. Returning here skips everything below, which
			// needs the Language plugin and gp.
			handleInitFailure(e);
			return;
			}
		// Looked up only after the core plugins loaded. The title and exit label below both depend
		// on it.
		translator = (Translator) PluginManager.getManager().getPlugin("Language");

		// strings needed by us
		APPLICATION_NAME = translator.getKey("uc.title");

		// exit command
		exitCmd = new Command(translator.getKey("uc.exit"), Command.EXIT, 1000);

		// register the settings plugin
		registerSettingsPlugin();

		// Must run after exitCmd is created, because every tab gets it through addGlobalCommands.
		// It also runs after registerSettingsPlugin, so that plugin is already known to the
		// manager.
		setupPluginTabbedBar();

		// Plugins are enabled only once their tabs exist.
		enablePlugins();

		// gp is non-null here, since the failure path returned earlier.
		Toolkit.MarqueColor = gp.getFocusColour();

		splash = null;
		}

	/**
	 * Begin the enabling of previously set up plugins.
	 */
	protected final void enablePlugins()
		{
		PluginManager.getManager().enableAllPlugins();
		}

	/**
	 * Set up style parameters.
	 */
	protected final void applyStyle()
		{
		// no form background image
		Toolkit.formimagebg = null;
		}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
		{
		}

	protected final void pauseApp()
		{
		}

	/**
	 * Start up the application.
	 */
	protected final void startApp() throws MIDletStateChangeException
		{
		// The platform calls this again when the app resumes from a pause.
		if (!started)
			{
			started = true;
			initialise();
			}
		}

	/**
	 * Error encountered, display an error page.
	 * 
	 * @param pe
	 *            The exception that came back.
	 */
	protected final void handleInitFailure(CorePluginLoadFailedException pe)
		{
		// When there is no cause, the message ends in "Reason: null".
		String msg = new StringBuffer("Failed to load a core component called ").append(pe.getPluginClassName()).append(". Reason: ").append(
				pe.getLoadFailureCause() != null ? pe.getLoadFailureCause().getMessage() : null).toString();

		ErrorPage errPage = new ErrorPage(msg, this, true);

		Toolkit.setCurrent(this, errPage);

		Exception e;
		// Prints the underlying cause if there is one, otherwise the wrapper exception.
		if ((e = pe.getLoadFailureCause()) != null)
			e.printStackTrace();
		else
			pe.printStackTrace();
		}

	/**
	 * Create the tab bar and add a tab for each visual plugin.
	 */
	protected void setupPluginTabbedBar()
		{
		homeTabBar = new PluginTabBar(this);
		homeTabBar.tabunselect = 14540252;
		homeTabBar.tabback = 9539985;

		Vector vp;
		Enumeration plugins = (vp = PluginManager.getManager().getVisualPlugins()).elements();

		// The loop stops at whichever runs out first. Slot i always holds the plugin of tab i,
		// which valueNotify and the request methods rely on.
		tabBarPlugins = new VisualPlugin[vp.size()];

		int i = 0;
		while (i < tabBarPlugins.length && plugins.hasMoreElements())
			{
			tabBarPlugins[i] = (VisualPlugin) plugins.nextElement();
			addGlobalCommands(tabBarPlugins[i]);
			homeTabBar.addTab(tabBarPlugins[i++]);
			}
		homeTabBar.setListener(this);

		// With no visual plugins, currentPlugin stays null.
		if (!vp.isEmpty())
			{
			currentPlugin = tabBarPlugins[0];
			homeTabBar.setSelectedTab(0);
			}
		}

	/**
	 * Whenever there is a top-level tab added, ensure that global commands are
	 * as well.
	 * 
	 * @param vp
	 *            The new plugin.
	 */
	private final void addGlobalCommands(VisualPlugin vp)
		{
		// Every plugin form carries the same exit command, and this class handles it.
		vp.addCommand(exitCmd, this);
		}

	/**
	 * index is a tab index, which equals the tabBarPlugins index. The old plugin loses focus
	 * before the new one gains it.
	 */
	public boolean valueNotify(int index, Object object)
		{
		currentPlugin.lostFocus();
		(currentPlugin = tabBarPlugins[index]).hasFocus();
		return true;
		}

	/**
	 * Return the current display object.
	 * 
	 * @return The current display.
	 */
	public final Display getDisplay()
		{
		return Display.getDisplay(this);
		}

	/**
	 * Update the tab whose plugin shows the given form.
	 * 
	 * @param f
	 *            The plugin's form.
	 * @param data
	 *            Composite caption and image data.
	 */
	public void requestTabDisplayChange(StandardForm f, Object data)
		{
		// Null data is ignored. Forms are matched by identity, and only the first match is
		// updated.
		if (data != null)
			{
			int l = tabBarPlugins.length;
			for (int i = 0; i < l; i++)
				{
				StandardForm tabfo = tabBarPlugins[i].getDisplay();
				if (f == tabfo)
					{
					homeTabBar.setTab(data, f, i);
					homeTabBar.repaintExt();
					break;
					}
				}
			}
		}

	/**
	 * Select the tab whose plugin shows the given form.
	 * 
	 * @param f
	 *            The plugin's form.
	 */
	public void requestDisplay(StandardForm f)
		{
		// Does nothing when no tab shows f.
		int l = tabBarPlugins.length;
		for (int i = 0; i < l; i++)
			{
			StandardForm tabfo = tabBarPlugins[i].getDisplay();
			if (f == tabfo)
				{
				homeTabBar.setSelectedTab(i);
				return;
				}
			}
		}

	/**
	 * This application's Command listener.
	 * 
	 * @param aCommand
	 *            The Command that came in.
	 * @param aDisplayable
	 *            The current Displayable.
	 */
	public final void commandAction(Command aCommand, Displayable aDisplayable)
		{
		// Only EXIT commands are acted on. All others are ignored.
		if (aCommand.getCommandType() == Command.EXIT)
			confirmExit();

		}

	private final void confirmExit()
		{
		CustomForm cf;
		// With no current form, the app exits at once without asking.
		if ((cf = Toolkit.getCurrentForm()) != null)
			{
			ExitDialog ed = new ExitDialog(this, cf);

			if (cf instanceof StandardForm)
				Style.showAsDialog((StandardForm) cf, ed, 2);
			}
		else
			tidyUp();
		}

	/**
	 * Finish the application.
	 */
	private final void tidyUp()
		{
		notifyDestroyed();
		}

	/**
	 * Private class for confirm exit action dialogs.
	 */
	private static final class ExitDialog extends StandardForm implements CommandListener
		{
		private Command yesCmd, noCmd;
		private StringWidget msg;
		private CustomForm parent;
		final UniversalCommunicator communicator;

		ExitDialog(UniversalCommunicator aCommunicator, CustomForm aParent)
			{
			communicator = aCommunicator;

			// action buttons
			yesCmd = new Command(translator.getKey("uc.yes"), Command.OK, 1);
			noCmd = new Command(translator.getKey("uc.no"), Command.CANCEL, 1);

			parent = aParent;

			communicator.gp = PreferencesManager.getInstance().getGeneralPreferences();

			// add the command handler
			super.setCommandListener(this);

			// message about what we're closing
			msg = new StringWidget(translator.getKey("uc.sureexit"), false);
			msg.setStyle(0, Style.getDefaultFont(), false, 2);
			FormData fd;
			(fd = new FormData()).left = new FormAttachment(0, 2);
			fd.right = new FormAttachment(100, -2);
			fd.top = new FormAttachment(0, 2);
			fd.bottom = new FormAttachment(100, -2);
			msg.setLayoutData(fd);

			// add the required widgets
			append(msg);

			// actions to perform
			super.addCommand(yesCmd);
			super.addCommand(noCmd);
			}

		/**
		 * Either answer closes the dialog and returns to the parent. Only yes ends the app.
		 */
		public final void commandAction(Command c, Displayable d)
			{
			// revert back to the previous current form
			if (parent instanceof StandardForm)
				{
				((StandardForm) parent).removeCommand(yesCmd);
				((StandardForm) parent).removeCommand(noCmd);

				((StandardForm) parent).dismissDialog();
				}
			// exit when confirmed
			if (c == yesCmd)
				UniversalCommunicator.getInbox().tidyUp();
			}
		}

	protected static Class settingsScreenClass;

	/**
	 * Load the settings screen plugin.
	 */
	protected final void registerSettingsPlugin()
		{
		try
			{
			PluginManager pm = PluginManager.getManager();
			
			// The Class is looked up by name once and then reused from the static field.
			Class rc = settingsScreenClass;
	
					if (rc == null)
						{
						try
							{
							rc = Class.forName("com.ibm.mobile.uib.SettingsScreen");
							}
						catch (java.lang.ClassNotFoundException e)
							{
							// NoClassDefFoundError is an Error, so the catch below does not stop
							// it and it leaves initialise.
							throw new java.lang.NoClassDefFoundError(e.getMessage());
							}
						settingsScreenClass = rc;
						}
					pm.loadPlugin(rc.getName(), this);			
			}
		catch (Exception e)
			{
			// Any other failure is only printed, and startup goes on without the settings plugin.
			e.printStackTrace();
			}
		}
	

	/* Internal class for splashscreen */
	protected final class SplashScreen
		{
		StandardForm form;
		/**
		 * Used when the logo named in the preferences cannot be loaded.
		 */
		String DEFAULT_LOGO_NAME = "/images/splash.png";

		public SplashScreen()
			{
			///create base form
			initialise();
			}

		private final void initialise()
			{
			form = new StandardForm();

			gp = PreferencesManager.getInstance().getGeneralPreferences();
			//set default background image
			Image fbg = null;
			try
				{
				fbg = Toolkit.createImage(gp.getDefaultBGImageName());
				// The background is set only when the image loads. An IOException leaves the form
				// without one.
				form.setBackground(fbg, 0xffffff);
				}
			catch (IOException e)
				{
				//no default image
				}

			Image shownLogo = null;
			Image logo = null;

			try
				{
				logo = Toolkit.createImage(gp.getSplashScreenLogo());
				}
			catch (Exception ex)
				{
				try
					{
					logo = Toolkit.createImage(DEFAULT_LOGO_NAME);
					}
				catch (Exception ex2)
					{
					ex2.printStackTrace();
					}
				}
			shownLogo = logo;
			if (logo != null)
				{
				// Scaling by the smaller ratio keeps the aspect and fits both sides. Example: a
				// 240x320 form and a 480x320 logo give ratios 0.5 and 1.0, so the logo becomes
				// 240x160.
				double w_ratio = (double) form.getWidth() / (double) logo.getWidth();
				double h_ratio = (double) form.getHeight() / (double) logo.getHeight();
				if (w_ratio < h_ratio)
					shownLogo = rescaleImage(logo, (int) (logo.getWidth() * w_ratio), (int) (logo.getHeight() * w_ratio));

				else
					shownLogo = rescaleImage(logo, (int) (logo.getWidth() * h_ratio), (int) (logo.getHeight() * h_ratio));
				}
			StringWidget sw = new StringWidget(shownLogo, null, false);
			FormData fd = new FormData();
			// Centres the logo. For the example above, left = (240-240)/2 = 0 and top =
			// (320-160)/2 = 80.
			fd.left = new FormAttachment(0, (form.getWidth() - shownLogo.getWidth()) / 2);
			fd.top = new FormAttachment(0, (form.getHeight() - shownLogo.getHeight()) / 2);
			sw.setLayoutData(fd);
			form.append(sw);

			}

		public final StandardForm getForm()
			{
			return form;
			}
		}

	/**
	 * Nearest-pixel scaling. Each target pixel is clipped to 1x1, and the whole source is drawn
	 * offset so that source pixel (dx, dy) lands on it. This costs one drawImage per target pixel.
	 */
	protected final Image rescaleImage(Image src, int w, int h)
		{
		int sw = src.getWidth();
		int sh = src.getHeight();
		Image buffer = Image.createImage(w, h);
		int y, x;

		// Rescale
		Graphics g = buffer.getGraphics();
		for (y = 0; y < h; y++)
			{
			for (x = 0; x < w; x++)
				{
				g.setClip(x, y, 1, 1);
				// Example: sw=480, w=240, x=10 gives dx=20, so the source is drawn at x = -10.
				int dx = x * sw / w;
				int dy = y * sh / h;
				g.drawImage(src, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
				}
			}

		// Returns an immutable copy of the mutable drawing buffer.
		return Image.createImage(buffer);
		}

	}

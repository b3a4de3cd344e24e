package com.ibm.mobile.uib.plugins;

import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.plugins.alerter.Alerter;
import com.ibm.mobile.uib.plugins.core.logging.LogManager;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;
import com.ibm.mobile.uib.util.Style;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringWidget;
import com.ibm.rtk.Toolkit;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Describes an abstract visual plugin. This can be used by plugins to hide unnecessary functionality.  
 */
public abstract class AbstractVisualPlugin extends AbstractPlugin implements VisualPlugin, CommandListener
{
	/**
	 * Plugin logo name. At present there is no functionality to use this.
	 */
	protected String logoName; 
	
	/**
	 * Default icon location. This is the icon that is displayed in focus.
	 */
	protected String iconLoc; 
	
	/**
	 * The no focus icon location. This is the icon that is 
	 * displayed when the plugin has lost focus.
	 */
	protected String noFocusIconLoc; 
	
	/**
	 * The highlight icon location. This is the icon that is 
	 * displayed when a message in the topic is highlighted.
	 */
	protected String hlIconLoc; 
	
	/** The icon to be displayed in focus. */
	protected Image icon;
	
	/** The icon to be displayed out of focus. */
	public Image noFocusIcon;
	
	/** The main display associated with this plugin. */
	protected StandardForm mainDisplay;
	
	/** The commands for the plugin. */
	protected Hashtable commands;
	
	/** Focus. */
	protected boolean focus;
	
	/** The background image for the form. */
	protected static Image bgImage;
	
	/** The alerter. */
	protected Alerter alerter = null;
	
	/**
	 * Constructor using the default icon.
	 * @param pluginName The name of the plugin
	 */
	public AbstractVisualPlugin(final String pluginName)
	{
		// This is the tab icon resource used when no location is given.
		this(pluginName, "/images/Default.png");
	}
	
	/**
	 * Constructor.
	 * @param pluginName The name of the plugin
	 * @param pluginIconLocation The image resource name of the plugins tab icon
	 */
	public AbstractVisualPlugin(final String pluginName, final String pluginIconLocation)
	{
		super(pluginName);
		this.iconLoc = pluginIconLocation;
		commands = new Hashtable();
	}
	
	/**
	 * Constructor. 
	 * @param pluginName The name of the plugin
	 * @param pluginIconLocation The image resource name of the plugins tab icon
	 * @param pluginHighlightIconLoc The image resource name of the plugins tab icon
	 * when highlighted
	 */
	public AbstractVisualPlugin(final String pluginName, final String pluginIconLocation, final String pluginHighlightIconLoc)
	{
		super(pluginName);
		this.iconLoc = pluginIconLocation;
		this.hlIconLoc = pluginHighlightIconLoc;
		commands = new Hashtable();
	}


	/**
	 * Initialise this plugin.
	 * @param prefs Plugin configuration
	 */
	public void initialise(final Preferences prefs)
	{
		// initialise the icons
		String iconLocation = prefs.getString("tab-icon");
		// The local variable shadows the field. setIcon below copies it into the field.
		String noFocusIconLoc = prefs.getString("tab-icon-no-focus");
		
		// Locations from preferences replace the one given to the constructor.
		setIcon(iconLocation, noFocusIconLoc);
		
		if (noFocusIconLoc != null)
		{
			try
			{
				// The no-focus icon is loaded eagerly here, whereas getIcon loads the in-focus
				// icon lazily.
				noFocusIcon = Toolkit.createImage(noFocusIconLoc);
			}
			catch (IOException ioe)
			{
				// log is set by super.initialise below, so this warning is only logged if log was
				// already set.
				if (log != null) log.warning(this.getName()+" failed to load its no focus icon named"+noFocusIconLoc);
			}
		}
		
		// initialise the stuff in the super
		super.initialise(prefs);

		// set default prefs across the toolkit
		setStyle();
		
		// sort out the default properties of everything
		mainDisplay = initialiseDisplay();
		// initialiseDisplay must not return null, because the result is used immediately.
		mainDisplay.setFullScreenMode(
			this.getPreferenceMgr().getGeneralPreferences().useFullscreen());
		// Commands on the main display reach commandAction here, which dispatches them through the
		// commands table.
		mainDisplay.setCommandListener(this);
	}
	
	/**
	 * Sets the default style preferences.
	 */
	private final void setStyle()
	{
		int col = getPreferenceMgr().getGeneralPreferences().getDefaultBGColour();
		// Toolkit.formbg is static, so this sets the background colour for every form, not just
		// this plugin's.
		Toolkit.formbg = col;
	}
	
	/**
	 * Initialises the display for this plugin. Must not return <code>null</code>
	 * @return The initialised <code>StandardForm</code> form
	 */
	protected abstract StandardForm initialiseDisplay();
		
	/**
	 * Retrieves the icon for this plugin, loading it from the icon location
	 * on first use. Returns <code>null</code> if no icon could be loaded.
	 * 
	 * @return The icon image
	 */
	public final Image getIcon()
	{
		if (icon == null)
		{
			// A failed load leaves icon null, so each later call retries the load.
			icon = generateIcon(iconLoc, this.getName(), super.log);
		}
		return icon;
	}
	
	/**
	 * Sets the icon locations for this plugin. In order for file to be 
	 * loaded, it must be somewhere in the plugin JAR. 
	 * 
	 * @param iconName The name of the icon file
	 * @param noFocusIconName The name of the icon file when out 
	 * of focus. Can be <code>null</code> if out of focus icons are not to be
	 * supported.
	 */
	public final void setIcon(String iconName, String noFocusIconName)
	{
		this.iconLoc = iconName;
		this.noFocusIconLoc = noFocusIconName;
	}
	
	/**
	 * Sets the icon for this plugin as it appears when one of the messages 
	 * within the  topic has been highlighted (it could appear different).  
	 * This method replaces the icon file path completely with that specified
	 * so if the path is <tt>/test.png</tt> is specified then the 
	 * icon loader will try to load <tt>/test.png</tt>. In order for file to be 
	 * loaded, it must be somewhere in the plugin JAR. 
	 * @param pluginHighlightIconLoc The image resource name of the plugins tab icon
	 * when highlighted
	 */
	public final void setHighlightIcon(String pluginHighlightIconLoc)
	{
		hlIconLoc = pluginHighlightIconLoc;
	}
	
	/**
	 * Loads an icon.
	 * @param location The location of the icon (if <code>null</code> then
	 * no icon is loaded)
	 * @param pluginName The plugin that is to use this icon
	 * @param log <code>LogManager</code> reference. Can be <code>null</code>
	 * @return The image object representing the icon, or <code>null</code>
	 */
	public static Image generateIcon(final String location, final String pluginName, LogManager log)
	{
		Image icon = null;
		try
		{
			if (location != null)
			{
				// A null location returns null without logging.
				icon = Toolkit.createImage(location);
			}
		}
		catch(IOException ioe)
		{
			if (log != null) log.warning(pluginName+": Failed to load icon '" + location +
					"'. Check the file exists and the correct permissions are set.");
			
		}
		return icon;
	}
	
	/**
	 * Returns the main <code>StandardForm</code> that is used to display anything 
	 * for this plugin.
	 * @return The main <code>StandardForm</code> display
	 */
	public final StandardForm getDisplay()
	{
		return mainDisplay;
	}
	
	/**
	 * Adds a command to display.
	 * @param  command The command to add
	 * @param  listener The listener for the command
	 */
	public final void addCommand(Command command, CommandListener listener)
	{
		// Commands added before initialise has created the display are neither registered nor
		// shown.
		if (mainDisplay != null)
		{
			commands.put(command, listener);
			mainDisplay.addCommand(command);
		}
	}
	
	/**
	 * Sets the plugin as that with focus.
	 */
	public void hasFocus()
	{
		// This reads the field directly, so the icon is still null here if getIcon has not been
		// called yet.
		changeIcon(this.icon);
		focus = true;
	}
	
	/**
	 * Sets the plugin as that without focus.
	 */
	public void lostFocus()
	{
		// Without a no-focus icon, the tab keeps its current icon.
		if (noFocusIcon != null) changeIcon(noFocusIcon);
		focus = false;
	}

	/**
	 * Creates a title bar for a form using the 
	 * icon specified for the plug-in and the supplied title, with the
	 * text colour taken from preferences.
	 * @param title The title to be placed in the title bar
	 * @return A string widget representing the title bar
	 */
	protected final StringWidget createTitlebar(String title)
	{
		return createTitlebar(title, getIcon());
	}
	/**
	 * Creates a title bar for a form using the
	 * supplied icon (which can be different to the
	 * icon specified for the plug-in) and the supplied title, with the
	 * text colour taken from preferences.
	 * @param title The title to be placed in the title bar
	 * @param icon The icon to place in the title bar
	 * @return A string widget representing the title bar
	 */
	protected final StringWidget createTitlebar(String title, Image icon)
	{
		// The text colour is read from preferences on every call.
		return Style.createTitlebar(title, icon, Font.SIZE_LARGE, getPreferenceMgr().getGeneralPreferences().getDefaultTextColour());
	}
	
	/**
	 * Handles commands by checking them off against the command
	 * list held by this plugin and passing the response to the handler
	 * if a command matches.
	 *   
	 * @param aCommand The command
	 * @param aDisplayable The calling component
	 */ 
	public void commandAction(final Command aCommand, final Displayable aDisplayable)
	{
		// Commands are matched by identity, and the matching entry's listener handles the command.
		Enumeration commandsEnum = commands.keys();
		
		while (commandsEnum.hasMoreElements())
			{
			Command currentCommand = (Command)commandsEnum.nextElement();
			
			if (aCommand == currentCommand)
				{
				CommandListener listener = (CommandListener)commands.get(currentCommand);
				listener.commandAction(aCommand, aDisplayable);
				}
			}	
	}
	
	/**
	 * Returns the background image named in the general preferences,
	 * loading it on first use.
	 * @return The image, which may be <code>null</code>
	 */
	protected Image getBackgroundImage()
	{
		// bgImage is static, so the first image loaded is shared by all visual plugins. A null
		// name or a failed load leaves it null, and the next call tries again.
		if (bgImage == null)
		{
			String imgName = PreferencesManager.getInstance().getGeneralPreferences().getDefaultBGImageName();
			if (imgName != null)
			{
				try
				{
					bgImage = Toolkit.createImage(imgName);
				}
				catch (IOException ioe)
				{
					// don't display a bg image
				}
			}
		}
		return bgImage;
	}
	
	/**
	 * Returns if the TTS is to be enabled.
	 * @return If the TTS is enabled
	 */
	protected final boolean isTTSEnabled()
	{
		// This reads the singleton field directly rather than going through getInstance.
		return PreferencesManager.singleton.getGeneralPreferences().isTTSEnabled();
	}


	/**
	 * Enable this plugin. 
	 */
	public void enable()
	{
		super.enable();
		// The alerter stays null until the plugin is enabled.
		alerter = (Alerter) PluginManager.getManager().getPlugin("Alerter") ;
		if (noFocusIcon != null)
		{
			changeIcon(noFocusIcon);
		}
	}

	/**
	 * The inbox identifies the tab by mainDisplay, which is null until initialise has run.
	 */
	public final void changeIcon(final Image icon)
	{
		// allow the portal to change the image
		UniversalCommunicator.getInbox().requestTabDisplayChange(mainDisplay, icon);
	}

}

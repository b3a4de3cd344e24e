package com.ibm.uif.fsl.common;

import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.PluginTabBar;
import com.ibm.mobile.uib.plugins.VisualPlugin;
import com.ibm.mobile.uib.util.Style;
import com.ibm.rtk.CustomForm;
import com.ibm.rtk.FormAttachment;
import com.ibm.rtk.FormData;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringWidget;
import com.ibm.rtk.Toolkit;
import com.ibm.rtk.ValueListener;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;
import com.ibm.uif.fsl.common.client.plugin.HelpPlugin;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * This is the main class of the application. The class provides methods for creating a tabbed display
 * of plugins to the user, switching between them and chaining from the one to the other. It inherits
 * from the UniversalCommunicator class. Only methods related to the tabbed display has been described
 * here. See UniversalCommunicator class for more information.
 * 
 * Concrete clients should subclass the class to provide appropriate implementations for the abstract methods.
 */
public abstract class MIAClientMidlet extends UniversalCommunicator implements CommandListener, ValueListener {
	// The Tab Bar
	PluginTabBar homeTabBar = null;
	// The plugins that can be switched over the tabs
	private VisualPlugin tabBarPlugins[]; // Initialized in setupPluginTabbedBar
	// The plugin that is currently visible
	VisualPlugin myCurrentPlugin; // Initialized in setupPluginTabbedBar

	private boolean emailTyped = false;

	boolean scrollBetweenPlugins = false;
	private static String SCROLL_BETWEEN_PLUGINS = "scrollBetweenPlugins";
	/**
	 * The number of animation steps. It divides the display width in scroll, so it must be above
	 * zero.
	 */
	int scrollIntervals = 20;
	private static String SCROLL_INTERVALS = "scrollIntervals";
	/**
	 * The sleep between scroll steps, in milliseconds.
	 */
	int scrollWaitTimestamp = 1;
	private static String SCROLL_WaitTimestamp = "scrollTimestamp";
	
	private static String Disclaim_Image = "Disclaim-Image";

	// ********************************************************* Constructors *****************************************************
	public MIAClientMidlet() {
		super();
	}

	/**
	 * @see com.ibm.mobile.uib.UniversalCommunicator#setupPluginTabbedBar()
	 */
	protected final void setupPluginTabbedBar() {
		// Plugins are loaded and the disclaimer shown before any tab exists, so the action manager
		// is created first.
		System.out.println("start");
		
		// Create Action Manager
		createActionManager();

		homeTabBar = new PluginTabBar(this);
		homeTabBar.tabunselect = 0xdddddc;
		homeTabBar.tabback = 0x919191;
		
		PluginManager pm = PluginManager.getManager();
		Vector v = pm.getVisualPlugins();
		Enumeration ev = v.elements();
		// The array is sized from the same Vector it is filled from; the loop stops at whichever
		// runs out first.
		tabBarPlugins = new VisualPlugin[v.size()];
		for (int i = 0;  i < tabBarPlugins.length && ev.hasMoreElements(); i++) {
			VisualPlugin vp = (VisualPlugin)ev.nextElement();
			tabBarPlugins[i] = vp;
		}
		
		// A null disclaimer means no Disclaim-Image preference was set or the image could not be
		// loaded, so startup goes on without a pause.
		StandardForm disclaimer = getDisclaimer();
		if(disclaimer != null) {
			Toolkit.setCurrent(this, disclaimer);
			synchronized(this) {
				try {
					// Shows the disclaimer for at most 3 seconds; a notify on this midlet or an
					// interrupt ends the wait early.
					wait(3000);
				} catch(InterruptedException ie) {
					// Ignore and get on with it
				}
			}
		}

		// Only the first plugin gets a tab. showPlugin later swaps that single tab's content. With
		// no plugins, myCurrentPlugin stays null.
		if (!v.isEmpty()) {
			homeTabBar.addTab(tabBarPlugins[0]);
			myCurrentPlugin = tabBarPlugins[0];
			homeTabBar.setSelectedTab(0);
		}
		
		// Only the exact string "true" turns scrolling on; any other value turns it off.
		String scrollStr = FSLCommonPlugin.extractGeneralPref(SCROLL_BETWEEN_PLUGINS, "false");
		if(scrollStr.equals("true")) {
			scrollBetweenPlugins = true;
		} else {
			scrollBetweenPlugins = false;
		}
		
		String scrollIntervalStr = FSLCommonPlugin.extractGeneralPref(SCROLL_INTERVALS, "20");
		if(scrollIntervalStr != null && scrollIntervalStr.length() > 0) {
			try {
				// A non-numeric value keeps the previous value of 20.
				scrollIntervals = Integer.parseInt(scrollIntervalStr);
			} catch(Exception e) { /* ignore and go on with the default */ }
		}
		
		String scrollTimestampStr = FSLCommonPlugin.extractGeneralPref(SCROLL_WaitTimestamp, "1");
		if(scrollTimestampStr != null && scrollTimestampStr.length() > 0) {
			try {
				scrollWaitTimestamp = Integer.parseInt(scrollTimestampStr);
			} catch(Exception e) { /* ignore and go on with default */ }
		}
		
		// Displays other than the first start at x = width, so showPlugin can slide them in from
		// the right.
		if(scrollBetweenPlugins && myCurrentPlugin != null) {
			// Move every display but the first one off-screen to the right
			int width = myCurrentPlugin.getDisplay().getWidth();
			for(int i = 1;  i < tabBarPlugins.length;  i++) {
				tabBarPlugins[i].getDisplay().setViewLocation(width, 0);
			}
		}
	}

	/**
	 * Override this method to create an application specific action manager.
	 */
	protected abstract void createActionManager();
	
	private final StandardForm getDisclaimer() {
		StandardForm scr = new StandardForm();
		// Check if there is an image to install
		String imageid = FSLCommonPlugin.extractGeneralPref(Disclaim_Image, "");
		if(imageid != null && imageid.length() > 0) {
			try {
				Image bg = Toolkit.createImage(com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager.getInstance().getGeneralPreferences().getDefaultBGImageName());
				// Set the image as the default
				scr.setBackground(bg, 0xffffff); 
			} catch(IOException ioe) { 
				// Couldn't get an image.. fall through
			}
			try {
				Image image = Toolkit.createImage(imageid);
				if(image != null) {
					// Picks the smaller of the two ratios so the image fits both ways and keeps
					// its aspect ratio. For example, a 176x208 screen and a 352x208 image give 0.5
					// and 1.0, so the image becomes 176x104.
					double worstWidth = (double)scr.getWidth()/(double)image.getWidth();
					double worstHeight = (double)scr.getHeight()/(double)image.getHeight();
					if(worstWidth < worstHeight) {
						image = rescaleImage(image, (int)((double)image.getWidth()*worstWidth), (int)((double)image.getHeight()*worstWidth));
					} else {
						image = rescaleImage(image, (int)((double)image.getWidth()*worstHeight), (int)((double)image.getHeight()*worstHeight));
					}
				} else {
					// No image: startup goes on without the disclaimer.
					return null;
				}
				StringWidget sw = new StringWidget(image, null, false);
				FormData fdSW = new FormData();
				// Centres the image. In the example above the top offset is (208-104)/2 = 52.
				fdSW.left = new FormAttachment(0, (scr.getWidth()-image.getWidth())/2);
				fdSW.top = new FormAttachment(0, (scr.getHeight()-image.getHeight())/2);
				sw.setLayoutData(fdSW);
				scr.append(sw);
				
				return scr;
			} catch(IOException ioe) {
				// Can't do anything with the image
				return null;
			}
		}
		return null;
	}

	// ********************************************************** Plugin Switching ****************************************

	/**
	 * (non-Javadoc)
	 * @see com.ibm.rtk.ValueListener#valueNotify(int, java.lang.Object)
	 */
	public final boolean valueNotify(int newTabIx, Object oldTab) {
		// The old plugin loses focus before the new one is looked up and gains it. Tab 0 shows
		// whichever plugin showPlugin placed there, so the plugin is found by the form the tab bar
		// has made current.
		myCurrentPlugin.lostFocus();
		for(int i = 0;  i < tabBarPlugins.length;  i++) {
			if(tabBarPlugins[i].getDisplay() == Toolkit.getCurrentForm())
				myCurrentPlugin = tabBarPlugins[i];
		}
		myCurrentPlugin.hasFocus();

		return true;
	}

	/**
	 * Requests for a plugin to relinquish focus over to another plugin. Such requests are ignored.
	 */
	public final void requestTabDisplayChange(StandardForm current, Object obj) {
	}

	/**
	 * Request to display a particular form.
	 * If the form differs in the current display, its plugin is shown in the single tab.
	 * Note that it is assumed that the tabBar is still attached to the PluginViewer.
	 * This is because this method is limited to be used only cross-plugin level.
	 * (not intra-plugin, not within Universal Communicator)
	 * An intra-plugin use would cause a new plugin display to be brought up.
	 */
	public final void requestDisplay(StandardForm form) {
		// Only cross-plugin page-level switching allowed
		int count = tabBarPlugins.length;
		// Matches by identity. A form that is not a plugin's display is ignored.
		for(int i = 0;  i < count;  i++) {
			StandardForm disp = tabBarPlugins[i].getDisplay();
			if(form == disp) {
				showPlugin(tabBarPlugins[i]);
				return;
			}
		}
	}
	
	/**
	 * Shows a plugin. This method is meant for performing a transfer of control from one plugin
	 * to another.
	 * 
	 * @param pl the plugin to be shown
	 */
	public final void showPlugin(final VisualPlugin pl) {
		// Showing the plugin that is already current does nothing.
		if(pl == myCurrentPlugin)
			return;
		// Runs on its own thread so the caller returns at once while the scroll animation sleeps.
		new Thread() {
			public void run() {
				myCurrentPlugin.lostFocus();
				if(scrollBetweenPlugins)
					scroll(myCurrentPlugin, false);
				// Help gets its text before it is shown.
				if(pl instanceof HelpPlugin)
					((HelpPlugin)pl).setPluginToHelp(myCurrentPlugin);
				// Reuses tab 0: its icon and display become the new plugin's, with an empty label.
				homeTabBar.setTab(new Object[] {pl.getIcon(), ""}, pl.getDisplay(), 0);
				pl.getDisplay().setTabBar(homeTabBar);
				pl.getDisplay().setFocus(homeTabBar);
				homeTabBar.setSelectedTab(0);
				homeTabBar.repaintExt();
				if(scrollBetweenPlugins)
					scroll(pl, true);
				myCurrentPlugin = pl;
				pluginShown();
				pl.hasFocus();
			}
			
			private void scroll(VisualPlugin pl, boolean direction) {
				StandardForm sf = pl.getDisplay();
				// For example, width 240 with 20 steps gives 12. Outgoing views move 0, 12, ...
				// 228; incoming views move 240, 228, ... 12.
				int increment = sf.getWidth()/scrollIntervals;
				for(int i = 0;  i < scrollIntervals;  i++) {
					if(!direction)
						pl.getDisplay().setViewLocation(increment*i, 0);
					else
						pl.getDisplay().setViewLocation(pl.getDisplay().getWidth()-increment*i, 0);
					sf.doLayout();
					try {
						Thread.sleep(scrollWaitTimestamp);
					} catch(InterruptedException e) { }
				}
				// The loop stops one step short of 0, so an incoming view is snapped to exactly 0.
				if(direction) {
					pl.getDisplay().setViewLocation(0, 0);
					sf.doLayout();
				}
			}
			
		}.start();
	}
	
	/**
	 * Called when a plugin is shown.
	 */
	protected final void pluginShown() {
		// Do Nothing
	}
	
	// ********************************************************** Confirm dialog ****************************************

	/**
	 * (non-Javadoc)
	 * @see com.ibm.mobile.uib.UniversalCommunicator#confirm()
	 */
	public final void confirm() {
		// Get current default controller
		CustomForm cf = Toolkit.getCurrentForm();
		// With no current form the app closes without asking.
		if(cf != null) {
			MyExitDialog ed = new MyExitDialog(this, cf);
			// For a CustomForm that is not a StandardForm, no dialog is shown and the app stays
			// open.
			if(cf instanceof StandardForm)
				Style.showAsDialog((StandardForm)cf, ed, 2);
		} else {
			close();
		}
	}

	/**
	 * A callback method when the application is closed.
	 * 
	 * The application is closed by destroying the MIDlet, and then
	 * calling the MIDlet's notifyDestroyed method.
	 * If the destroyApp method throws an exception, the application
	 * continues in the MIDlet Active state.
	 */
	private final void close() {
		try {
			// If destroyApp throws, notifyDestroyed is skipped.
			destroyApp(true);
			notifyDestroyed();
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The application cleanup method. Logs out of the data layer.
	 */
	protected final void destroyApp(boolean unconditional)
	   throws MIDletStateChangeException {
		   com.ibm.uif.fsl.data.DataRequest.getDataRequest().logout();
	   }
	
	/**
	 * Getter method for the current plugin
	 * @return currentPlugin the current plugin
	 */
	public final VisualPlugin getCurrentPlugin() {
		return myCurrentPlugin;
	}
	
	private static final class MyExitDialog extends StandardForm implements CommandListener {
		private Command yesCmd;
		private Command noCmd;
		private StringWidget msg;
		private MIAClientMidlet midlet;
		private CustomForm parent;
		
		MyExitDialog(MIAClientMidlet midlet, CustomForm parent) {
			this.midlet = midlet;
			yesCmd = new Command(UniversalCommunicator.translator.getKey("uc.yes"), Command.OK, 1);
			noCmd = new Command(UniversalCommunicator.translator.getKey("uc.no"), Command.CANCEL, 1);
			this.parent = parent;
			setCommandListener(this);
			msg = new StringWidget(UniversalCommunicator.translator.getKey("uc.sureexit"), false);
			msg.setStyle(0, Style.getDefaultFont(), false, 2);
			FormData opFD = new FormData();
			// Gives the message a 2-pixel margin on every side of the dialog.
			opFD.left = new FormAttachment(0, 2);
			opFD.right = new FormAttachment(100, -2);
			opFD.top = new FormAttachment(0, 2);
			opFD.bottom = new FormAttachment(100, -2);
			msg.setLayoutData(opFD);
			append(msg);
			addCommand(yesCmd);
			addCommand(noCmd);
		}
		public final void commandAction(Command cmd, Displayable disp) {
			// The dialog is dismissed for either answer; only yes goes on to close the app.
			if(parent instanceof StandardForm) {
				((StandardForm)parent).removeCommand(yesCmd);
				((StandardForm)parent).removeCommand(noCmd);
				((StandardForm)parent).dismissDialog();
			}
			if(cmd == yesCmd)
				midlet.close();
		}
	}
}

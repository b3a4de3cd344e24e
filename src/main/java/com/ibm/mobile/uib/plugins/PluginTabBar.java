package com.ibm.mobile.uib.plugins;

import com.ibm.mobile.uib.common.UIBForm;
import com.ibm.mobile.uib.plugins.core.logging.LogManager;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.TabBarWidget;
import com.ibm.rtk.Toolkit;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/*
 *  Class:   PluginTabBar
 *
 *  Contains: Tab Bar to show plugins within a plugins tabbed form
 * 
 *
 */
public final class PluginTabBar extends TabBarWidget {
	private StandardForm homeForm;
	private MIDlet midlet;
	private Image homeIcon;
	
	/**
	 * Constructor
	 * 
	 */
	public PluginTabBar(MIDlet midlet) {
		super(midlet, true, null);
		this.midlet = midlet;
	}
	
	/**
	 * Adds a tab for the specified form
	 * 
	 * @param f The StandardForm 
	 * 
	 */
	private final void addTab(StandardForm f, String label, Image icon, TabBarWidget tabBar) {
		// Check if this is the first form to be added
		// this should be the form without a tab bar
		if (homeForm == null) {
			// The first form added becomes home. addExtendedTab needs it already set, so a plain
			// tab must be added before any extended plugin.
			homeForm = f;
		}
		// The label is only used when there is no icon
		if (icon != null) {
			label = null;
		}
		super.setTab(new Object[]{icon, label}, f, -1);
		// The form gets the bar passed in. For an extended plugin's top-level tab, that is the
		// child bar, not this one.
		f.setTabBar(tabBar);
		f.setFocus(tabBar);
	}

	/**
	 * Adds a tab for the specified form
	 * 
	 * @param f The StandardForm
	 * @param label The tab label
	 * @param icon The tab icon
	 * 
	 */
	private final void addTab(StandardForm f, String label, Image icon) {
		addTab(f, label, icon, this);
	}
	
	/**
	 * Adds a tab for the specified plugin
	 * 
	 * @param plugin The plugin to add
	 */
	public final void addTab(VisualPlugin plugin) {
		if (plugin instanceof ExtendedVisualPlugin) {
			addExtendedTab((ExtendedVisualPlugin)plugin);
		} else {
			addTab(plugin, plugin.getDisplay());
		}
	}
	
	/**
	 * Adds a tab for the specified plugin and specified form
	 * 
	 * @param plugin The plugin to add
	 * @param form The form to represent the tab 
	 * (this can be a child of the display)
	 */
	public final void addTab(VisualPlugin plugin, StandardForm form) {
		addTab(form, plugin.getName(), plugin.getIcon());
	}

	/** 
	 * Adds an extended tab to represent the plugin presented
	 * by the the ExtendedVisualPlugin
	 * 
	 * @param plugin The ExtendedVisualPlugin 
	 * 
	 */
	private final void addExtendedTab(ExtendedVisualPlugin plugin) {
		UIBForm[] forms = plugin.getDisplays();
		// A new child bar is built on every call for an extended plugin.
		PluginTabBar tabBar = new PluginTabBar(midlet);
		// Add the home form with the tab bar of the new child tab bar
		// so that users can return home from within their new tab bar
		tabBar.addTab(homeForm, "", getHomeIcon(), this);
		// Add all the additional forms to the tab bar
		UIBForm uibForm;
		StandardForm form;
		// getDisplays must return at least one form, because forms[0] below is read
		// unconditionally.
		for (int i = 0; i < forms.length; i++) {
			uibForm = forms[i];
			form = uibForm.getForm();
			tabBar.addTab(form, uibForm.getLabel(), uibForm.getIcon());
		}
		// Finally add the first form (which is presented at the top level
		// TabBar) for this plugin 
		StandardForm f = forms[0].getForm();
		// The first display is both the first child tab and the plugin's entry in this bar. It is
		// bound to the child bar, so opening it shows the plugin's own tabs.
		addTab(f, plugin.getName(), plugin.getIcon(), tabBar);
	}
	
	private final Image getHomeIcon() {
		// Get the icon image
		if (homeIcon == null) {
			try {
				// The image is cached after the first successful load. On failure homeIcon stays
				// null, the home tab has no icon, and the load is retried on the next call.
				homeIcon = Toolkit.createImage("/images/leftarrow.png");
			} catch (IOException e) {
				LogManager log = (LogManager) PluginManager.getManager().getPlugin("LogMgr");
				log.warning("Tab Bar failed to load /images/leftarrow.png");
				e.printStackTrace();
			}
		}		
		return homeIcon;
	}
}

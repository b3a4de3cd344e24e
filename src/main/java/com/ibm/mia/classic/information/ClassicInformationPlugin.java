/*
 * Information-screen plugin that puts the shared map, settings and help commands on its display.
 * After the base class handles an action whose topic ends with "guidance", it switches to the Map
 * Viewer plugin.
 */
package com.ibm.mia.classic.information;

import com.ibm.mia.classic.action.ClassicActionsManager;
import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.VisualPlugin;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Action;
import com.ibm.uif.fsl.common.MIAClientMidlet;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;

/**
 * Classic profile plugin for displaying information
 */
abstract public class ClassicInformationPlugin
  extends FSLCommonPlugin
{
  
  /**
   * Registers under the name Information with no parent; the two-argument constructor lets
   * subclasses use other names.
   */
  public ClassicInformationPlugin() {
    super("Information", null);
  }
  
  public ClassicInformationPlugin(String name, String parent) {
    super(name, parent);
  }
  
  /**
   * Removes the same three commands that addManagedActions adds, then the base-class ones.
   */
  public void removeManagedActions() {
    
    getDisplay().removeCommand(ClassicActionsManager.getClassicActionsManager().getToMapAction());
    getDisplay().removeCommand(ClassicActionsManager.getClassicActionsManager().getToSettingsAction());
    getDisplay().removeCommand(ClassicActionsManager.getClassicActionsManager().getToHelpAction());
    super.removeManagedActions();
  }

  public void addManagedActions() {

    // The commands come from the singleton, so every plugin that adds them shares the same
    // instances; the base-class commands are added after these three.
    getDisplay().addCommand(ClassicActionsManager.getClassicActionsManager().getToMapAction());
    getDisplay().addCommand(ClassicActionsManager.getClassicActionsManager().getToSettingsAction());
    getDisplay().addCommand(ClassicActionsManager.getClassicActionsManager().getToHelpAction());
    super.addManagedActions();
  }

  protected final void executeAction(Action action) {
    super.executeAction(action);
    // Checked only after the base handling; a topic such as "route.guidance" matches because only
    // the suffix is tested.
    if (action.getTopic().endsWith("guidance")) {
      VisualPlugin plugin = (VisualPlugin) PluginManager.getManager().getPlugin("Map Viewer");
      ((MIAClientMidlet) UniversalCommunicator.getInbox()).showPlugin(plugin);
    }
  }

}

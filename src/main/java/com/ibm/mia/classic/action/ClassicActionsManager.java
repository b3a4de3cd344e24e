/*
 * Builds the Classic profile's menu commands and decides which plugins show them, as a single
 * shared instance that is created on first access. Construction creates every command once, and
 * the getters hand out those same objects. addActions and removeActions look up five plugins by
 * their registered name and ask each one that exists to attach or detach its own commands. The
 * commands that lead to another screen are ToPluginCommand objects naming the plugin they go to;
 * the zoom, full-extent, itinerary and settings commands are plain MIDP item commands.
 */
package com.ibm.mia.classic.action;

import com.ibm.mia.classic.help.ClassicHelpPlugin;
import com.ibm.mia.classic.information.ClassicInformationPlugin;
import com.ibm.mia.classic.map.ClassicMapPlugin;
import com.ibm.mia.classic.userprefs.ClassicUserPrefsPlugin;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.uif.fsl.common.action.ActionsManager;
import com.ibm.uif.fsl.common.action.ToHelpCommand;
import com.ibm.uif.fsl.common.action.ToPluginCommand;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;

import javax.microedition.lcdui.Command;

/** definition of the actionsManager for Classic profile **/
public class ClassicActionsManager extends ActionsManager {
  /**
   * Screen-changing commands of type EXIT, each built with the name of the plugin it leads to;
   * toHelpAction holds a ToHelpCommand, so that class must be a ToPluginCommand.
   */
  private ToPluginCommand settingsOkAction;
  private ToPluginCommand toMapAction;
  private ToPluginCommand toInfoAction;
  private ToPluginCommand toSettingsAction;
  private ToPluginCommand toHelpAction;
  /**
   * Plain item commands with no target plugin; zoom, full-extent and itinerary share priority 1000
   * and settings uses 1005.
   */
  private Command settingsAction;
  private Command zoomInAction;
  private Command zoomOutAction;
  private Command fullExtendAction;
  private Command toItineraryAction;

  protected ClassicActionsManager()
  {
    super();
    // Runs after the base constructor so the fields are set before any getter can return them; the
    // override calls the base createActions first.
    createActions();
  }

  /** singleton accessor */
  public static ActionsManager getActionsManager()
  {
    // Lazy creation on the first call; later calls return the same shared instance.
    if (actionManager == null){
      actionManager = new ClassicActionsManager();
    }
    return actionManager;
  }

  /** singleton accessor */
  public static ClassicActionsManager getClassicActionsManager()
  {
    // The cast works only when the shared instance is a ClassicActionsManager; if another
    // ActionsManager subclass filled it first, this throws ClassCastException.
    return (ClassicActionsManager) getActionsManager();
  }

  public Command getToMapAction()
  {
    return toMapAction;
  }

  public Command getToSettingsAction()
  {
    return toSettingsAction;
  }

  // Remove the application actions
  protected final void removeActions() {
    // Each plugin is looked up by registered name and skipped when absent; Disclaimer is also cast
    // to ClassicInformationPlugin, so it removes the same commands as Information.
    ClassicInformationPlugin ip = (ClassicInformationPlugin) PluginManager.getManager().getPlugin("Information");
    if(ip != null)
      ip.removeManagedActions();
      
    ClassicUserPrefsPlugin up = (ClassicUserPrefsPlugin)PluginManager.getManager().getPlugin("Preferences");
    if(up != null)
      up.removeManagedActions();

    ClassicMapPlugin mp = (ClassicMapPlugin) PluginManager.getManager().getPlugin("Map Viewer");
    if(mp != null)
      mp.removeManagedActions();
      
    ClassicHelpPlugin hp = (ClassicHelpPlugin) PluginManager.getManager().getPlugin("Help");
    if(hp != null)
      hp.removeManagedActions();

    ClassicInformationPlugin dp = (ClassicInformationPlugin) PluginManager.getManager().getPlugin("Disclaimer");
    if(dp != null)
      dp.removeManagedActions();

  }

  // Create the application actions
  protected void createActions() {
    
    super.createActions();
    
    settingsOkAction = new ToPluginCommand(FSLCommonPlugin.getNLSString("ok"), Command.EXIT, 1, "Help");
    
    // In MIDP a lower priority number ranks higher, so among these EXIT commands map (2) comes
    // before settings (1005) and help (1010).
    toMapAction      = new ToPluginCommand(FSLCommonPlugin.getNLSString("goto_map"), Command.EXIT, 2, "Map Viewer");
    toInfoAction     = new ToPluginCommand(FSLCommonPlugin.getNLSString("goto_info"), Command.EXIT, 1, "Information");     
    toSettingsAction = new ToPluginCommand(FSLCommonPlugin.getNLSString("goto_settings"), Command.EXIT, 1005, "Preferences");
    toHelpAction = new ToHelpCommand(FSLCommonPlugin.getNLSString("help"), Command.EXIT, 1010, "Help");
    settingsAction      = new Command(FSLCommonPlugin.getNLSString("parameters"), Command.ITEM, 1005);
    zoomInAction    = new Command(FSLCommonPlugin.getNLSString("ZoomIn"), Command.ITEM, 1000);
    zoomOutAction   = new Command(FSLCommonPlugin.getNLSString("ZoomOut"), Command.ITEM, 1000);
    fullExtendAction   = new Command(FSLCommonPlugin.getNLSString("ToCenter"), Command.ITEM, 1000);
    toItineraryAction = new Command(FSLCommonPlugin.getNLSString("ToItinerary"), Command.ITEM, 1000);
  }

  // Add the application actions
  protected final void addActions() {

    // Same five plugins in the same order as removeActions, so adding and removing stay symmetric.
    ClassicInformationPlugin ip = (ClassicInformationPlugin) PluginManager.getManager().getPlugin("Information");
    if(ip != null)
      ip.addManagedActions();
    
    ClassicUserPrefsPlugin up = (ClassicUserPrefsPlugin)PluginManager.getManager().getPlugin("Preferences");
    if(up != null)
      up.addManagedActions();

    ClassicMapPlugin mp = (ClassicMapPlugin) PluginManager.getManager().getPlugin("Map Viewer");
    if(mp != null)
      mp.addManagedActions();
      
    ClassicHelpPlugin hp = (ClassicHelpPlugin) PluginManager.getManager().getPlugin("Help");
    if(hp != null)
      hp.addManagedActions();

    ClassicInformationPlugin dp = (ClassicInformationPlugin) PluginManager.getManager().getPlugin("Disclaimer");
    if(dp != null)
      dp.addManagedActions();
    
  }

  public Command getToHelpAction() {
    return toHelpAction;
  }

  public final Command getFullExtendAction()
  {
    return fullExtendAction;
  }

  public final Command getToItineraryAction()
  {
    return toItineraryAction;
  }

  public final Command getZoomInAction()
  {
    return zoomInAction;
  }

  public final Command getZoomOutAction()
  {
    return zoomOutAction;
  }
  
  public final Command getSettingsAction()
  {
    return settingsAction;
  }

}

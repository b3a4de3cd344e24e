package com.ibm.mobile.uib.plugins;

import com.ibm.mobile.uib.plugins.core.audioplayer.PlayAudioThread;
import com.ibm.mobile.uib.plugins.core.comms.messaging.ConnectionPool;
import com.ibm.mobile.uib.plugins.core.comms.messaging.mqtt.MqttConnectionFactory;
import com.ibm.mobile.uib.plugins.core.logging.LogManager;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Singleton class which is responsible for managing the plugin classes
 */
public final class PluginManager {

    /**
     * Created lazily by getManager. The constructor is private, so this is the only instance.
     */
    private static PluginManager singleton;
    
    /**
     * The registry of all plugins
     */
    private PluginRegistry registry = new PluginRegistry();
    
    /**
     * The set of plugins which are currently being loaded - used for loop prevention
     */
    private Hashtable loadingPlugins;
    
    /**
     * A vector of all plugin listeners
     */
    private Vector pluginListeners = new Vector();
    
    /**
     * Used for logging
     */
    private LogManager log;
   
    /**
     * A string array of all the core plugin class names
     */
    private static final String[] CORE_PLUGINS = 
        new String[] { LogManager.class.getName(), ConnectionPool.class.getName(), 
        				   MqttConnectionFactory.class.getName(), PlayAudioThread.class.getName()
        			 };
    
    private PluginManager() {
    }

    /**
     * Returns an instance of the singleton class
     * 
     * @return the singleton instance
     */
    public static synchronized PluginManager getManager() {
        // The method is synchronized on the class, so concurrent first calls still create just one
        // instance.
        if (singleton == null) {
            singleton = new PluginManager();
        }
        return singleton;
    }
    
    /**
     * Enables all the registered plugins
     */
    public final void enableAllPlugins() {
        PluginRegistryEntry pre;
        Plugin p;
        // This is the registry's own vector, not a copy. The count is read once, so plugins
        // registered while others are being enabled are not enabled by this pass.
        Vector allPlugins = registry.getPlugins();
        int count = allPlugins.size();
        for (int i = 0; i < count; i++) {
            pre = (PluginRegistryEntry) allPlugins.elementAt(i);
            p = pre.getPlugin();
            // An exception from enable stops the loop, and the all-loaded event is then not fired.
            p.enable();
        }
        // Now fire an event to indicate that all plugins have been loaded
        allPluginsLoaded();
    }
    
    /**
     * Loads all the required plugins for the specified plugin type
     * 
     * @param plugins The string array containing the fully qualified
     *      plugin class names
     * 
     * @param midlet The MIDlet we are running on
     * 
     * @throws CorePluginLoadFailedException
     */
    private final void loadPlugins(String[] plugins, MIDlet midlet) 
            throws CorePluginLoadFailedException {
        String p = null;
        // A null array, as returned when the plugin count cannot be parsed, loads nothing.
        if (plugins != null) {
            for (int i = 0; i < plugins.length; i++) {
                p = plugins[i];
                
                try {
                    if (p != null) {
                        // The array position is passed as the preferences index, so reordering the
                        // list changes which stored preferences a plugin receives.
                        loadPlugin(p, midlet, i);
                    } else {
                        // A null entry, such as an absent JAD property, is treated as a failure.
                        // With a null name it can never count as core, so it is only logged.
                        handlePluginFailure(p, new Exception("Plugin index " + i 
                                        + " could not be loaded."));
                    }
                } catch (Exception e) {
                    // Non-core failures are logged and the loop carries on. A core failure throws
                    // out of the loop, and the remaining entries are not loaded.
                    handlePluginFailure(p, e);
                }
            }
        }
    }
    
    /**
     * When a failure occurs loading a plugin this will handle it
     * by throwing a CorePluginLoadFailedException or just logging the error
     * 
     * @param p The plugin that failed
     * @param e The exception that has occurred
     * 
     * @throws CorePluginLoadFailedException
     */
    private final void handlePluginFailure(String p, Exception e) 
        throws CorePluginLoadFailedException {
        // If we already have a CorePluginLoadFailedException then just rethrow it
        if (e instanceof CorePluginLoadFailedException) {
            // Rethrown unchanged so the original failing core plugin stays named.
            throw (CorePluginLoadFailedException) e;
        }
        // If the failed plugin is a core plugin then throw a CorePluginLoadFailedException
        boolean isCorePlugin = ((p != null) && isCorePlugin(p));
        // p is checked for null first because isCorePlugin calls equals on it.
        if (isCorePlugin) {
            throw new CorePluginLoadFailedException(e, p);
        } else if (logManagerLoaded()) {
            // newInstance needs a public no-argument constructor, which is why the message
            // mentions one.
            log.warning("Failed to initialise or enable plugin: " + p +
                    " please make sure that you plugin class provides a no argument constructor method.");
            e.printStackTrace();
        }
    }
    
    /**
     * Loads all the core plugins, this must be invoked before any
     * other plugins
     * 
     * @param midlet The MIDlet we are running on
     * 
     * @throws CorePluginLoadFailedException
     */
    public final void loadCorePlugins(MIDlet midlet) 
            throws CorePluginLoadFailedException {
        // Initialise the hashtable used to ensure we don't get into a loop
        // trying to load plugins
        loadingPlugins = new Hashtable();
        // This must run before any other load, because loadPlugin uses the loading table created
        // above. LogManager comes first in CORE_PLUGINS, so later failures can already be logged.
        // Calling this again replaces the table.
        loadPlugins(CORE_PLUGINS, midlet);
    }

    /**
     * Loads all the user plugins, this should be based on a property
     * specified in the JAD file
     * 
     * @param midlet The MIDlet we are running on
     */
    public final void loadUserPlugins(MIDlet midlet) {
        String[] userPlugins = getUserPlugins(midlet);
        try {
            // Core plugins are loaded by this point, so a core failure here is only logged and
            // does not reach the caller.
            loadPlugins(userPlugins, midlet);
        } catch (CorePluginLoadFailedException e) {
            if (logManagerLoaded()){
                log.warning("Failed to load a core plugin but all core plugins " +
                		"should have been loaded already");
            }
        } 
    }
    
    /**
     * Retrieves the class names of all the user plugins which should be loaded
     * 
     * @param midlet The midlet we are running on
     * 
     * @return String[] The array of class names
     */
    private final String[] getUserPlugins(MIDlet midlet) {
        /*
         * The plugins property in the jad should be set to the total number of plugins
         * you want to specify after the global property there should be a property for
         * each plugin. The name of this property should be "plugins-<plugin_index>-class"
         * i.e. The second plugin in the list should be labelled "plugins-1-class"
         * 
         * e.g.
         *  plugins: 2
         *  plugins-0-class: com.ibm.mobile.uib.plugins.impl.TestPlugin
         *  plugins-1-class: com.ibm.uib.plugins.ui.SlideDisplayPlugin
         */
        String[] plugins = null;
        String pluginsString = midlet.getAppProperty("plugins");
        try {
            // A non-numeric value ends in the catch below and null is returned, so no user plugins
            // load.
            int numberOfPlugins = Integer.parseInt(pluginsString);
            plugins = new String[numberOfPlugins];
            String pluginClassProperty;
            for (int i = 0; i < numberOfPlugins; i++) {
                pluginClassProperty = "plugins-" + i + "-class";
                // getAppProperty returns null for an absent property. loadPlugins later reports
                // that null slot as a failed plugin.
                plugins[i] = midlet.getAppProperty(pluginClassProperty);
            }
        } catch (NumberFormatException e) {
            if (logManagerLoaded()){
                log.warning("The number of plugins specified in the JAD (" +
                		pluginsString + ") is invalid");
            }
        }
        return plugins;
    }
    
    /**
     * Loads, initialises and registers an instance of a plugin class
     * 
     * @param className The fully qualified class name
     * @param midlet The MIDlet we are running on
     * @param index The index (order within plugin types)
     * 
     * @throws ClassNotFoundException, IllegalAccessException, InstantiationException
     * @throws ClassCastException, CorePluginLoadFailedException
     */
    private final void loadPlugin(String className, MIDlet midlet, int index) 
            throws ClassNotFoundException, IllegalAccessException, 
            InstantiationException, ClassCastException, CorePluginLoadFailedException {      
        // Nothing is done if an entry with this name is already registered. Registry entries are
        // keyed by the plugin's getName.
        Plugin loadedPlugin = registry.getPlugin(className);
        if (loadedPlugin == null) { 
        	Plugin p = null;
        Object alreadyLoadingPlugin = null;
        try {
        	// Hashtable.put returns the previous value, so non-null means this class is already
        	// being loaded further up the call stack. That happens when a plugin's initialise
        	// loads another plugin that loads it back. The nested call then does nothing instead
        	// of recursing.
        	alreadyLoadingPlugin = loadingPlugins.put(className, className);
        	if (alreadyLoadingPlugin == null) {
	            Class pluginClass = Class.forName(className);
	            // Class.newInstance needs a public no-argument constructor. A class that is not a
	            // Plugin fails here with ClassCastException.
	            p = (Plugin) pluginClass.newInstance();
	            // Registration happens only after initialise returns, so a plugin whose initialise
	            // throws is never registered.
	            initialisePlugin(p, midlet, index);
	            // Add the plugin to the registry
	            registry.addPlugin(p);
        	}
        } finally {
        	if (className != null && alreadyLoadingPlugin == null) {
        		// Removed even when loading throws, so a failed class can be tried again later. A
        		// nested call that did nothing leaves the outer call's entry.
        		loadingPlugins.remove(className);
        	}
        }
        }
    }

    /**
     * Loads, initialises and registers an instance of a plugin class
     * 
     * @param className The fully qualified class name
     * @param midlet The MIDlet we are running on
     * 
     * @throws ClassNotFoundException, IllegalAccessException, InstantiationException
     * @throws ClassCastException, CorePluginLoadFailedException
     */
    public final void loadPlugin(String className, MIDlet midlet) 
            throws ClassCastException, ClassNotFoundException, 
            IllegalAccessException, InstantiationException, CorePluginLoadFailedException {
        
        // The index is the current registry size. With five plugins registered, the new one reads
        // preferences for index 5.
        loadPlugin(className, midlet, registry.getPlugins().size());
    }
    
    /**
     * Initialises the specified plugin
     * 
     * @param p The Plugin instance
     * @param midlet The MIDlet we are running on
     * @param index The index (order within plugin types) 
     */
    private final void initialisePlugin(Plugin p, MIDlet midlet, int index) {
            // Retrieve the stored preferences for this plugin
            Preferences prefs = PreferencesManager.getInstance().retrievePreferences(
                                                                    midlet, 
                                                                    p.getName(),
                                                                    index); 
            // Preferences are looked up by plugin name and index together.
            p.initialise(prefs);
            
            if (logManagerLoaded()) {                             
                log.fine("Plugin initialised: " + p.getName() + 
                		" (" + p.getClass().getName() + ")");  
            }
    }
    
    /**
     * Returns the plugin based on the unique plugin name
     * 
     * @param pluginName The name of the plugin
     * 
     * @return Plugin The plugin with a matching name or null
     *      if not found
     */
    public final Plugin getPlugin(String pluginName) {
        return registry.getPlugin(pluginName);
    }

    /**
     * Uses the specified class to lookup a plugin which may be assigned
     * from the specified class
     *
     * @param pluginClass The class of the plugin to retrieve
     * 
     * @return The Plugin
     */
    public final Plugin getPlugin(Class pluginClass) {
        Plugin p = null;
        Vector plugins = registry.getPlugins(pluginClass);
        if (plugins.size() > 0) {
            // The plugin registered under the exact class name comes first if present. Otherwise
            // this is the first assignable plugin in registration order.
            p = (Plugin)plugins.firstElement();
        }
        return p;
    }

    /**
     * Returns all installed plugins
     * 
     * @return The vector of all plugins
     */
    public final Vector getAllPlugins() {
        // Type 0: all plugins
        return registry.getPlugins(0);
    }

    /**
     * Returns all installed visual plugins
     * 
     * @return The vector of all plugins
     */
    public final Vector getVisualPlugins() {
        // Type 3: visual plugins
        return registry.getPlugins(3);
    }
    
    /**
     * Returns true if the plugin class name is a registered core plugin
     * false otherwise
     * 
     * @param pluginClass The plugin class name
     * 
     * @return Whether this plugin is a core plugin (or not)
     */
    public static boolean isCorePlugin(String pluginClass) {
        boolean isCorePlugin = false;
        String currentCorePluginClass;
        // Matching is by exact class name, and pluginClass must not be null. The loop stops at the
        // first match.
        for (int i = 0; (i < CORE_PLUGINS.length) && !isCorePlugin; i++) {
            currentCorePluginClass = CORE_PLUGINS[i];
            if (pluginClass.equals(currentCorePluginClass)) {
                isCorePlugin = true;
            }
        }
        return isCorePlugin;
    }
    
    /**
     * Returns whether or not the LogManager is loaded. The LogManager
     * will be loaded once the first call is made to this method
     * unless it has not been loaded by the MIDlet
     * 
     * @return Whether the LogManager is loaded
     */
    private final boolean logManagerLoaded(){
        boolean logManagerLoaded = false;
        if (log == null) {
            // Once found, the LogManager is cached. Until it is registered, every call repeats the
            // lookup and returns false, so earlier messages are not logged.
            log = (LogManager) getPlugin(LogManager.class);
            if (log != null) {
                logManagerLoaded = true;
            }
        } else {
            logManagerLoaded = true;
        }
        
        return logManagerLoaded;
    }
    
    /**
     * Called when all plugins have been loaded, loops through
     * the listeners to this event to execute their callback methods
     */
    private final void allPluginsLoaded() {
        if (logManagerLoaded()){
            log.info("All plugins loaded");
        }
        PluginListener listener;
        Enumeration pluginListenersEnum = pluginListeners.elements();
        while (pluginListenersEnum.hasMoreElements()) {
            listener = (PluginListener) pluginListenersEnum.nextElement();
            listener.allPluginsLoaded();
        }
    }
}

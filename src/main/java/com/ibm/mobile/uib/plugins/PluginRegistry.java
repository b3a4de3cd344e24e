package com.ibm.mobile.uib.plugins;

import com.ibm.mobile.uib.plugins.core.logging.LogManager;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The registry of all plugins which have been loaded or initialised
 * 
 *
 */
public final class PluginRegistry {

    /**
     * Vector containing the set of registered plugins
     * 
     * The plugin classes are registered to support the classpath lookup
     * and the plugin instance is registered to allow it to be used
     */
    private Vector plugins = new Vector();
    
    /**
     * Used for logging
     */
    private LogManager log;
    
    /**
     * Adds a plugin to the registry
     * 
     * @param plugin The plugin instance
     */
    public final void addPlugin(Plugin plugin){
        // Entries are keyed by getName, not by the class name, so lookups must use the plugin's
        // own name.
        String pluginName = plugin.getName();
        PluginRegistryEntry registryEntry 
            = new PluginRegistryEntry(pluginName, plugin);
        synchronized (plugins) {
            // contains compares through PluginRegistryEntry.equals, which compares names. A second
            // plugin with an existing name is therefore ignored and the first one stays.
            if (!plugins.contains(registryEntry)) {
                plugins.addElement(registryEntry);
            }
        }
    }
    
    /**
     * Returns the plugin based on the plugin name
     *  
     * @param pluginName The plugin name
     * 
     * @return The plugin instance (or null if not found)
     */
    public final Plugin getPlugin(String pluginName) {
        PluginRegistryEntry pre;
        synchronized (plugins) {
            Enumeration it = plugins.elements();
            while (it.hasMoreElements()) {
                pre = (PluginRegistryEntry) it.nextElement();
                // The first entry with a matching name is returned.
                if (pre.getPluginName().equals(pluginName)) {
                    return pre.getPlugin();
                }
            }
            return null;
        }
    }
    
    /**
     * Returns all the plugins which implement the specified class
     *  
     * @param pluginClass The class object
     * 
     * @return The vector of plugin instances
     */
    public final Vector getPlugins(Class pluginClass) {
        Vector requestedPlugins = new Vector();
        // Include any plugin registered under the class name
        Plugin plugin = getPlugin(pluginClass.getName());
        if (plugin != null) {
            requestedPlugins.addElement(plugin);
        }
        Plugin currentPlugin;  
        PluginRegistryEntry pre;
        Enumeration it = plugins.elements();     
        while (it.hasMoreElements()) {
            pre = (PluginRegistryEntry) it.nextElement();
            currentPlugin = pre.getPlugin();
            // The plugin registered under the class name is already first.
            if (currentPlugin != plugin && pluginClass.isAssignableFrom(currentPlugin.getClass())) {
                requestedPlugins.addElement(currentPlugin);
            }
        }
        return requestedPlugins;
    }
    
    /**
     * Returns all plugins of the specified type
     *  
     * @param pluginType The type of plugin
     *      (0 all, 1 core, 2 user, 3 visual)
     * 
     * @return The vector of plugins
     */
    public final Vector getPlugins(int pluginType) {
        Vector requestedPlugins = new Vector();
        PluginRegistryEntry pre;
        Plugin currentPlugin;  
        boolean pluginRequested;
        Enumeration it = plugins.elements(); 
        while (it.hasMoreElements()) {
            pre = (PluginRegistryEntry) it.nextElement();
            currentPlugin = pre.getPlugin();
            pluginRequested = pluginIsType(currentPlugin, pluginType);
            if (pluginRequested) {
                requestedPlugins.addElement(currentPlugin);
            }
        }
        return requestedPlugins;
    }
    
    /**
     * Returns whether or not the specified plugin is of
     * the specified type
     * 
     * @param plugin The plugin to check
     * 
     * @param type The plugin type: 0 all, 1 core, 2 user, 3 visual
     * 
     * @return Whether the plugin is of the specified type
     */
    private final boolean pluginIsType(Plugin plugin, int type) {
        boolean result = false;
        String pluginClass = plugin.getClass().getName();
        switch (type) {
            // This falls through into case 1. result is already true, so every plugin matches, and
            // the break there ends the switch.
            case 0:
                result = true;
            case 1:
                if (PluginManager.isCorePlugin(pluginClass)) {
                    result = true;
                }
                break;
            case 2:
                if (!PluginManager.isCorePlugin(pluginClass)) {
                    result = true;
                }
                break;
            case 3:
                if (plugin instanceof VisualPlugin) {
                    result = true;
                }
                break;
            default:
                // An unknown type matches nothing. The warning is logged only if a plugin is
                // registered under the LogManager class name.
                log = (LogManager) getPlugin(LogManager.class.getName());
                if (log != null) {
                    log.warning("Invalid type of plugins requested: " + 
                            type);
                }
        }
        return result;
    }
    
    public final Vector getPlugins() {
        // Returns the live internal vector, not a copy. Callers see later additions, and any
        // change they make alters the registry.
        return plugins;
    }
}

package com.ibm.mobile.uib.plugins;

/**
 * An representation of a plugin that is used to manage the registry of 
 * static and dynamic plugins 
 * 
 *
 */
final class PluginRegistryEntry {
    private String pluginName;
    private Plugin pluginInstance;
    
    /**
     * Constructor
     * 
     * @param name The name the Plugin is registered under
     * 
     * @param plugin The instance of the Plugin
     */
    PluginRegistryEntry(String name, Plugin plugin){
        pluginName = name;
        pluginInstance = plugin;
    }
    
    final String getPluginName(){
        return pluginName;
    }
    
    final Plugin getPlugin(){
        return pluginInstance;
    }
    
	/**
	 * An entry equals another entry or a String with the same name, which lets Vector.contains
	 * reject duplicate names. Null and other types are never equal.
	 */
	public final boolean equals(Object o){
	    boolean result = false;
	    if (o != null) {
		    String comparisonName = null;
		    if (o instanceof String) {
		        comparisonName = (String)o;
		    } else if (o instanceof PluginRegistryEntry) {
		        PluginRegistryEntry pre = (PluginRegistryEntry) o;
		        comparisonName = pre.getPluginName();
		    }
		    // Compare names for equality
		    if (pluginName.equals(comparisonName)) {
		        result = true;
		    }
	    }
	    return result;
	}
}

package com.ibm.mobile.uib.plugins;

/**
 * An representation of a plugin that is used to manage the registry of 
 * static and dynamic plugins 
 * 
 *
 */
final class PluginRegistryEntry {
    private String className;
    private Plugin pluginInstance;
    
    /**
     * Constructor
     * 
     * @param pluginClass The class name of the Plugin
     * 
     * @param plugin The instance of the Plugin
     */
    PluginRegistryEntry(String pluginClass, Plugin plugin){
        className = pluginClass;
        pluginInstance = plugin;
    }
    
    final String getPluginClassName(){
        return className;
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
		    String comparisonClassName = null;
		    if (o instanceof String) {
		        comparisonClassName = (String)o;
		    } else if (o instanceof PluginRegistryEntry) {
		        PluginRegistryEntry pre = (PluginRegistryEntry) o;
		        comparisonClassName = pre.getPluginClassName();
		    }
		    // Compare class names for equality
		    if (className.equals(comparisonClassName)) {
		        result = true;
		    }
	    }
	    return result;
	}
}

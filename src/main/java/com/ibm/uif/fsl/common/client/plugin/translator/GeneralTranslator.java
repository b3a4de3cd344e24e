package com.ibm.uif.fsl.common.client.plugin.translator;

import com.ibm.mobile.uib.plugins.core.lang.Translator;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;

import java.io.InputStream;
import java.util.Hashtable;

/** 
 * Translator class which pulls text from a language text file and falls back
 * to the parent Translator for keys not found there.
 */
public final class GeneralTranslator extends Translator {
	/** Translation lookup properties. */
	private Hashtable properties;
	
	/** UIFE set preferences properties. */
	private Preferences preferences;
	
	/** Instantiate a hashtable to hold the translation lookup properties. */
	public GeneralTranslator(){
		properties = new Hashtable();
	}	
	
	/**
	 * Perform the translation on a string input key. 
	 * If the properties hashtable doesn't contain lookup information pass the translation on to parent Translator.
	 */
	public final String getKey(String key) {
		String response;
		
		// Entries from the language file take priority over the parent Translator.
		if ((response = (String)properties.get(key))==null) {
			response = super.getKey(key);

		}
		
		return response;
	}
	
	/**
	 * Initialise this translator's UIFE Preferences with set language. 
	 * Initialise the underlying parent Translator's preferences.
	 * Finally read in the available language text data from the designated text file.
	 */
	public final void initialise(Preferences prefs) {
		preferences=prefs;
		if (getLanguage()==null)
			preferences.put(LANGUAGE,preferences.getString("language"));
    	super.initialise(prefs);
    	
    	String response = "";
    	String lkey = "";	

    	try { // Open the language resource file for reading
    		// <language>.txt is resolved relative to this class's package. A missing file gives a
    		// null stream, and the resulting exception is printed.
    		InputStream fs=getClass().getResourceAsStream(getLanguage()+".txt") ;

    	    int octet= 0;

    	    do {
    	    	lkey = "";
    	    	// Lecture de la cle, jusqu'a '=' ou fin de ligne
    	    	octet = fs.read() ;				
    	    	// Each byte is cast to a char, so only single-byte characters come through
    	    	// unchanged.
    	    	while ((octet != -1) && (octet != '=') && (octet != 13) && (octet != 10)) {
    	    		lkey+=(char)octet;
    	    		octet = fs.read() ;
    	    	}
    	    	// A line without '=' is skipped. A value runs up to CR or end of file.
    	    	if ((octet != 13) && (octet != 10)) {
    	    		// Lecture des donnees, jusqu'a la fin de ligne
    	    		response= "";
    	    		octet = fs.read() ;
    	    		while ((octet != -1) && (octet != 13)) {
    	    			response+=(char)octet;
    	    			octet = fs.read() ;
    	    		}
    	    		// Lines are expected to end in CRLF; this read consumes the LF.
    	    		octet = fs.read();
    	    		// Keys starting with '#' are comment lines. Entries are never cleared, so keys
    	    		// missing from a newly loaded file keep their old text.
    	    		if (!lkey.startsWith("#"))
    	    			properties.put(lkey,response);
    	    	}

    	    } while (octet != -1) ;

    	    fs.close() ;  // and close the file.
    	} catch(Exception e) {
    	    System.out.println(e); // Handle exceptions
    	}			
	}
	
	/** Set the language property in the underlying preferences instance and reload the translations. */
	public final void setLanguage(String language) {
		preferences.put(LANGUAGE,language);
		initialise(preferences);
	}
	
}

/*
 * Loads key=value translation text from classpath files under /lang and answers lookups by key.
 * initialise always reads en.txt first, then reads the file for the language named in the
 * preferences, unless that is English. The second file's entries overwrite the English ones, so
 * English covers any key it lacks.
 */
package com.ibm.mobile.uib.plugins.core.lang;

import com.ibm.mobile.uib.plugins.AbstractPlugin;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;

import java.io.InputStream;
import java.util.Hashtable;

public class Translator extends AbstractPlugin {
	public static String LANGUAGE = "language";
	public static String PLUGIN_NAME = "Language";
	private Hashtable properties; 
	private String language ;
	
	public Translator() {
		super(PLUGIN_NAME);
		properties = new Hashtable();
	}
	
	/**
	 * Missing keys give an empty string rather than null, so callers can show the result directly.
	 */
	public String getKey(String key) {
		String response;
		if ( (response = (String)properties.get(key)) ==  null) response = "";
		
		return response;
	}
	
	public void initialise(Preferences prefs){
	    super.initialise(prefs);
	    language = "en";
		
		for (int loadCount=0;loadCount<2;loadCount++) {
			if (loadCount==1 && language.equals("en")) break;
			String currentKey ="", currentContent = "";
			char curChar = 0;
			int c;
			try {
				// A missing resource gives a null stream; the exception that follows is caught and
				// printed, and the table is left as it was.
				InputStream is = this.getClass().getResourceAsStream("/lang/" + this.language + ".txt");
				do {
				currentKey = "";
				curChar = 0;
				c = is.read();
				while (c != -1) {
					curChar = (char) c;
					if (curChar == '=') break;
					currentKey += curChar;
					c = is.read();
				} 
				
				currentContent = "";
				curChar = 0;
				c = is.read();
				while (c != -1) {
					curChar = (char) c;
					if (curChar == '\r') break;
					currentContent += curChar;
					c = is.read();
				}
				// Skip the character following the carriage return
				c = is.read();
				properties.put(currentKey, currentContent);
				
				} while (c != -1);
				is.close();
			} catch (Exception e) {
				System.out.println(e);
			}
			
			this.language = (String) prefs.get(LANGUAGE);
			if (this.language == null) this.language = "en";
		}
	}
	
	public final String getLanguage() { return this.language; }
	
}

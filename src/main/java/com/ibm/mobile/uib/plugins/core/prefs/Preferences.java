/*
 * Keeps a plugin's settings as a table of string pairs and persists it in an RMS record store
 * named after the plugin. getBytes writes every entry as consecutive UTF key and value strings.
 * store saves those bytes, and load reads them back, merging them into the table. store(String)
 * parses a textual key=value list into the table and then saves the whole table, which is how
 * defaults are seeded.
 */
package com.ibm.mobile.uib.plugins.core.prefs;

import com.ibm.mobile.uib.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Preferences extends Hashtable {
	public static String TRUE = "Y";
	public static String FALSE = "N";
	
	private String pluginName;
	
	public Preferences(String pluginName) {
		this.pluginName = pluginName;
	}
	
	public final void store() throws PreferenceException {
	  RecordStore rs = null;
      try {
        rs = RecordStore.openRecordStore(pluginName, true); 
        byte[] inBytes = getBytes();
        if (inBytes == null) throw new RecordStoreException("Preferences could not be written");
        
        // Every existing record is overwritten with the same full snapshot, so load, which reads
        // all records, sees one consistent set of pairs.
        if (rs.getNumRecords() != 0) {
        	RecordEnumeration re = rs.enumerateRecords(null,null, true);
        	int rid;
        	
        	while (re.hasNextElement()) {
        		rid = re.nextRecordId();
        		rs.setRecord(rid, inBytes, 0, inBytes.length);
        	}
        } else {
        	rs.addRecord(inBytes, 0, inBytes.length);
        }
        
        rs.closeRecordStore();
      } catch (RecordStoreException storeError) {
    	storeError.printStackTrace();
    	// rs is still null when opening the store failed, so only an opened store is closed before
    	// the failure is reported.
    	try { if (rs != null) rs.closeRecordStore(); } catch (RecordStoreException closeError) {}
        throw new PreferenceException("Preferences could not be stored for " + pluginName);
      }
	}
	
	/**
	 * array is set only after every pair is written, so any IOException, such as writeUTF
	 * rejecting a string over 65535 encoded bytes, yields null, which store turns into a failure.
	 */
	protected final byte[] getBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		Enumeration keys = keys();
		String prefKey;
		byte[] array = null;
		
		try {
			while (keys.hasMoreElements()) {
				prefKey = (String) keys.nextElement();
				dos.writeUTF(prefKey);
				dos.writeUTF((String)get(prefKey));
			}
			
			array = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException ioError) {
			ioError.printStackTrace();
		}
		
		return array;
	}
	
	public final void store(String propsList) throws PreferenceException {
		if (propsList == null) return;
		

		Vector propsString = Utility.getParsedList(propsList);
		Vector pair = null;
		int count = propsString.size();

		for (int i=0;i<count;i++) {
		    // Only entries that split into exactly two parts on '=' are kept; others are skipped
		    // without notice.
		    pair = Utility.tokenize((String)propsString.elementAt(i), "=");

		    if (pair.size()==2) put(pair.elementAt(0), pair.elementAt(1));
		}
	
		// Saves the whole table, including entries put earlier, not only the parsed ones.
		store();
	}
	
	public final void load() throws PreferenceException {
	    RecordStore rs = null; 

	    try {
	        // Opened without creating, so a plugin that never stored anything raises
	        // RecordStoreNotFoundException, which is ignored and leaves the table unchanged.
	        rs = RecordStore.openRecordStore(pluginName, false); 
	        int rid;
	        
	        if (rs.getNumRecords() > 0) {
	        	RecordEnumeration re = rs.enumerateRecords(null,null, true);
	        	byte[] data;
	        	ByteArrayInputStream bais;
	        	DataInputStream dis;
	        	String key, value;
	        	
	        	while (re.hasNextElement()) {
	        		rid = re.nextRecordId();
	        		data = rs.getRecord(rid);
	        		bais = new ByteArrayInputStream(data);
	        		dis = new DataInputStream(bais);

	        		// Each record holds alternating key and value strings until its bytes run out;
	        		// later records overwrite equal keys.
	        		while (dis.available() > 0) {
	        			key = dis.readUTF();
	        			value = dis.readUTF();
	        			put(key, value);
	        		}
	        		
	        		dis.close();
	        		bais.close();
	        	}
	        }
	        rs.closeRecordStore();
	        
	      } catch (IOException ioError) {
	    	ioError.printStackTrace();
	    	try { rs.closeRecordStore(); } catch (RecordStoreException closeError) {}
	        throw new PreferenceException("Preferences could not be loaded for " + pluginName);
	    } catch (RecordStoreNotFoundException notFound) {
	    	// Don't worry if not available ...
	    } catch (RecordStoreException rse) {
	        rse.printStackTrace();
	        throw new PreferenceException("Preferences could not be loaded for " + pluginName);
	      }
	}
	
	public final String getString( Object key ){
	    return (String)get( key );
	}
}

/*
 * Turns decoded barcode text into a data request. The id is the text before the first "|",
 * trimmed, and a non-blank id is sent as "BT=" followed by the id.
 */
package com.ibm.mia.client.traiano.plugin.barcode;

import com.ibm.uif.fsl.common.client.plugin.location.ImageProvider;
import com.ibm.uif.fsl.data.DataRequest;

public final class TraianoImageCodeProvider extends ImageProvider {
	
	public TraianoImageCodeProvider(){
		
		super("TraianoImageCodeProvider");
	}
	
	protected final void imageDecoded(String decodedText, byte[] image){

		if(decodedText != null && decodedText.trim().length() > 0){
			
			String id = null;
			
			// We have an ID so we can try to send it
			if ((id = getId(decodedText)) != null && id.trim().length() > 0) {
			    DataRequest.getDataRequest().sendRequest("BT="+id);
			}
		}
	}
	
	private final String getId(String decodedText) {
	    // With no "|", the whole text comes back untrimmed. For example, "123 | abc" gives "123".
	    int i = decodedText.indexOf("|");
	    if (i != -1) {
	        return decodedText.substring(0, i).trim();
	        
	    } else {
	        return decodedText;
	    }
	}
}

/*
 * Decodes a QR code from an image while a wait popup is shown, and tells the user about a failure
 * with a message that changes once failures repeat. The isSecondTry field carries state between
 * calls on the same instance: a failure sets it, and a success clears it.
 */
package com.ibm.mia.client.traiano.plugin.barcode;

import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;
import com.ibm.uif.fsl.common.MIAClientMidlet;
import com.ibm.uif.fsl.common.client.composite.FslPopupForm;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;
import com.ibm.uif.fsl.common.client.plugin.location.ImageDecoder;

import javax.microedition.lcdui.Image;

import grid.QrApiME;

public final class JaxoImageDecoder extends ImageDecoder {
	
	boolean isSecondTry = false;
	
	public final byte[] decodeImage(Image image){
	
		// Start a wait screen
		FSLCommonPlugin pl = (FSLCommonPlugin) ((MIAClientMidlet)UniversalCommunicator.getInbox()).getCurrentPlugin();
		FslPopupForm popup = new FslPopupForm(pl.getDisplay(),
				FSLCommonPlugin.getNLSString("Decoding"), PreferencesManager.getInstance().getGeneralPreferences().getDefaultTextColour());
		popup.setTemporaryPopup(false);
		popup.pop();
		
		byte[] decoded = null;
		
		try
        {
			QrApiME r = new QrApiME();
			r.setRetryCount(4);
			// Any exception thrown while decoding is swallowed, which leaves decoded null, so it
			// is handled below as a failed decode.
			decoded = QrApiME.decode(image);
        }
        catch (Exception e)
        {
        }

        // The wait popup is closed before any error popup opens, whether or not decoding threw.
        popup.close();
        
        // Null and zero-length results both count as failures. For example, two failures in a row
        // show "NotDecoded" and then "NotDecoded_2". Later failures keep showing "NotDecoded_2"
        // until a successful decode resets the flag.
        if(decoded == null || decoded.length == 0){
			
			// Try to do some error management here
			if(!isSecondTry){
				
				// cannot get the text
				popup = new FslPopupForm(pl.getDisplay(),
						FSLCommonPlugin.getNLSString("NotDecoded"), PreferencesManager.getInstance().getGeneralPreferences().getDefaultTextColour());
				popup.pop();				
				isSecondTry = true;
			}else{
				
				// cannot get the text on 2nd try
				popup = new FslPopupForm(pl.getDisplay(),
						FSLCommonPlugin.getNLSString("NotDecoded_2"), PreferencesManager.getInstance().getGeneralPreferences().getDefaultTextColour());
				popup.pop();
			}
		}else
			isSecondTry = false;
        
        return decoded;
	}
}

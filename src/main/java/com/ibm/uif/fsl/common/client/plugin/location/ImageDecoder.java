package com.ibm.uif.fsl.common.client.plugin.location;

import javax.microedition.lcdui.Image;

/** Image decoding abstract class. */

public abstract class ImageDecoder {
	
	/**
	 * Abstract decoding method which takes an image and returns its decoded form.
	 * Implementation depends on target decoding system.
	 *
	 */
	public abstract byte[] decodeImage(Image source);
		
	
}

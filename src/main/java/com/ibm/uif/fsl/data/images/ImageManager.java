package com.ibm.uif.fsl.data.images;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Cache for image
 * 
 */
public abstract class ImageManager {

	/** Hash Table of images */
	private static Hashtable images = new Hashtable();

	/**
	 * Get image
	 * @param imageName - Image name; names starting with http: are not loaded and give null
	 */
	public static Image getImage(String imageName) throws IOException {

		// Only successful loads are cached, so a missing image is retried on every call.
		if (images.containsKey(imageName))
			return (Image) images.get(imageName);

		Image image = null;
		// Names starting with "http:" are never loaded or cached and always give null.
		if (!imageName.startsWith("http:")) {
			try {
				image = Image.createImage(imageName);
				if (image != null)
					images.put(imageName, image);
			} catch (IOException e) {
				// A missing resource is logged and gives null rather than an exception.
				System.out.println("Image not found : " + imageName);
			}
		}
		return image;
	}
}

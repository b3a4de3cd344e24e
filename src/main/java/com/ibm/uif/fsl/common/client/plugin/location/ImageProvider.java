package com.ibm.uif.fsl.common.client.plugin.location;

import com.ibm.mobile.uib.UniversalCommunicator;
import com.ibm.mobile.uib.plugins.AbstractPlugin;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
* ImageProvider plugin provides a camera location viewfinder which takes snapshots
* of images. These images are "decoded" by a sub implementation of an ImageDecoder. 
*/
public abstract class ImageProvider extends AbstractPlugin implements CameraListener {

	/** Preference key for location topic prefix. */
	private static String LOC_TOPIC_PREFIX_KEY = "publishTopicPrefix";	

	/** Preference key for decoder name. */
	private static String DECODER_NAME="decoderName";

	/** Indicates whether a camera attached to the device supports image capturing. */
	private boolean isCameraSupported = false;
	
	/** Specified ImageDecoder implementation for this location object. */
	protected ImageDecoder decoder;
	
	/** Shared camera viewfinder for taking native device snapshots. */
	protected static CameraViewer camera;

	/** Time taken by the last image decoding. */
	protected long decodingTime;
	
	/**
	 * Creates a new Image Provider.
	 */
	public ImageProvider(String name){
		super(name);
		
		// Camera support comes only from this system property, matched case-insensitively against
		// "true".
		if (System.getProperty("supports.video.capture") != null && System.getProperty("supports.video.capture").equalsIgnoreCase("true")) {
			isCameraSupported = true;
		}
	}
	
	/**
	 * Plug-in initialiser. Initialise the ImageProvider plugin;
	 * ImageDecoder to decode the received images and
	 * CameraViewer when the camera is supported.
	 */
	public final void initialise(Preferences prefs) {
		super.initialise(prefs);
			String dName;
			// Without a decoderName preference the decoder stays null, and pictureShot then passes
			// null decoded text.
			if ((dName = (String)prefs.get(DECODER_NAME))!=null)
				initializeDecoder(dName);
			
		if (isCameraSupported) {
			camera = getCameraViewer();
		}
	}

	protected final CameraViewer getCameraViewer() {
			// camera is static, so one CameraViewer is shared by every ImageProvider; the first
			// caller creates it.
			if (camera == null) {
				camera = new CameraViewer();
			}
		return camera;
	}

	protected final Displayable getDisplayable() {
		// Read before the viewfinder is shown, so this is the screen the viewfinder returns to.
		Display display = Display.getDisplay(UniversalCommunicator.getInbox());
		return display.getCurrent();
	}

	/** Initialise the specified ImageDecoder class and handle appropriate errors. */
	protected final void initializeDecoder(String decoderName) {
		try {
			// decoderName must be the full class name of an ImageDecoder subclass with a public
			// no-argument constructor. On the caught errors the decoder is left unchanged and the
			// trace is printed.
			Class cClass = Class.forName(decoderName);	
			decoder = (ImageDecoder) cClass.newInstance();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		}
	}

	protected final void setListener() {
		camera.setCameraListener(this);
	}

	/**
	 * Set this plugin as the Camera viewfinder listener and start its viewfinder. 
	 * Only start if the viewfinder is currently not used(one at a time).
	 */
	public final void start() {
		if (camera!=null && ! camera.IS_IN_USE) {
			try {
				// Marked in use before the listener is set, so only one provider owns the shared
				// viewfinder until exit, a failed start or the end of pictureShot.
				camera.IS_IN_USE = true;
				setListener();
				camera.start(getDisplayable());

			} catch (SecurityException e) {
				// The viewfinder did not start, so it is free again.
				camera.IS_IN_USE = false;
			} catch (MediaException e2) {
				camera.IS_IN_USE = false;
			}
		}
	}
	
	/**
	 * Takes image data as input and performs decoding using the selected image decoder.
	 * The decoded result is then passed to imageDecoded.
	 * Implements CameraListener interface.
	 */
	public final void pictureShot(byte[] pngImage) {
		if (pngImage != null) {

			String decoded = null;
			byte[] decodedByteData=null;
			if (decoder != null){
				// This runs on the thread started by CameraViewer.processResult.
				Image pic = Image.createImage(pngImage, 0, pngImage.length);
				long start = System.currentTimeMillis();
				try{
					decodedByteData = decoder.decodeImage(pic);
				}
				catch (Exception e){									
				}
				
				// decodingTime is recorded even when decodeImage throws.
				decodingTime= System.currentTimeMillis()-start;
			}
			
			if (decodedByteData != null){
				// Bytes become text in the platform default encoding.
				decoded=new String(decodedByteData);	
			}
				
			
			// imageDecoded is never called for a null image or when camera support is off.
			if (isCameraSupported) {
				imageDecoded(decoded,pngImage);
			}
		}
	}
	
	/** 
	 * Abstract callback for when an Image is decoded by the ImageProvider instance.
	 * Implementation depends on the extension of this class & needs to be provided.
	 */
	protected abstract void imageDecoded(String decoded,byte[]pngImage);

}

package com.ibm.uif.fsl.common.client.plugin.location;

/**
* Observer interface for a CameraViewer.
* Receives a call back from pictureShot when a picture is taken.   
*/
public interface CameraListener {
	
	/** Notifies that a picture was taken and passes the image data of the picture (null if none was taken).*/
	public void pictureShot(byte[] pngImage);
	
}

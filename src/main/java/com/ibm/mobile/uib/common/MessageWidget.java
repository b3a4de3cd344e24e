package com.ibm.mobile.uib.common;

import com.ibm.mobile.uib.plugins.core.comms.messaging.UIBMessage;
import com.ibm.mobile.uib.plugins.core.comms.messaging.UIBPayload;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;
import com.ibm.mobile.uib.util.Style;
import com.ibm.rtk.StringWidget;
import com.ibm.rtk.Toolkit;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A list item renderer for a message.
 */
public final class MessageWidget extends StringWidget
{
	/** all in one icons image.*/
	private static Image iconsImage = null;
	
	/**
	 * Constructor.
	 * @param heading - A topic heading.
	 */
	public MessageWidget(final java.lang.String heading)
	{
		// The heading is shown until setMessage replaces the items.
		super(heading, true);
		PreferencesManager prefs = PreferencesManager.getInstance();
		this.setStyle(prefs.getGeneralPreferences().getDefaultTextColour(),
			Style.getDefaultFont(), false, 2);
		this.setFrame(-2);
	}
	
	/**
	 * Sets this component to have a message. This updates the component display.
	 * @param uibMsg The message
	 */
	public final void setMessage(UIBMessage uibMsg)
	{
		Vector items = new Vector();
		this.setData(uibMsg);
		UIBPayload payload = uibMsg.getPayload();
		
		int type;
		//	add an icon to the tree item depending on the type of message
			try
			{
				// If the type cannot be parsed or has no icon, the message shows its heading alone.
				type = payload.getType();
				Sprite sprite = this.getSprite(type);
				if (sprite != null) items.addElement(sprite);
			}
			catch (NumberFormatException nfe)
			{
			}
			
			// add the message heading
			items.addElement(payload.getHeading());
			
			this.setItems(items);
	}
	
	/**
	 * Returns the icon sprite for the given message type from the tree sprite image.
	 * @param number The number of the sprite
	 * @return The sprite image, or null when there is no frame of that number
	 */
	private final Sprite getSprite(int number)
	{
		// The icons image is cut into 15x15 frames, and the message type picks the frame. A
		// number that is no frame index gives no icon.
		Sprite sprite = new Sprite(getIconsImage(), 15, 15);
		if (number < 0 || number >= sprite.getRawFrameCount()) return null;
		sprite.setFrame(number);
		return sprite;
	}
	
	/**
	 * Retrieves the all-in-one icons image, loading it on first use.
	 * @return The icons image
	 */
	private static Image getIconsImage()
	{
		// The image is loaded once and shared by all widgets. A failed load leaves it null, so the
		// next call tries again.
		if (iconsImage == null)
		{
			try
			{
				iconsImage = Toolkit.createImage("/images/all-in-one.png");
			}
			catch (IOException ioe)
			{
				
			}
		}
		return iconsImage;
	}
}

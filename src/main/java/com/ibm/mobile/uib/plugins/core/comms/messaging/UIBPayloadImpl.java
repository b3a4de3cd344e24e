package com.ibm.mobile.uib.plugins.core.comms.messaging;

import com.ibm.mobile.uib.util.Utility;

import java.util.Vector;

/**
 * This class encapsulates the contents of the UIBPayload
 * <br>This will attempt to resolve each part of the message lazily.
 * <p><br>
 *
 */
public class UIBPayloadImpl implements UIBPayload {

	/**
	 * normal constructor.
	 * @param aType
	 * @param aTitle
	 * @param aBody
	 * @param actions
	 */
	public UIBPayloadImpl(int aType, String aTitle, String aBody, Action[] actions) {
		// The short constructor passes null for the URL fields, so encode leaves out the u, img
		// and au elements entirely.
		String xml = encode(aType, aTitle, aBody, null, null, null);
		StringBuffer buf = new StringBuffer(xml);
		// encode returns only the inner elements, so the root element is added here. For example,
		// type 0, title "Hi" and body "Yo" give "<m><t>0</t><s>Hi</s><b>Yo</b></m>".
		buf.insert(0, "<m>");
		buf.append("</m>");
		dataString = buf.toString();
		// A non-null array here is returned as given by getActions, which then never parses
		// actions from the string.
		this.actions = actions;
	}
	
	/**
	 * extended constructor.
	 * @param aType
	 * @param aTitle
	 * @param aBody
	 * @param actions
	 * @param aURL
	 * @param aImageURL
	 * @param aAudioURL
	 */
	public UIBPayloadImpl(int aType, String aTitle, String aBody, Action[] actions, String aURL, String aImageURL, String aAudioURL) {
		String xml = encode(aType, aTitle, aBody, aURL, aImageURL, aAudioURL);
		StringBuffer buf = new StringBuffer(xml);
		buf.insert(0, "<m>");
		buf.append("</m>");
		dataString = buf.toString();
		this.actions = actions;
	}

	/**
	 * constructor that will only hold raw string data representing the
	 * format
	 * <m><t>0</t><s>A title</s><b>The body of the message</b></m>
	 * @param xmlPayloadString
	 */
	public UIBPayloadImpl(String xmlPayloadString) {
		// actions stays null, so getActions parses them from this string on its first call.
		this.dataString = xmlPayloadString;
	}
	
	protected String dataString;
	protected Action[] actions;

	// This class stores the data as a XML String, and upon querying each method,
	// will attempt to resolve what was asked & return this value.
	
	/**
	 * 
	 * @param aType 
	 * @param aTitle 
	 * @param aBody 
	 * @param aURL 
	 * @param aImageURL 
	 * @param aAudioURL 
	 * @return the encoded data
	 */
	protected final String encode(int aType, String aTitle, String aBody, String aURL, String aImageURL, String aAudioURL) {
		// Values are appended as they are, so a null title or body is stored as the text "null".
		StringBuffer sb = new StringBuffer();
		sb.append("<t>");sb.append(aType);sb.append("</t>");
		sb.append("<s>");sb.append(aTitle);sb.append("</s>");
		sb.append("<b>");sb.append(aBody);sb.append("</b>");
		if (aURL!=null) {
			sb.append(new StringBuffer("<u>").append(aURL).append("</u>").toString());
		}
		if (aImageURL!=null) {
			sb.append(new StringBuffer("<img>").append(aImageURL).append("</img>").toString());
		}
		if (aAudioURL!=null) {
			sb.append(new StringBuffer("<au>").append(aAudioURL).append("</au>").toString());
		}
		return sb.toString();
	}

	/**
	 * @return the type of the message
	 * @throws NumberFormatException
	 */
	public final int getType() throws NumberFormatException {
		// Throws NumberFormatException when the text of the t element is not a decimal integer.
		return Integer.parseInt(Utility.parseValueBetweenTags("<t>","</t>", dataString));
	}

	/**
	 * @return the subject.
	 */
	public final String getSubject() {
		return Utility.parseValueBetweenTags("<s>","</s>", dataString);
	}

	/**
	 * @return the body text.
	 */
	public final String getBody() {
		return Utility.parseValueBetweenTags("<b>","</b>", dataString);
	}

	/**
	 * @return the String representation of the XML data.
	 */
	public String toString() {
		if (dataString!=null) return dataString;
		return "Invalid message";
	}

	/**
	 * @return the heading based on the subject field.
	 * <br>Useful for display purposes.
	 */
	public final String getHeading() {
		// The heading always starts with a space. If getSubject returns null, the heading is "
		// null".
		return new StringBuffer(" ").append(getSubject()).toString();
	}

	/**
	 * @return true if this message is a type of alert.
	 */
	public boolean isAlert() {
		// A "</a>" after the body marks the message as an alert; one within the body is a link's.
		if (dataString.indexOf("</a>", dataString.lastIndexOf("</b>")+1)!=-1) return true;
		return false;
	}

	/**
	 * retrieves the actions associated with this message
	 * @return the array of actions to be taken when received, if any
	 */
	public final Action[] getActions() {
		// Parsing happens only once. The resulting array, even an empty one, is kept in actions,
		// so later calls skip the parsing.
		if (actions==null) {
			boolean moreActions = true;
			String label = "";
			String key = "";
			String topic = null;
			String exit = "";
			boolean closeWindow = true;
			int index = 1;
			Action action = null;
			Vector actionList = new Vector();
			String actionXml;
	
			// A missing ars element and an empty one both give an empty array, never null.
			if ((actionXml = Utility.parseValueBetweenTags("<ars>", "</ars>", dataString))!=null && !actionXml.equals("")) {
				while (moreActions) {
					// index starts at 1, and the loop ends at the first index with no l element,
					// so a gap in the numbering ends parsing.
					if ((label = Utility.parseValueBetweenTags("<l>", "</l>", index, actionXml))==null)
						moreActions = false;
					else {
						key = Utility.getAttributeValue("key", "<ar>", index, actionXml);
						exit = Utility.getAttributeValue("exit", "<ar>", index, actionXml);
						// Only an exit value of exactly "0" keeps the window open. Any other value
						// closes it.
						if(exit.equals("0")){
							closeWindow = false;
						}
						else {
							closeWindow = true;
						}
						topic = Utility.parseValueBetweenTags("<rt>", "</rt>", index, actionXml);
						String msg = Utility.parseValueBetweenTags("<r>", "</r>", index, actionXml);
						
						action = new Action(label, topic, msg, key, closeWindow);
						actionList.addElement(action);
					}
					++index;
				}
			}
			actions = new Action[actionList.size()];
			actionList.copyInto(actions);
		}
		return actions;
	}

	/**
	 * @return the URL associated with this message, if any.
	 */
	public final String getURL() {
		return Utility.parseValueBetweenTags("<u>", "</u>", dataString);
	}

	/**
	 * @return the URL of any associated image to display.
	 */
	public final String getImageURL() {
		return Utility.parseValueBetweenTags("<img>", "</img>", dataString);
	}

	/**
	 * @return the URL associated with any audio file to be played.
	 */
	public final String getAudioURL() {
		return Utility.parseValueBetweenTags("<au>", "</au>", dataString);
	}
}

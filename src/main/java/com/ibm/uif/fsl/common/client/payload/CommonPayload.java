package com.ibm.uif.fsl.common.client.payload;

import com.ibm.mobile.uib.plugins.core.comms.messaging.Action;
import com.ibm.mobile.uib.plugins.core.comms.messaging.UIBPayloadImpl;
import com.ibm.mobile.uib.util.Utility;

/**
 * Class used to represent the payload that is returned from the the agent to the UI In bound message layer.
 * This class extends UIBPayload class and adds functionality needed in the application.
 */
public final class CommonPayload extends UIBPayloadImpl 
{


	/**
	 * Constructor for Payload. 
	 * 
	 * @param responseType int 
	 * @param responseTopic String
	 * @param responseText String
	 * @param actionRequests Action[]
	 */
	public CommonPayload(int responseType, String responseTopic,
			String  responseText, Action [] actionRequests)
	{
		super(responseType, responseTopic, responseText, actionRequests);
	}

	/**
	 * Constructor for Payload. 
	 * 
	 * @param responseType int 
	 * @param responseTopic String
	 * @param responseText String
	 * @param actionRequests Action[]
	 * @param informAbout String
	 * @param informationType String
	 * @param informationValue String
	 */
	public CommonPayload(int responseType, String responseTopic,
			String  responseText, Action [] actionRequests, String informAbout, String informationType, String informationValue )
	{
		super(responseType, responseTopic, responseText, actionRequests,informAbout, informationType, informationValue);
	}	

	/**
	 * Construct a payload object based on the XML message provided.
	 * 
	 * @param xmlMessage String
	 */
	public CommonPayload(final String xmlMessage)
	{
		super( xmlMessage );
	}

	/**
	 * Get the value between the "&lt;wkt&gt;" and "&lt;/wkt&gt;" tags of the data string.
	 * @return String
	 */
	public final String getWkt()
	{
		return Utility.parseValueBetweenTags("<wkt>", "</wkt>", dataString) ;
	}

	/**
	 * True when the empty alert tag appears anywhere in the data string; toString writes it again.
	 */
	public final boolean isAlert() 
	{
		if (dataString.indexOf("<a/>") != -1) {
			return true;
		}

		return false;
	}	

	/**
	 * Override to string
	 * @return String
	 */
	public final String toString ( ) 
	{
		StringBuffer res = new StringBuffer();

		// getActions() must be non-null; an empty array adds no action block.
		if ( this.getActions().length > 0 ) {
			res.append("<ars>");
			for ( int i = 0; i < this.getActions().length; i++ ) {
				Action action = this.getActions()[i];

				// The key is written as the "key" attribute of the action element, where
				// getActions reads it.
				if ( action.getKey() != null){
					res.append("<ar key="+action.getKey()+">");
				} else {
					res.append("<ar>");
				}

				res.append("<l>");
				// A null label, topic or response is appended as the text "null".
				res.append(action.getLabel());
				res.append("</l>");		
				res.append("<rt>");
				res.append(action.getTopic());
				res.append("</rt>");					
				res.append("<r>");
				res.append(action.getResponse());
				res.append("</r>");					

				res.append("</ar>");
			}
			res.append("</ars>");
		}
		
	    if (this.isAlert() ) {
	        res.append("<a/>");
	    }		
		
		String response = super.toString();
		// super.toString() must contain "</m>", or indexOf gives -1 and substring throws; action
		// and alert markup go just before the closing tag, e.g. "<m>...</m>" becomes
		// "<m>...<ars>...</ars><a/></m>".
		response = response.substring(0, response.indexOf("</m>") );
		response += res.toString() + "</m>"; 

		return response;
	}

}

/*
 * Wraps a raw old-format message string and reads each field on demand by pulling the text between
 * XML-like tags with Utility helpers, so nothing is parsed at construction. The type falls back to
 * 80 when the type tag does not parse as a number, the heading falls back to the start of the
 * body, and actions are parsed once from the actions block and cached.
 */
package com.ibm.mobile.uib.plugins.core.comms.messaging;

import com.ibm.mobile.uib.util.Utility;

import java.util.Vector;

/**
 * Universal Inbox Old payload implementation. Able to parse a message that is
 * passed to it and retrieve, subject, body, etc of old UI messages.
 * 
 */
public final class UIBOldPayloadImpl implements UIBPayload {
	protected String dataString; 

	protected Action[] actions; // the actions for the message

	
	/**
	 * Constructor
	 * 
	 * @param payloadString
	 *            in a string format
	 */
	public UIBOldPayloadImpl(String payloadString) {
		this.dataString = payloadString;
	}

	/**
	 * Returns the type of message. Possible types include
	 * 80=map/text,10=map/GPS,40=map/monitoring
	 * 
	 * @return type
	 * @throws NumberFormatException
	 * 
	 */
	public int getType() throws NumberFormatException {
		int type;
		try {
			// Text that is not a number gives 80: <type>x</type> yields 80, while <type>0</type>
			// yields 0, which isAlert treats as an alert.
			type = Integer.parseInt(Utility.parseValueBetweenTags("<type>", "</type>", this.dataString));
		} catch (NumberFormatException nfe) {
			type = 80;
		}
		return type;
	}

	public String getSubject() {
		return Utility.parseValueBetweenTags("<subj>", "</subj>", this.dataString);
	}
	
	public String getBody() {
		return Utility.parseValueBetweenTags("<body>", "</body>", this.dataString);
	}

	/**
	 * @return toString
	 */
	public String toString() {
	    
		if (this.dataString != null) {
		    
			return this.dataString;
			
		} else {
		    
			return "Invalid message";
		}
	}
	
	public String getHeading() {
		String heading = getSubject();
	    
	     // With an empty subject the heading is the body cut to 20 characters: a 30-character body
	     // gives its first 20, a 12-character body is used whole.
	     if (heading.equals("")) {	    
			String body = getBody();
	    	  	    	
			if (body.length() < 20) {
				heading = body;
			} else {
				heading = body.substring(0,20);
			}
		}
	    
	    // Every heading starts with one space.
	    return " " + heading;
	}
	
	public boolean isAlert(){
		if (getType() == 0){
			return true;
		}else
			return false;
	}
	
    public Action[] getActions() {
    	// Actions are parsed only on the first call and the same array is returned afterward; an
    	// absent or empty actions block leaves a zero-length array.
    	if (this.actions == null) {
		    String label = "";
		    String key = "";
		    String topic = null;
		    String exit = "";
		    boolean closeWindow = true;
		    int count = 1;
		    Action action = null;
		    Vector actionsVector = new Vector();
		    String actionXml = Utility.parseValueBetweenTags("<actions>", "</actions>", this.dataString);
		    if (actionXml == null || actionXml.equals("")){
		        /*This message has no actions attached*/
		    }else{   	    
		        // Walks the numbered <l> entries from 1 upward and stops at the first count with
		        // no label; each count reads its matching t, m and ar entries.
		        while (label != null){
		            label = Utility.parseValueBetweenTags("<l>", "</l>", count, actionXml);
		            if (label != null){
		            	topic = Utility.parseValueBetweenTags("<t>", "</t>", count, actionXml);
		                key = Utility.getAttributeValue("key", "<ar>", count, actionXml);
		                exit = Utility.getAttributeValue("exit", "<ar>", count, actionXml);
		                // Only an exit attribute of exactly "0" keeps the window open; any other
		                // value closes it.
		                closeWindow = (exit.equals("0")?false:true);
		                String resp = Utility.parseValueBetweenTags("<m>", "</m>", count, actionXml);
		                action = new Action(label, topic, resp, key, closeWindow);
		                actionsVector.addElement(action);
		            }
		            count++;
		        }
		    }
		    this.actions = new Action[actionsVector.size()];
		    actionsVector.copyInto(this.actions);
    	}
        return this.actions;
    }

    
    public String getURL() {
    	return Utility.parseValueBetweenTags("<url>", "</url>", this.dataString);
    }

    public String getImageURL() {
    	return Utility.parseValueBetweenTags("<img>", "</img>", this.dataString);
    }
    
	public String getAudioURL() {
    	return Utility.parseValueBetweenTags("<au>", "</au>", this.dataString);
    }
}

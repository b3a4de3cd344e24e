/*
 * Splits an ID body on "|": "12|Road" gives id "12" and name "Road", while "12" alone leaves name
 * null. Tokens after the second are ignored.
 */
package com.ibm.cst.ui.embedded.handler.wkt;

import com.ibm.cst.ui.embedded.parser.WktHandler;

import java.util.Vector;

public final class WktIDNameHandler extends WktHandler {
	private String id;
	private String name;

	public WktIDNameHandler() {
		super("ID");
	}

	public final void resetHandler() {
		id = null;
		name = null;
	}

	public final void characters(String contenu) {
		Vector vTokens;
		
		if ((vTokens = tokenize(contenu, "|")).size() > 0) {
			id = (String)vTokens.elementAt(0);
			if (vTokens.size() > 1) {
				name = (String)vTokens.elementAt(1);
			}
		}
	}

	public final String getID() {
		return(this.id);
	}
	
	public final String getName() {
		return(this.name);
	}
	
}

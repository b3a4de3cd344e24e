/*
 * Parses a space-split color body from token 0 with DefaultHandler.extractColor; each body
 * replaces the previous color, and resetHandler clears it to null.
 */
package com.ibm.cst.ui.embedded.handler.wkt;

import com.ibm.cst.ui.embedded.graphics.Color;
import com.ibm.cst.ui.embedded.parser.DefaultHandler;
import com.ibm.cst.ui.embedded.parser.WktHandler;

import java.util.Vector;

public final class WktColorHandler extends WktHandler {
	private Color color;

	public WktColorHandler(String tag) {
		super(tag);
	}

	public final void resetHandler() {
		color = null;
	}

	public final void characters(String contenu) {
		Vector vTokens = tokenize(contenu, " ");
		color = DefaultHandler.extractColor(vTokens, 0);
	}

	public final Color getColor() {
		return(color);
	}
}

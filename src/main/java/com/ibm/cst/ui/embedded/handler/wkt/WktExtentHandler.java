/*
 * Reads the first two "x y" bodies of an EXTENT tag as raw, unscaled corners. getExtent builds an
 * Envelope from them and returns null until both corners are present.
 */
package com.ibm.cst.ui.embedded.handler.wkt;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.impl.Envelope;
import com.ibm.cst.ui.embedded.geometry.impl.SpatialCoordinate;
import com.ibm.cst.ui.embedded.parser.WktHandler;

import java.util.Vector;

public final class WktExtentHandler extends WktHandler {
	private final SpatialCoordinate[] coords = new SpatialCoordinate[2];

	public WktExtentHandler() {
		super("EXTENT");
	}

	public final void resetHandler() {
		coords[0] = null;
		coords[1] = null;
	}

	public final void characters(String contenu) {
		Vector vTokens;
		
		// Bodies with fewer than two tokens are skipped, so they do not fill a slot; a third or
		// later body is ignored.
		if ((vTokens = tokenize(contenu, " ")).size() >= 2) {
			double x = Double.parseDouble((String)vTokens.elementAt(0));
			double y = Double.parseDouble((String)vTokens.elementAt(1));

			if (coords[0] == null) {
				coords[0] = new SpatialCoordinate(x,y);
			}
			else if (coords[1] == null) {
				coords[1] = new SpatialCoordinate(x,y);
			}
		}
	}

	public final IEnvelope getExtent() {
		return((coords[0] != null && coords[1] != null ?new Envelope(coords[0], coords[1]) :null));
	}
}

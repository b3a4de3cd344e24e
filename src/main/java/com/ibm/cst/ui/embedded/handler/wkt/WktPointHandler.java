/*
 * Builds one point from the first POINT body that gives a coordinate, scaled by the inherited area
 * and precision.
 */
package com.ibm.cst.ui.embedded.handler.wkt;

import com.ibm.cst.ui.embedded.geometry.IPoint;
import com.ibm.cst.ui.embedded.geometry.impl.SpatialCoordinate;
import com.ibm.cst.ui.embedded.parser.WktHandler;

public final class WktPointHandler extends WktGeometryHandler {
	private IPoint point;
	
	public WktPointHandler(WktBaseGeometryHandler parent) {
		super("POINT", parent);
	}

	public final void resetHandler() {
		super.resetHandler();
		point = null;
	}

	protected final boolean handleBody(String contenu) {
		boolean bHandled = false;
		SpatialCoordinate coords;
		
		// After the point is set, and for bodies with fewer than two tokens, this returns false,
		// so the base class logs an unexpected body.
		if (point == null) {
			if ((coords = extractCoordinate(contenu)) != null) {
				point = $factory.createPoint(coords);
				bHandled = true;
			}
		}
		
		return(bHandled);
	}

	protected final boolean handleTagClose(WktHandler handler) {
		return(false);
	}
	
	public final IPoint getPoint() {
		return(point);
	}
}

/*
 * Keeps the scaled coordinates of the first two bodies of a BOX tag, and ignores later bodies
 * until resetHandler empties both slots.
 */
package com.ibm.cst.ui.embedded.handler.wkt;

import com.ibm.cst.ui.embedded.geometry.impl.SpatialCoordinate;

public final class WktBoxHandler extends WktBaseGeometryHandler {
	private final SpatialCoordinate[] coords = new SpatialCoordinate[2];

	public WktBoxHandler(WktBaseGeometryHandler parent) {
		super("BOX", parent);
	}

	public final void resetHandler() {
		coords[0] = null;
		coords[1] = null;
	}

	public final void characters(String contenu) {
		if (coords[0] == null) {
			coords[0] = extractCoordinate(contenu);
		}
		else if (coords[1] == null) {
			coords[1] = extractCoordinate(contenu);
		}
	}
}

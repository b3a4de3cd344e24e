/*
 * Declares the abstract creation point for geometries (polygons, envelopes, points and line
 * strings) built from coordinates or coordinate lists, and exposes the list factory that builds
 * those coordinate lists, so callers can obtain geometry and list construction from one object.
 */
package com.ibm.cst.ui.embedded.factory;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.ILineString;
import com.ibm.cst.ui.embedded.geometry.IPoint;
import com.ibm.cst.ui.embedded.geometry.IPolygon;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

public interface IGeometryFactory {
	
	IGeometryListFactory getListFactory();
	
	IPolygon createPolygon(ISpatialCoordinateList ring, int[] trianglesIndices);
	
	IPolygon createPolygon (ISpatialCoordinateList ring);
	
	/**
	 * Creates an envelope with no bounds given.
	 */
	IEnvelope createEnvelope ();
	
	IEnvelope createEnvelope (IEnvelope envel);
	
	/**
	 * The maximum corner's coordinates come before the minimum corner's.
	 */
	IEnvelope createEnvelope (double maxX, double maxY, double minX, double minY);
	
	IEnvelope createEnvelope (ISpatialCoordinateList coords);
	
	IPoint createPoint (ISpatialCoordinate coord);
	
	ILineString createLineString (ISpatialCoordinateList coords);
}

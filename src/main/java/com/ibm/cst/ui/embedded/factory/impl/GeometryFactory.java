/*
 * Builds concrete geometry objects for the geometry interfaces. Each created object receives the
 * factory that made it. Every instance returns the one list factory held in a static field.
 */
package com.ibm.cst.ui.embedded.factory.impl;

import com.ibm.cst.ui.embedded.factory.IGeometryFactory;
import com.ibm.cst.ui.embedded.factory.IGeometryListFactory;
import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.ILineString;
import com.ibm.cst.ui.embedded.geometry.IPoint;
import com.ibm.cst.ui.embedded.geometry.IPolygon;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.geometry.impl.Envelope;
import com.ibm.cst.ui.embedded.geometry.impl.LineString;
import com.ibm.cst.ui.embedded.geometry.impl.Point;
import com.ibm.cst.ui.embedded.geometry.impl.Polygon;
import com.ibm.cst.ui.embedded.geometry.impl.SpatialCoordinate;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

/**
 * Default Factory for creating geometry object
 *
 */
public final class GeometryFactory implements IGeometryFactory{
	/**
	 * Shared instance handed out by getInstance; the class still has a default public constructor,
	 * so other instances can exist.
	 */
	private static final IGeometryFactory defaultInstance = new GeometryFactory();
	/**
	 * Taken from ListFactory's shared instance, so getListFactory returns that same object for
	 * every GeometryFactory.
	 */
	private static final IGeometryListFactory listFactory = ListFactory.getInstance();
	

	/**
	 * return reference to instance of GeometryFactory
	 */
	public static IGeometryFactory getInstance(){
		return defaultInstance;
	}

	public final ILineString createLineString(final ISpatialCoordinateList coords){
		return new LineString(coords, this);
	}
	
	public final IPoint createPoint(final ISpatialCoordinate coord){
		return new Point(coord, this);
	}
		
	public final IEnvelope createEnvelope (){
		// Both corners are set to NaN coordinates rather than left null.
		return createEnvelope(new SpatialCoordinate(Double.NaN, Double.NaN), new SpatialCoordinate(Double.NaN, Double.NaN));
	}
	
	public final IEnvelope createEnvelope(final IEnvelope envel){
		// A null source gives null rather than an exception. The copy constructor is not passed
		// this factory.
		return (envel == null)?null:new Envelope(envel);
	}
	
	public final IEnvelope createEnvelope(final double maxX, final double maxY, final double minX, final double minY){	
		// Arguments are regrouped into corner coordinates: maxX and maxY form the max corner, minX
		// and minY the min corner.
		return createEnvelope(new SpatialCoordinate(maxX,maxY), new SpatialCoordinate(minX,minY));
	}
	
	/**
	 * Not part of IGeometryFactory, so it can be called only through the GeometryFactory type; the
	 * other corner overloads delegate here.
	 */
	public final IEnvelope createEnvelope(final ISpatialCoordinate max, final ISpatialCoordinate min){	
		return new Envelope(max,min, this);
	}
	
	public final IEnvelope createEnvelope(final ISpatialCoordinateList coords){
		return new Envelope(coords, this);
	}
	
	public final IPolygon createPolygon (final ISpatialCoordinateList ring) {
		// Passes null for the triangle indices.
		return createPolygon(ring, null);
	}
	
	public final IPolygon createPolygon (final ISpatialCoordinateList ring, final int[] trianglesIndices){
    	return new Polygon(ring, trianglesIndices, this);
    }
	
	public final IGeometryListFactory getListFactory(){
		return listFactory;
	}

}

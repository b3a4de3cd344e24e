package com.ibm.cst.ui.embedded.geometry;

import com.ibm.cst.ui.embedded.factory.IGeometryFactory;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

/**
 * Common contract of points, line strings, polygons and envelopes; getEnvelope() gives the
 * bounding box and getCentroid() the center coordinate.
 */
public interface IGeometry {

	public IGeometryFactory getFactory();

	public boolean isEmpty();

	/**
	 * Returns only the first coordinate of the <code>IGeometry</code>.
	 * 
	 * @see #getCoordinates()
	 */
	public ISpatialCoordinate getCoordinate();

	/**
	 * Returns the coordinates of the <code>IGeometry</code>.
	 * 
	 */
	public ISpatialCoordinateList getCoordinates();

	public boolean contains(IGeometry geom);

	public IEnvelope getEnvelope();

	public ISpatialCoordinate getCentroid();

	/**
	 * Returns <code>true</code> if this geometry intersects
	 * <code>geom</code>.
	 * 
	 */
	public boolean intersects(IGeometry geom);

	public String toString();

	public boolean equals(Object o);
}

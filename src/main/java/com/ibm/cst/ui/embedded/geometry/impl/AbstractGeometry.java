/*
 * Shared base for the concrete geometries. It fixes each instance's factory at construction,
 * falling back to a shared default when none is given. Intersection and containment tests are
 * routed to external operator classes. Subclasses supply emptiness, coordinates, envelope,
 * centroid, equality and a text form written by appendTo, which toString reuses.
 */
package com.ibm.cst.ui.embedded.geometry.impl;

import com.ibm.cst.ui.embedded.factory.IGeometryFactory;
import com.ibm.cst.ui.embedded.factory.impl.GeometryFactory;
import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IGeometry;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.geometry.operator.OpContain;
import com.ibm.cst.ui.embedded.geometry.operator.OpIntersect;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

public abstract class AbstractGeometry implements IGeometry {

	final static IGeometryFactory _DefaultFactory = GeometryFactory
			.getInstance();

	private final IGeometryFactory _Factory;

	public AbstractGeometry(IGeometryFactory geoFactory) {
		// The factory is never left null, so subclasses can call getFactory() to build envelopes
		// and lists without checking.
		_Factory = geoFactory != null ? geoFactory : _DefaultFactory;
	}

	public final IGeometryFactory getFactory() {
		return _Factory;
	}

	public abstract boolean equals(Object o);

	public abstract boolean isEmpty();

	public abstract ISpatialCoordinate getCoordinate();

	public abstract ISpatialCoordinateList getCoordinates();

	public abstract IEnvelope getEnvelope();

	public abstract ISpatialCoordinate getCentroid();

	public final boolean intersects(IGeometry g) {
		return OpIntersect.intersect(this, g);
	}

	public final String toString() {
		// Passing null makes appendTo allocate a fresh buffer.
		return appendTo(null).toString();
	}

	/**
	 * Appends to sbuf, or to a new buffer when it is null, and returns the buffer written.
	 */
	public abstract StringBuffer appendTo(StringBuffer sbuf);

	public final boolean contains(IGeometry g) {
		return OpContain.contains(this, g);
	}
}

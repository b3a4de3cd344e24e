/*
 * Single-location geometry wrapping one coordinate, which may be null to mean an empty point.
 * Position, centroid and first coordinate all come straight from that coordinate. The coordinate
 * list and the envelope are built fresh through the factory on each call.
 */
package com.ibm.cst.ui.embedded.geometry.impl;

import com.ibm.cst.ui.embedded.factory.IGeometryFactory;
import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IPoint;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

/**
 * 0-dimensional geometric object that represents a single location in
 * coordinate space.
 */

public final class Point extends AbstractGeometry implements IPoint {

	protected ISpatialCoordinate coordinate;

	public Point(ISpatialCoordinate coord, IGeometryFactory factory) {
		super(factory);
		this.coordinate = coord;
	}

	public final double getX() {
		// An empty point reports NaN for both axes instead of throwing.
		return isEmpty() ? Double.NaN : coordinate.getX();
	}

	public final double getY() {
		return isEmpty() ? Double.NaN : coordinate.getY();
	}

	public final ISpatialCoordinate getCentroid() {
		// The stored coordinate itself, so null for an empty point.
		return coordinate;
	}

	public final ISpatialCoordinate getCoordinate() {
		return coordinate;
	}

	public final ISpatialCoordinateList getCoordinates() {
		// A one-element list, holding null when the point is empty.
		return getFactory().getListFactory().createSpatialCoordinateList(
				new ISpatialCoordinate[] { coordinate });
	}

	/**
	 * An empty point gets the factory's no-argument envelope; otherwise the envelope is the point
	 * itself, as both its maximum and its minimum corner.
	 */
	public final IEnvelope getEnvelope() {
		if (isEmpty()) {
			return getFactory().createEnvelope();
		} else {
			return getFactory().createEnvelope(
					getCoordinate().getX(), getCoordinate().getY(),
					getCoordinate().getX(), getCoordinate().getY());
		}
	}

	public final boolean isEmpty() {
		if (coordinate == null) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean equals(Object o) {
		if (o instanceof IPoint) {
			// An empty point equals nothing, not even another empty point.
			if (coordinate == null) {
				return false;
			} else if (coordinate.equals(((IPoint) o).getCoordinate())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	final public StringBuffer appendTo(StringBuffer sbuf) {
		if (sbuf == null)
			sbuf = new StringBuffer();
		// An empty point prints as the label followed only by the closing parenthesis.
		sbuf.append("POINT40"); //$NON-NLS-1$
		if (!isEmpty())
			sbuf.append(coordinate.toString());
		sbuf.append(')');
		return sbuf;
	}

}

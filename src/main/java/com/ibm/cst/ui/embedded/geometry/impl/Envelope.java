/*
 * Mutable axis-aligned box stored as two corner coordinates, the maximum (x, y) and the minimum
 * (x, y). Each bound getter and setter reads or writes one of those two objects. Size, centroid,
 * corner list, polygon and equality are all derived from the four bounds on demand, so nothing is
 * cached. A box counts as empty when any bound is NaN, and it serves as its own envelope.
 */
package com.ibm.cst.ui.embedded.geometry.impl;

import com.ibm.cst.ui.embedded.factory.IGeometryFactory;
import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IPolygon;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

import java.util.Enumeration;

/**
 * A bounding box.
 * 
 */
public final class Envelope extends AbstractGeometry implements IEnvelope {

	protected ISpatialCoordinate maxCoord;

	protected ISpatialCoordinate minCoord;

	/**
	 * Arguments come maximum first: Envelope(4, 3, 1, 2) spans x 1..4 and y 2..3.
	 */
	public Envelope(double maxX, double maxY, double minX, double minY) {
		this(new SpatialCoordinate(maxX, maxY), new SpatialCoordinate(minX, minY));
	}

	public Envelope(ISpatialCoordinate p1, ISpatialCoordinate p2) {
		this(p1, p2, null);
	}

	public Envelope(ISpatialCoordinate p1, ISpatialCoordinate p2,
			IGeometryFactory factory) {
		super(factory);
		// Both coordinates are kept as given, so later setter calls go to the caller's own
		// objects.
		this.maxCoord = p1;
		this.minCoord = p2;
	}

	public Envelope(IEnvelope env) {
		// Copies the four bound values into fresh coordinates, so this box shares no corner
		// objects with env.
		this(env.getXmax(), env.getYmax(), env.getXmin(), env.getYmin());
	}

	public Envelope(ISpatialCoordinateList coodList, IGeometryFactory factory) {
		super(factory);
		// The first coordinate seeds all four bounds, so the list must hold at least one element;
		// a single coordinate yields a zero-size box.
		double maxX = coodList.get(0).getX(), maxY = coodList.get(0).getY(), minX = coodList
				.get(0).getX(), minY = coodList.get(0).getY();

		for (Enumeration e = coodList.elements(); e.hasMoreElements();) {
			ISpatialCoordinate coord = (ISpatialCoordinate) e.nextElement();
			// Each coordinate widens the bounds: for (1,5) and (3,2) the result is min (1,2) and
			// max (3,5).
			minX = minX < coord.getX() ? minX : coord.getX();
			maxX = maxX > coord.getX() ? maxX : coord.getX();
			minY = minY < coord.getY() ? minY : coord.getY();
			maxY = maxY > coord.getY() ? maxY : coord.getY();
		}
		this.maxCoord = new SpatialCoordinate(maxX, maxY);
		this.minCoord = new SpatialCoordinate(minX, minY);
	}

	public final ISpatialCoordinateList getCoordinates() {
		// Four corners counter-clockwise from (xmin, ymin), without repeating the first;
		// toPolygone adds that closing point.
		return getFactory().getListFactory().createSpatialCoordinateList(
				new ISpatialCoordinate[] {
						new SpatialCoordinate(getXmin(), getYmin()),
						new SpatialCoordinate(getXmax(), getYmin()),
						new SpatialCoordinate(getXmax(), getYmax()),
						new SpatialCoordinate(getXmin(), getYmax()) });
	}

	/**
	 * Returns the maximum x-value of the region.
	 */
	public final double getXmax() {
		return maxCoord.getX();
	}

	/**
	 * Returns the minimum x-value of the region.
	 */
	public final double getXmin() {
		return minCoord.getX();
	}

	/**
	 * Returns the maximum y-value of the region.
	 */
	public final double getYmax() {
		return maxCoord.getY();
	}

	/**
	 * Returns the minimum y-value of the region.
	 */
	public final double getYmin() {
		return minCoord.getY();
	}

	/**
	 * Sets the maximum x-value of the region.
	 */
	public final void setXmax(double xmax) {
		maxCoord.setX(xmax);
	}

	/**
	 * Sets the minimum x-value of the region.
	 */
	public final void setXmin(double xmin) {
		minCoord.setX(xmin);
	}

	/**
	 * Sets the maximum y-value of the region.
	 */
	public final void setYmax(double ymax) {
		maxCoord.setY(ymax);
	}

	/**
	 * Sets the minimum y-value of the region.
	 */
	public final void setYmin(double Ymin) {
		minCoord.setY(Ymin);
	}

	/**
	 * Returns the centroid of this region.
	 */
	public final ISpatialCoordinate getCentroid() {
		// Midpoint of the bounds: x 1..4 and y 2..3 give (2.5, 2.5).
		return new SpatialCoordinate((getXmin() + getXmax()) / 2,
				(getYmin() + getYmax()) / 2);
	}

	/**
	 * Returns the centroid of this region.
	 */
	public final ISpatialCoordinate getCoordinate() {
		return getCentroid();
	}

	public final IEnvelope getEnvelope() {
		// Returns this instance, so changing the returned envelope changes this box.
		return this;
	}

	/**
	 * Is the <code>Region</code> empty?
	 */
	public final boolean isEmpty() {
		// Empty as soon as any single bound is NaN; infinite bounds still count as non-empty.
		return !(!Double.isNaN(getXmax()) && !Double.isNaN(getXmin())
				&& !Double.isNaN(getYmax()) && !Double.isNaN(getYmin()));
	}

	/**
	 * Returns the width of the region.
	 */
	public final double getWidth() {
		return (isEmpty() ? 0 : (getXmax() - getXmin()));
	}

	/**
	 * Returns the height of the region.
	 */
	public final double getHeight() {
		return (isEmpty() ? 0 : (getYmax() - getYmin()));
	}

	public final IPolygon toPolygone() {
		// Five points with the first repeated, so the polygon receives an explicitly closed ring.
		return getFactory().createPolygon(
				getFactory().getListFactory().createSpatialCoordinateList(
						new ISpatialCoordinate[] {
								new SpatialCoordinate(getXmin(), getYmin()),
								new SpatialCoordinate(getXmax(), getYmin()),
								new SpatialCoordinate(getXmax(), getYmax()),
								new SpatialCoordinate(getXmin(), getYmax()),
								new SpatialCoordinate(getXmin(), getYmin()) }));
	}

	public final boolean equals(Object o) {
		if (o instanceof IEnvelope) {
			if (this.maxCoord == null || this.minCoord == null) {
				return true;
			}
			// The corners of o are rebuilt as SpatialCoordinate values and compared with this
			// box's corners through their own equals.
			if (this.maxCoord.equals(new SpatialCoordinate(
					((IEnvelope) o).getXmax(), ((IEnvelope) o).getYmax()))
					&& this.minCoord.equals(new SpatialCoordinate(
							((IEnvelope) o).getXmin(), ((IEnvelope) o).getYmin()))) {
				return true;
			}
		}
		return false;
	}

	public final void setExtent(IEnvelope extent) {
		// A null extent leaves the box unchanged; otherwise each bound is copied in turn.
		if (extent != null) {
			setXmin(extent.getXmin());
			setXmax(extent.getXmax());
			setYmin(extent.getYmin());
			setYmax(extent.getYmax());
		}
	}

	final public StringBuffer appendTo(StringBuffer sbuf) {
		if (sbuf == null)
			sbuf = new StringBuffer();
		// The text is the label, the max corner, the min corner and the centroid, ending with a
		// parenthesis.
		sbuf.append("ENVELOPE40") //$NON-NLS-1$
				.append(maxCoord)
				.append(", ") //$NON-NLS-1$
				.append(minCoord).append(" , ").append(getCentroid()).append(
						')');
		return sbuf;
	}

}

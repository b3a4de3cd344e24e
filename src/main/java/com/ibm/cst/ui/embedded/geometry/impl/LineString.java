/*
 * Polyline geometry over a coordinate list that is held as given and may be null for an empty
 * line. The envelope is built lazily through the factory on first request and then reused. The
 * centroid weights each segment's midpoint by its length.
 */
package com.ibm.cst.ui.embedded.geometry.impl;

import com.ibm.cst.ui.embedded.factory.IGeometryFactory;
import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.ILineString;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

public final class LineString extends AbstractGeometry implements ILineString {

	protected ISpatialCoordinateList coordinates;

	protected IEnvelope envelope;

	/**
	 * Constructs a <code>LineString</code> with the given coordinates.
	 * 
	 * @param coords
	 *            the coordinates of the linestring, or <code>null</code> to
	 *            create the empty geometry.
	 */
	public LineString(ISpatialCoordinateList coords) {
		this(coords, null);
	}
	
	public LineString(ISpatialCoordinateList coords, IGeometryFactory factory) {
		super(factory);
		this.coordinates = coords;
		// Left unset until getEnvelope first needs it.
		this.envelope = null;
	}
	

	public final ISpatialCoordinate getCentroid() {
		if (!isEmpty()) {
			double totalLength = 0, centSumX = 0, centSumY = 0;

			// Walks consecutive pairs; with one coordinate there are no segments and the result is
			// 0/0, which is NaN.
			for (int i = 0; i < coordinates.length() - 1; i++) {
				double segmentLen = coordinates.get(i).distance(
						coordinates.get(i + 1));
				totalLength += segmentLen;
				double midx = (coordinates.get(i).getX() + coordinates.get(
						i + 1).getX()) / 2;
				centSumX += segmentLen * midx;
				double midy = (coordinates.get(i).getY() + coordinates.get(
						i + 1).getY()) / 2;
				centSumY += segmentLen * midy;
			}
			// Example: (0,0),(2,0),(2,1) has segments of length 2 and 1 with midpoints (1,0) and
			// (2,0.5), giving (4/3, 1/6).
			return new SpatialCoordinate(centSumX
					/ totalLength, centSumY / totalLength);
		} else {
			return null;
		}
	}

	/**
	 * Returns the first <code>SpatialCoordinate</code> of the
	 * <code>LineString</code>.
	 */
	public final ISpatialCoordinate getCoordinate() {
		return isEmpty() ? null : coordinates.get(0);
	}

	public final ISpatialCoordinateList getCoordinates() {
		return coordinates;
	}

	public final IEnvelope getEnvelope() {
		if (envelope == null) {
			// Computed once, so later changes to the coordinate list do not refresh it.
			envelope = getFactory().createEnvelope(coordinates);
		}
		return envelope;
	}

	public final boolean isEmpty() {
		if (coordinates == null) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean equals(Object o) {
		if (o instanceof ILineString) {
			if (coordinates == null) {
				// Two empty lines are equal; otherwise equality is that of the coordinate lists.
				return ((ILineString) o).getCoordinates() == null;
			} else if (coordinates.equals(((ILineString) o).getCoordinates())) {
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

		sbuf.append("LINESTRING"); //$NON-NLS-1$

		ISpatialCoordinateList coordsList;

		if ((coordsList = getCoordinates()) != null) {
			sbuf.append(coordsList.toString());
		} else {
			sbuf.append("()");
		}

		return sbuf;
	}

}

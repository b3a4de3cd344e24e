/*
 * Planar area geometry over one outer ring of coordinates, with optional triangle indices.
 * Construction closes the ring by appending its first point when needed, and supplies default
 * indices for a lone triangle. The centroid is computed once with the shoelace formula and cached
 * along with the signed area. The envelope is likewise built on first request and kept.
 */
package com.ibm.cst.ui.embedded.geometry.impl;

import com.ibm.cst.ui.embedded.factory.IGeometryFactory;
import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IPolygon;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.list.IGeometryList;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

/**
 * A planar Polygon, consisting of a closed linear ring given as the outer
 * boundary.
 */

public class Polygon extends AbstractGeometry implements IPolygon {

	protected ISpatialCoordinateList linearRing;

	/**
	 * Triangle indices as passed in, or 0,1,2 filled in for a closed four-point ring.
	 */
	protected int[] trianglesIndices;

	protected IGeometryList trianglesList = null;

	protected IEnvelope envelope = null;

	/**
	 * Cache of the polygon's area.
	 */
	private double areaCache = Double.NaN;

	/**
	 * Cache of the polygon's centroid.
	 */
	private ISpatialCoordinate centroidCache = null;

	public Polygon(ISpatialCoordinateList ring, int[] trianglesIndices,
			IGeometryFactory factory) {
		super(factory);
		// ensures that the ring of coordinates is closed
		this.linearRing = closeRing(ring);
		// Must run after closeRing, since the default-triangle test relies on the closed length of
		// 4.
		this.trianglesIndices = adjustTriangles(trianglesIndices, linearRing);

	}

	private final int[] adjustTriangles(int[] trianglesIndices,
			ISpatialCoordinateList ring) {
		// in case of just one triangle
		if (trianglesIndices == null && ring.length() == 4) {
			trianglesIndices = new int[] { 0, 1, 2 };
		}
		return trianglesIndices;
	}

	private final ISpatialCoordinateList closeRing(ISpatialCoordinateList ring) {
		int corners;
		// is the ring closing
		if ((corners = ring.length()) > 2) {
			ISpatialCoordinate firstPoint = ring.get(0);

			if (!ring.get(corners - 1).equals((firstPoint)))
				ring.add(firstPoint);
		}
		return ring;
	}

	public final int[] getTrianglesIndices() {
		return trianglesIndices;
	}

	public final ISpatialCoordinate getCentroid() {
		if (centroidCache == null) {
			double cX = 0, cY = 0, areaDbl = 0, trAreaDbl = 0;

			// With fewer than four points the area stays zero, so both coordinates become 0/0,
			// which is NaN.
			if (linearRing.length() >= 4) {
				for (int i = 0; i < linearRing.length() - 1; i++) {
					trAreaDbl = (linearRing.get(i).getX() * linearRing.get(
							i + 1).getY())
							- (linearRing.get(i + 1).getX() * linearRing.get(
									i).getY());
					areaDbl += trAreaDbl;
					cX += ((linearRing.get(i).getX() + linearRing.get(i + 1)
							.getX()) * trAreaDbl);
					cY += ((linearRing.get(i).getY() + linearRing.get(i + 1)
							.getY()) * trAreaDbl);
				}
			}
			// Unit square (0,0),(1,0),(1,1),(0,1),(0,0): the summed cross terms are 2 and the cX
			// and cY sums are 3 each, giving (0.5, 0.5) and area 1.
			centroidCache = new SpatialCoordinate(cX / (3 * areaDbl), cY
					/ (3 * areaDbl));
			if (Double.isNaN(areaCache)) {
				// The area is signed, positive for a counter-clockwise ring; the centroid is
				// unaffected because both sums share that sign.
				areaCache = areaDbl / 2;
			}
		}
		return centroidCache;
	}

	public final ISpatialCoordinate getCoordinate() {
		return isEmpty() ? null : linearRing.get(0);
	}

	public final ISpatialCoordinateList getCoordinates() {
		return linearRing;
	}

	public final IEnvelope getEnvelope() {
		if (envelope == null) {
			envelope = getFactory().createEnvelope(getCoordinates());
		}
		return envelope;
	}

	public final boolean isEmpty() {
		if (linearRing == null) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean equals(Object o) {
		if (o instanceof IPolygon) {
			// An empty polygon never equals anything; otherwise rings are compared with the list's
			// own equals.
			if (linearRing == null) {
				return false;
			} else if (linearRing.equals(((IPolygon) o).getCoordinates())) {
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

		// Prints the ring, then either TRIANGLES with indices separated by '|', such as
		// TRIANGLES(0|1|2), or NO TRIANGLES.
		sbuf.append("POLYGON40");

		ISpatialCoordinateList coords;
		if ((coords = getCoordinates()) != null) {
			sbuf.append(coords.toString());

			int[] indices;
			if ((indices = getTrianglesIndices()) != null) {

				sbuf.append(",TRIANGLES("); //$NON-NLS-1$

				for (int iI = 0; iI < indices.length; iI++) {
					if (iI != 0) {
						sbuf.append('|');
					}
					sbuf.append(indices[iI]);
				}
				sbuf.append(')');
			} else {
				sbuf.append("NO TRIANGLES");
			}
		}
		sbuf.append(')');

		return sbuf;
	}

}

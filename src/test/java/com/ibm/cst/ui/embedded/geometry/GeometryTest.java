/*
 * Builds small line strings, points and polygons through the shared geometry factory and checks
 * equals, contains and intersects on edge cases. The cases are empty line strings, end points,
 * collinear and vertical overlaps, and a ray through a polygon vertex. It also checks the
 * envelopes of a point and of an intersection.
 */
package com.ibm.cst.ui.embedded.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cst.ui.embedded.factory.IGeometryFactory;
import com.ibm.cst.ui.embedded.factory.impl.GeometryFactory;
import com.ibm.cst.ui.embedded.geometry.impl.SpatialCoordinate;
import com.ibm.cst.ui.embedded.geometry.operator.OpIntersection;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;
import com.ibm.cst.ui.embedded.list.impl.SpatialCoordinateList;

import org.junit.Test;

/** The geometry operators (equals, contains, intersects) on line strings, points and polygons. */
public class GeometryTest {

	/**
	 * Shared by all the helper builders below.
	 */
	static final IGeometryFactory F = GeometryFactory.getInstance();

	/** The coordinates x0 y0 x1 y1 ... */
	static ISpatialCoordinateList coords(double[] xy) {
		// Reads the array as x, y pairs. An odd length throws ArrayIndexOutOfBoundsException at
		// xy[i + 1].
		ISpatialCoordinateList list = new SpatialCoordinateList();
		for (int i = 0; i < xy.length; i += 2)
			list.add(new SpatialCoordinate(xy[i], xy[i + 1]));
		return list;
	}

	static ILineString line(double x1, double y1, double x2, double y2) {
		return F.createLineString(coords(new double[] { x1, y1, x2, y2 }));
	}

	static IPoint point(double x, double y) {
		return F.createPoint(new SpatialCoordinate(x, y));
	}

	@Test
	public void anEmptyLineStringEqualsOnlyAnEmptyOne() {
		ILineString empty = F.createLineString(null);
		// A null coordinate list makes an empty line string, which differs from any two-point one.
		assertFalse(empty.equals(line(0, 0, 10, 0)));
		assertTrue(empty.equals(F.createLineString(null)));
	}

	@Test
	public void aLineContainsItsStart() {
		assertTrue(line(0, 0, 10, 0).contains(point(0, 0)));
	}

	@Test
	public void segmentsOnOneLineMeetOnlyWhereTheyOverlap() {
		assertFalse(line(0, 0, 10, 0).intersects(line(20, 0, 30, 0)));
		// The second segment runs backwards over 5 to 30, overlapping 5 to 10, so the order of its
		// ends must not matter.
		assertTrue(line(0, 0, 10, 0).intersects(line(30, 0, 5, 0)));
		// upright ones, on x = 0 and drawn the opposite way
		assertTrue(line(0, 0, 0, 10).intersects(line(0, 15, 0, 5)));
		// The segments span y 0 to 10 and 11 to 15, a gap of one unit.
		assertFalse(line(0, 0, 0, 10).intersects(line(0, 15, 0, 11)));
	}

	@Test
	public void aPolygonContainsAPointWhoseRayPassesAVertex() {
		// the ray from (5,5) to the right passes the corner (10,5)
		IPolygon triangle = F.createPolygon(coords(new double[] { 0, 0, 10, 5, 0, 10 }));
		// The rightward ray from (5, 5) touches both edges meeting at (10, 5), yet must count as a
		// single crossing.
		assertTrue(triangle.contains(point(5, 5)));
		// At x = 5 the edge from (10, 5) to (0, 10) is at y = 7.5, so (5, 9) lies above it,
		// outside.
		assertFalse(triangle.contains(point(5, 9)));
	}

	@Test
	public void envelopesOfAPointAndOfAnOverlapSpanTheirOwnXAndY() {
		IEnvelope e = point(3, 7).getEnvelope();
		// A point's envelope has min equal to max on each axis.
		assertEquals("3.0 3.0 7.0 7.0", e.getXmin() + " " + e.getXmax() + " " + e.getYmin() + " " + e.getYmax());
		// The boxes cover x 0 to 4, y 0 to 4 and x 2 to 6, y 1 to 3. Their overlap is x 2 to 4, y
		// 1 to 3.
		e = (IEnvelope) OpIntersection.intersection(F.createEnvelope(4, 4, 0, 0), F.createEnvelope(6, 3, 2, 1));
		assertEquals("2.0 4.0 1.0 3.0", e.getXmin() + " " + e.getXmax() + " " + e.getYmin() + " " + e.getYmax());
	}
}

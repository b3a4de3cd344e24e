/*
 * Area geometry that also exposes an array of triangle indices.
 */
package com.ibm.cst.ui.embedded.geometry;

public interface IPolygon extends IGeometry {

	int[] getTrianglesIndices();
}

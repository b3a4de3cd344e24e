/*
 * Single-location geometry whose position is read as x and y.
 */
package com.ibm.cst.ui.embedded.geometry;

public interface IPoint extends IGeometry {

	double getX();

	double getY();
}

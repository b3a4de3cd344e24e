package com.ibm.cst.ui.embedded.geometry;

/**
 * A mutable x, y position in map units; equal when both values are equal.
 */
public interface ISpatialCoordinate {

	double getX();

	double getY();

	void setX(double x);

	void setY(double y);

	double distance(ISpatialCoordinate coord);

	/**
	 * Moves this coordinate in place by dx, dy.
	 */
	void translate(double dx, double dy);

	/**
	 * A new coordinate with the same values (CLDC's Object has no public clone).
	 */
	Object clone();

	boolean equals(Object o);

	String toString();
}

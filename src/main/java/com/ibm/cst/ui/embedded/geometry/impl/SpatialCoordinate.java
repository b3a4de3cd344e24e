/*
 * Stores a mutable pair of doubles and works on its own fields: distance is Euclidean, translate
 * adds in place, clone returns a new coordinate with the same values, and equality compares both
 * values exactly.
 */
package com.ibm.cst.ui.embedded.geometry.impl;

import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;

/**
 * A position in map units. NaN values are allowed: the empty envelope is made of them.
 */
public final class SpatialCoordinate implements ISpatialCoordinate {

	private double x;

	private double y;

	public SpatialCoordinate(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public final double getX() {
		return x;
	}

	public final double getY() {
		return y;
	}

	public final void setX(double x) {
		this.x = x;
	}

	public final void setY(double y) {
		this.y = y;
	}

	public final double distance(ISpatialCoordinate coord) {
		double dx = x - coord.getX();
		double dy = y - coord.getY();
		// For example, from (0, 0) to (3, 4) the result is sqrt(9 + 16) = 5.
		return Math.sqrt(dx * dx + dy * dy);
	}

	public final void translate(double dx, double dy) {
		x += dx;
		y += dy;
	}

	public final Object clone() {
		return new SpatialCoordinate(x, y);
	}

	public final boolean equals(Object o) {
		if (o instanceof ISpatialCoordinate) {
			// Any ISpatialCoordinate implementation can match, not only this class. Because NaN ==
			// NaN is false, a coordinate holding NaN equals nothing, not even its own clone.
			return x == ((ISpatialCoordinate) o).getX() && y == ((ISpatialCoordinate) o).getY();
		}
		return false;
	}

	public final String toString() {
		return "(" + x + " " + y + ")";
	}
}

/*
 * Axis-aligned bounding box contract: minimum and maximum bounds per axis with setters, corner
 * coordinates, width and height, conversion to a polygon, and copying another box's extent.
 */
package com.ibm.cst.ui.embedded.geometry;

import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

public interface IEnvelope extends IGeometry {

	public double getXmin();

	public double getXmax();

	public double getYmin();

	public double getYmax();

	public void setXmin(double xmin);

	public void setXmax(double xmax);

	public void setYmax(double ymax);

	public void setYmin(double ymin);

	public ISpatialCoordinateList getCoordinates();

	public double getWidth();

	public double getHeight();

	public IPolygon toPolygone();

	public void setExtent(IEnvelope extent);
}

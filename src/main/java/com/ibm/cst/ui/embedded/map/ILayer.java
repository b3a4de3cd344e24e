package com.ibm.cst.ui.embedded.map;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.graphics.Color;
import com.ibm.cst.ui.embedded.graphics.ISpatialGC;
import com.ibm.cst.ui.embedded.list.IGeometryList;

/**
 * A named, drawable layer. Map.draw draws it only while isVisible() returns true.
 */
public interface ILayer {

	/**
	 * Map.addLayer replaces an existing layer with an equal name, so names act as keys within a
	 * map.
	 */
	public abstract String getName();

	/**
	 * @param name
	 */
	public abstract void setName(String name);

	/**
	 * When false, Map.draw skips this layer entirely.
	 */
	public abstract boolean isVisible();

	/**
	 * @param visible
	 */
	public abstract void setVisible(boolean visible);

	/**
	 * Color for Text attached to this feature
	 */
	public abstract void setTextColor(Color color);

	/**
	 * sets the fill color
	 */
	public abstract void setFillColor(Color color);

	/**
	 * Color for the Outline of this feature
	 */
	public abstract void setDrawColor(Color color);

	public abstract IGeometryList getGeometryList();

	/**
	 * @param list
	 */
	public abstract void setGeometryList(IGeometryList list);

	/**
	 * @param gc
	 * @param mapArea
	 */
	public void draw(ISpatialGC gc, IEnvelope mapArea);

}

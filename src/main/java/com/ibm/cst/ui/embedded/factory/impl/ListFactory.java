/*
 * Builds the concrete geometry and coordinate list types and passes itself to each list it
 * creates. Every no-argument method delegates to its array overload with a null array.
 */
package com.ibm.cst.ui.embedded.factory.impl;

import com.ibm.cst.ui.embedded.factory.IGeometryListFactory;
import com.ibm.cst.ui.embedded.geometry.IGeometry;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.list.IGeometryList;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;
import com.ibm.cst.ui.embedded.list.impl.ListGeometry;
import com.ibm.cst.ui.embedded.list.impl.SpatialCoordinateList;

/**
 * Default factory for creating lists
 *
 */
public final class ListFactory implements IGeometryListFactory {
	/**
	 * Instance returned by getInstance and held by GeometryFactory as its list factory.
	 */
	private static final IGeometryListFactory defaultListFactory = new ListFactory();
	

	public static IGeometryListFactory getInstance(){
		return defaultListFactory;
	}

	public final IGeometryList createGeometryList() {
		return createGeometryList(null);
	}

	/**
	 * Not part of IGeometryListFactory, so it can be called only through the ListFactory type.
	 */
	public final IGeometryList createGeometryList(IGeometry [] geo) {
		return new ListGeometry(geo, this);
	}

	public final ISpatialCoordinateList createSpatialCoordinateList() {
		// Passes a null array for an empty list.
		return createSpatialCoordinateList(null);
	}

	public final ISpatialCoordinateList createSpatialCoordinateList(ISpatialCoordinate[] spatialCoordinateArray) {
		return new SpatialCoordinateList(spatialCoordinateArray, this);
	}
	
}

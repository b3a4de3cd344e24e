/*
 * Declares the creation point for geometry lists and spatial coordinate lists, either empty or
 * from an array of coordinates.
 */
package com.ibm.cst.ui.embedded.factory;

import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.list.IGeometryList;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

public interface IGeometryListFactory {
	
    IGeometryList createGeometryList();
    
    ISpatialCoordinateList createSpatialCoordinateList();
    
    ISpatialCoordinateList createSpatialCoordinateList(ISpatialCoordinate []spatialCoordinateArray);
	
}

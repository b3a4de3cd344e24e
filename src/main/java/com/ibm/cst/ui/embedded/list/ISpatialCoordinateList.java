package com.ibm.cst.ui.embedded.list;

import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;

/**
 * Spatial point coordinate list definition
 */
public interface ISpatialCoordinateList extends ITypeList
{  
    /** return the element at the given index*/
    ISpatialCoordinate get(int i);  
    /** add the element*/
    void add(ISpatialCoordinate geom);   
}//ISpatialCoordinateList

package com.ibm.cst.ui.embedded.list;

import com.ibm.cst.ui.embedded.geometry.IGeometry;

/**
 * spatial geometry obj list defintion
 */
public interface IGeometryList extends ITypeList
{
    /** get the element at the given index*/
    IGeometry get(int i);  
    /** add the element in the list */
    void add(IGeometry geom);
    
}//IGeometryList

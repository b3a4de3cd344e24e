package com.ibm.cst.ui.embedded.list.impl;

import com.ibm.cst.ui.embedded.factory.IGeometryListFactory;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.list.AbstractVectorList;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

import java.util.Vector;

/**
 * Vector of point coordinates
 */
public final class SpatialCoordinateList extends AbstractVectorList implements ISpatialCoordinateList 
{
   
    /**
     * Build a new list of spatial coordinates
     */
    public SpatialCoordinateList() 
    {
        // With one argument this resolves to the array constructor, giving an empty list and the
        // default factory.
        this(null);        
    }
    
    /**
     * Build a new list of spatial coordinates
     */
    public SpatialCoordinateList(ISpatialCoordinate[] geo) 
    {
        this(geo,null);        
    }
    
    /**
     * Build a new list of spatial coordinates
     */
    public SpatialCoordinateList(ISpatialCoordinate[] geo,IGeometryListFactory factory) 
    {
        super(factory);
        if (geo!= null)
        {
            // Sized to the input, so copying needs no growth. Null elements are kept, and a null
            // array gives an empty list.
            this.array = new Vector(geo.length);
            for (int i=0;i < geo.length;i++)
            {
                array.addElement(geo[i]);     
            }//for        
        }
        else
        {
            this.array = new Vector();
        }//if else        
    }//SpatialCoordinateList

    /**
     * Add a geometry to the list
     * 
     * @param o The geometry object to insert into the list
     */
    public final void add(ISpatialCoordinate o)
    {
        array.addElement(o);
    }//add
    
    /**
     * Return the corresponding element indexed at position i
     * @param i The index of the element
     */
    public final ISpatialCoordinate get(int i)
    {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException unless 0 <= i < length().
        return (ISpatialCoordinate) array.elementAt(i);            
    }//get
    
    
    /**
     * Get next element in list
     *
     * @return The corresponding object
     */
    public final Object nextElement()
    {
        // en is set by elements(), which must be called first.
        return (ISpatialCoordinate)en.nextElement();
    }//nextElement
}//SpatialCoordinateList

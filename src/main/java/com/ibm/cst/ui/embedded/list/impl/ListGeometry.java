package com.ibm.cst.ui.embedded.list.impl;

import com.ibm.cst.ui.embedded.factory.IGeometryListFactory;
import com.ibm.cst.ui.embedded.geometry.IGeometry;
import com.ibm.cst.ui.embedded.list.AbstractVectorList;
import com.ibm.cst.ui.embedded.list.IGeometryList;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides a vector of IGeometry
 *
 */

public final class ListGeometry extends AbstractVectorList implements IGeometryList 
{        
    /**
     *  Create a new list of spatial geometries
     */
    public ListGeometry(IGeometry[] geo,IGeometryListFactory factory) 
    {
        super(factory);
        if (geo != null)
        {
            // Sized to the input, so copying needs no growth. Elements are copied in order as they
            // are, including nulls, and an empty array gives an empty list.
            this.array = new Vector(geo.length);
            for (int i=0;i < geo.length;i++)
            {
                array.addElement(geo[i]);     
            }//for
        }
        else
        {
            // A null array gives an empty list, not an error.
            this.array = new Vector();
        }//if else
    }//ListGeometry

    /**
     * Add a geometry to the list
     * 
     * @param o The geometry object to insert into the list
     */
    public final void add(IGeometry o)
    {
        array.addElement(o);
    }//add
    
    /**
     * Return the geometry at the given index
     * 
     * @param i The index of the geometry
     */
    public final IGeometry get(int i)
    {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException unless 0 <= i < length().
        return (IGeometry) array.elementAt(i);
    }//get
    
    
    /**
     * Get next element in list
     *
     * @return The next geometry of the list
     */
    public final Object nextElement()
    {
        return (IGeometry)en.nextElement();
    }//nextElement
    
  
    /**
     * Geometries -> String
     *
     * @return String Debugging information
     */
    public final String toString()
    {        
        // Concat strings
        StringBuffer s = new StringBuffer();
        // A walk of its own, so the shared cursor of a caller's walk is left where it is.
        Enumeration e = array.elements();
         
        while (e.hasMoreElements())
        {
            IGeometry geom  = (IGeometry)e.nextElement();
            // Each geometry ends with a newline, so three geometries give three lines. An empty
            // list gives "".
            s.append(geom.toString()).append('\n');        
        }//while
        
        return s.toString();          
    }//toString   
}//ListGeometry

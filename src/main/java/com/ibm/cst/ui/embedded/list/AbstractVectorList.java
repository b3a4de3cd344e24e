package com.ibm.cst.ui.embedded.list;

import com.ibm.cst.ui.embedded.factory.IGeometryListFactory;
import com.ibm.cst.ui.embedded.factory.impl.ListFactory;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Abstract class: context for classes who want to implment a specific sequence
 * of spatial objects stored in a vector
 */
public abstract class AbstractVectorList implements ITypeList
{
    // factory used when no specific factory is given to the constructor
    private static final IGeometryListFactory defaultFactory = ListFactory.getInstance();
    /**
     * Never null after construction: a null factory argument falls back to the shared ListFactory
     * instance.
     */
    private final IGeometryListFactory factory;
    
    /**
     * Sets up the list with the given factory, or the default one if null
     */
    public AbstractVectorList(IGeometryListFactory factory)
    {
        this.factory = (factory == null) ? defaultFactory : factory;        
    }//AbstractVectorList

    /**the internal vector*/
    public Vector array;
    /**current element enumeration*/
    public Enumeration en;
    
    /**
     * The total number of geometries in the list
     * i.e. n
     *
     * @return int Total number of geometries in the list
     */
    public final int length()
    {
        // Subclass constructors must assign array before this is called, or it throws
        // NullPointerException.
        return array.size();
    }

    // --------------------------------------------------------------------------------------------
    // Section for generic access
    // --------------------------------------------------------------------------------------------
    /**
     * Go to first element in list and get the enumerator for the whole list
     *
     * @return Enumeration
     */
    public final Enumeration elements()
    {
        // Resets the single shared cursor and returns the list itself. Only one walk per list is
        // active at a time, so calling elements() again restarts any walk in progress.
        en = array.elements();
        return this;
    }//elements

    /**
     * Has next element?
     *
     * @return boolean True if Enumeration element exists, False otherwise
     */
    public final boolean hasMoreElements()
    {
        // en is null until elements() has been called once.
        return en.hasMoreElements();
    }//hasMoreElements

    /**
     * List -> String
     *
     * @return String Debugging information
     */
    public String toString()
    {
        // A walk of its own, so the shared cursor of a caller's walk is left where it is.
        String s = "";

        // Concat strings
        Enumeration e = array.elements();

        while (e.hasMoreElements())
        {
            s += e.nextElement().toString();
        }
        return s;
    }//toString

    // --------------------------------------------------------------------------------------------
    /**
     * Get next element in list
     *
     * @return The next object of the list
     */
    public abstract Object nextElement();
}//AbstractVectorList

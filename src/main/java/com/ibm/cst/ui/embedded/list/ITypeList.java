package com.ibm.cst.ui.embedded.list;

import java.util.Enumeration;

/**
 * Interface for the spatial list management
 */
public interface ITypeList extends java.util.Enumeration 
{
    /**
     * @return String
     */
    String toString();
   
    /**
     *
     * @return the length of the stored object list
     */
    public int length();

    /**
     * Return a Java util enumaration for the acces to the elements
     * @return to the list
     */
    public Enumeration elements();
}//ITypeList

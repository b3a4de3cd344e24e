package com.ibm.cst.ui.embedded.map;

import com.ibm.cst.ui.embedded.geometry.IGeometry;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Three string-keyed tables. Only the id-to-geometry and id-to-label tables are read here.
 */
public final class IdNameIndex  {

	/**internal hashtables for the id link to graphics geometry info*/
	/**dictionary of id with geometries*/
	Hashtable id = new Hashtable();
	/**dict on name(remarks)id*/
	Hashtable name = new Hashtable();
	/**dict on directly id_name*/
	Hashtable id_name = new Hashtable();
	
	/**
	 * @param key
	 *            The id to look for
	 * @return The associated information
	 */
	public final IGeometry getId(String key) 
	{
       // Returns null for an unknown id. Hashtable.get throws NullPointerException for a null key.
       return (id.get(key) == null ? null : (IGeometry) id.get(key));	
    }//getId	

	/**
	 * @param id The id or row number of the item to get the label for
	 * @return The label associated with this item
	 */
	public final String getLabel(String id) 
	{
	   // Returns null when the id has no label. A null id throws NullPointerException.
	   return (id_name.get(id) == null ? null : (String) id_name.get(id));
    }//getLabel
    	
	/**
	 * @return an enumeration listing all ids in this layer;
	 */
	public final Enumeration listId() 
	{
		// Lists only keys of the geometry table, in no defined order. Ids that have only a label
		// are not listed.
		return id.keys();
	}	
	
	/**
	 * utility to print
	 */
	public final String toString() 
	{
		return "id " + id.toString() + " name " + name.toString() 
				+ "(" + id_name.toString() + ")";	
	}	
}//IdNameIndex

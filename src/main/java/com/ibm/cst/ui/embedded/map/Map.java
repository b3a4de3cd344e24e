package com.ibm.cst.ui.embedded.map;

import com.ibm.cst.ui.embedded.factory.impl.GeometryFactory;
import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.graphics.ISpatialGC;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>Map Spatial class. Behaves like a container of layers and draws
 * the visible ones.</p>
 */
public final class Map implements IMap{
	
    /**map name*/
    private String name;

    // The area to start with when opening the map
    private IEnvelope extent;
    
	/**the list of layer of the map, array or vector */
    private Vector   layersList;



	/**
	 * Default constructor
	 */
	public Map() {
		// Uses the default name "NoName" and an empty envelope from the shared factory.
		this("NoName");
	}
	
	/**
	 * Build a new Map 
	 * @param name
	 */
	public Map(String name) 
	{
        this(name,GeometryFactory.getInstance().createEnvelope());
	}//fin constructor
	
	/**
	 * Instanciate the class
	 * @param name
	 * @param extent
	 */
	public Map(String name, IEnvelope extent) 
	{
		this.name = name;
		this.extent = extent;
        this.layersList = new Vector();
	}//fin constructor
	
	/**
	 *  Adds a Layer to a cartographic Map
	 * If there is already a layer with the same name, 
	 * the old one is overwritten by the new one.
	 * the new layer is drawn on top of the already present
     *
	 * @param layer The layer object
	 */
	public final int addLayer( ILayer layer ) 
	{
        int layerIndex;
        // A same-named layer is removed first, and layers after it move down by one. The new layer
        // is always appended, so it is drawn last, on top, and its index is size()-1. A null name
        // never matches, so such layers are never replaced.
        if ((layerIndex = findLayer(layer.getName())) >= 0) {
            clearLayer(layerIndex);
        }
        // Add layer (NOTe: Layer name is assumed to be unique!)
        layersList.addElement(layer);

        // Return position of new layer
        return (layersList.size() - 1);
	}//fin addLayer
    
    /**
	 * Find the layer number using its name
     * in the layers vector.
     * <p>
     * If more than one layer has the same name,
     * the one with the lowest layer number id returned.
     * </p>
	 * 
	 * @param layerName the layer name to search for
	 * @return The layer number or -1 if not found
	 */
	public final int findLayer( String layerName ) 
	{ 
        int layerIndex = -1; 
        int layersCount = layersList.size();
        
        // Stops at the first match, so with duplicate names the lowest index wins.
        for (int iL = 0; layerIndex < 0 && iL < layersCount; iL++) 
        {
            // A null name never matches, so the result is -1.
            if (layerName != null && layerName.equals(getLayer(iL).getName())) 
            {
                layerIndex = iL;                
            }//if
        }//for
        return layerIndex;
	}//fin findLayer
    

	/**
	 * Retrieves a layer by its index/number
     * <p>
     * If the layer index is not correct, null is returned
     * </p>
     * @param idxLayer The Map-wise unique layer index 
	 * @return layer object if exists or else null
	 */
	public final ILayer getLayer(int idxLayer) 
	{
        // An out-of-range or negative index gives null rather than an exception.
        return (idxLayer >= 0 && idxLayer < layersList.size()) ?
                  (ILayer)layersList.elementAt(idxLayer) : null;
	}//fin getLayer
	
   /**
     * Retrieves all layer objects.
     * 
     * @return Array of all layers currently added
     */
    public final ILayer[] getLayers() 
    {
        // The array's runtime type is Layer[]. Every stored layer must therefore be a Layer, or
        // the store throws ArrayStoreException.
        ILayer[] tab = new Layer[layersList.size()];
        for (int i = 0; i < tab.length; i++)
        {
            tab[i] = (ILayer) layersList.elementAt(i);
        }//for
        return tab;
    }//fin getLayers	
	
    /**
     * Deletes the layer corresponding to the layer number in the layers vector.
     * If no such layer exist, ignores it.
     * If the parameter layerNumber is negative, ignores it.
     * @param layerNumber The layer associated with the layerNumber
     */
    public final void clearLayer( int layerNumber ) 
    {
        // Invalid or negative numbers are ignored, because getLayer returns null for them.
        if (getLayer(layerNumber) != null) 
        {
            // Layers after this one move down one index.
            layersList.removeElementAt(layerNumber);
        }//if
    }//fin clearLayer

    /**
     * Retrieves the map's extent.
     * 
     * @return the map's map extent
     */
    public final IEnvelope getExtent() 
    {
        return extent;
    }//fin getExtent
    
    /**
     * Set the map init extent
     */
    public final void setExtent(IEnvelope extent) 
    {
          this.extent = extent;
    }//void    

    
    /**
     * <p>Draws the visible layers on the screen.
     * </p>
     * <p>The layers are drawn in the order of their layerIndex.
     * </p>
     */
    public final void draw(ISpatialGC gc, IEnvelope area) 
    {
        // Set before any layer draws, because isShown and Annotation test geometries against the
        // surface's draw area.
        gc.setDrawArea(area);
    
        // for each layer, draw it on the graphic device
        for (Enumeration enumLayers = layersList.elements(); enumLayers.hasMoreElements();) 
        {
            ILayer layer = (ILayer) enumLayers.nextElement();            
            // Layers are drawn in vector order, so later layers paint over earlier ones. Hidden
            // layers are skipped.
            if (layer.isVisible()) 
            {
                // Draw layer data
                layer.draw(gc,area);
            }//if                
        }//for          
    }//draw
}//Map

package com.ibm.cst.ui.embedded.map;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;

/**
 * Defines common actions to be performed on maps
 */
public interface IMap
{
    /**
     * <p>Overlaid the designated layer on the existing map's layers.</p>
     * <p>The surface display will change to reflex the new layer
     * content.</p>
     * <p>If need be should call the draw() method, in order to have the
     * updated presented on the device Graphics.</p>
     * If the layer name already exists then it is overwritten
     * 
     * @param layer The layer to be added
     */  
	public int addLayer( ILayer layer );
	
	/**
     * Updates the extent of the surface that is drawn
     * 
     * @param extent The new surface extent
     */ 
    public void setExtent(IEnvelope extent);    
}//IMap

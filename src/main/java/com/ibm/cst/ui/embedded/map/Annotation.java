package com.ibm.cst.ui.embedded.map;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IGeometry;
import com.ibm.cst.ui.embedded.geometry.IPoint;
import com.ibm.cst.ui.embedded.graphics.ISpatialGC;

import java.util.Enumeration;

/**
 * Layer that draws only the labels of point geometries that have a label in the layer index. Other
 * geometries and unlabelled points produce nothing.
 */
public final class Annotation extends Layer {
	
	/**font size used for the labels*/
	public String fontSize = "medium";
	
	/**
	 * @param gc
	 * @param mapArea
	 */
	public final void draw(ISpatialGC gc, IEnvelope mapArea) 
	{
        // Draw the annotation over everything else
        // drawArea() is set by draw Map
        for ( Enumeration e = getIndex().listId() ; e.hasMoreElements() ;) 
        {
            String id = (String)e.nextElement();
            // Ids come from this same table, and a Hashtable holds no null values, so fig is not
            // null here.
            IGeometry fig = getIndex().getId(id);
            String label;
            // Same test as Layer.isShown: the figure is inside, covers, or intersects the draw
            // area.
            if (gc.drawAreaContains(fig) || fig.getEnvelope().contains(gc.getDrawArea()) || gc.drawAreaIntersects(fig.getEnvelope()))
            {
                // The label is looked up only for points. A null label skips the point.
                if (fig instanceof IPoint && (label  = getIndex().getLabel(id)) != null) 
                {
                	gc.setForeground(getTextColor());
                	gc.setFontSize(fontSize );
                	gc.drawText(((IPoint)fig).getCoordinate(),label, true);
                }//if
            }//if                
        }//for
	}//draw
}//Annotation

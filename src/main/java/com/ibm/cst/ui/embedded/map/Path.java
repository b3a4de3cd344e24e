package com.ibm.cst.ui.embedded.map;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IGeometry;
import com.ibm.cst.ui.embedded.geometry.ILineString;
import com.ibm.cst.ui.embedded.geometry.IPoint;
import com.ibm.cst.ui.embedded.graphics.Color;
import com.ibm.cst.ui.embedded.graphics.ISpatialGC;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;
import com.ibm.rtk.Toolkit;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Image;

/**
 * Layer that draws line strings with thick lines and marks points with the destination image.
 */
public final class Path extends Layer 
{
	
    /**line color*/
    private Color startBackColor;
    private Color startForeColor;
    private Color endBackColor;
    private Color endForeColor;
    
	/**image to display as destination*/
	Image dest = null;

	
	/**
	 * default constructor
	 */
	public Path() 
	{
		super();
        startBackColor = Color.BLACK;
        startForeColor = Color.RED;
        endBackColor = Color.BLACK;
        endForeColor = Color.GREEN;

		// The super constructor already ran this override. The field initialiser for dest then
		// runs after super() returns and resets dest to null, so the image must be loaded again
		// here.
		loadPointIcon();	
	}//fin constructor



	/**
	 * draws the path lines and the destination icon
	 * @param gc
	 * @param mapArea
     * 
     * @see com.ibm.cst.ui.embedded.map.Layer#draw
	 */
	public final void draw(ISpatialGC gc, IEnvelope mapArea) 
	{
        // Paint all the geometries in this layer
        Enumeration enumGeos = getGeoListElements();

        while (enumGeos.hasMoreElements())
        {
            IGeometry geom = (IGeometry) enumGeos.nextElement();
            if (geom instanceof ILineString) 
            {
                if (isShown(gc, geom)) 
                {
                    ISpatialCoordinateList coords;
                    // Lines are drawn 3 wide, and the width is set back to 1 afterwards for the
                    // following drawing.
                    gc.setLineWidth(3);
                    // Draws the vector in the overlayed map
                    super.draw(gc, mapArea);
                    coords = ((ILineString)geom).getCoordinates();
                    // the destination icon at the end of the path
                    gc.drawImage(dest,coords.get(coords.length() - 1));
                    gc.setLineWidth(1);
                }//if
            }
            else if (geom instanceof IPoint) 
            {
                if (isShown(gc, geom))
                {
                    ISpatialCoordinateList coords;
                    
                    //paint the destination point corresponding to the end point of the path
                    coords = ((IPoint)geom).getCoordinates();
                    // The point must have at least one coordinate. length() - 1 picks the last
                    // one, so three coordinates give index 2.
                    gc.drawImage(dest,coords.get(coords.length() - 1));  
                }//if
            }//else if else
        }//while     
	}//draw
	
    /**
     *  init graphics
     */
    protected final void loadPointIcon()
    {
        try {
                /*try a load the dest icon from dest.png*/
                dest =  Toolkit.createImage("/images/dest.png");
      
                
        } catch (IOException e) {
                    // On failure dest stays null.
                    e.printStackTrace();
            }
    }
    /**
    * Return null if there is no such icon
    */
    protected final Image getPointIcon() {
            // Layer.draw, reached through super.draw, calls this, so points there are drawn with
            // the destination image instead of the visitor icon.
            return dest;
    }

}//Path

package com.ibm.cst.ui.embedded.map;

import com.ibm.cst.ui.embedded.factory.impl.ListFactory;
import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IGeometry;
import com.ibm.cst.ui.embedded.geometry.ILineString;
import com.ibm.cst.ui.embedded.geometry.IPoint;
import com.ibm.cst.ui.embedded.geometry.IPolygon;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.graphics.Color;
import com.ibm.cst.ui.embedded.graphics.ISpatialGC;
import com.ibm.cst.ui.embedded.list.IGeometryList;
import com.ibm.rtk.Toolkit;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Image;

/**
 * Named, drawable list of geometries
 */
public class Layer implements ILayer {
	
	/**the layer name*/
	private String name;
    /**
     * Used by the getters whenever the matching colour is unset or set to null.
     */
    public static final Color       DEFAULT_COLOR_FILL = Color.RED;
    public static final Color       DEFAULT_COLOR_DRAW = Color.BLACK;
    public static final Color       DEFAULT_COLOR_TEXT = Color.BLACK;	
    
    /**default draw, fill and text color*/
    private Color drawColor,  fillColor,  textColor ;
   
    /**internal icon*/
    private Image pointIcon  = null; 
    
    /**stores the list of geometries forming the layer. could be a cache*/
    protected IGeometryList geosList;
    
    /**link geometry with additional name and information*/
    private IdNameIndex layerIndex;
    
    /**set to false for not to be shown*/
    private boolean visible;

	/**Empty layer*/
    public Layer() {
    	// Uses the default name and an empty list from the shared factory.
    	this("UnKnown", ListFactory.getInstance().createGeometryList());
    }
    
	/**
	 * create a layer with a name and a geometrylist 
	 * @param name
	 * @param geo
	 */
	public Layer(String name, IGeometryList geo) {
		// The list is stored as given. draw() calls methods on it, so it must not be null by then.
		this.name = name;
		geosList = geo;
		// Layers start visible. The constructor then calls loadPointIcon(), which can be
		// overridden. A subclass override therefore runs before the subclass's own field
		// initialisers.
		setVisible(true);	
		//init graphic geom lists
		layerIndex = new IdNameIndex();
		//load the icon of the symbol to use for a point
		//default and generic
		loadPointIcon();	
	}

	/**
	 * @return geoslist of geometries inside the feature
	 */
	public final IGeometryList getGeometryList() 
	{
		return geosList;
	}
    
    /**
     * internal setting of a geometry list
     */
    public final void setGeometryList(IGeometryList list) 
    {
        geosList = list;
    }//void setGeometryList    

	/**
	 * @param c
	 */
	public final void setDrawColor(Color c) {
		drawColor = c;
	}

	/**
	 * @param c
	 */
	public final void setFillColor(Color c) {
		fillColor = c;
	}

	/**
	 * @param c
	 */
	public final void setTextColor(Color c) {
		textColor = c;
	}

	public final Color getDrawColor() {
    	// Setting a colour to null restores the default.
    	return (drawColor != null) ? drawColor : DEFAULT_COLOR_DRAW;
	}

	public final Color getFillColor() {
    	return (fillColor != null) ?  fillColor : DEFAULT_COLOR_FILL;
	}

	public final Color getTextColor() {
    	return (textColor != null) ?  textColor : DEFAULT_COLOR_TEXT;
	}

	/**
	 * @param visible
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}
	
	public final String getName() {
		return name;
	}

	/**
	 * @param name
	 */
	public final void setName(String name) {
		this.name = name;
	}
	
	public final IdNameIndex getIndex() 
	{
	    return layerIndex;
	}
	
  /**
     * default layer method. sub classes should override it.
     * @param gc
     * @param mapArea
     */
    public void draw(ISpatialGC gc, IEnvelope mapArea)
    {
        dbg("Drawing layer '" + getName() + "' with "
                            + getGeometryList().length() + " geometries");
        // Paint all the geometries in this layer
        Enumeration enumGeoms = getGeoListElements();

        while (enumGeoms.hasMoreElements())
        {
            IGeometry geom = (IGeometry) enumGeoms.nextElement();

            if (isShown(gc, geom))
            {
                // Filled before outlined, so the outline stays visible on top of the fill.
                if (geom instanceof IPolygon)
                {
                    gc.setBackground(getFillColor());
                    gc.fillPolygon((IPolygon) geom);
                    gc.setForeground(getDrawColor());
                    gc.drawPolygon((IPolygon) geom);
                }//if
                else if (geom instanceof ILineString)
                {
                    gc.setForeground(getDrawColor());
                    gc.drawPolyLine((ILineString) geom);
                }
                else if (geom instanceof IPoint)
                {
                	//draws the point
                    ISpatialCoordinate coord = ((IPoint) geom).getCoordinate();
                    // Integer division: a 240-pixel-wide surface gives radius 12, and anything
                    // under 20 pixels wide gives 0.
                    int radius = (gc.getWidth())/ 20;
                    // Draw small circle if nothing better can be drawn
                    if (getPointIcon() == null) 
                    {
                        // The circle is filled with the fill colour and outlined with the draw
                        // colour.
                        gc.setBackground(getFillColor());
                        gc.fillOval(coord, radius, radius);
                        gc.setForeground(getDrawColor());
                        gc.drawOval(coord, radius, radius);
                    }                    
                    else
                        gc.drawImage(getPointIcon(),coord);                       
                }//if else
            }//if 
          }//while     
    }//draw  
    
    /**
     * return true if the geometry is inside, contains or intersects
     * the draw area of the surface
     */
    protected final boolean isShown(ISpatialGC gc, IGeometry geom)
    {
        // Any one of the three tests shows the geometry. A geometry whose envelope covers the
        // whole area counts as shown even if nothing of it lies inside.
        if (gc.drawAreaContains(geom) || 
            geom.getEnvelope().contains(gc.getDrawArea()) || 
            gc.drawAreaIntersects(geom.getEnvelope()))            
        {
            return true;
        }//if
        return false;
    }//isShown
    
    /**
     * dbg method
     * @param msg
     */
    protected final void dbg(String msg) 
    {
    }//fin dbg
   
    /**
     * access the geom array
     * @return
     */
    protected final Enumeration getGeoListElements() {
    	// With the AbstractVectorList lists, this returns the list itself with its shared cursor
    	// reset.
    	return geosList.elements();
	}

    /**
    *  init graphics
    */
    protected void loadPointIcon()
    {         
        try {
        	/*try a load the point icon from visitor.png*/
			pointIcon = Toolkit.createImage("/images/visitor.png");
		} catch (IOException e) {
			// On failure pointIcon stays null, and draw() falls back to circles.
			e.printStackTrace();
		}
    }//loadPointIcon   
    
    /**
     * Return null if there is no such icon
     */
    protected Image getPointIcon() {
        // Null when the icon could not be loaded.
        return pointIcon; 
    }
}//Layer

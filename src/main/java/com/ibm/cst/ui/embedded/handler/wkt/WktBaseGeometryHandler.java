/*
 * Base for handlers that turn "x y" tag bodies into coordinates, mapping values given on a grid of
 * 0 to precision onto the map area envelope. Area and precision come from the parent handler when
 * the handler is built, and precision is 10000 when there is no parent. extractCoordinate parses
 * the first two space-separated tokens as doubles and scales them only when an area is set.
 */
package com.ibm.cst.ui.embedded.handler.wkt;

import com.ibm.cst.ui.embedded.factory.IGeometryFactory;
import com.ibm.cst.ui.embedded.factory.impl.GeometryFactory;
import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.impl.SpatialCoordinate;
import com.ibm.cst.ui.embedded.parser.WktHandler;

import java.util.Vector;

abstract public class WktBaseGeometryHandler extends WktHandler {
	public final IGeometryFactory $factory = GeometryFactory.getInstance(); 
	
	private IEnvelope area = null;
	private int precision; 

	public final int getPrecision() {
		return(precision);
	}

	public final IEnvelope getArea() {
		return(this.area);		
	}

	protected void setArea(IEnvelope env) {
		this.area = $factory.createEnvelope(env);
	}

	public final void setPrecision(int p) {
		this.precision = p;
	}

	public WktBaseGeometryHandler(String tag, IEnvelope area, int precision) {
		super(tag);
		// With no area, extractCoordinate returns the parsed numbers unscaled.
		this.area = (area == null ?null : $factory.createEnvelope(area.getCoordinates()));
		this.precision = precision;
	}
	
	public WktBaseGeometryHandler(String tag, WktBaseGeometryHandler parent) {
		// Without a parent, there is no area and the precision is 10000.
		this(tag, (parent == null ?null :parent.getArea()), (parent == null ?10000:parent.getPrecision()));
	}
	
	public final SpatialCoordinate extractCoordinate(String contenu) {
		SpatialCoordinate coord = null;
		Vector vTokens;
		
		// A body with fewer than two tokens gives null, and tokens after the second are ignored; a
		// token that is not a number makes Double.parseDouble throw NumberFormatException.
		if ((vTokens = tokenize(contenu, " ")).size() >= 2) {
			IEnvelope mapArea = getArea();
			double x = Double.parseDouble((String)vTokens.elementAt(0));
			double y = Double.parseDouble((String)vTokens.elementAt(1));

			if (mapArea != null) {
				// The mapping is linear: with xmin 100, xmax 200 and precision 10000, an x of 5000
				// gives 100 + 5000*100/10000 = 150.
				x = (mapArea.getXmin() + (x * (mapArea.getXmax()-mapArea.getXmin())/getPrecision())); 
				y = (mapArea.getYmin() + (y * (mapArea.getYmax()-mapArea.getYmin())/getPrecision())); 
			}
			
			coord = new SpatialCoordinate(x,y);
		}
		
		return(coord);
	}
	
}

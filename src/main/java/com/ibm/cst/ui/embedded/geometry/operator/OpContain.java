/*
 * Decides whether one geometry contains another by dispatching on the container's type. Envelopes
 * compare bounds, and polygons test every vertex of the inner geometry by ray casting in Util.
 * Line strings test a point against each segment or compare a whole line by equality, and points
 * compare by equality. All helpers are static and keep no state, and a container type that
 * contains does not match gives false.
 */
package com.ibm.cst.ui.embedded.geometry.operator;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IGeometry;
import com.ibm.cst.ui.embedded.geometry.ILineString;
import com.ibm.cst.ui.embedded.geometry.IPoint;
import com.ibm.cst.ui.embedded.geometry.IPolygon;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

import java.util.Enumeration;

/**
 * Verifies if a geometry contains another one.
 *
 */

public abstract class OpContain {
	
	private static boolean envelopeContainsGeometry(IEnvelope env, IGeometry geom){
		if(geom instanceof IPoint){
			IPoint p = (IPoint)geom;
			// Bounds are inclusive, so a point on the edge, such as (10,5) in [0,10]×[0,10], is
			// contained.
			if(p.getX() >= env.getXmin() &&
				p.getX() <= env.getXmax() &&
				p.getY() >= env.getYmin() &&
				p.getY() <= env.getYmax()){
				return true;
			} else {
				return false;
			}
		} else {
			// A non-point passes when its own envelope fits inside: an envelope spanning x 2..12
			// fails against an xmax of 10.
			IEnvelope e = geom.getEnvelope();
			if(e.getXmin() < env.getXmin() ||
				e.getXmax() > env.getXmax() ||
				e.getYmin() < env.getYmin() ||
				e.getYmax() > env.getYmax()){
				return false;
			} else {
				return true;
			}
		}
	}
	
	private static boolean lineStringContaines(ILineString ls, IGeometry g){
		if(g instanceof IPoint){
			ISpatialCoordinateList coords = ls.getCoordinates();
			// Each pair of consecutive coordinates forms one segment, and the point is contained
			// as soon as any segment holds it.
			for(int i=0; i<coords.length()-1; i++){
				if(Util.lineContainsPoint(coords.get(i), coords.get(i+1), g.getCoordinate())){
					return true;
				}
			}
		} else if(g instanceof ILineString){
			// A line string contains another only when the two are equal; every other type gives
			// false.
			return ls.equals(g);
		}
		return false;
	}
	
	private static boolean polygoneContainsGeometry(IPolygon p, IGeometry g){
		ISpatialCoordinateList l;
		if(g instanceof IEnvelope){
			l = ((IEnvelope)g).toPolygone().getCoordinates();
		} else {
			l = g.getCoordinates();
		}
		// A single vertex outside the polygon gives false, and an empty coordinate list gives
		// true.
		for(Enumeration e=l.elements(); e.hasMoreElements();){
			if(!Util.polygoneContainsPoint(p,(ISpatialCoordinate)e.nextElement())){
				return false;
			}
		}
		return true;
	}
	
	private static boolean pointContaines(IPoint p, IGeometry g){
		if(g instanceof IPoint){
			return p.equals(g);
		}
		return false;
	}
	
	/**
	 * Verifies if a geometry contains another one.
	 * @param geom1
	 * @param geom2
	 * @return True if geom1 contains geom2.
	 */
	public static boolean contains(IGeometry geom1, IGeometry geom2){
		if(geom1 instanceof IEnvelope){
			return  OpContain.envelopeContainsGeometry((IEnvelope)geom1, geom2);
		} else if(geom1 instanceof IPolygon){
			return  OpContain.polygoneContainsGeometry((IPolygon)geom1, geom2);
		} else if(geom1 instanceof IPoint){
			return  OpContain.pointContaines((IPoint)geom1, geom2);
		} else if(geom1 instanceof ILineString){
			return  OpContain.lineStringContaines((ILineString)geom1, geom2);
		}
		return false;
	}
			
	
}

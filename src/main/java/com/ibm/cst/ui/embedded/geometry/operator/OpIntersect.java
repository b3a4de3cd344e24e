/*
 * Decides whether two geometries meet by dispatching on the first one's type and handing work
 * between helpers. Two envelopes go through OpIntersection, while an envelope paired with anything
 * else becomes a polygon. Polygons are reduced to line strings over their coordinate rings, and
 * line strings are compared segment by segment with Util.segmentIntersection. Points are checked
 * for equality with another point, or for lying on a segment of the other geometry's coordinate
 * list, via OpContain and Util.lineContainsPoint.
 */
package com.ibm.cst.ui.embedded.geometry.operator;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IGeometry;
import com.ibm.cst.ui.embedded.geometry.ILineString;
import com.ibm.cst.ui.embedded.geometry.IPoint;
import com.ibm.cst.ui.embedded.geometry.IPolygon;
import com.ibm.cst.ui.embedded.geometry.impl.LineString;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

/**
 * Verifies if two geometries intersect.
 *
 */
public abstract class OpIntersect {	
	
	private static boolean envelopeIntersects(IEnvelope env, IGeometry geo){
		if(geo instanceof IEnvelope){
			// A non-null overlap counts as intersecting, including a zero-width one from envelopes
			// that touch along an edge.
			if(OpIntersection.intersection(env, (IEnvelope)geo) != null){
				return true;
			} else {
				return false;
			}
		} else {
			return OpIntersect.polygonIntersects(env.toPolygone(), geo);			
		}
	}
	
	private static boolean pointIntersects(IPoint p, IGeometry geo){		
		if(geo instanceof IPoint){
			return OpContain.contains(p, geo);
		}
		ISpatialCoordinateList coords;
		if(geo instanceof IEnvelope){
			coords = ((IEnvelope)geo).toPolygone().getCoordinates();
		} else {
			coords = geo.getCoordinates();
		}
		// Only the segments between consecutive coordinates are tested, so the point counts when
		// it lies on one of them. An envelope is first turned into a polygon ring so that its
		// edges are covered.
		for(int i=0; i<coords.length()-1;i++){
			if(Util.lineContainsPoint(coords.get(i), coords.get(i+1), p.getCoordinate())){
				return true;
			}
		}		
		return false;
	}
	
	private static boolean lineStringIntersects(ILineString line, IGeometry geo){
		if(geo instanceof IPolygon){
			return OpIntersect.polygonIntersects((IPolygon)geo, line);
		} else if(geo instanceof IPoint){
			return OpContain.contains(line, (IPoint)geo);
		} else if(geo instanceof IEnvelope){
			return OpIntersect.polygonIntersects(((IEnvelope)geo).toPolygone(), line);
		} else if(geo instanceof ILineString){
			ISpatialCoordinateList linemin, linemax;
			// The shorter list drives the inner loop, but every segment pair is still tested, and
			// the first crossing found returns true.
			if(line.getCoordinates().length() < geo.getCoordinates().length()){
				linemin = line.getCoordinates();
				linemax = geo.getCoordinates();
			} else {
				linemin = geo.getCoordinates();
				linemax = line.getCoordinates();
			}
			for(int i=0; i<linemax.length()-1; i++){
				for(int j=0; j<linemin.length()-1; j++){
					if(Util.segmentIntersection(
						linemax.get(i), 
						linemax.get(i+1),
						linemin.get(j),
						linemin.get(j+1)) != null){
						return true;	
					}
				}
			}
		}
		return false;		
	}
	
	private static boolean polygonIntersects(IPolygon poly, IGeometry geo){
		if(geo instanceof IPoint){
			return OpIntersect.pointIntersects((IPoint)geo, poly);
		}
		ISpatialCoordinateList geocoords = null;
		ISpatialCoordinateList polycoords = poly.getCoordinates();
		if(geo instanceof IEnvelope){
			geocoords = ((IEnvelope)geo).toPolygone().getCoordinates();
		} else {
			geocoords = geo.getCoordinates();
		}
		
		// Both coordinate lists become line strings, so the test compares the two outlines segment
		// by segment.
		ILineString linepoly = poly.getFactory().createLineString(polycoords);
		ILineString lineg = new LineString(geocoords);
		return OpIntersect.lineStringIntersects(linepoly, lineg);
		
	}
	
	/**
	 * Verifies if two geometries intersect each other.
	 * @param geo1
	 * @param geo2
	 * @return True if geo1 intersects geo2.
	 */
	public static boolean intersect(IGeometry geo1, IGeometry geo2){
		 // The first matching type wins, and unmatched types give false.
		 if(geo1 instanceof IEnvelope){
			return OpIntersect.envelopeIntersects((IEnvelope)geo1, geo2);
		} else if(geo1 instanceof IPoint){
			return OpIntersect.pointIntersects((IPoint)geo1, geo2);
		} else if(geo1 instanceof ILineString){
			return OpIntersect.lineStringIntersects((ILineString)geo1, geo2);
		} else if(geo1 instanceof IPolygon){
			return OpIntersect.polygonIntersects((IPolygon)geo1, geo2);
		}
		return false;
	}
}

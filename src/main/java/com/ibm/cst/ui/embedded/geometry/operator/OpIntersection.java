/*
 * Computes the geometry that two geometries share and returns null when there is none. Envelope
 * pairs are handled directly from their bounds. A point yields itself when OpIntersect reports
 * that the two meet. An envelope paired with another kind of geometry is passed on as a polygon.
 */
package com.ibm.cst.ui.embedded.geometry.operator;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IGeometry;
import com.ibm.cst.ui.embedded.geometry.ILineString;
import com.ibm.cst.ui.embedded.geometry.IPoint;
import com.ibm.cst.ui.embedded.geometry.IPolygon;

public abstract class OpIntersection {	
		
	private static IGeometry interectionEnvelope(IEnvelope env, IGeometry geo){
		if(geo instanceof IEnvelope){
			return envelopeIntersection(env, (IEnvelope)geo);
		} else {
			return OpIntersection.intersectionPolygonegeo(env.toPolygone(), geo);
		}
	}
	
	private static IGeometry envelopeIntersection(IEnvelope env1, IEnvelope env2){
		// An empty envelope never overlaps anything, whatever bounds it stores.
		if(env1.isEmpty() || env2.isEmpty()){
			return null;
		}
		// The comparisons are strict, so envelopes that touch along an edge still overlap. For
		// example, x ranges [0,2] and [2,4] with equal y ranges give an envelope of zero width at
		// x 2.
		if(env2.getXmin() > env1.getXmax() ||
			env2.getXmax() < env1.getXmin() ||
			env2.getYmin() > env1.getYmax() ||
			env2.getYmax() < env1.getYmin()){
			return null;
		} else {
			// When one envelope holds the other, that envelope object itself is returned rather
			// than a new one.
			if(env1.contains(env2)){
				return env1;
			} else if(env2.contains(env1)){
				return env2;
			} else {
				// Overlap example: [0,4]×[0,4] with [2,6]×[1,3] gives x [2,4] and y [1,3].
				// createEnvelope takes the maxima first, then the minima.
				double xmin = Math.max(env1.getXmin(), env2.getXmin());
				double xmax = Math.min(env1.getXmax(), env2.getXmax());
				double ymin = Math.max(env1.getYmin(), env2.getYmin());
				double ymax = Math.min(env1.getYmax(), env2.getYmax());
				return env1.getFactory().createEnvelope(xmax, ymax, xmin, ymin);
			}
		}
	}
	
	private static IGeometry intersectionPointgeo(IPoint p, IGeometry geo){ 
		if(p.isEmpty() || geo.isEmpty()){
			return null;
		}
		// The point itself is the shared part whenever it meets the other geometry.
		if(OpIntersect.intersect(p, geo)){
			return p;
		} else {
			return null;
		}
	}
	
	private static IGeometry intersectionPolygonegeo(IPolygon p, IGeometry geo){
		return null;
	}
	
	private static IGeometry intersectionLineStringgeo(ILineString ls, IGeometry geo){
		return null;
	}
	
	public static IGeometry intersection(IGeometry geom1, IGeometry geom2){
		if(geom1 instanceof IPoint){
			return intersectionPointgeo((IPoint)geom1, geom2);
		} else if(geom1 instanceof ILineString){
			return intersectionLineStringgeo((ILineString)geom1, geom2);
		} else if(geom1 instanceof IPolygon){
			return intersectionPolygonegeo((IPolygon)geom1, geom2);
		} else if(geom1 instanceof IEnvelope){
			return interectionEnvelope((IEnvelope)geom1, geom2);
		}
		return null;
	}
}

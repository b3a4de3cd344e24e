package com.ibm.cst.ui.embedded.geometry.operator;

import com.ibm.cst.ui.embedded.geometry.ILineString;
import com.ibm.cst.ui.embedded.geometry.IPolygon;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.geometry.impl.SpatialCoordinate;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

public abstract class Util {	
	
	/**
	 * c is first rejected when it falls outside the bounding box of a and b.
	 */
	public static boolean lineContainsPoint(ISpatialCoordinate a, ISpatialCoordinate b, ISpatialCoordinate c){
		if(c.getX() > Math.max(a.getX(), b.getX()) ||
			c.getX() < Math.min(a.getX(), b.getX()) ||
			c.getY() > Math.max(a.getY(), b.getY()) ||
			c.getY() < Math.min(a.getY(), b.getY())){
				return false;
		}
		
		// compare the slopes of a->b and a->c
		ISpatialCoordinate b1 = (ISpatialCoordinate)b.clone();
		// Moving a to the origin makes each y/x ratio a slope from a; they are compared cross-wise,
		// so c at a or an upright segment divides by no zero. The clones keep the caller's b and c
		// unchanged.
		b1.translate(-a.getX(), -a.getY());
		ISpatialCoordinate c1 = (ISpatialCoordinate)c.clone();
		c1.translate(-a.getX(), -a.getY());
		if(b1.getY() * c1.getX() == c1.getY() * b1.getX()){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * An empty polygon or a null coordinate is never inside.
	 */
	public static boolean polygoneContainsPoint(IPolygon p, ISpatialCoordinate coord){
		if(p.isEmpty() || coord == null){
			return false;
		}
		// ray casting: count the polygon edges crossed by a horizontal ray leaving the point
		int nbIntersection = 0;
		// The ray ends at Xmax+1, past the polygon's right side, so it reaches every edge to the
		// right of coord.
		ILineString ray = p.getFactory().createLineString(
			p.getFactory().getListFactory().createSpatialCoordinateList(new ISpatialCoordinate[]{
				coord,
				new SpatialCoordinate(p.getEnvelope().getXmax()+1, coord.getY()),				
			})
		);
		ISpatialCoordinateList coords = p.getCoordinates();
		// Only consecutive pairs form edges, so the edge from the last coordinate back to the
		// first is counted only if the list repeats its first coordinate at the end.
		for(int i=0; i<coords.length()-1; i++){
			ILineString linecoord = p.getFactory().createLineString(
				p.getFactory().getListFactory().createSpatialCoordinateList(new ISpatialCoordinate[]{
					coords.get(i),
					coords.get(i+1)
			}));
			// An edge counts only if it leaves the ray's height from one side, one end above and the
			// other not, so a corner on the ray is counted once, or not at all where both edges stay
			// on one side of it.
			if(ray.intersects(linecoord) && (coords.get(i).getY() > coord.getY()) != (coords.get(i+1).getY() > coord.getY())){
				nbIntersection++;
			}
		}
		// An odd count means inside: 1 or 3 crossings are inside, 0 or 2 are outside.
		if(nbIntersection == 0){
			return false;
		} else if(nbIntersection % 2 == 0){
			return false;
		}		
		return true;
	}
	
	public static ISpatialCoordinate segmentIntersection(ISpatialCoordinate a1, ISpatialCoordinate a2, ISpatialCoordinate b1, ISpatialCoordinate b2){
		double x1 = a1.getX();
		double x2 = a2.getX();
		double x3 = b1.getX();
		double x4 = b2.getX();
		double y1 = a1.getY();
		double y2 = a2.getY();
		double y3 = b1.getY();
		double y4 = b2.getY();
		
		double denominator = ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));
		
		if(denominator == 0){
			// parallel segments: they meet only if they lie on the same line
			double m1 = (y2 - y1) / (x2 - x1);
			double m2 = (y4 - y3) / (x4 - x3);
			
			// p1 and p2 are the y-intercepts. For vertical segments the intercepts are infinite,
			// so equal x decides instead. Segments on the same line meet only where they overlap,
			// and then an end of one lies on the other: that end is returned as the shared point.
			double p1 = y1 - m1 * x1;
			double p2 = y3 - m2 * x3;
			boolean sameLine = (x1 == x2) ? x1 == x3 : p1 == p2;
			
			if (sameLine && lineContainsPoint(b1, b2, a1)){
				return new SpatialCoordinate(x1, y1);
			} else if (sameLine && lineContainsPoint(a1, a2, b1)){
				return new SpatialCoordinate(x3, y3);
			} else if (sameLine && lineContainsPoint(a1, a2, b2)){
				return new SpatialCoordinate(x4, y4);
			} else {
				return null;
			}
		}	
		// ua and ub are the positions along a and b, from 0 at the start to 1 at the end. Example:
		// a (0,0)-(2,2) and b (0,2)-(2,0) give denominator -8, ua 0.5 and the point (1,1).
		double ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / denominator;
		double ub = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / denominator;
		
		// Endpoints are included, so segments that only touch still intersect.
		if (ua < 0 || ua > 1 || ub < 0 || ub > 1){
			return null;
		}
		
		x1 = x1 + ua * (x2 - x1);
		y1 = y1 + ua * (y2 - y1);
		return new SpatialCoordinate(x1, y1);	
	}
}

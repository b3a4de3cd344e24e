/*
 * Collects polygon corners from body lines, with EMPTY sub-tag bodies added to the same list, and
 * an optional list of triangle indices from a TRIANGLES sub-tag. resetHandler starts a new corner
 * list and clears the indices. getPolygon builds a triangulated polygon only when there are more
 * than three corners and more than three indices, and a plain one otherwise.
 */
package com.ibm.cst.ui.embedded.handler.wkt;

import com.ibm.cst.ui.embedded.geometry.IPolygon;
import com.ibm.cst.ui.embedded.geometry.impl.SpatialCoordinate;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;
import com.ibm.cst.ui.embedded.parser.DefaultHandler;
import com.ibm.cst.ui.embedded.parser.WktHandler;

import java.util.Vector;

public final class WktPolygonHandler extends WktGeometryHandler {
	private ISpatialCoordinateList coordsList;
	private int[] trianglesIndices;
	private String id;
	private String name;

	public WktPolygonHandler(WktBaseGeometryHandler parent) {
		super("POLYGON", parent);
		addTagHandler(new TrianglePolygonHandler());
		addTagHandler(new EmptyHandler());
	}

	public final void resetHandler() {
		super.resetHandler();
		this.coordsList = $factory.getListFactory().createSpatialCoordinateList();
		this.trianglesIndices = null;
		this.id = null;
		this.name = null;
	}

	protected final void setIDName(String id, String name) {
		this.id = id;
		this.name = name;
		super.setIDName(id, name);
	}

	protected final boolean handleBody(String contenu) {
		SpatialCoordinate coord;
		
		if ((coord = extractCoordinate(contenu)) != null) {			
			coordsList.add(coord);
		}		
		
		return(true);
	}
	
	protected final boolean handleTagClose(WktHandler handler) {
		boolean bUnhandled = false;
		
		// Closing EMPTY needs no work, since its bodies were already added to the corners; a close
		// from any other sub-handler returns false, and the base class logs it.
		if (!(handler instanceof EmptyHandler)) {
			if (handler instanceof TrianglePolygonHandler) {
					this.trianglesIndices = ((TrianglePolygonHandler)handler).getIndices();
					
					if (this.trianglesIndices == null) {
						DefaultHandler.trc("Warning, Polygon has no trianles");
					}
			}
			else {
				bUnhandled = true; // not handled by sub-tag handler => parent will take care
			}
		}

		return(!bUnhandled);
	}

	public final IPolygon getPolygon() {
		int coordsCount;
		IPolygon poly;
		// For example, 4 corners with "0|1|2|0|2|3" giving 6 indices build a triangulated polygon,
		// while 3 corners or no TRIANGLES tag build a plain one.
		if ((coordsCount = coordsList.length()) > 3 && this.trianglesIndices != null && this.trianglesIndices.length > 3) {
			poly = $factory.createPolygon(this.coordsList, this.trianglesIndices);
		}
		else {
			if (coordsCount > 3) {
				DefaultHandler.trc("Polygon with " +coordsCount+ " corners has no triangles");
			}
			poly = $factory.createPolygon(this.coordsList);
		}
		
		return(poly);
	}

	final class TrianglePolygonHandler extends WktHandler {
		private int[] indices;

		public TrianglePolygonHandler() {
			super("TRIANGLES");
		}
		
		public final int[] getIndices() {
			return(this.indices);
		}

		public final void resetHandler() {
			this.indices = null;
		}

		public final void characters(String contenu) {
			Vector vTokens = tokenize(contenu, "|");
			// Each "|" token must be an integer, or Integer.parseInt throws NumberFormatException;
			// a new body replaces the earlier indices.
			this.indices = new int[vTokens.size()];

			for (int i=0; i<vTokens.size(); i++) {
				this.indices[i] = Integer.parseInt((String)vTokens.elementAt(i));
			}
		}
	}

	/**
	 * Because this extends WktBaseGeometryHandler, startElement hands it the polygon's area and
	 * precision, but its bodies are still scaled by the polygon's own extractCoordinate.
	 */
	final class EmptyHandler extends WktBaseGeometryHandler {
		public EmptyHandler() {
			super("EMPTY", WktPolygonHandler.this);
		}
		
		public final void resetHandler() {
			
		}
		
		public final void characters(String contenu) {
			WktPolygonHandler.this.handleBody(contenu);
		}
	}
}

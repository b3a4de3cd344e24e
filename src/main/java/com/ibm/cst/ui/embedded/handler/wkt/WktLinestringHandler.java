package com.ibm.cst.ui.embedded.handler.wkt;

import com.ibm.cst.ui.embedded.geometry.ILineString;
import com.ibm.cst.ui.embedded.geometry.impl.SpatialCoordinate;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;
import com.ibm.cst.ui.embedded.parser.WktHandler;

public final class WktLinestringHandler extends WktGeometryHandler {
	private ISpatialCoordinateList coordsList = null;
	private String id;
	private String name;
		

	public WktLinestringHandler(WktBaseGeometryHandler parent) {
		super("LINESTRING", parent);
	}

	public final void resetHandler() {
		// Each reset starts a new coordinate list, so points do not carry over between line
		// strings, and a sub-tag left open by the last one is forgotten.
		super.resetHandler();
		this.coordsList = $factory.getListFactory().createSpatialCoordinateList();
		this.id = null;
		this.name = null;
	}

	protected final void setIDName(String id, String name) {
		this.id = id;
		this.name = name;
		super.setIDName(id, name);
	}

	public final ILineString getLinestring() {
		return($factory.createLineString(coordsList));
	}
	
	/**
	 * Every body counts as handled; a body with fewer than two tokens adds nothing.
	 */
	protected final boolean handleBody(String contenu) {
		SpatialCoordinate coord;
		
		if ((coord = extractCoordinate(contenu)) != null) {			
			coordsList.add(coord);
		}		
		
		return(true);
	}

	/**
	 * With false, any closing sub-tag other than ID or EXTENT is logged as unexpected.
	 */
	protected final boolean handleTagClose(WktHandler handler) {
		return(false);
	}
}

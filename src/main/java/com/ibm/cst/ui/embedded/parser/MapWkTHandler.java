/*
 * Turns parsed WKT tags into map objects through a tree of handlers. The root handler registers
 * one MAP handler and two layer handlers, for LAYER and PATH. Each nested handler collects what
 * its child tags produce when they close, and the root appends each finished Map, Layer or Path to
 * topElements. The MAP handler also takes LAYER and PATH children and assembles them into a Map on
 * request. The layer handler fills one Layer or Path from point, linestring, polygon and three
 * colour tags. Every level accepts body text only when it is blank.
 */
package com.ibm.cst.ui.embedded.parser;

import com.ibm.cst.ui.embedded.handler.wkt.WktBaseGeometryHandler;
import com.ibm.cst.ui.embedded.handler.wkt.WktColorHandler;
import com.ibm.cst.ui.embedded.handler.wkt.WktGeometryHandler;
import com.ibm.cst.ui.embedded.handler.wkt.WktLinestringHandler;
import com.ibm.cst.ui.embedded.handler.wkt.WktPointHandler;
import com.ibm.cst.ui.embedded.handler.wkt.WktPolygonHandler;
import com.ibm.cst.ui.embedded.map.ILayer;
import com.ibm.cst.ui.embedded.map.Layer;
import com.ibm.cst.ui.embedded.map.Map;
import com.ibm.cst.ui.embedded.map.Path;

import java.util.Vector;

/**
 * Builds the top-level MAP, LAYER and PATH tags of a WKT text into Map, Layer and Path objects.
 * A map file holds MAP(ID(name), EXTENT(xmax ymax, xmin ymin), LAYER(...)...), whose EXTENT is
 * both the map's extent and the area its layers' coordinates are scaled into; a layer holds
 * ID(name), LINECOLOR, FILLCOLOR, TEXTCOLOR, POINT, LINESTRING and POLYGON tags.
 */
public final class MapWkTHandler extends WktGeometryHandler {

	/**
	 * Mixes Map, Layer and Path objects, so callers cast each element. Only this class can reach
	 * the field, and nothing here clears it, so a second parse through the same handler appends
	 * after the first parse's elements.
	 */
	private final Vector topElements = new Vector();

	public MapWkTHandler() {
		super("WKT", null);
		addTagHandler(new MapHandler(this));
		addTagHandler(new LayerHandler("LAYER", this));
		addTagHandler(new LayerHandler("PATH", this));
	}

	/**
	 * The elements built from the top-level tags, in the order they closed.
	 */
	public final Vector getTopElements() {
		return topElements;
	}

	/**
	 * Whitespace-only text returns true; any other text returns false.
	 */
	protected final boolean handleBody(String contenu) {
		return contenu.trim().length() == 0;
	}

	protected final boolean handleTagClose(WktHandler handler) {
		// Every handler that is not a MapHandler is cast to LayerHandler, which holds because only
		// those two kinds are registered in the constructor. The (Object) cast gives both branches
		// of the conditional one type.
		topElements.addElement(handler instanceof MapHandler ? (Object) ((MapHandler) handler).getMap()
				: ((LayerHandler) handler).layer);
		return true;
	}

	static final class MapHandler extends WktGeometryHandler {
		private String id;
		private Vector layers;

		MapHandler(WktBaseGeometryHandler parent) {
			super("MAP", parent);
			addTagHandler(new LayerHandler("LAYER", this));
			addTagHandler(new LayerHandler("PATH", this));
		}

		public final void resetHandler() {
			super.resetHandler();
			id = null;
			// A new Vector on each reset keeps successive maps from sharing one layer list.
			// Resetting id to null means a MAP without an ID becomes new Map(null).
			layers = new Vector();
		}

		/**
		 * Only the id is kept; the name argument is dropped.
		 */
		protected final void setIDName(String id, String name) {
			this.id = id;
		}

		protected final boolean handleBody(String contenu) {
			return contenu.trim().length() == 0;
		}

		protected final boolean handleTagClose(WktHandler handler) {
			// Layers are kept in the order their tags closed, which is the order getMap adds them.
			layers.addElement(((LayerHandler) handler).layer);
			return true;
		}

		/**
		 * Each call builds a new Map from the collected id and layers. The extent is set only when
		 * an EXTENT tag gave an area; otherwise the Map keeps whatever extent it starts with.
		 */
		final Map getMap() {
			Map map = new Map(id);
			if (getArea() != null) {
				map.setExtent(getArea());
			}
			for (int i = 0; i < layers.size(); i++) {
				map.addLayer((ILayer) layers.elementAt(i));
			}
			return map;
		}
	}

	static final class LayerHandler extends WktGeometryHandler {
		Layer layer;

		LayerHandler(String tag, WktBaseGeometryHandler parent) {
			super(tag, parent);
			addTagHandler(new WktPointHandler(this));
			addTagHandler(new WktLinestringHandler(this));
			addTagHandler(new WktPolygonHandler(this));
			addTagHandler(new WktColorHandler("LINECOLOR"));
			addTagHandler(new WktColorHandler("FILLCOLOR"));
			addTagHandler(new WktColorHandler("TEXTCOLOR"));
		}

		public final void resetHandler() {
			super.resetHandler();
			// The handler registered for PATH builds a Path, and the one for LAYER builds a Layer.
			// Each reset replaces the object, so one already handed to a parent is not changed by
			// the next tag.
			layer = handles("PATH") ? new Path() : new Layer();
		}

		protected final void setIDName(String id, String name) {
			// The layer's name comes from the id; the name argument is ignored.
			layer.setName(id);
		}

		protected final boolean handleBody(String contenu) {
			return contenu.trim().length() == 0;
		}

		protected final boolean handleTagClose(WktHandler handler) {
			// Geometry handlers are told apart by type and colour handlers by tag. The final
			// branch takes TEXTCOLOR, the only registered tag left.
			if (handler instanceof WktPointHandler) {
				layer.getGeometryList().add(((WktPointHandler) handler).getPoint());
			} else if (handler instanceof WktLinestringHandler) {
				layer.getGeometryList().add(((WktLinestringHandler) handler).getLinestring());
			} else if (handler instanceof WktPolygonHandler) {
				layer.getGeometryList().add(((WktPolygonHandler) handler).getPolygon());
			} else if (handler.handles("LINECOLOR")) {
				layer.setDrawColor(((WktColorHandler) handler).getColor());
			} else if (handler.handles("FILLCOLOR")) {
				layer.setFillColor(((WktColorHandler) handler).getColor());
			} else {
				layer.setTextColor(((WktColorHandler) handler).getColor());
			}
			return true;
		}
	}
}

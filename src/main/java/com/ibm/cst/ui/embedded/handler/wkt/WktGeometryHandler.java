/*
 * Base for geometry tags that hold sub-tags, whose handlers are keyed by lowercase tag label, with
 * ID and EXTENT always registered. startElement sends tags to the active sub-handler or picks and
 * resets one from the map, and depth counts open elements. characters goes to the active
 * sub-handler or to handleBody. When a sub-tag closes at depth 1, its ID and name or its extent
 * are applied to this handler, or handleTagClose is asked, and then the sub-handler is dropped.
 */
package com.ibm.cst.ui.embedded.handler.wkt;

import com.ibm.cst.ui.embedded.parser.DefaultHandler;
import com.ibm.cst.ui.embedded.parser.WktHandler;

import java.util.Hashtable;

abstract public class WktGeometryHandler extends WktBaseGeometryHandler {

	public WktGeometryHandler(String tag, WktBaseGeometryHandler parent) {
		super(tag, parent);
		// tagMap is already set here, because field initializers run before the rest of the
		// constructor body.
		addTagHandler(new WktIDNameHandler());
		addTagHandler(new WktExtentHandler());
	}

	protected final void addTagHandler(WktHandler handler) {
		// A second handler with the same label, in any case, replaces the first.
		tagMap.put(handler.getTagLabel().toLowerCase(), handler);
	}
	
	private WktHandler curHandler;
	private final Hashtable tagMap = new Hashtable();
	private int depth = 0;

	public void resetHandler() {
		curHandler = null;
		depth = 0;
	}

	public final void startElement(String name) {
		if (curHandler != null) {
			curHandler.startElement(name);
		}
		else {
			WktHandler handler;
			if ((handler = (WktHandler)tagMap.get(name.toLowerCase())) != null) {
				curHandler = handler;
				curHandler.resetHandler();

				// A nested geometry handler takes this handler's area at the moment its tag opens,
				// so an EXTENT closed earlier changes how it scales.
				if (curHandler instanceof WktBaseGeometryHandler) {
					((WktBaseGeometryHandler)curHandler).setArea(getArea());
					((WktBaseGeometryHandler)curHandler).setPrecision(getPrecision());
				}
			}
			else {
				super.startElement(name);
			}
		}

		// For example, opening ID gives depth 1, and a tag nested inside it gives depth 2, whose
		// close is passed to the ID handler.
		depth++;
	}

	public final void characters(String contenu) {
		if (curHandler != null) {
			curHandler.characters(contenu);
		}
		else if (!handleBody(contenu)) {
			DefaultHandler.trc("unexpected body '" + contenu + " in tag " + getTagLabel());
		}
	}

	abstract protected boolean handleBody(String contenu);
	abstract protected boolean handleTagClose(WktHandler handler);

	public final void endElement(String tag) {
		DefaultHandler.dbg("endElement '" + tag + "' depth=" + depth);

		// At depth 0 no tag opened here is still open, so the close goes to the superclass.
		if (depth > 0) {
			if (curHandler != null) {
				if (depth > 1) {
					curHandler.endElement(tag);
					DefaultHandler.dbg("Handle closing tag '" + tag +"' by handler " + curHandler);
				}
				else if (curHandler.handles(tag)) {
					// ID and EXTENT closes are handled here and never reach handleTagClose.
					if (curHandler instanceof WktIDNameHandler) {
						setIDName(((WktIDNameHandler)curHandler).getID(), ((WktIDNameHandler)curHandler).getName());
					}
					else if (curHandler instanceof WktExtentHandler) {
						setArea(((WktExtentHandler)curHandler).getExtent());
					}
					else if (!handleTagClose(curHandler)) {
						DefaultHandler.trc("Unexpected closing tag '" + tag + "' in tag " + getTagLabel());
					}
					curHandler = null;
				}
				else {
					DefaultHandler.trc("unexpected closing tag '" + tag + "' does not match current '" + curHandler.getTagLabel() + "'");
				}
			}
			else {
				super.endElement(tag);
			}

			depth--;
		}
		else {
			super.endElement(tag);
		}
	}

	protected void setIDName(String ID, String name) {
	}
	
}

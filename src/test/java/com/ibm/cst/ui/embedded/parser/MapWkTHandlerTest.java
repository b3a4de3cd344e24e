/*
 * Runs WKT-like text through `Parser` into `MapWkTHandler` and checks the elements the handler
 * collects. Each test gets its elements from `parse` and reads them through the map, layer and
 * path types. The tests check four things: points are scaled into a map's `EXTENT`, a repeated
 * layer name keeps one layer, a bare `PATH` or `LAYER` keeps its own coordinates and colours, and
 * a surplus closing bracket does not stop the parse.
 */
package com.ibm.cst.ui.embedded.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.cst.ui.embedded.geometry.IPoint;
import com.ibm.cst.ui.embedded.graphics.Color;
import com.ibm.cst.ui.embedded.map.ILayer;
import com.ibm.cst.ui.embedded.map.Layer;
import com.ibm.cst.ui.embedded.map.Map;
import com.ibm.cst.ui.embedded.map.Path;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Test;

import midp.Device;

public class MapWkTHandlerTest {

	/**
	 * Starts the emulated device before every parse, then returns the handler's top-level elements
	 * in the order the text gives them.
	 */
	static Vector parse(String wkt) throws Exception {
		Device.start("midp.EmptyMidlet", null);
		MapWkTHandler handler = new MapWkTHandler();
		new Parser().parse(new ByteArrayInputStream(wkt.getBytes()), handler);
		return handler.getTopElements();
	}

	/**
	 * Reads the layer's first geometry as a point, so it fails with a cast error when that
	 * geometry is not a point.
	 */
	static IPoint point(ILayer layer) {
		return (IPoint) layer.getGeometryList().get(0);
	}

	@Test
	public void scalesIntoTheExtentAndReplacesALayerOfTheSameName() throws Exception {
		// The extent's two corners come in as (300 50) and (100 0), yet `xmin` is 100 and `ymax`
		// is 50, so the handler orders the corners itself. Only two layers remain because the
		// second `a` takes the place of the first.
		Map map = (Map) parse("MAP(ID(m),EXTENT(300 50,100 0),LAYER(ID(a),POINT(5000 10000)),"
				+ "LAYER(ID(b),POINT(0 0)),LAYER(ID(a),POINT(10000 0)))").elementAt(0);
		assertEquals(100, map.getExtent().getXmin(), 0);
		assertEquals(50, map.getExtent().getYmax(), 0);
		assertEquals(2, map.getLayers().length);
		// Layer `b`'s x of 0 lands on `xmin`, 100, while the later `a`'s x of 10000 lands on
		// `xmax`, 300.
		assertEquals(100, point(map.getLayer(map.findLayer("b"))).getX(), 1e-9);
		// the later "a", at the far corner (xmax, ymin)
		ILayer a = map.getLayer(1);
		assertEquals("a", a.getName());
		assertEquals(300, point(a).getX(), 1e-9);
		assertEquals(0, point(a).getY(), 1e-9);
	}

	@Test
	public void aPayloadGivesLayersAndPathsInMapUnits() throws Exception {
		// as TraianoPropertiesDataRequest.getWktMessage writes it
		Vector elems = parse("PATH(ID(path1), LINECOLOR(255 128 0), LINESTRING(10 20,30 40))"
				+ "LAYER(ID(visitor)LINECOLOR(255 255 0),POINT(7 8))");
		// With no `MAP` around them, the `PATH` and the `LAYER` are both top elements and come
		// back in text order.
		assertEquals(2, elems.size());
		Path path = (Path) elems.elementAt(0);
		assertEquals("path1", path.getName());
		assertEquals(Color.getColor(255, 128, 0), path.getDrawColor());
		// The second vertex of the line string keeps its y of 40 exactly, because nothing scales
		// it.
		assertEquals(40, path.getGeometryList().get(0).getCoordinates().get(1).getY(), 0);
		Layer visitor = (Layer) elems.elementAt(1);
		// A plain `LAYER` must not be read as a `Path`, even though its shape resembles one.
		assertTrue(!(visitor instanceof Path));
		assertEquals("visitor", visitor.getName());
		// `LINECOLOR(255 255 0)` must give the same object as `Color.YELLOW`. The `ID(visitor)`
		// before it has no comma after it and is still read.
		assertEquals(Color.YELLOW, visitor.getDrawColor());
		assertEquals(7, point(visitor).getX(), 0);
	}

	@Test
	public void aCloseWithNoOpenTagIsPassedOver() throws Exception {
		// The extra `)` after the first layer closes nothing; the parse skips it and still reads
		// layer `b`.
		Vector elems = parse("LAYER(ID(a),POINT(1 2)))LAYER(ID(b),POINT(3 4))");
		assertEquals(2, elems.size());
		assertEquals("b", ((Layer) elems.elementAt(1)).getName());
	}
}

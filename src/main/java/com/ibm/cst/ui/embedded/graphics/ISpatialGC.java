package com.ibm.cst.ui.embedded.graphics;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IGeometry;
import com.ibm.cst.ui.embedded.geometry.ILineString;
import com.ibm.cst.ui.embedded.geometry.IPolygon;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;

import javax.microedition.lcdui.Image;

/**
 * Draws geometries given in map coordinates onto a pixel surface.
 */
public interface ISpatialGC
{
	IEnvelope getDrawArea();

	int getWidth();

	/**
	 * @return true if drawing area contains this geometry.
	 *
	 */
	boolean drawAreaContains(IGeometry geo);

	/**
	 * @return true if drawing area intersect this geometry
	 * (even partially).
	 *
	 */
	boolean drawAreaIntersects(IGeometry geo);

	/**
	 * Sets / changes the current draw area.
	 */
	void setDrawArea(IEnvelope area);

	/**
	 * Sets a default foreground color to draw lines.
	 */
	void setForeground(Color color);
	/**
	 * Sets a default background color to fill areas.
	 */
	void setBackground(Color color);

	/**
	 * Width is in pixels.
	 */
	void setLineWidth(int width);

	/**
	 * Fill polygon geometry
	 */
	void fillPolygon(IPolygon poly);

	/**
	 * Draw polygon geometry
	 */
	void drawPolygon(IPolygon poly);

	void drawPolyLine(ILineString polyLine);

	void fillOval(ISpatialCoordinate center, int rayXPels, int rayYPels);

	void drawOval(ISpatialCoordinate center, int rayXPels, int rayYPels);

	/** Font size (String) must be: small / medium / large
	 */
	void setFontSize(String size);

	void drawText(ISpatialCoordinate coord, String text, boolean drawFrame);

	/**
	 * extendPels is the pixel length of each arm from the centre.
	 */
	void drawCrossHair(ISpatialCoordinate coord, int extendPels);

	void drawImage(Image img, ISpatialCoordinate coord);


	/**
	 * In SpatialGC this is map units per pixel.
	 */
	double getZoom();

	void drawEnvelope(IEnvelope env);
}

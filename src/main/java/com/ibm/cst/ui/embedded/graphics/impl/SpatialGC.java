/*
 * Draws geographic geometries onto a MIDP lcdui Graphics by projecting each coordinate to pixels.
 * The draw area's centre maps to the view's centre, zoom is geographic units per pixel, and the y
 * axis is flipped so larger y appears higher. The constructor fixes view size and zoom, while
 * setDrawArea only moves the centre. Colours are kept as packed RGB ints and pushed through
 * setColor: outlines, lines, text and crosshairs use the foreground, and fills use the background.
 */
package com.ibm.cst.ui.embedded.graphics.impl;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IGeometry;
import com.ibm.cst.ui.embedded.geometry.ILineString;
import com.ibm.cst.ui.embedded.geometry.IPolygon;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.graphics.Color;
import com.ibm.cst.ui.embedded.graphics.ISpatialGC;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpatialGC implements ISpatialGC
{
	/**
	 * Number of parallel one-pixel strokes that drawLine uses per segment; a value of 1 or less
	 * draws a single stroke.
	 */
	private int lineWidth = 1;
		
	private Graphics graphics;

	private IEnvelope area;

	private double zoom;

	 /**
	  * Geographic centre of the draw area, mapped to pixel (wHalfPels, hHalfPels).
	  */
	 private double mapCenterX, mapCenterY;

	/**
	 * White foreground and black background until a setter is called.
	 */
	private int foreRGB = 0x00ffffff;
	private int backRGB = 0;

	/**
	 * Half of the view height / width in pixels
	 */
	private int hHalfPels, wHalfPels;

	public SpatialGC(Graphics g, IEnvelope area, int wPels, int hPels)
	{
		zoom = 1.0;
		// -1 never equals a packed 0x000000..0xFFFFFF value, so the first setColor always reaches
		// Graphics.
		lastColor = -1;

		graphics = g;
		hHalfPels = hPels / 2;
		wHalfPels = wPels / 2;
		// computeZoom reads the envelope directly, so the area must be non-null here even though
		// setDrawArea accepts null.
		setDrawArea(area);
		// Example: a 1000 by 500 area on a 200 by 100 view gives (1000/200 + 500/100) / 2 = 5
		// units per pixel.
		zoom = computeZoom(area, wPels, hPels);
	}

	public final void setDrawArea(IEnvelope envelope)
	{
		area = envelope;
		if (envelope != null)
		{
			mapCenterX = envelope.getCentroid().getX();
			mapCenterY = envelope.getCentroid().getY();
		}
	}


	/** Geo-to-pels projection
	 */
	private final int[] project(ISpatialCoordinate coord)
	{
		// Example with zoom 5 and a 200 by 100 view: a point 50 units right of and 25 above the
		// centre maps to (50/5+100, -25/5+50) = (110, 45). The cast truncates toward zero before
		// the half-size offset is added.
		final int[] xyPels = new int[]
				{
					( (int) ((coord.getX() - mapCenterX) / zoom) + wHalfPels ),
					( (int) ((mapCenterY - coord.getY() ) / zoom) + hHalfPels )
				};
		return xyPels;
	}


	/** Geo-to-pels projection
	 */
	private final void project(int[] xyPels, ISpatialCoordinate coord)
	{
		// Writes into the caller's array, so the triangle loop in fillPolygon allocates nothing
		// per vertex.
		xyPels[0] = ( (int) ((coord.getX() - mapCenterX) / zoom) + wHalfPels );
		xyPels[1] = ( (int) ((mapCenterY - coord.getY() ) / zoom) + hHalfPels );
	}

	protected final double computeZoom(IEnvelope area, int wPels, int hPels)
	{
		return ((area.getWidth() / wPels + area.getHeight() / hPels ) / 2.0);
	}

	public final double getZoom()
	{
		return zoom;
	}

	public final boolean drawAreaContains(IGeometry geo)
	{
		return area.contains(geo);
	}


	public final boolean drawAreaIntersects(IGeometry geo)
	{
		return area.intersects(geo);
	}


	public final void drawCrossHair(ISpatialCoordinate coord, int extendPels)
	{
		this.setColor(this.foreRGB);

		int[] xyPelsF;
		int[] xyPelsT;

		// Each stroke needs fresh arrays because the offsets below change them in place. The
		// result is a horizontal and a vertical line, each 2 * extendPels long, crossing at the
		// projected point.
		xyPelsF = project(coord);
		xyPelsT = project(coord);
		xyPelsF[0] -= extendPels;
		xyPelsT[0] += extendPels;
		this.drawLine(xyPelsF, xyPelsT);

		xyPelsF = project(coord);
		xyPelsT = project(coord);
		xyPelsF[1] -= extendPels;
		xyPelsT[1] += extendPels;
		this.drawLine(xyPelsF, xyPelsT);
	}


	protected final void drawLine(int[] xyPelFrom, int[] xyPelTo)
	{
		if (isEmpty() == false)
		{
			// A thick line becomes lineWidth parallel strokes shifted across its dominant
			// direction: a mostly horizontal segment (w > h) is shifted in y, otherwise in x.
			if (lineWidth > 1)
			{
				int w = xyPelTo[0] - xyPelFrom[0];
				int h = xyPelTo[1] - xyPelFrom[1];
				if (w < 0)
				{
					w = -w;
				}
				if (h < 0)
				{
					h = -h;
				}
				if (w > h)
				{
					h = 1;
					w = 0;
				}
				else
				{
					w = 1;
					h = 0;
				}
				this.setColor(this.foreRGB);
				for(int iL=0; iL<lineWidth; iL++)
				{
					// Offsets start at -(lineWidth/2): width 3 gives -1, 0, 1, and width 4 gives
					// -2, -1, 0, 1.
					final int offset = iL - (lineWidth / 2);
					graphics.drawLine(xyPelFrom[0]+offset*w, xyPelFrom[1]+offset*h, xyPelTo[0]+offset*w, xyPelTo[1]+offset*h);
				}
			}
			else
			{
				this.setColor(this.foreRGB);
				graphics.drawLine(xyPelFrom[0], xyPelFrom[1], xyPelTo[0], xyPelTo[1]);
			}
		}
	}


	/**
	 * Draw polyline geometry
	 */
	public final void drawPolyLine(ILineString line)
	{
		if (!line.isEmpty())
		{
			draw_internal(line.getCoordinates(), false);
		}
	}


	private final void draw_internal(ISpatialCoordinateList coords, boolean closeFigure)
	{
		// Element 0 is read unconditionally, so callers check isEmpty first.
		final ISpatialCoordinate firstCoord = coords.get(0);
		final int coordsCount = coords.length();
		int[] xyLast = project(firstCoord);
		for(int i=1; i<coordsCount; i++)
		{
			final ISpatialCoordinate coord = coords.get(i);
			final int[] xy = project(coord);

			// From the second segment on, a point landing on the pixel of the last drawn point is
			// skipped. xyLast advances only when a line is drawn, so small steps still get drawn
			// once they reach another pixel. The first segment is always drawn.
			if (i > 1)
			{
				if (xyLast[0] == xy[0] && xyLast[1] == xy[1])
				{
					continue;
				}
			}

			this.drawLine(xyLast, xy);
			xyLast = xy;
		}
	}


	/**
	 * Draw polygon geometry
	 */
	public final void drawPolygon(IPolygon poly)
	{
		if (!poly.isEmpty())
		{
			draw_internal(poly.getCoordinates(), true);
		}
	}




	public final void drawText(ISpatialCoordinate coord, String text, boolean transparent)
	{
		this.drawText(project(coord), text, transparent);
	}


	protected final void drawText(int[] xyPels, String text, boolean transparent)
	{
		this.setColor(this.foreRGB);
		graphics.drawString(text, xyPels[0], xyPels[1], Graphics.TOP | Graphics.LEFT);
	}

	public final void fillOval(ISpatialCoordinate coordCenter, int rayXPels, int rayYPels)
	{
		final int[] xyPels;
		xyPels = project(coordCenter);
		this.setColor(this.backRGB);
		// The bounding box is rayXPels by rayYPels, centred on the projected point. For example,
		// 10 by 6 at (110,45) spans x 105..115 and y 42..48. A 360-degree arc starting at 45
		// covers the whole ellipse.
		graphics.fillArc(xyPels[0]-rayXPels/2, xyPels[1]-rayYPels/2, rayXPels,rayYPels,45,360);
	}


	public final void drawOval(ISpatialCoordinate coordCenter, int rayXPels, int rayYPels)
	{
		final int[] xyPels;
		xyPels = project(coordCenter);
		this.setColor(this.foreRGB);
		graphics.drawArc(xyPels[0]-rayXPels/2, xyPels[1]-rayYPels/2, rayXPels,rayYPels,45,360);
	}

	private int lastColor;
	protected final void setColor(int rgb)
	{
		// Unpacks red, green and blue bytes, and calls Graphics only when the value differs from
		// the last one passed here.
		if (lastColor != rgb)
		{
			graphics.setColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
			lastColor = rgb;
		}
	}

	/**
	 * Fill polygon geometry
	 */
	public final void fillPolygon(IPolygon poly)
	{
		if (!poly.isEmpty())
		{
			this.setColor(this.backRGB);
			final ISpatialCoordinateList coords = poly.getCoordinates();
			final int[] trIdxs = poly.getTrianglesIndices();
			// Indices come in groups of three into the coordinate list, so the array length must
			// be a multiple of three.
			final int trCount = (trIdxs == null) ? 0 : trIdxs.length;
			if (trCount != 0)
			{
				int[] xyPels0 = new int[2];
				int[] xyPels1 = new int[2];
				int[] xyPels2 = new int[2];
				
				for(int iT=0; iT<trCount; iT+=3)
				{
					project(xyPels0, coords.get(trIdxs[iT]));
					project(xyPels1, coords.get(trIdxs[iT + 1]));
					project(xyPels2, coords.get(trIdxs[iT + 2]));
					// Triangles with any two vertices on the same pixel are skipped.
					if ((xyPels0[0] != xyPels1[0] || xyPels0[1] != xyPels1[1])
						&& (xyPels1[0] != xyPels2[0] || xyPels1[1] != xyPels2[1])
						&& (xyPels2[0] != xyPels0[0] || xyPels2[1] != xyPels0[1]))
					{
						graphics.fillTriangle( xyPels0[0], xyPels0[1], xyPels1[0], xyPels1[1], xyPels2[0], xyPels2[1] );
					}
				}
			}
			else
			{
				dbg("No Triangles for fill polygon with " + coords.length() + " coordinates");
			}
		}
	}


	public final IEnvelope getDrawArea()
	{
		return area;
	}

	public final void setFontSize(String size)
	{
		// Each recognised size selects a bold monospace font; any other string leaves the current
		// font unchanged.
		if (size.equals("small"))
		{
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		}
		else if (size.equals("medium"))
		{
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		}
		else if (size.equals("large"))
		{
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
		}
	}

	public final boolean isEmpty()
	{
		if (graphics == null || area == null)
		{
			return true;
		}
		return false;
	}

	public final int getWidth()
	{
		// Rebuilt from the halved width, so an odd view width loses one pixel: 201 gives 200.
		return wHalfPels << 1;
	}

	/**
	 * Applies to further drawings
	 */
	public final void setForeground(int r, int g, int b)
	{
		// Each component keeps only its low byte, so 256 becomes 0; (255,128,0) packs to 0xFF8000.
		foreRGB=((r & 0xff) << 16) + ((g & 0xff) << 8) +  (b & 0xff);
	}

	/**
	 * Applies to further drawings
	 */
	public final void setBackground(int r, int g, int b)
	{
		backRGB=((r & 0xff) << 16) + ((g & 0xff) << 8) +  (b & 0xff);
	}

	/**
	 * Applies to further drawings
	 */
	public final void setForeground(Color color)
	{
		setForeground(color.r, color.g, color.b);
	}

	/**
	 * Applies to further drawings
	 */
	public final void setBackground(Color color)
	{
		setBackground(color.r, color.g, color.b);
	}

	public final void setLineWidth(int width)
	{
		this.lineWidth = width;
	}


    /**
     * Draws the rectangle spanned by the envelope's first and third coordinates
     */
    public final void drawEnvelope(IEnvelope envelope)
    {
        this.setColor(foreRGB);
        final ISpatialCoordinateList coordinates = envelope.getCoordinates();
        // Because projection flips y, these corners can give a negative w or h. The origin then
        // moves to the other corner, so drawRect gets a top-left origin and a positive size.
        final int[] xyBL = project(coordinates.get(0));
        final int[] xyTR = project(coordinates.get(2));
		int x = xyBL[0];
		int y = xyBL[1];
		int w = xyTR[0] - xyBL[0];
		int h = xyTR[1] - xyBL[1];
		if (w < 0)
		{
			w = -w;
			x = xyTR[0];
		}
		if (h < 0)
		{
			h = -h;
			y = xyTR[1];
		}
		graphics.drawRect(x, y, w, h);
    }

	protected final void dbg(String dbgMsg)
	{
	}

	public final void drawImage(Image img, ISpatialCoordinate coord)
	{
		// Centres the image on the projected point.
		drawImage(img, coord, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	public final void drawImage(Image img, ISpatialCoordinate coord, int style)
	{
		final int[] xyPels;
		xyPels = project(coord);
		graphics.drawImage(img, xyPels[0], xyPels[1], style);
	}
}

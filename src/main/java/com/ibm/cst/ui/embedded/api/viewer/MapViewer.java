/*
 * Shows a map inside a touch widget and keeps a mutable envelope, viewExtent, for the map area on
 * screen. It animates panning and zooming by changing that envelope. paint draws the map through a
 * SpatialGC fitted to the widget's aspect ratio, then draws the rolling menu on top; while the
 * pointer is down it also draws a quarter-size thumbnail of the whole map with the current area
 * outlined. Navigation methods start background threads that change viewExtent in ten steps 30 ms
 * apart and repaint after each step, so painting and these threads share viewExtent. A press can
 * form a double click that runs the menu's current action, and a drag pans the view in map units
 * taken from the last paint.
 */
package com.ibm.cst.ui.embedded.api.viewer;

import com.ibm.cst.ui.embedded.geometry.IEnvelope;
import com.ibm.cst.ui.embedded.geometry.IGeometry;
import com.ibm.cst.ui.embedded.geometry.ISpatialCoordinate;
import com.ibm.cst.ui.embedded.geometry.impl.Envelope;
import com.ibm.cst.ui.embedded.graphics.Color;
import com.ibm.cst.ui.embedded.graphics.ISpatialGC;
import com.ibm.cst.ui.embedded.graphics.impl.SpatialGC;
import com.ibm.cst.ui.embedded.list.IGeometryList;
import com.ibm.cst.ui.embedded.list.ISpatialCoordinateList;
import com.ibm.cst.ui.embedded.list.impl.SpatialCoordinateList;
import com.ibm.cst.ui.embedded.map.ILayer;
import com.ibm.cst.ui.embedded.map.Map;
import com.ibm.cst.ui.embedded.map.Path;
import com.ibm.rtk.CustomWidget;
import com.ibm.uif.fsl.common.client.composite.RollingMenu;

import javax.microedition.lcdui.Graphics;

public final class MapViewer extends CustomWidget {

	/**
	 * Set from a press until its release; paintVector draws the thumbnail only while it is true.
	 */
	private boolean isTracking = false;

	/*
	 * Affichage de la carte
	 */

	public final long DOUBLE_CLICK_MAX_MILLIS = 500L;

	/**
	 * Largest pixel distance, on each axis, between two presses that still count as a double
	 * click.
	 */
	public final int DOUBLE_CLICK_PELS_APERTURE = 2;

	/**
	 * transform moves by the zoom factor times the view size divided by this ratio, so ZOOM_FACTOR
	 * 3 moves a tenth of the view.
	 */
	public final int SCROLL_RATIO = 30;
	public final int ZOOM_FACTOR = 3;

	/**
	 * Map area on screen. It is created on the first setViewExtent call and then changed in place,
	 * both by setViewExtent and directly by the animation and drag code. While it is null nothing
	 * is drawn.
	 */
	IEnvelope viewExtent = null;

	/**
	 * Layer drawn in the thumbnail; while it is null no thumbnail or crosshair is drawn.
	 */
	private ILayer thumbLayer = null;

	/**
	 * Last press or drag position; pointerDragged measures moves from it and pointerPressed tests
	 * double clicks against it.
	 */
	private int lastPointerX;

	private int lastPointerY;

	/**
	 * Time of the last press that could start a double click; it is reset to 0 once a double click
	 * fires.
	 */
	private long lastPointerMillis;

	Map map;

	/* Trace de l'itinary */
	private Path[] itinerary;
	/**
	 * Half the zoom of the last painted SpatialGC; pointerDragged multiplies pixel deltas by it to
	 * get map units.
	 */
	private double halfZoom = 1.0D;

	private RollingMenu menu;

	/*
	 * ###########################################################################
	 * Cycle de vie
	 * ###########################################################################
	 */

	public MapViewer() {
		this(null);
	}

	public MapViewer(Map map) {
		super(null);
		setMap(map);
		menu = new RollingMenu("");
	}

	public final void setMap(Map map) {
		this.map = map;
		// A null map clears the view extent, so nothing is drawn; setViewExtent ignores null.
		if (map == null)
			viewExtent = null;
		setViewExtent(map == null ? null : map.getExtent());
	}

	/**
	 * Null is ignored and does not repaint, so it never clears the view; setMap clears viewExtent
	 * itself before calling this.
	 */
	public final void setViewExtent(IEnvelope extentToZoom) {
		if (extentToZoom != null) {
			// création de l'objet si besoin//
			if (viewExtent == null)
				viewExtent = new Envelope(extentToZoom);
			else
				viewExtent.setExtent(extentToZoom);
			// redessin//
			form.repaint();
		}
	}

	/**
	 * Met en place la couche dessinee dans la vignette de la carte entiere.
	 */
	public final void setThumbLayer(String thumbLayerName) {
		// A non-null name needs a map; the name is turned into an index by findLayer and then into
		// the layer.
		thumbLayer = (thumbLayerName == null ? null : map
				.getLayer(map.findLayer(thumbLayerName)));
	}

	/*
	 * ###########################################################################
	 * Peinture
	 * ###########################################################################
	 */

	/**
	 * Dessine la carte puis le menu.
	 */
	public final void paint(Graphics g, int w, int h) {
		// The menu is painted after the map so it stays on top.
		paintVector(g, w, h);
		menu.paint(g, w, h);
	}

	public final void paintVector(Graphics g, int width, int height) {
		// Dessin
		g.setColor(0, 0, 0);
		if (viewExtent != null) {
			// prend toute la place possible
			IEnvelope drawArea = fitRectangleToEnvelopeRatio(width, height,
					viewExtent);
			// drawArea is viewExtent widened on one axis to the widget's ratio, so the map is not
			// stretched; the GC maps it onto the full width by height.
			ISpatialGC gc = new SpatialGC(g, drawArea, width, height);
			// Refreshed on every paint so drags use the scale that is on screen.
			halfZoom = gc.getZoom() / 2.0f;
			map.draw(gc, drawArea);
			if (isTracking) {
				paintThumb(g, gc, width, height, drawArea);
			}
		}
	}

	protected final void paintThumb(Graphics g, ISpatialGC gc, int width,
			int height, IEnvelope drawArea) {
		if (thumbLayer != null) {
			// Creation de la zone d'affichage
			int thumbW = width / 4;
			// The thumbnail is a quarter of the widget on each side; for example, 240 by 320 gives
			// 60 by 80, so the crosshair is 140/12 = 11 on the map and 140/24 = 5 in the
			// thumbnail.
			int thumbH = height / 4;

			// marquage de l'emplacement
			gc.setForeground(Color.RED);
			gc.drawCrossHair(drawArea.getCentroid(), (thumbW + thumbH) / 12);

			// tracé du thumb
			IEnvelope mapExtent = map.getExtent();
			// The thumbnail GC maps the whole map extent onto the thumbnail size; the current draw
			// area is then outlined in gray with a red crosshair at its centre.
			ISpatialGC gcThumb = new SpatialGC(g, mapExtent, thumbW, thumbH);
			thumbLayer.draw(gcThumb, mapExtent);
			gcThumb.setForeground(Color.GRAY);
			gcThumb.drawEnvelope(drawArea);
			gcThumb.setForeground(Color.RED);
			gcThumb.drawCrossHair(drawArea.getCentroid(), (thumbW + thumbH) / 24);

		}
	}

	/**
	 * Fit la zone d'affichage à l'itinaire tracé (si il existe)
	 */
	public final void toItinerary() {
		// Super simple, essaie de tracé un rectangle portant le trajet fait
		if (map != null && itinerary != null && itinerary.length > 0) {
			Envelope envel = getItineraryEnvelope();
			if (envel != null) {

				// Calcul de la zone de zoom
				double margeL = (envel.getWidth() / 10.0);
				// The margins add a tenth of the itinerary size on every side, so x from 0 to 200
				// becomes -20 to 220. Envelope takes max x, max y, min x, min y, in that order.
				double margeH = (envel.getHeight() / 10.0);
				// generation du rectangle aggrandi
				final Envelope newEnvel = new Envelope(envel.getXmax()
						+ margeL, envel.getYmax() + margeH,
						envel.getXmin() - margeL, envel
								.getYmin()
								- margeH);
				// Each delta is a tenth of the distance from a current edge to the same edge of
				// the target. The deltas are computed once, before the thread starts.
				final double minXDelta = (newEnvel.getXmin() - viewExtent
						.getXmin()) / 10.0f;
				final double maxXDelta = (newEnvel.getXmax() - viewExtent
						.getXmax()) / 10.0f;
				final double minYDelta = (newEnvel.getYmin() - viewExtent
						.getYmin()) / 10.0f;
				final double maxYDelta = (newEnvel.getYmax() - viewExtent
						.getYmax()) / 10.0f;
				// redessin//
				new Thread() {
					public final void run() {
						// Ten steps 30 ms apart; for example, xmin 0 with a target of 100 goes 10,
						// 20, ... 100, as long as nothing else changes viewExtent meanwhile.
						for (int i = 0; i < 10; i++) {
							Envelope envel = new Envelope(viewExtent
									.getXmax()
									+ maxXDelta, viewExtent.getYmax()
									+ maxYDelta, viewExtent.getXmin()
									+ minXDelta, viewExtent.getYmin()
									+ minYDelta);
							// Writes the stepped bounds into viewExtent through setExtent and
							// repaints.
							setViewExtent(envel);
							try {
								Thread.sleep(30L);
							} catch (InterruptedException ex) {
								// Rien a faire//
							}
						}
					}
				}.start();

			}
		}
	}

	/**
	 * Appends each coordinate of each geometry in geomList, in order, to coordinatesList.
	 */
	private final void addGeometriesCoordinates(
			ISpatialCoordinateList coordinatesList, IGeometryList geomList) {
		for (int i = 0; i < geomList.length(); i++) {
			IGeometry geo = geomList.get(i);
			ISpatialCoordinateList coords = geo.getCoordinates();
			for (int j = 0; j < coords.length(); j++)
				coordinatesList.add(coords.get(j));
		}
	}

	public final void toMapPlan() {
		if (map != null)
			setViewExtent(map.getExtent());
	}

	/**
	 * Compass moves give a factor on one axis only, which transform treats as a pan; zoomIn and
	 * zoomOut give it on both axes, which moves opposite edges in opposite directions.
	 */
	public final void toEast() {
		transform(ZOOM_FACTOR, 0);
	}

	public final void toWest() {
		transform(-ZOOM_FACTOR, 0);
	}

	public final void toNorth() {
		transform(0, ZOOM_FACTOR);
	}

	public final void toSouth() {
		transform(0, -ZOOM_FACTOR);
	}

	public final void zoomOut() {
		transform(ZOOM_FACTOR, ZOOM_FACTOR);
	}

	public final void zoomIn() {
		transform(-ZOOM_FACTOR, -ZOOM_FACTOR);
	}

	public final void transform(final int zoomFactorX, final int zoomFactorY) {
		if (viewExtent != null) {
			new Thread() {
				public final void run() {
					double zoomWidth = 0;
					double zoomHeigth = 0;
					// The shift is computed once from the size when the thread starts: factor 3 on
					// a 300-wide view gives 3*300/30 = 30 units, applied as ten steps of 3.
					if (zoomFactorX != 0)
						zoomWidth = ((zoomFactorX * viewExtent.getWidth()) / (double) SCROLL_RATIO);
					if (zoomFactorY != 0)
						zoomHeigth = ((zoomFactorY * viewExtent.getHeight()) / (double) SCROLL_RATIO);
					double indiceWidth = zoomWidth / 10.0;
					double indiceHeigth = zoomHeigth / 10.0;
					for (double i = 1; i <= 10; i++) {
						viewExtent.setXmax(viewExtent.getXmax() + indiceWidth);
						// Xmax always moves by the step. Xmin follows it when Y is unchanged (a
						// pan) and otherwise moves the other way, so zoomOut widens a 300-wide
						// view to 360 and zoomIn narrows it to 240.
						viewExtent.setXmin(viewExtent.getXmin()
								+ ((zoomFactorY == 0) ? indiceWidth
										: -indiceWidth));
						viewExtent
								.setYmax(viewExtent.getYmax() + indiceHeigth);
						// Ymin follows Ymax only when there is no X factor; otherwise it moves the
						// other way, as for X.
						viewExtent.setYmin(viewExtent.getYmin()
								+ ((zoomFactorX == 0) ? indiceHeigth
										: -indiceHeigth));
						// viewExtent is changed directly here, so the repaint must be asked for
						// explicitly.
						form.repaint();
						try {
							Thread.sleep(30L);
						} catch (InterruptedException ex) {
							// Rien a faire//
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Pans to the itinerary's centre when it fits inside the current view on both axes; otherwise
	 * zooms to it through toItinerary.
	 */
	public final void scroolToItinerary() {
		// Super simple, essaie de tracé un rectangle portant le trajet fait
		if (map != null && itinerary != null && itinerary.length > 0) {
			Envelope envel = getItineraryEnvelope();
			if (envel != null)
				// Controle de si ca doit etre zoome ou pas si c trop grand
				// faudra zoome
				if (envel.getHeight() > viewExtent.getHeight()
						|| envel.getWidth() > viewExtent.getWidth()) {
					toItinerary();
				} else {
					// Rajoute et sort la zone voulue
					ISpatialCoordinate coord = envel.getCentroid();
					// deplace la zone adequatement
					centerTo(coord, envel);
				}
		}
	}

	/**
	 * Moves the view centre towards coord in ten equal steps; a centre at x 50 and coord at x 150
	 * gives steps of 10. A step on an axis is skipped when it would take that axis outside the map
	 * extent, so the pan stops at the map edge. Afterwards, if envel is given and still does not
	 * fit, toItinerary zooms to it; toVisitor passes null to skip this.
	 */
	private final void centerTo(ISpatialCoordinate coord, Envelope envel) {
		// Deplacement de la zone vers la coordonnee, en 10 pas
		double xMax = viewExtent.getXmax();
		double xMin = viewExtent.getXmin();
		double yMax = viewExtent.getYmax();
		double yMin = viewExtent.getYmin();
		double deltaX = (coord.getX() - (xMax + xMin) / 2.0f) / 10.0f;
		double deltaY = (coord.getY() - (yMax + yMin) / 2.0f) / 10.0f;

		// debut d'appliquation
		final Envelope definitiveEnvelope = envel;
		final double finDeltaX = deltaX;
		final double finDeltaY = deltaY;
		new Thread() {
			public final void run() {
				for (double i = 1; i <= 10; i++) {
					double newXMax = viewExtent.getXmax() + finDeltaX;
					double newXMin = viewExtent.getXmin() + finDeltaX;
					if (newXMax <= map.getExtent().getXmax()
							&& newXMin >= map.getExtent().getXmin()) {
						viewExtent.setXmax(newXMax);
						viewExtent.setXmin(newXMin);
					}
					double newYMax = viewExtent.getYmax() + finDeltaY;
					double newYMin = viewExtent.getYmin() + finDeltaY;
					if (newYMax <= map.getExtent().getYmax()
							&& newYMin >= map.getExtent().getYmin()) {
						viewExtent
								.setYmax(viewExtent.getYmax() + finDeltaY);
						viewExtent
								.setYmin(viewExtent.getYmin() + finDeltaY);
					}

					form.repaint();
					try {
						Thread.sleep(30L);
					} catch (InterruptedException ex) {
						// Rien a faire//
					}
				}
				// Zoome sur l'itineraire s'il ne tient pas dans la zone
				if (definitiveEnvelope != null
						&& (definitiveEnvelope.getHeight() > viewExtent
								.getHeight() || definitiveEnvelope
								.getWidth() > viewExtent.getWidth())) {
					toItinerary();
				}
			}
		}.start();
	}

	/**
	 * Bounding envelope of the coordinates in the first layer named visitor, if there is one,
	 * together with all itinerary paths. itinerary must be non-null; both callers check this
	 * first.
	 */
	private final Envelope getItineraryEnvelope() {
		// 1 partie : Recuperation des coordonnee des geometries
		// de l'itinaire et initialisation des conteneurs
		ILayer visitor = null;
		for (int i = 0; i < map.getLayers().length; i++) {
			ILayer layer = map.getLayer(i);
			if (layer.getName().equals("visitor")) {
				visitor = layer;
				break;
			}
		}

		ISpatialCoordinateList itineraryCoordinatesList = new SpatialCoordinateList();
		if (visitor != null)
			addGeometriesCoordinates(itineraryCoordinatesList, visitor
					.getGeometryList());
		// Recuperation des coordonnees de l'itinary
		for (int i = 0; i < itinerary.length; i++) {
			addGeometriesCoordinates(itineraryCoordinatesList, itinerary[i].getGeometryList());
		}

		return new Envelope(itineraryCoordinatesList, null);
	}

	/**
	 * Ligne suivante vaut pour un visiteur avec position mais sans itineraire
	 * definie
	 */
	public final void toVisitor() {
		// Centres the view on the first coordinate of the visitor layer's first geometry without
		// zooming; map must be set.
		ILayer visitor = null;
		for (int i = 0; i < map.getLayers().length; i++) {
			ILayer layer = map.getLayer(i);
			if (layer.getName().equals("visitor")) {
				visitor = layer;
				break;
			}
		}
		if (visitor != null && visitor.getGeometryList() != null
				&& visitor.getGeometryList().length() != 0) {
			IGeometry geom = visitor.getGeometryList().get(0);
			ISpatialCoordinate coord = geom.getCoordinate();
			// deplace la zone adequatement
			centerTo(coord, null);
		}
	}

	/*
	 * ###########################################################################
	 * Gestion des evenements: tactile
	 * ###########################################################################
	 */

	/** Deplace la zone affichee selon le glissement du pointeur */
	public final void pointerDragged(int x, int y) {
		super.pointerDragged(x, y);
		if (viewExtent != null) {
			int deltaX = (x - lastPointerX);
			int deltaY = (y - lastPointerY);
			// Subtracting the x delta makes the map follow the finger; y is added because screen y
			// grows downward while map y grows upward.
			viewExtent.setXmax((viewExtent.getXmax() - deltaX * halfZoom));
			viewExtent.setXmin((viewExtent.getXmin() - deltaX * halfZoom));
			viewExtent.setYmax((viewExtent.getYmax() + deltaY * halfZoom));
			viewExtent.setYmin((viewExtent.getYmin() + deltaY * halfZoom));
			// The next drag event measures its move from this point.
			lastPointerX = x;
			lastPointerY = y;
		}
		form.repaint();
	}

	protected final void pointerReleased(int x, int y) {
		// Hides the thumbnail once the pointer is lifted.
		isTracking = false;
		form.repaint();
		super.pointerReleased(x, y);
	}

	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		isTracking = true;

		// Gestion du double clic
		long timeMillis = System.currentTimeMillis();
		// A double click is a press within 2 pixels, on each axis, of the last press or drag point
		// and less than 500 ms after the last recorded press; for example, (100,100) then (101,99)
		// 300 ms later.
		if (((lastPointerX - x) <= DOUBLE_CLICK_PELS_APERTURE)
				&& ((lastPointerX - x) >= -DOUBLE_CLICK_PELS_APERTURE)
				&& ((lastPointerY - y) <= DOUBLE_CLICK_PELS_APERTURE)
				&& ((lastPointerY - y) >= -DOUBLE_CLICK_PELS_APERTURE)
				&& (timeMillis - lastPointerMillis) < DOUBLE_CLICK_MAX_MILLIS) {
			doubleClicked(x, y);
			// Le clic suivant ne peut pas former un nouveau double clic
			lastPointerMillis = 0;
		} else {
			lastPointerMillis = timeMillis;
		}
		// Stored after the test so that the next press and any drag measure from here.
		lastPointerX = x;
		lastPointerY = y;
		// The menu gets every press, double clicks included.
		menu.touchPressed(x, y);
	}

	protected final void doubleClicked(int x, int y) {
		// Action 0 shows the whole map, 1 zooms in and 2 zooms out; any other value does nothing.
		switch (menu.getCurrentAction()) {
		case 0: {
			toMapPlan();
			break;
		}
		case 1: {
			zoomIn();
			break;
		}
		case 2: {
			zoomOut();
			break;
		}
		default:
		}
	}

	/*
	 * Methode utiles de l'objet uniquement
	 */

	public static IEnvelope fitRectangleToEnvelopeRatio(int width, int height,
			IEnvelope rectBounds) {
		// Widens rectBounds on one axis around its centre so that its width-to-height ratio
		// matches the widget's; it never shrinks. With 200 by 100 pixels (ratio 2) and a 100 by
		// 100 extent, 100 < 200, so rectW is 200 and adjustW is -50: x spans 50 more on each side.
		final double cltRatioWonH = (double) width / (double) height;
		final double rectWOri = rectBounds.getWidth();
		final double rectHOri = rectBounds.getHeight();
		double rectW;
		double rectH;
		double adjustW;
		double adjustH;
		if (rectWOri < (rectHOri * cltRatioWonH)) {
			rectW = rectHOri * cltRatioWonH;
			rectH = rectHOri;
			adjustW = (rectWOri - rectW) / 2.0f;

			adjustH = 0;
		} else {
			rectW = rectWOri;
			// With 100 by 200 pixels (ratio 0.5) and a 100 by 100 extent, rectH is 200 and adjustH
			// is -50, so y grows by 50 on each side.
			rectH = rectWOri / cltRatioWonH;
			adjustH = (rectHOri - rectH) / 2.0f;
			adjustW = 0;
		}

		// Construction des points de gauche a droit de l'envelope
		// en commencant par gauche bas comme d'habitude en carto
		double minX = rectBounds.getXmin() + adjustW;
		double minY = rectBounds.getYmin() + adjustH;
		double maxX = rectBounds.getXmax() - adjustW;
		double maxY = rectBounds.getYmax() - adjustH;

		// Same argument order as elsewhere: max x, max y, min x, min y.
		return new Envelope(maxX, maxY, minX, minY);
	}

	public final void addLayer(ILayer layer) {
		map.addLayer(layer);
	}

	/**
	 * Non-empty paths are added to the map as layers. A null or empty array clears the layers
	 * named after the previous paths; only in that case are the old layers cleared.
	 */
	public final void setItinerary(Path[] layers) {
		if (layers != null && layers.length > 0) {
			for (int i = 0; i < layers.length; i++) {
				map.addLayer(layers[i]);
			}
		} else if (itinerary != null && itinerary.length > 0) {
			for (int i = 0; i < itinerary.length; i++) {
				int idxLayer = map.findLayer(itinerary[i].getName());
				if (idxLayer >= 0)
					map.clearLayer(idxLayer);
			}
		}
		// Assigned last so that the clearing step can still read the previous paths' names.
		itinerary = layers;
	}

	public final Path[] getItinerary() {
		return itinerary;
	}

	/*
	 * ###########################################################################
	 * Fin de classe
	 * ###########################################################################
	 */

}

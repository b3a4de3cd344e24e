package com.ibm.cst.ui.embedded.api.viewer;

import com.ibm.cst.ui.embedded.map.ILayer;
import com.ibm.cst.ui.embedded.map.Map;
import com.ibm.cst.ui.embedded.map.Path;
import com.ibm.cst.ui.embedded.parser.MapWkTHandler;
import com.ibm.cst.ui.embedded.parser.Parser;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Action;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;
import com.ibm.rtk.FormAttachment;
import com.ibm.rtk.FormData;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringWidget;
import com.ibm.uif.fsl.common.client.composite.CommonStandardForm;
import com.ibm.uif.fsl.common.client.payload.CommonPayload;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Implementation of an embedded draw map plugin
 *
 */
public abstract class MapViewerPlugin extends FSLCommonPlugin {

    private CommonStandardForm form;
    protected Command $zoomIn;
    protected Command $zoomOut;
    protected Command $fullExtent;
    protected Command $toItinerary;
    public MapViewer $mapViewer;
    private String userName;
    private final Parser parser = new Parser();


    /**
     * Constructor 
     */
    public MapViewerPlugin(){
        super("Map Viewer", null);
    }

    /**
     * Paths starting with "/" are read as classpath resources; anything else goes to Connector as
     * a URL. Any failure is logged and an empty map is returned, and the stream is closed either way.
     */
    protected Map loadMap(String mapFileSpec) {
        Map map = new Map();
        InputStream is = null;
        try {
            if (mapFileSpec.startsWith("/"))
            	is = this.getClass().getResourceAsStream(mapFileSpec);
            else is = Connector.openInputStream(mapFileSpec);
            trc("Opened stream " + is + " from " + mapFileSpec);

            Vector vectElems = parseWKT(is);
            trc("Parsed WKT, there are " + vectElems.size() + " elements");
            // Only the first top-level element is used as the map. An empty result or a non-Map
            // element throws here, is caught below and leaves the empty map.
            map = (Map)vectElems.elementAt(0);

        } catch (Exception ex) {
            log(ex);
        } finally {
            if (is != null) try {
                is.close();
            } catch (IOException e) {
                log(e);
            }
        }
        return map;
    }

    public void initialise(Preferences preferences) {
    	String thumbLayerID;

		// Runs before prefs is read below.
		super.initialise(preferences);
		userName = getPreferenceMgr().getGeneralPreferences().getDefaultClientID();
		String mapfile = (String) prefs.get("Mapfile");
		Map map = loadMap(mapfile);
		// $mapViewer and form are assigned only in initialiseDisplay, so that must have run before
		// this method.
		$mapViewer.setMap(map);

		if ((thumbLayerID = (String)prefs.get("thumb-layer")) != null) {
		    // initialize thumb layer id to use
		    $mapViewer.setThumbLayer(thumbLayerID);
		}
		// Each bracketed key in a label is bound to the same action in keyPressed: # zoom in, *
		// zoom out, 5 centre, 1 itinerary.
		$zoomIn = new Command("[#] Zoom In", Command.ITEM, 1001);
		$zoomOut = new Command("[*] Zoom Out", Command.ITEM, 1001);
		$fullExtent = new Command("[5] To Center", Command.ITEM, 1001);
		$toItinerary = new Command("[1] To Itinerary", Command.ITEM, 1001);
        // $toItinerary is not added here; showImage adds it once a WKT payload with a path has been
        // shown.
        form.addCommand($zoomIn);
        form.addCommand($zoomOut);
        form.addCommand($fullExtent);
        form.setCommandListener(this);
    }

    /**
     * Parse WKT.
     * 
     * @param is input stream of wkt file
     * @return the parsed top elements, or null when the stream is null
     */
    public final Vector parseWKT(InputStream is) {
    	// A new handler is made for each call, while the parser instance is shared by all calls.
    	Vector topElements = null;

        if (is != null) {
            MapWkTHandler handler = new MapWkTHandler();
            parser.parse(is, handler);
            topElements = handler.getTopElements();
        }
        return topElements;
    }

    protected final StandardForm initialiseDisplay() {
        form = new CommonStandardForm(this);

        PreferencesManager.GeneralPreference gp = getPreferenceMgr().getGeneralPreferences();
        form.setBackground(getBackgroundImage(), 
        		gp.getDefaultBGColour()
        	);

        Image connStatusImg;
        // The title's right margin is the negative width of the connection-status logo, so the
        // title stops short of it; with no logo it is -2. A 16-pixel-wide logo gives -16.
        int titleMargin = ((connStatusImg = setConnectionStatusLogo(
        		form,
        		false
        	)) == null)?-2:-connStatusImg.getWidth();

        final StringWidget title = createTitle(getTitleTextColor());
        manageTitleAttachement(titleMargin);
        
        // The map viewer sits below the title and fills the rest of the form with a 2-pixel margin
        // on each side.
        $mapViewer = new MapViewer();
        // Establish the location of custom widget
    	FormData mapFormData = new FormData();
	    mapFormData.top = new FormAttachment(getTitle(), 2);
	    mapFormData.left = new FormAttachment(0,2);
	    mapFormData.right = new FormAttachment(100, -2);
	    mapFormData.bottom = new FormAttachment(100, -2);
	    $mapViewer.setLayoutData(mapFormData);
	    form.append(title);
	    form.append($mapViewer);
        initializeListActionDialog(gp);
        return form;
    }


    
    /**
     * Commands not matched here are passed to the superclass.
     */
    public void commandAction(Command command, Displayable displayable) {
        if ($zoomIn.equals(command))
            $mapViewer.zoomIn();
        else if ($zoomOut.equals(command))
            $mapViewer.zoomOut();
        else if ($fullExtent.equals(command))
        	$mapViewer.toMapPlan();
        else if ($toItinerary.equals(command))
            $mapViewer.toItinerary();
        else super.commandAction(command, displayable);
    }

    /**
     * Returns true when the key is handled here or by the superclass, and false only when the
     * superclass reports it unhandled.
     */
    public boolean keyPressed(int keyCode) {
    	boolean bUnHandled = false;
    	
    	// each action is bound to a keypad key and a matching letter key
    	switch (keyCode) {
    	    case Canvas.KEY_NUM6: 
    	    case 'h':
    	    	$mapViewer.toEast();
    	        break;
    
    	    case Canvas.KEY_NUM4: 
    	    case 'f':
    	    	$mapViewer.toWest();
    	        break;
    
    	    case Canvas.KEY_NUM2: 
    	    case 't':
    	    	$mapViewer.toNorth();
    	        break;
    
    	    case Canvas.KEY_NUM8: 
    	    case 'b':
    	    	$mapViewer.toSouth();
    	        break;
    
    	    case Canvas.KEY_NUM7: 
    	    case Canvas.KEY_STAR:
    	    case 'u':
    	    case 'v':
    	    	$mapViewer.zoomOut();
    	        break;
    
    	    case Canvas.KEY_NUM9: 
    	    case Canvas.KEY_POUND:
    	    case 'j':
    	    case 'n':
    	    	$mapViewer.zoomIn();
    	        break;
    
    	    case Canvas.KEY_NUM5: 
    	    case 'g':
    	    	$mapViewer.toMapPlan();
    	        break;
    
    	    case Canvas.KEY_NUM1:
    	    case 'r':
    			$mapViewer.toItinerary();
    			break;
    	    default:
    	    	bUnHandled = !super.keyPressed(keyCode);
    	}
    	return !bUnHandled;
    }

    public final void pointerReleased(int x, int y){
    	$mapViewer.pointerReleased(x,y);
    }
    
    
    /**
     * Text messages are never shown by this plugin, and being final this cannot be overridden.
     */
    protected final void showMessage(CommonPayload pl) {
    }

    /**
     * @param pl payload whose WKT holds the layers and itinerary to show
     */
    protected void showImage(CommonPayload pl) {
        // Every parsed top element must be an ILayer. Path elements form the itinerary; all other
        // layers go to the viewer, and a layer named "visitor" makes the viewer move to it.
        String wkt;

        if ((wkt = pl.getWkt()) != null) {
            InputStream is = new ByteArrayInputStream(wkt.getBytes());
            ILayer visitor = null;
            Vector itinerary = new Vector();
            Vector vectElems = parseWKT(is);
            for(Enumeration layers = vectElems.elements(); layers.hasMoreElements();) {
            	ILayer layer;
                if ((layer = (ILayer)layers.nextElement()) instanceof Path)
                	itinerary.addElement(layer);
                else {
                	if (layer.getName().equals("visitor"))
                		visitor = layer;
                	$mapViewer.addLayer(layer);
                }
            }
            Path[] paths = new Path[itinerary.size()];
            for(int i=0; i<itinerary.size(); i++) paths[i] = (Path)itinerary.elementAt(i);
			$mapViewer.setItinerary(paths);

            // With an itinerary the view is fitted to it (the visitor included) instead: two moves
            // at once would leave the view between them.
            if (visitor != null && paths.length == 0) $mapViewer.toVisitor();

            if (paths.length > 0) form.addCommand($toItinerary);
            else form.removeCommand($toItinerary);
        }
        // The display is repainted even when the payload carries no WKT.
        mainDisplay.repaint();
    }

    protected final void executeAction(Action action) {
		String requiredAction;
        // Any response ending in "Search" sets responseActionsInList, except exactly
        // "elevatorSearch" and anything starting with "comfortRoomSearch". The flag is not cleared
        // here.
        if ((requiredAction = action.getResponse()).endsWith("Search") && !requiredAction.equals("elevatorSearch") && !requiredAction.startsWith("comfortRoomSearch"))
        	responseActionsInList = true;
    	super.executeAction(action);
    }

}

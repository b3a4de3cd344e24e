package com.ibm.mia.classic.map;

import com.ibm.cst.ui.embedded.api.viewer.MapViewerPlugin;
import com.ibm.cst.ui.embedded.map.ILayer;
import com.ibm.cst.ui.embedded.map.Map;
import com.ibm.mia.classic.action.ClassicActionsManager;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;
import com.ibm.uif.fsl.common.client.payload.CommonPayload;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Map viewer that routes the classic zoom, full-extent and itinerary commands to the viewer and
 * shows only one "Floor_" layer at a time.
 */
public abstract class ClassicMapPlugin extends MapViewerPlugin {

	
	/**
	 * The map instance being displayed in this map viewer.
	 */
	private Map map = null;

	/**
	 * The floor number that is currently being displayed.
	 */
	private int floor = 1;

	/**
	 * Commands are matched by identity against the shared manager's instances, so only those exact
	 * objects are caught here; any other command goes to the superclass.
	 */
	public final void commandAction(Command aCommand, Displayable aDisplayable) {
			if (aCommand == ClassicActionsManager.getClassicActionsManager().getZoomInAction()) {
				super.$mapViewer.zoomIn();
			}else if (aCommand == ClassicActionsManager.getClassicActionsManager().getZoomOutAction()) {
				super.$mapViewer.zoomOut();
			}else if (aCommand == ClassicActionsManager.getClassicActionsManager().getFullExtendAction()){
				super.$mapViewer.toMapPlan();
			}else if (aCommand == ClassicActionsManager.getClassicActionsManager().getToItineraryAction()) {
				super.$mapViewer.toItinerary();
			}
			else {
				super.commandAction(aCommand, aDisplayable);
			}
	}

	/**
	 * Removes all of the platform specific actions that are managed by this plugin, from the main display.
	 */
	public abstract void removeManagedActions();

	/**
	 * Adds all of the platform specific actions that are managed by this plugin, to the main display.
	 */
	public abstract void addManagedActions();

	/**
	 * Deactivates any image pan and zoom options.
	 */
	public void initialise(Preferences preferences) {
		// The generic pan and zoom commands are removed only after the superclass setup has run;
		// the classic actions handled in commandAction stand in for them.
		super.initialise(preferences);
		
		getDisplay().removeCommand($zoomIn);
		getDisplay().removeCommand($zoomOut);
		getDisplay().removeCommand($fullExtent);
	}

	protected final void showImage(CommonPayload pl) {
		super.showImage(pl);
		// Floor visibility is applied again after the superclass has shown the image.
		refreshFloor();
		getDisplay().removeCommand($toItinerary);
		// The itinerary command is offered only when an itinerary exists and has at least one
		// entry; otherwise it is removed.
		if(super.$mapViewer.getItinerary()!=null && super.$mapViewer.getItinerary().length >0) {
			getDisplay().addCommand(ClassicActionsManager.getClassicActionsManager().getToItineraryAction());
		}else {

			getDisplay().removeCommand(ClassicActionsManager.getClassicActionsManager().getToItineraryAction());
		}
	}


	/**
	 * Every newly loaded map starts on floor 1, whatever floor was shown before.
	 */
	protected final Map loadMap(String mapFileSpec) {
		this.map = super.loadMap(mapFileSpec);
		
		// set the initial floor to be floor 1
		setFloor(1);
		
		return this.map;
	}

	/**
	 * Sets the floor to be displayed, all other floors are hidden.
	 * 
	 * @param floorNum The floor to be displayed.
	 */
	public final void setFloor(int floorNum) {
		this.floor = floorNum;
		refreshFloor();
	}
	


	/**
	 * Only layers whose names contain "Floor_" are touched: a layer whose name ends with "Floor_"
	 * and the current floor number is shown, and every other floor layer is hidden.
	 */
	protected final void refreshFloor() {
		// get the layers of the map
		ILayer[] layers = this.map.getLayers();
		
		// iterate over the layers and un hide / hide layers that need to be displayed
		for (int i = 0; i < layers.length; i++) {
			// get the layer at the given index
			ILayer layer = layers[i];
			
			// if the layer is a floor, change the visibility
			if (layer.getName().indexOf("Floor_") != -1) {
				// if the floor is the one we want to display then show it, otherwise hide it
				if (layer.getName().endsWith("Floor_"+floor)) {
					layer.setVisible(true);
				}else {
					layer.setVisible(false);
				}
			}
		}
		
		
		// refresh the screen
		mainDisplay.repaint();
	}

	/**
	 * While the response list is inactive, codes -1, -2, -3 and -4 pan north, south, west and
	 * east. Other codes, and all codes while the list is active, go to the superclass. Returns
	 * true when the key was handled.
	 */
	public final boolean keyPressed(int keyCode) {
		boolean bUnHandled = false;
		if (!responseActionsInList) {
			if (keyCode==-4) {
				super.$mapViewer.toEast();
			}else if (keyCode==-3) {
				super.$mapViewer.toWest();
			}else if (keyCode==-1) {
				super.$mapViewer.toNorth();
			}else if (keyCode==-2) {
				super.$mapViewer.toSouth();
			}else {
				bUnHandled = !super.keyPressed(keyCode);
			}
		}else {
			bUnHandled = !super.keyPressed(keyCode);
		}
		return !bUnHandled;
	}
}

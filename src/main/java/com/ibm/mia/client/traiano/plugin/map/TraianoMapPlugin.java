/*
 * Adapts the classic map plugin for the Traiano client. After the base initialisation it zooms the
 * map viewer in and pans it north-west. When its actions are managed, it adds or removes the
 * shared Traiano commands on the display. The itinerary command depends on the viewer holding a
 * non-empty itinerary.
 */
package com.ibm.mia.client.traiano.plugin.map;

import com.ibm.mia.classic.map.ClassicMapPlugin;
import com.ibm.mia.client.traiano.action.TraianoActionsManager;
import com.ibm.mobile.uib.plugins.core.prefs.Preferences;

public final class TraianoMapPlugin extends ClassicMapPlugin {
	private boolean isInDisconnectMode = false;
	private boolean isInGuidanceMode	 = false;

	@Override
	public final void initialise(Preferences aPrefs) {
		super.initialise(aPrefs);
		/* Initial zoom in and pan to the north-west */
		$mapViewer.zoomIn();
		// Each call is one step, so the start view is two zoom levels in, two steps north and two
		// steps west of the base view.
		$mapViewer.zoomIn();
		$mapViewer.toNorth();
		$mapViewer.toNorth();
		$mapViewer.toWest();
		$mapViewer.toWest();
	}

	@Override
	public final void removeManagedActions() {
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getToSettingsAction());
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getToHelpAction());
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getToInfoAction());
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getZoomInAction());
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getZoomOutAction());
		getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getExitAction());
		// This mirrors the check in addManagedActions: a null itinerary and an empty array both
		// count as no itinerary.
		if (($mapViewer.getItinerary() == null) || ($mapViewer.getItinerary().length == 0)) {
			getDisplay().removeCommand(TraianoActionsManager.getTraianoActionsManager().getToItineraryAction());
		}
	}

	@Override
	public final void addManagedActions() {
		getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getToSettingsAction());
		getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getToHelpAction());
		getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getToInfoAction());
		getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getZoomInAction());
		getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getZoomOutAction());
		getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getExitAction());
		// The null test comes first, so the length is never read on a null itinerary. A
		// zero-length array adds nothing.
		if (($mapViewer.getItinerary() != null) && ($mapViewer.getItinerary().length > 0)) {
			getDisplay().addCommand(TraianoActionsManager.getTraianoActionsManager().getToItineraryAction());
		}
	}
	
}

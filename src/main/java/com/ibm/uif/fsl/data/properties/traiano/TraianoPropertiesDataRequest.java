package com.ibm.uif.fsl.data.properties.traiano;

import com.ibm.cst.ui.embedded.api.viewer.MapViewerPlugin;
import com.ibm.mia.classic.map.ClassicMapPlugin;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Action;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Source;
import com.ibm.uif.fsl.common.action.ActionsManager;
import com.ibm.uif.fsl.common.client.payload.CommonPayload;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;
import com.ibm.uif.fsl.data.properties.Path;
import com.ibm.uif.fsl.data.properties.PropertiesDataRequest;

import java.util.Vector;

/**
 * Properties data request for a tour of consecutive POIs, collecting a letter at each POI
 * 
 */
public final class TraianoPropertiesDataRequest extends PropertiesDataRequest {

	/** Letters collected along the visited POIs */
	private String initLetter = "";

	/** Floor change counter, only printed */
	private int changeFloor = 0;

	/** Whether the collected letters match the expected response */
	private boolean correctWord;
	
	/** Last created instance */
	private static TraianoPropertiesDataRequest traianodataRequest;

	/**
	 * Constructor
	 */
	public TraianoPropertiesDataRequest() {
		// Each construction replaces the static instance, so getTraianoDataRequest returns the
		// last one created, or null before any.
		traianodataRequest = this;
	}

	/**
	 * @return  traianodataRequest
	 */
	public static TraianoPropertiesDataRequest getTraianoDataRequest() {
		return traianodataRequest;
	}

	/**
	 * Method sendRequest
	 * @param  String data
	 */
	public final void sendRequest(String data) {
		System.out.println("Requete : " + data);
		// The superclass runs first, so for "BT=" the current id is already updated when the
		// letter and the floor are read below.
		super.sendRequest(data);
		if (data.startsWith("BT=")) {
			// substring(4) skips "BT=" and the id's first character, so "BT=A3" gives 3. A
			// non-numeric rest throws NumberFormatException. Id 0 adds no letter.
			int id = Integer.parseInt(data.substring(4));
			if (id != 0) {
				updateLetter(id);
			}
			// The floor is set before the information is sent again, so the floor and the
			// information match the new POI.
			updateFloor(getCurrentId() + ".floor");
			sendInformation();
			// Zero means the last POI of the series. The collected letters are then compared with
			// the "response" string.
			if (getPOIsLeft() == 0) {
				if (initLetter.equals(FSLCommonPlugin.getNLSString("response")))
					setCorrectWord(true);
				else
					setCorrectWord(false);
				ActionsManager.getActionsManager().languageChanged();
			} else if (getPOIsLeft() < 0)
				ActionsManager.getActionsManager().languageChanged();
		} else if (data.startsWith("Goto=")) {
			MapViewerPlugin pl = (MapViewerPlugin) PluginManager.getManager().getPlugin("Map Viewer");
			pl.$mapViewer.scroolToItinerary();
		} else if (data.startsWith("disclaimer"))
			sendDisclaimer();
		else if (data.startsWith("catalog")) {
			// "catalogPOI" gives "POI" here, the request sent by the "Lost" action of
			// getPreferencesActions.
			String tokenCatalog = data.substring(7);
			if (tokenCatalog.equals("POI"))
				sendPreferencesPOI();
		}
	}

	/**
	 * @param  String pointId
	 * @return  the number of POIs in the series of the given point
	 */
	private final int getLastId(String pointId) {
		// The series is the id's first character, so "A3" reads "A.size". That value must parse as
		// an integer.
		return Integer.parseInt(FSLCommonPlugin.getNLSString(pointId.substring(0, 1) + ".size"));
	}

	/**
	 * Method setCorrectWord
	 * @param  boolean correct
	 */
	private final void setCorrectWord(boolean correct) {
		correctWord = correct;
	}

	/**
	 * @return  correctWord
	 */
	public final boolean isCorrectWord() {
		return correctWord;
	}

	/**
	 * Method getPOIsLeft
	 * @return  the number of POIs left after the current one, 0 for the last one
	 */
	public final int getPOIsLeft() {
		// For "A3" with an A.size of 5 this gives 2. With no current id it gives the full size of
		// series A.
		if (getCurrentId() != null)
			return (getLastId(getCurrentId()) - Integer.parseInt(getCurrentId().substring(1)));
		else
			return getLastId("A0");
	}

	/**
	 * Method login
	 */
	public final void login() {
		sendRequest("login");
	}

	/**
	 * @param  String pointId
	 * @return  the following POI id, or null if there is none
	 */
	private final String getNextId(String pointId) {
		// "A2" gives "A3". "A0" and the last number of the series give null, so no next action is
		// offered.
		if (!pointId.equals("A0")) {
			int id = (Integer.parseInt(pointId.substring(1))) + 1;
			if (id > getLastId(pointId))
				return null;
			else
				return pointId.substring(0, 1) + String.valueOf(id);
		} else
			return null;
	}

	/**
	 * @param  String nlsKey
	 */
	private final void updateFloor(String nlsKey) {
		if (nlsKey != null && nlsKey.length() > 0) {
			// The floor string must parse as an integer, otherwise NumberFormatException is
			// thrown.
			int floor = Integer.parseInt(FSLCommonPlugin.getNLSString(nlsKey));
			ClassicMapPlugin pl = (ClassicMapPlugin) PluginManager.getManager().getPlugin("Map Viewer");
			pl.setFloor(floor);
		}
	}

	/**
	 * Method getMapTitle
	 * @return  String
	 */
	protected final String getMapTitle() {
		if (!isInGuidanceMode) {
			String floorTitle = "";
			String floorNumber = FSLCommonPlugin.getNLSString(Path.getPath().getCurrentId() + ".floor");
			// Only "1" gives the first-floor title. Any other value, including "", gives the
			// second-floor title.
			if (floorNumber.equals("1"))
				floorTitle = FSLCommonPlugin.getNLSString("First_Floor");
			else
				floorTitle = FSLCommonPlugin.getNLSString("Second_Floor");
			return floorTitle + " " + getInformationTitle();
		} else
			return super.getMapTitle();
	}

	/**
	 * Method sendDisclaimer
	 */
	private final void sendDisclaimer() {
		System.out.println(FSLCommonPlugin.getNLSString("Disclaimer_Description"));
		CommonPayload pl = new CommonPayload(3, FSLCommonPlugin.getNLSString("Disclaimer_Title"),
				FSLCommonPlugin.getNLSString("Disclaimer_Description"), null, null, null, null);
		Source src = new Source("");
		Message m = new Message(src, pl.toString().getBytes());
		sendMessage("3", m);
	}

	/**
	 * Method sendPreferences
	 */
	protected final void sendPreferences() {
		Source src = new Source("");
		CommonPayload pl = new CommonPayload(0, getHelloMessage(), getWelcomeMessage(), getPreferencesActions(), null, getWelcomeImage(), null);
		Message m = new Message(src, pl.toString().getBytes());
		sendMessage("0", m);
	}

	/**
	 * Method sendPreferencesPOI
	 */
	protected final void sendPreferencesPOI() {
		Source src = new Source("");
		CommonPayload pl = new CommonPayload(0, getHelloMessage(), getWelcomeMessage(), getPreferencesPOIActions(), null, getWelcomeImage(),
				null);
		Message m = new Message(src, pl.toString().getBytes());
		sendMessage("0", m);
	}

	/**
	 * Method getPreferencesPOIActions
	 * @return  Action[]
	 */
	private final Action[] getPreferencesPOIActions() {

		String str = null;
		int size = 0;
		Vector points = Path.getPath().getIds();
		// The array holds one slot per POI in the current series, and one action is added per id
		// in Path. So the id list must not be longer than that size.
		size = getLastId(getCurrentId());
		Action[] actions = new Action[size];
		Action ac;
		int k = 0;
		int i = 0;
		String id;
		while (i < points.size()) {
			id = (String) points.elementAt(i);
			str = getArrivedToTitle(id);
			ac = new Action(str, "topic", "BT=" + id, "autre", false);
			actions[k++] = ac;
			i++;
		}
		return actions;
	}

	/**
	 * Method getPreferencesActions
	 * @return  Action[]
	 */
	private final Action[] getPreferencesActions() {

		int size = 0;
		size++;
		Action[] actions = new Action[size];
		Action ac;
		int k = 0;
		String str = null;
		// The only preference action is "Lost", which requests the POI catalog.
		str = FSLCommonPlugin.getNLSString("Lost");
		ac = new Action(str, "topic", "catalogPOI", "autre", false);
		actions[k++] = ac;
		return actions;
	}

	/**
	 * Append the letter of the current POI to the collected letters
	 * @param  int id
	 * @return  the collected letters
	 */
	private final String updateLetter(int id) {
		String curId = getCurrentId();
		String letterKey = curId + ".letter";
		// Each arrival appends the current POI's letter, so revisiting a POI adds its letter
		// again.
		String letter = FSLCommonPlugin.getNLSString(letterKey);
		initLetter += letter;
		return initLetter;
	}

	/**
	 * Method getInformationDescription
	 * @return  String
	 */
	protected final String getInformationDescription() {
		return super.getInformationDescription();
	}

	/**
	 * Method getMapActions
	 * @return  Action[]
	 */
	protected final Action[] getMapActions() {
		String curId = getCurrentId();
		System.out.println("getMapActions : " + changeFloor);
		// A single "Goto=" action leads to the next POI. At the last POI the array is empty.
		String nextId = getNextId(curId);
		int size = 0;
		if (nextId != null)
			size++;
		Action[] actions = new Action[size];
		int k = 0;
		if (nextId != null) {
			Action ac = new Action(getGuidanceTitle(nextId), "topic", "Goto=" + nextId, "autre", false);
			actions[k++] = ac;
		}
		return actions;
	}

	/**
	 * Method getInformationActions
	 * @return  Action[]
	 */
	protected final Action[] getInformationActions() {
		String curId = getCurrentId();
		// From the start point "A0" the only action is arrival at "A1".
		if (curId.compareTo("A0") == 0) {
			int size = 1;
			Action[] actions = new Action[size];
			int k = 0;
			Action ac = new Action(getArrivedToTitle("A1"), "topic", "BT=A1", "autre", false);
			actions[k++] = ac;
			return actions;
		}
		String nextId = getNextId(curId);
		int size = 0;
		if (nextId != null)
			size++;
		Action[] actions = new Action[size];
		int k = 0;
		if (nextId != null) {
			Action ac = new Action(getArrivedToTitle(nextId), "topic", "BT=" + nextId, "autre", false);
			actions[k++] = ac;
		}
		return actions;
	}

	/**
	 * Method getWktMessage
	 * @return  String
	 */
	protected final String getWktMessage() {
		String curId = getCurrentId();
		Vector points = Path.getPath().getIds();
		String floorKey, floor;
		StringBuffer bf = new StringBuffer();
		bf.append("<wkt>");
		floorKey = curId + ".floor";
		floor = FSLCommonPlugin.getNLSString(floorKey);
		String lineColor = "";
		if (isInGuidanceMode) {
			/* Defining path color */
			lineColor = "LINECOLOR(255 128 0)";
			if (floor.equals("2"))
				lineColor = "LINECOLOR(255 255 0)";
			bf.append("PATH(ID(path1), " + lineColor + ", LINESTRING(");
			/*
			 * The path from the current POI to the destination POI is a series of POI IDs separated by "-".
			 * Without a stored path the two POIs are joined directly; the path is cut before the first
			 * point that repeats the previous one.
			 */
			String path = Path.getPath().getWayPointsPaths()[points.indexOf(curId)][points.indexOf(getDestId())];
			if (path == null || path.length() == 0)
				path = curId + "-" + getDestId();
			path = getWayPointsPath(path);
			bf.append(getWktPathCoordinates(path));
			bf.append("))");
		}
		/* Current visitor position */
		bf.append("LAYER(ID(visitor)LINECOLOR(255 255 0),POINT(");
		bf.append(Path.getPositionX(curId));
		bf.append(" " + Path.getPositionY(curId));
		bf.append("))");

		bf.append("</wkt>");
		return bf.toString();
	}

	/**
	 * Method getWayPointsPath
	 * @param  String initString
	 * @return  String
	 */
	private final String getWayPointsPath(String initString) {
		int i, charIndex = 0;
		String remaining = initString;
		String previousPoint = "";
		String point = "";
		// "A1-A2-A2-A3" returns "A1-A2". charIndex - 1 drops the '-' before the repeat. The piece
		// after the last '-' is never compared, so "A1-A2-A2" is returned whole.
		while ((i = remaining.indexOf('-')) >= 0) {
			point = remaining.substring(0, i);
			if (point.compareTo(previousPoint) == 0)
				return initString.substring(0, charIndex - 1);
			previousPoint = point;
			remaining = remaining.substring(i + 1);
			charIndex += i + 1;
		}
		return initString;
	}

}

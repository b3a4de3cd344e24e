package com.ibm.uif.fsl.data.properties;

import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;

import java.util.Vector;

/**
 * Represent the user's path. Includes current POI and destination POI. Also specifies the list of POI
 * mapping between the user's current position and its destination POI
 */
public final class Path {

	/** The points traveled by the user */
	private Vector savedPoints = new Vector();

	/** The date representing the points traveled by the user */
	private Vector savedDate = new Vector();

	/** The list of all possible POI IDs */
	private Vector ids = new Vector();

	/** 2D array used for representing the list of POI mapping between two points. Each value is a series of points separated by "-" */
	private String[][] wayPointsPaths;

	/** The list of POI IDs as an array */
	private String[] points;

	/** Unique instance */
	private static Path path;

	/** Current POI  */
	private String currentId = null;

	/** Target POI  */
	private String destId = null;

	/** Save previous POI  */
	private String precId = null;

	/**
	 * Constructor
	 */
	private Path() {
		// The way-point table is sized from points, so initializePoints must run first.
		initializePoints();
		initializeWayPoints();
	}

	/**
	 * Return unique class instance 
	 * @return Path The unique path instance
	 */
	public static Path getPath() {
		// The first call builds the instance and reads every way-point string, one per ordered
		// pair of POIs.
		if (path == null)
			path = new Path();
		return path;
	}

	/**
	 * Initialize the path POI list
	 */
	private final void initializePoints() {

		String pointList;
		int i;
		ids = new Vector();
		//Instantiate the pathList with POIs connected by connector "-"
		pointList = FSLCommonPlugin.getNLSString("points");
		// "A1-A2-A3" gives A1, A2 and A3. The last piece is added after the loop, so a list
		// without '-' still gives one id.
		while ((i = pointList.indexOf('-')) >= 0) {
			String point = pointList.substring(0, i);
			ids.addElement(point);
			pointList = pointList.substring(i + 1);
		}
		ids.addElement(pointList);
		points = new String[ids.size()];
		for (i = 0; i < ids.size(); i++)
			points[i] = (String) ids.elementAt(i);
	}

	/**
	 * Load the way points between every pair of distinct POIs
	 */
	private final void initializeWayPoints() {
		// For n POIs this reads n*(n-1) strings keyed like "A1toA2". The diagonal holds "" because
		// a POI has no path to itself.
		wayPointsPaths = new String[points.length][points.length];
		for (int i = 0; i < points.length; i++) {
			for (int j = 0; j < points.length; j++) {
				if (i != j)
					wayPointsPaths[i][j] = FSLCommonPlugin.getNLSString(points[i] + "to" + points[j]);
				else
					wayPointsPaths[i][j] = "";
			}
		}
	}

	/**
	 * @return  the savedDate
	 */
	public final Vector getSavedDate() {
		// Returns the stored Vector itself. sendRequest appends to it at the same index as
		// savedPoints.
		return savedDate;
	}

	/**
	 * @return  the savedPoints
	 */
	public final Vector getSavedPoints() {
		// Returns the stored Vector itself. Callers append to it directly.
		return savedPoints;
	}

	/**
	 * @return  the ids
	 */
	public final Vector getIds() {
		return ids;
	}

	/**
	 * @return  the wayPointsPaths
	 */
	public final String[][] getWayPointsPaths() {
		return wayPointsPaths;
	}

	/**
	 * Return the x position of a point
	 * @param String point - The given POI we are looking for the position
	 * @return String x position
	 */
	public static String getPositionX(String point) {
		return FSLCommonPlugin.getNLSString(point + ".positionx");
	}

	/**
	 * Return the y position of a point
	 * @param String point - The given POI we are looking for the position
	 * @return String y position
	 */
	public static String getPositionY(String point) {
		return FSLCommonPlugin.getNLSString(point + ".positiony");
	}

	/**
	 * @return  the currentId
	 */
	public final String getCurrentId() {
		return currentId;
	}

	/**
	 * @return  the destId
	 */
	public final String getDestId() {
		return destId;
	}

	/**
	 * @param String newCurrentId - Set the current POI
	 */
	public final void setCurrentId(String newCurrentId) {
		currentId = newCurrentId;
	}

	/**
	 * @param String  newDestId - Set the target POI
	 */
	public final void setDestId(String newDestId) {
		destId = newDestId;
	}

	/**
	 * @param String  newPrecId - Set the previous POI
	 */
	public final void setPrecId(String newPrecId) {
		precId = newPrecId;
	}
}

package com.ibm.uif.fsl.data.properties;

import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Action;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Message;
import com.ibm.mobile.uib.plugins.core.comms.messaging.Source;
import com.ibm.mobile.uib.plugins.core.lang.Translator;
import com.ibm.uif.fsl.common.action.ActionsManager;
import com.ibm.uif.fsl.common.client.payload.CommonPayload;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;
import com.ibm.uif.fsl.common.client.plugin.translator.GeneralTranslator;
import com.ibm.uif.fsl.data.DataHandler;
import com.ibm.uif.fsl.data.DataRequest;
import com.ibm.uif.fsl.data.IDataHandler;

import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Image;

/**
 * Handles requests by building the answer messages from the NLS properties
 * 
 */
public abstract class PropertiesDataRequest extends DataRequest {

	/** Current language */
	private String currentLanguage = "it";

	/** Boolean which states if the current mode is a guidance mode or not */
	protected boolean isInGuidanceMode = false;

	/**
	 * Method sendRequest
	 * @param String data
	 */
	public void sendRequest(String data) {
		System.out.println("Requete : " + data);
		if (data.startsWith("BT=")) {
			// The previous POI must be saved before the current id is overwritten below.
			Path.getPath().setPrecId(getCurrentId());
			String pointId = data.substring(3);
			Path.getPath().setCurrentId(pointId);
			// Arriving at the destination clears it and leaves guidance mode before sendLocation,
			// so the map is drawn without a path.
			if (pointId.equals(Path.getPath().getDestId())) {
				Path.getPath().setDestId(null);
				isInGuidanceMode = false;
			}
			// One point and one timestamp are added together, so index k of both vectors describes
			// the same visit.
			Path.getPath().getSavedPoints().addElement(pointId);
			Path.getPath().getSavedDate().addElement(new Long(Calendar.getInstance().getTime().getTime()));
			sendInformation();
			sendLocation();
		} else if (data.startsWith("login")) {
			sendPreferences();
		} else if (data.startsWith("Goto=")) {
			String destinationId = data.substring(5);
			Path.getPath().setDestId(destinationId);
			// The destination and guidance mode must be set before sendLocation so that
			// getWktMessage draws the path.
			isInGuidanceMode = true;
			sendLocation();
		} else if (data.startsWith("stopguidance")) {
			isInGuidanceMode = false;
			Path.getPath().setDestId(null);
			sendLocation();
		} else if (data.startsWith("language=")) {
			currentLanguage = data.substring(9);
			// The translator is switched before the messages below are built, so they use the new
			// language.
			setCurrentLanguage(currentLanguage);
			sendPreferences();
			sendInformation();
			sendLocation();
		} else if (data.startsWith("User=")) {
			// Channel "0" carries the welcome message, with no actions.
			CommonPayload pl = new CommonPayload(0, getHelloMessage(), getWelcomeMessage(), null, null, getWelcomeImage(), null);
			Message m = new Message(new Source(""), pl.toString());
			DataHandler.getDataHandler().showMessage("0", m);
		}
	}

	/**
	 * Send preferences object
	 */
	protected abstract void sendPreferences();

	/**
	 * Return welcom image 
	 * @return String Class description welcom image 
	 */
	protected final String getWelcomeImage() {
		return "/images/welcomImag.png";
	}

	/**
	 * Return welcome message
	 * @return String Description a welcome message
	 */
	protected final String getWelcomeMessage() {
		return FSLCommonPlugin.getNLSString("Welcome_Message");
	}

	/**
	 * Return hello message
	 * @return String Description a hello message
	 */
	protected final String getHelloMessage() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(FSLCommonPlugin.getNLSString("hello"));
		return sbuf.toString();
	}

	/**
	 * Change language
	 * @param  String l
	 */
	protected final void setCurrentLanguage(String l) {
		GeneralTranslator tr = (GeneralTranslator) PluginManager.getManager().getPlugin(Translator.PLUGIN_NAME);
		tr.setLanguage(l);
		currentLanguage = l;
		ActionsManager.getActionsManager().languageChanged();
		sendInformation();
		sendLocation();
	}

	/**
	 * Generate the map message and send it
	 */
	protected final void sendLocation() {

		// The WKT is spliced into the payload just before its closing "</m>". If "</m>" were
		// missing, indexOf would give -1 and substring would throw.
		String wkt = getWktMessage();
		CommonPayload pl = new CommonPayload(2, getMapTitle(), "", getMapActions());
		String message = pl.toString();
		int index = message.indexOf("</m>");
		message = message.substring(0, index);
		message += wkt;
		message += "</m>";
		pl = new CommonPayload(message);
		Message m = new Message(new Source(""), pl.toString().getBytes());
		sendMessage("2", m);
	}

	/**
	 * Return an array of action for the map
	 * @return Action[] Array of action for the map
	 */
	protected abstract Action[] getMapActions();

	/**
	 * Return guidance title
	 * @param  String dest
	 * @return String Description a guidance title
	 */
	protected final String getGuidanceTitle(String dest) {
		return FSLCommonPlugin.getNLSString("goto") + " " + FSLCommonPlugin.getNLSString(dest + ".title");
	}

	/**
	 * Return the WKT part of the map message
	 * @return String WKT description of the map content
	 */
	protected abstract String getWktMessage();

	/**
	 * Return the WKT coordinates of a series of POIs separated by "-"
	 * @param  String path
	 * @return String Description POI using wkt
	 */
	protected final String getWktPathCoordinates(String path) {
		StringBuffer sb = new StringBuffer();
		int i;
		String point;
		i = 0;
		// "A1-A2" gives "x1 y1,x2 y2". Points are separated by commas, with no trailing comma.
		while ((i = path.indexOf('-')) >= 0) {
			point = path.substring(0, i);
			sb.append(Path.getPositionX(point));
			sb.append(" ");
			sb.append(Path.getPositionY(point));
			sb.append(",");
			path = path.substring(i + 1);
		}
		sb.append(Path.getPositionX(path));
		sb.append(" ");
		sb.append(Path.getPositionY(path));
		return sb.toString();
	}

	/**
	 * Send information message
	 */
	protected final void sendInformation() {
		CommonPayload pl = new CommonPayload(1, getInformationTitle(), getInformationDescription(), getInformationActions(), null,
				getInformationImage(), null);
		Source src = new Source("");
		Message m = new Message(src, pl.toString().getBytes());
		sendMessage("1", m);
	}

	/**
	 * Return an array of action for information
	 * @return Action[] Array of action for information
	 */
	protected abstract Action[] getInformationActions();

	/**
	 *  return Arrived to title
	 * @param  String dest
	 * @return String Description Arrived to title 
	 */
	protected final String getArrivedToTitle(String dest) {
		// With an empty "arrivedTo" string only the title is returned, which avoids a leading
		// space.
		if (FSLCommonPlugin.getNLSString("arrivedTo").length() == 0)
			return FSLCommonPlugin.getNLSString(dest + ".title");
		else
			return FSLCommonPlugin.getNLSString("arrivedTo") + " " + FSLCommonPlugin.getNLSString(dest + ".title");
	}

	/**
	 * Return information title
	 * @return String Description information title 
	 */
	protected final String getInformationTitle() {
		return FSLCommonPlugin.getNLSString(getCurrentId() + ".title");
	}

	/**
	 * Return information description
	 * @return String Description  information description
	 */
	protected String getInformationDescription() {
		return FSLCommonPlugin.getNLSString(getCurrentId() + ".description1");
	}

	/**
	 *  information image
	 * @return String Class description image information, or null if it cannot be loaded
	 */
	protected final String getInformationImage() {
		// The image is loaded only to check that it exists. The loaded image is discarded and only
		// its name is returned.
		String image = FSLCommonPlugin.getNLSString(getCurrentId() + ".image");
		try {
			Image.createImage(image);
		} catch (IOException e) {
			image = null;
		}
		return image;
	}

	/**
	 * Send a message using data handler
	 * @param  String chanel
	 * @param  Message m
	 */
	protected final void sendMessage(String chanel, Message m) {
		// The plugin registered as "DataHandler" is looked up on every send.
		IDataHandler dataHandler = (IDataHandler) PluginManager.getManager().getPlugin("DataHandler");
		dataHandler.showMessage(chanel, m);
	}

	/**
	 *  current id
	 * @return String Class description current id
	 */
	protected final String getCurrentId() {
		return Path.getPath().getCurrentId();
	}

	/**
	 *  destination id
	 * @return String Class description destination id
	 */
	protected final String getDestId() {
		return Path.getPath().getDestId();
	}

	/**
	 *  map title 
	 * @return String Class description map title
	 */
	protected String getMapTitle() {
		// Outside guidance mode the map title is the current POI title. In guidance mode it reads
		// "from <current> to <destination>".
		if (!isInGuidanceMode)
			return getInformationTitle();
		else {
			StringBuffer buff = new StringBuffer();
			buff.append(FSLCommonPlugin.getNLSString("from"));
			buff.append(" ");
			buff.append(getInformationTitle());
			buff.append(" ");
			buff.append(FSLCommonPlugin.getNLSString("to"));
			buff.append(" ");
			buff.append(FSLCommonPlugin.getNLSString(Path.getPath().getDestId() + ".title"));
			return buff.toString();
		}
	}
}

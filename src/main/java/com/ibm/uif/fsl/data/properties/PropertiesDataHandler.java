package com.ibm.uif.fsl.data.properties;

import com.ibm.uif.fsl.data.DataHandler;

/**
 * This is the base class for receiving message coming from the server.
 */
public abstract class PropertiesDataHandler extends DataHandler {

}

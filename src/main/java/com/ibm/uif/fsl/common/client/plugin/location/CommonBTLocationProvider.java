package com.ibm.uif.fsl.common.client.plugin.location;

import com.ibm.mobile.uib.plugins.AbstractPlugin;
import com.ibm.uif.fsl.data.DataRequest;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Bluetooth location provider. A beacon placed at each point of interest has the point id as its
 * Bluetooth friendly name. blueToothDetection runs a device inquiry and, when a beacon is found,
 * sends the location request "BT=" + point id to the data request plugin.
 */
public final class CommonBTLocationProvider extends AbstractPlugin implements DiscoveryListener {

	/** Point id of the beacon found by the running inquiry, null while none is found. */
	private String pointId;

	/** Whether an inquiry runs. */
	private boolean searching;

	/**
	 * Creates the provider, looked up by FSLCommonPlugin under the name "BT_Location_Provider".
	 */
	public CommonBTLocationProvider() {
		super("BT_Location_Provider");
	}

	/**
	 * Starts a device inquiry and returns at once. The request is sent when the inquiry ends,
	 * only if a beacon was found. A call while an inquiry runs is ignored.
	 */
	public void blueToothDetection() {
		synchronized (this) {
			if (searching) {
				return;
			}
			searching = true;
			pointId = null;
		}
		// Not under the lock: the inquiry calls back on its own thread.
		try {
			LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
		} catch (BluetoothStateException e) {
			searching = false;
			e.printStackTrace();
		}
	}

	/** Keeps the name of the first beacon found and ends the inquiry. */
	public void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
		try {
			String name = device.getFriendlyName(false);
			boolean first = false;
			synchronized (this) {
				if (pointId == null && name != null && name.length() > 0) {
					pointId = name;
					first = true;
				}
			}
			// Not under the lock: the inquiry may end on another thread, in inquiryCompleted.
			if (first) {
				LocalDevice.getLocalDevice().getDiscoveryAgent().cancelInquiry(this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Sends the location request of the beacon found, if any. */
	public void inquiryCompleted(int discType) {
		String id;
		synchronized (this) {
			id = pointId;
			searching = false;
		}
		if (id != null) {
			DataRequest.getDataRequest().sendRequest("BT=" + id);
		}
	}

	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
	}

	public void serviceSearchCompleted(int transID, int respCode) {
	}
}

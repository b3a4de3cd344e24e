package beacon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.RemoteDeviceHelper;

/**
 * Stand-in for the Bluetooth beacons placed at the points of interest: one discoverable device of
 * BlueCove's emulator per name given, whose friendly name is that name (a point id such as A2).
 * Run alone ({@code java beacon.Beacons A2 A5}) it also serves the emulator to the guide program's
 * JVM over RMI (localhost:8090), which then runs with {@code -Dbluecove.stack=emulator}.
 */
public final class Beacons {

	private Beacons() {
	}

	public static void main(String[] names) throws Exception {
		System.setProperty("bluecove.emu.rmiRegistry", "true");
		name(names);
		start(names);
		System.out.println("Beacons discoverable: " + String.join(" ", names));
		Thread.sleep(Long.MAX_VALUE);
	}

	/**
	 * Writes the emulator's configuration, read once by the first emulated device of this JVM:
	 * the device with bluecove.deviceID i + 1 is named names[i]; an inquiry lasts 2 s.
	 */
	public static void name(String[] names) throws Exception {
		Properties p = new Properties();
		p.setProperty("deviceInquiryDuration", "2");
		for (int i = 0; i < names.length; i++) {
			p.setProperty(RemoteDeviceHelper.getBluetoothAddress(0x0B1000000001L + i) + ".deviceName", names[i]);
		}
		File f = File.createTempFile("beacons", ".properties");
		f.deleteOnExit();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
		System.setProperty("bluecove.emulator.properties", f.getPath());
		System.setProperty("bluecove.stack", "emulator");
	}

	/** Makes the devices named by {@link #name} discoverable, each on its own thread-local stack. */
	public static void start(String[] names) throws Exception {
		for (int i = 0; i < names.length; i++) {
			final String id = String.valueOf(i + 1);
			final Exception[] failure = new Exception[1];
			Thread t = new Thread(() -> {
				try {
					BlueCoveImpl.useThreadLocalBluetoothStack();
					BlueCoveImpl.setConfigProperty("bluecove.deviceID", id);
					LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
				} catch (Exception e) {
					failure[0] = e;
				}
			});
			t.start();
			t.join();
			if (failure[0] != null) {
				throw failure[0];
			}
		}
	}
}

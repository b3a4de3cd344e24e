package midp;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator's headless MIDP device, in this JVM, with the
 * system class loader and an in-memory RMS, as ../shared/microemulator.md says.
 */
public final class Device {

	private Device() {
	}

	/** Starts the MIDlet with the .jad's properties and waits until it runs. */
	public static MIDlet start(String midletClass, String jad) throws Exception {
		List args = new ArrayList();
		args.add("--appclassloader");
		args.add("system");
		args.add(midletClass);
		if (jad != null) {
			args.add("--propertiesjad");
			args.add(jad);
		}
		Headless.main((String[]) args.toArray(new String[0]));
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
			Thread.sleep(50);
		}
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Waits until the display shows something that the check accepts. */
	public static Displayable waitFor(MIDlet midlet, Check check, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Displayable d = Display.getDisplay(midlet).getCurrent();
		while (!check.ok(d) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			d = Display.getDisplay(midlet).getCurrent();
		}
		return d;
	}

	/** A condition to wait for. */
	public interface Check {
		boolean ok(Object value);
	}
}

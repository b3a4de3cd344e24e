package midp;

import javax.microedition.midlet.MIDlet;

/** A MIDlet that does nothing, for tests that only need the device. */
public final class EmptyMidlet extends MIDlet {
	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}

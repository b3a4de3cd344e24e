package com.ibm.mobile.uib;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;

import midp.Device;

/** Test helpers: the communicator started with the shipped .jad, its broker, and a user's keys. */
final class Uib {

	static UniversalCommunicator midlet;

	private Uib() {
	}

	/** Starts the program with the shipped .jad, its Broker preference replaced by the given one. */
	static UniversalCommunicator start(String broker, String extraJadLines) throws Exception {
		String jad = new String(Files.readAllBytes(new File("src/main/resources/uib.jad").toPath()), "UTF-8");
		File f = File.createTempFile("uib", ".jad");
		f.deleteOnExit();
		Files.write(f.toPath(), (jad.replace("Broker=127.0.0.1:1883", "Broker=" + broker) + extraJadLines).getBytes("UTF-8"));
		midlet = (UniversalCommunicator) Device.start("com.ibm.mobile.uib.UniversalCommunicator", f.getPath());
		return midlet;
	}

	static Object plugin(String name) {
		return PluginManager.getManager().getPlugin(name);
	}

	static String clientId() {
		return PreferencesManager.getInstance().getGeneralPreferences().getDefaultClientID();
	}

	/** Selects the command with this label on the screen shown, as its soft key would; waits for it to show. */
	static void press(String label) throws Exception {
		for (int i = 0; i < 200; i++) {
			Displayable d = Display.getDisplay(midlet).getCurrent();
			for (Object c : commands(d)) {
				if (((Command) c).getLabel().equals(label)) {
					((CommandListener) d).commandAction((Command) c, d);
					return;
				}
			}
			Thread.sleep(50);
		}
		fail("no command " + label + " on the screen");
	}

	/** The labels of the commands on the screen shown, in order. */
	static String labels() throws Exception {
		StringBuffer b = new StringBuffer();
		for (Object c : commands(Display.getDisplay(midlet).getCurrent()))
			b.append(((Command) c).getLabel()).append(',');
		return b.toString();
	}

	static Vector<?> commands(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector<?>) m.invoke(d);
	}

	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static void waitFor(String what, Callable<Boolean> check) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (Boolean.TRUE.equals(check.call()))
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	static MqttClient mqtt(int port) throws Exception {
		MqttClient c = new MqttClient("tcp://127.0.0.1:" + port, MqttClient.generateClientId(), new MemoryPersistence());
		c.connect();
		return c;
	}

	/** A mosquitto of the test's own on the port. */
	static Process broker(int port) throws Exception {
		Process p = new ProcessBuilder("mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true)
				.redirectOutput(new File("/dev/null")).start();
		Thread.sleep(500);
		return p;
	}
}

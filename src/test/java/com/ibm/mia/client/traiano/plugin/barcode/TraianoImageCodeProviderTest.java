/*
 * Drives the guide's QR scan job end to end. `scan` writes a picture file, points the camera
 * property at it, starts the code provider plugin, waits for the camera viewer and presses FIRE.
 * The tests then read `Path`'s current id, or read the popup through the `dialog` field with
 * reflection. All tests share the one guide started in `start`, so each test begins where the
 * previous one left the path.
 */
package com.ibm.mia.client.traiano.plugin.barcode;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ibm.mobile.uib.plugins.AbstractVisualPlugin;
import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringAttr;
import com.ibm.rtk.StringWidget;
import com.ibm.uif.fsl.common.MIAClientMidlet;
import com.ibm.uif.fsl.common.client.plugin.FSLCommonPlugin;
import com.ibm.uif.fsl.common.client.plugin.location.CameraViewer;
import com.ibm.uif.fsl.data.properties.Path;

import midp.Device;

/** The QR scan job: the guide's camera plugin, the stand-in camera seeing a picture, the data layer. */
public class TraianoImageCodeProviderTest {

	static MIDlet guide;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("supports.video.capture", "true");
		guide = Device.start("com.ibm.mia.client.traiano.MIATraianoClient", "src/main/resources/traiano.jad");
		// Polls for up to 10 s until the data layer has a current id.
		for (int i = 0; i < 100 && Path.getPath().getCurrentId() == null; i++) {
			Thread.sleep(100); // the guide starts at A0
		}
	}

	/** Points the camera at a picture (a QR code of text, or a blank page), starts the scan and presses FIRE. */
	static void scan(String text) throws Exception {
		// When `text` is null, the matrix of "x" only supplies the size, because every pixel is
		// then painted white.
		BitMatrix m = new QRCodeWriter().encode(text == null ? "x" : text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 240; x++)
				picture.setRGB(x, y, text != null && m.get(x, y) ? 0 : 0xFFFFFF);
		File file = File.createTempFile("camera", ".png");
		file.deleteOnExit();
		ImageIO.write(picture, "png", file);
		// The camera reads this property when it takes the shot, so it must be set before the
		// provider starts.
		System.setProperty("camera.picture", file.getPath());

		((TraianoImageCodeProvider) PluginManager.getManager().getPlugin("TraianoImageCodeProvider")).start();
		// Waits up to 3000 ms for the camera viewer to become the current displayable.
		CameraViewer viewfinder = (CameraViewer) Device.waitFor(guide, new Device.Check() {
			public boolean ok(Object d) {
				return d instanceof CameraViewer;
			}
		}, 3000);
		viewfinder.keyPressed(-5);
	}

	/** The message of the popup shown over the current screen, within 5 s. */
	static String popup() throws Exception {
		StandardForm screen = ((AbstractVisualPlugin) ((MIAClientMidlet) guide).getCurrentPlugin()).getDisplay();
		Field dialog = StandardForm.class.getDeclaredField("dialog");
		dialog.setAccessible(true);
		// Polls 50 times at 100 ms intervals, skipping the interim "Decoding" message. It returns
		// `null` when no other message appears.
		for (int i = 0; i < 50; i++) {
			Object d = dialog.get(screen);
			if (d != null) {
				Field message = d.getClass().getDeclaredField("message");
				message.setAccessible(true);
				if (!FSLCommonPlugin.getNLSString("Decoding").equals(message.get(d)))
					return (String) message.get(d);
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** The colour of the popup's text. */
	static int popupColour() throws Exception {
		StandardForm screen = ((AbstractVisualPlugin) ((MIAClientMidlet) guide).getCurrentPlugin()).getDisplay();
		Field dialog = StandardForm.class.getDeclaredField("dialog");
		Field children = StandardForm.class.getDeclaredField("children");
		dialog.setAccessible(true);
		children.setAccessible(true);
		// The popup's first child is a string widget, and `fg` is its text colour.
		return ((StringAttr) ((StringWidget) ((Vector) children.get(dialog.get(screen))).elementAt(0)).getItems()).fg;
	}

	@Test
	public void aScannedCodeLocatesTheGuideAtItsPointAlsoAfterABadId() throws Exception {
		// The part before the `|` still becomes the current id, even though the data layer throws
		// on the rest.
		scan("Forum|not a point"); // the data layer throws on it
		for (int i = 0; i < 50 && !"Forum".equals(Path.getPath().getCurrentId()); i++) {
			Thread.sleep(100);
		}
		// Gives the first scan's handling time to finish before the camera is started again.
		Thread.sleep(500);
		scan("A2|Column base");
		for (int i = 0; i < 50 && !"A2".equals(Path.getPath().getCurrentId()); i++) {
			Thread.sleep(100);
		}
		assertEquals("A2", Path.getPath().getCurrentId());
	}

	@Test
	public void aPictureWithoutCodeSaysSoTwiceDifferently() throws Exception {
		// The position before the scans, which a picture with no code must leave unchanged.
		String before = Path.getPath().getCurrentId();
		scan(null);
		// The first failure shows the "NotDecoded" text.
		assertEquals(FSLCommonPlugin.getNLSString("NotDecoded"), popup());
		// in the guide's text colour (Text-Colour=000000)
		assertEquals(0, popupColour());
		Thread.sleep(3500); // the popup closes after 3 s
		scan(null);
		// A second failure shows the different "NotDecoded_2" text.
		assertEquals(FSLCommonPlugin.getNLSString("NotDecoded_2"), popup());
		assertEquals(before, Path.getPath().getCurrentId());
	}
}

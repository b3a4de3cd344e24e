package grid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import midp.Device;

/**
 * Decodes QR codes made by a served encoder, drawn 2 pixels a module into MIDP images (or as
 * given into larger pictures), and checks the decoder's parts that such a picture does not reach.
 */
public class QrApiMETest {

	@BeforeClass
	public static void device() throws Exception {
		Device.start("midp.EmptyMidlet", null);
	}

	/** Encodes text (version 0: the smallest, mask -1: the encoder's choice), then flips the modules at x, y pairs. */
	static ByteMatrix code(String text, ErrorCorrectionLevel level, int version, int mask, int[] flips) throws Exception {
		Map hints = new HashMap();
		hints.put(EncodeHintType.QR_COMPACT, Boolean.TRUE);
		if (version > 0)
			hints.put(EncodeHintType.QR_VERSION, Integer.valueOf(version));
		if (mask >= 0)
			hints.put(EncodeHintType.QR_MASK_PATTERN, Integer.valueOf(mask));
		ByteMatrix m = Encoder.encode(text, level, hints).getMatrix();
		for (int i = 0; i < flips.length; i += 2)
			m.set(flips[i], flips[i + 1], m.get(flips[i], flips[i + 1]) ^ 1);
		return m;
	}

	/** The code with a 4 module quiet zone, turned a quarter clockwise quarters times. */
	static Image image(ByteMatrix m, int quarters) {
		int n = m.getWidth();
		int side = (n + 8) * 2;
		int[] rgb = new int[side * side];
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++) {
				int mx = x / 2 - 4, my = y / 2 - 4;
				for (int q = 0; q < quarters; q++) {
					int t = mx;
					mx = my;
					my = n - 1 - t;
				}
				boolean dark = mx >= 0 && my >= 0 && mx < n && my < n && m.get(mx, my) == 1;
				rgb[y * side + x] = dark ? 0xFF000000 : 0xFFFFFFFF;
			}
		return Image.createRGBImage(rgb, side, side, false);
	}

	/** Draws the code's dark modules, wide by high pixels each, into a picture width pixels wide. */
	static void draw(int[] rgb, int width, ByteMatrix m, int left, int top, int wide, int high) {
		for (int y = 0; y < m.getHeight() * high; y++)
			for (int x = 0; x < m.getWidth() * wide; x++)
				if (m.get(x / wide, y / high) == 1)
					rgb[(top + y) * width + left + x] = 0xFF000000;
	}

	static void check(String text, ByteMatrix m, int quarters) throws Exception {
		assertEquals(text, new String(QrApiME.decode(image(m, quarters)), "ISO-8859-1"));
	}

	@Test
	public void readsEveryVersionAtEveryLevel() throws Exception {
		for (int v = 1; v <= 40; v++)
			for (int l = 0; l < 4; l++) {
				// text that fills the version, so that every data codeword differs
				ErrorCorrectionLevel level = ErrorCorrectionLevel.values()[l];
				Version version = Version.getVersionForNumber(v);
				int n = version.getTotalCodewords() - version.getECBlocksForLevel(level).getTotalECCodewords() - 3;
				StringBuffer text = new StringBuffer();
				for (int i = 0; i < n; i++)
					text.append((char) ('a' + i * 11 % 26));
				check(text.toString(), code(text.toString(), level, v, -1, new int[0]), 0);
			}
	}

	@Test
	public void readsEveryMask() throws Exception {
		for (int mask = 0; mask < 8; mask++)
			check("Foro di Traiano", code("Foro di Traiano", ErrorCorrectionLevel.M, 2, mask, new int[0]), 0);
	}

	@Test
	public void readsNumericAlphanumericAndByteSegmentsInEachCountWidth() throws Exception {
		String text = "ROOM 12: 31415926535897932384 colonna";
		for (int v = 1; v <= 27; v += v == 1 ? 9 : 17)
			check(text, code(text, ErrorCorrectionLevel.L, v, -1, new int[0]), 0);
	}

	@Test
	public void readsTurnedAndDamagedCodes() throws Exception {
		// one module of the first format copy and three data modules
		ByteMatrix m = code("Colonna Traiana", ErrorCorrectionLevel.Q, 3, -1, new int[] {2, 8, 12, 12, 13, 12, 14, 17});
		for (int q = 1; q < 4; q++)
			check("Colonna Traiana", m, q);
	}

	@Test(timeout = 20000)
	public void findsNoCodeInBlankOrNoise() throws Exception {
		int[] rgb = new int[160 * 120];
		Random r = new Random(7);
		for (int k = 0; k < 2; k++) {
			try {
				QrApiME.decode(Image.createRGBImage(rgb, 160, 120, false));
				fail();
			} catch (DecodeException e) {
			}
			for (int i = 0; i < rgb.length; i++)
				rgb[i] = r.nextInt();
		}
	}

	@Test
	public void readsTheCodeInARegionOfThePicture() throws Exception {
		// 6 pixels a module, so that the modules are sampled in the picture, not in its binarized copy
		ByteMatrix m = code("Colonna Traiana", ErrorCorrectionLevel.M, 2, -1, new int[0]);
		int side = (m.getWidth() + 8) * 6;
		int[] rgb = new int[4 * side * side];
		Arrays.fill(rgb, 0xFFFFFFFF);
		draw(rgb, 2 * side, m, side + 24, side + 24, 6, 6);
		PixelSource picture = new ImageSource(Image.createRGBImage(rgb, 2 * side, 2 * side, false));
		boolean[][] modules = new QrDetector(picture, side, side, side, side, null, 0, 10).sampleBits();
		assertEquals("Colonna Traiana", new String(new DefaultBoard().decode(modules), "ISO-8859-1"));
	}

	@Test
	public void readsTheSmallCodeBelowAWideOne() throws Exception {
		// The wide code's finders, twice as wide as high, are found first; the small code's three
		// are the ones alike in shape.
		ByteMatrix wide = code("Foro di Traiano", ErrorCorrectionLevel.M, 0, -1, new int[0]);
		ByteMatrix small = code("Colonna Traiana", ErrorCorrectionLevel.M, 0, -1, new int[0]);
		int n = wide.getWidth(), width = (n + 8) * 16, height = (n + 4) * 8 + (n + 8) * 2;
		int[] rgb = new int[width * height];
		Arrays.fill(rgb, 0xFFFFFFFF);
		draw(rgb, width, wide, 64, 32, 16, 8);
		draw(rgb, width, small, 8, (n + 4) * 8 + 8, 2, 2);
		assertEquals("Colonna Traiana", new String(QrApiME.decode(Image.createRGBImage(rgb, width, height, false)), "ISO-8859-1"));
	}

	@Test
	public void readsThePixelAtTheCornerOfThePicture() {
		// a dark corner in a white picture, its window clipped at the top and left edges
		int[] rgb = new int[30 * 30];
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = i % 30 < 6 && i / 30 < 6 ? 0xFF000000 : 0xFFFFFFFF;
		Binarizer cutoffs = new Binarizer(new ImageSource(Image.createRGBImage(rgb, 30, 30, false)), 0, 0, 30, 30) {
			public int evaluate(ScalableBitMatrix matrix, int passes) {
				return 100;
			}
		};
		assertTrue(cutoffs.isLocallyBlack(2, 2, 23));
	}

	@Test
	public void packsAndFillsFromTheGivenOffsets() {
		BitSource bits = new BitSource();
		bits.appendBytes(new byte[] {1, 2, 3, 4, 5, 6, 7}, 2, 5);
		assertEquals(0x03040506, bits.readBits(32));
		assertEquals(7, bits.readBits(8));
		int[] pixels = new int[3];
		new ImageSource(Image.createRGBImage(new int[] {0xFF000000}, 1, 1, false)).fillPixels(pixels, 2, 1, 0, 0, 1, 1);
		assertArrayEquals(new int[] {0, 0, 0xFF000000}, pixels);
	}

	@Test
	public void correctsKnownErasuresAndGivesTheLocationsFound() {
		// 10 data and 4 error correction bytes; location 241 is the first byte
		int[] words = new int[14];
		for (int i = 0; i < 10; i++)
			words[i] = i * 25 + 1;
		new ReedSolomonEncoder(GenericGF.QR_CODE_FIELD_256).encode(words, 4);
		byte[] sent = new byte[14];
		for (int i = 0; i < 14; i++)
			sent[i] = (byte) words[i];
		ReedSolomonDecoder decoder = new ReedSolomonDecoder(8, 285, 0, 1);

		// four erasures, twice as many as unknown errors it can correct
		byte[] read = (byte[]) sent.clone();
		read[0] ^= 1;
		read[3] ^= 0x55;
		read[7] ^= 8;
		read[12] ^= 0xFF;
		assertEquals(4, decoder.decode(read, 0, 10, read, 10, 4, new int[] {241, 244, 248, 253}, 4));
		assertArrayEquals(sent, read);

		int[] locations = new int[4];
		read[5] ^= 0x21;
		read[9] ^= 2;
		assertEquals(2, decoder.decode(read, 0, 10, read, 10, 4, locations, 0));
		assertArrayEquals(sent, read);
		assertArrayEquals(new int[] {246, 250, 0, 0}, locations);
	}
}

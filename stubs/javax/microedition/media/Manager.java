package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

/**
 * Stand-in for the device's camera. It comes before MicroEmulator's Manager on the class path and
 * carries only the members the program calls. A "capture://" locator gives a camera whose
 * snapshot is the picture file named by the system property camera.picture (what the camera
 * "sees" is a picture the user supplies). Sounds go to MicroEmulator's own players, as its
 * Manager does.
 */
public final class Manager {

	/** System property naming the picture file the stand-in camera sees. */
	public static final String PICTURE = "camera.picture";

	private Manager() {
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null || !locator.startsWith("capture://")) {
			throw new MediaException("Unsupported locator: " + locator);
		}
		return new Camera();
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (!"audio/x-wav".equals(type) && !"audio/mpeg".equals(type)) {
			throw new MediaException("Unsupported content type: " + type);
		}
		SampledAudioPlayer player = new SampledAudioPlayer();
		player.open(stream, type);
		MIDletBridge.addMediaPlayer(player);
		return player;
	}

	/** The camera: a player whose one control is its VideoControl. */
	private static final class Camera implements Player, VideoControl {

		private int state = UNREALIZED;

		public void realize() {
			if (state == UNREALIZED) {
				state = REALIZED;
			}
		}

		public void prefetch() {
			realize();
			if (state == REALIZED) {
				state = PREFETCHED;
			}
		}

		public void start() {
			prefetch();
			state = STARTED;
		}

		public void stop() {
			if (state == STARTED) {
				state = PREFETCHED;
			}
		}

		public void deallocate() {
			stop();
			if (state == PREFETCHED) {
				state = REALIZED;
			}
		}

		public void close() {
			state = CLOSED;
		}

		public long setMediaTime(long now) throws MediaException {
			throw new MediaException("A live camera has no media time to set");
		}

		public long getMediaTime() {
			return TIME_UNKNOWN;
		}

		public int getState() {
			return state;
		}

		public long getDuration() {
			return TIME_UNKNOWN;
		}

		public String getContentType() {
			return "video/x-raw";
		}

		public void setLoopCount(int count) {
		}

		public void addPlayerListener(PlayerListener listener) {
		}

		public void removePlayerListener(PlayerListener listener) {
		}

		public Control[] getControls() {
			return new Control[] { this };
		}

		public Control getControl(String type) {
			return "VideoControl".equals(type) || VideoControl.class.getName().equals(type) ? this : null;
		}

		/** The viewfinder is not drawn: the Canvas shows what its own paint draws. */
		public Object initDisplayMode(int mode, Object arg) {
			return null;
		}

		public void setDisplayLocation(int x, int y) {
		}

		public void setDisplayFullScreen(boolean fullScreenMode) {
		}

		public void setVisible(boolean visible) {
		}

		/** The supplied picture, encoded as imageType's "encoding=" asks (png when not given). */
		public byte[] getSnapshot(String imageType) throws MediaException {
			String file = System.getProperty(PICTURE);
			if (file == null) {
				throw new MediaException("No picture: set -D" + PICTURE + "=FILE");
			}
			String encoding = "png";
			int at = imageType == null ? -1 : imageType.indexOf("encoding=");
			if (at >= 0) {
				encoding = imageType.substring(at + 9).split("&")[0];
			}
			try {
				BufferedImage picture = ImageIO.read(new File(file));
				if (picture == null) {
					throw new MediaException("Not a picture: " + file);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (!ImageIO.write(picture, encoding, out)) {
					throw new MediaException("Unsupported encoding: " + encoding);
				}
				return out.toByteArray();
			} catch (IOException e) {
				throw new MediaException(file + ": " + e);
			}
		}
	}
}

package grid;

import javax.microedition.lcdui.Image;

/**
 * Static entry point sharing one Detector, DefaultBoard and DecoderFacade across all calls: decode
 * wraps the image, detects the bit grid and passes it to the board.
 */
public final class QrApiME {

	// Shared ME helpers
	private final static Detector detector = new Detector();
	private final static DefaultBoard board = new DefaultBoard();
	private final static DecoderFacade facade = new DecoderFacade();
	
	static
	{
		facade.setLevel('Q');
	};
	


	public static byte[] decode(final Image img) throws DecodeException
	{
		return board.decode(detector.detect(new ImageSource(img)));
	};
	
	/**
	 * Although an instance method, it changes the static detector used by every decode.
	 */
	public final void setRetryCount(final int count)
	{
		detector.setRetryCount(count);
	};

}

package grid;

import javax.microedition.lcdui.Image;

public final class QrApiME {

	// Shared ME helpers
	private final static Detector dt = new Detector();
	private final static DefaultBoard DefaultBoard = new DefaultBoard();
	private final static DecoderFacade dc = new DecoderFacade();
	
	static
	{
		dc.setLevel('Q');
	};
	


	public static byte[] decode(final Image img) throws DecodeException
	{
		final PixelSource ps = new ImageSource(img);
		return DefaultBoard.decode(dt.detect(ps));
	};
	
	/**
	 * Sets the count on the shared static detector, so it applies to every later decode call.
	 */
	public final void setRetryCount(final int x)
	{
		dt.setRetryCount(x);
	};

}

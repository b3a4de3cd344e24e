package grid;

import javax.microedition.lcdui.Image;

/**
 * Adapts a MIDP Image to PixelSource: fillPixels forwards to Image.getRGB, which writes packed
 * ARGB ints, and the sizes come straight from the image.
 */
final class ImageSource implements PixelSource {
	private Image image;

	ImageSource(final Image image) 
	{
		this.image = image;
	}

	public final void fillPixels(final int[] pixels, final int offset, final int scansize,
			final int xp, final int yp, final int width, final int height) 
	{
		image.getRGB(pixels, offset, scansize, xp, yp, width, height);
	};

	public final int getWidth()
	{
		return image.getWidth();
	}

	public final int getHeight() 
	{
		return image.getHeight();
	};

};

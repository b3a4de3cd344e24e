package grid;

public interface PixelSource 
{
	/**
	 * Copies the width x height area at (xp, yp) into pixels, scansize entries per row.
	 */
	public abstract void fillPixels(int[] pixels, int offset, int scansize, int xp, int yp, int width, int height);
	public abstract int getWidth();
	public abstract int getHeight();
}

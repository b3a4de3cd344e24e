package grid;

public interface PixelSource 
{
	/**
	 * Copies the width x height area at (xp, yp) into dm, dim entries per row.
	 */
	public abstract void fillPixels(int[] dm, int offset, int dim, int xp, int yp, int width, int height);
	public abstract int getWidth();
	public abstract int getHeight();
}

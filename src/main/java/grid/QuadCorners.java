package grid;

/**
 * Holds four corner points in parallel x and y arrays, indexed 0 to 3 in constructor order. The
 * static getters return those arrays themselves, so writes through them change the stored corners.
 */
public final class QuadCorners {

	private int[] xs;
	private int[] ys;

	private QuadCorners(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) 
	{
		xs = new int[4];
		ys = new int[4];
		
		xs[0] = x1;
		ys[0] = y1;
		
		xs[1] = x2;
		ys[1] = y2;
		
		xs[2] = x3;
		ys[2] = y3;
		
		xs[3] = x4;
		ys[3] = y4;
	}

	public QuadCorners(Point2 a, Point2 b, Point2 c, Point2 d) 
	{
		this(a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y);
	}

	static int[] getXs(final QuadCorners corners) 
	{
		return corners.xs;
	}

	static int[] getYs(final QuadCorners corners) 
	{
		return corners.ys;
	}
}

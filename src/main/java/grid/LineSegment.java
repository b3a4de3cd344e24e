package grid;

/**
 * Line through two integer points, with intersection of the infinite lines rounded to the nearest
 * integer point.
 */
public final class LineSegment {
	public int x1;

	public int y1;

	public int x2;

	public int y2;

	public LineSegment(int x1, int y1, int x2, int y2) 
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public LineSegment(Point2 a, Point2 b) 
	{
		this.x1 = a.x;
		this.y1 = a.y;
		this.x2 = b.x;
		this.y2 = b.y;
	}

	public final Point2 intersect(final LineSegment b)
	{
		int denominator = ((b.y2 - b.y1) * (this.x2 - this.x1))
				- ((b.x2 - b.x1) * (this.y2 - this.y1));

		// Parallel or coincident lines have a zero denominator and yield null.
		if (denominator == 0)
			return null;

		int diffX = (this.x1 - b.x1);
		int diffY = (this.y1 - b.y1);

		int numerator = ((b.x2 - b.x1) * diffY) - ((b.y2 - b.y1) * diffX);

		//scale by 2 so that we can do rounding by adding 1 and divide by 2 as 
		//these are integers
		int stepX = (((numerator * (this.x2 - this.x1)) << 1) / denominator);
		int stepY = (((numerator * (this.y2 - this.y1)) << 1) / denominator);

		// Rounds the doubled step half away from zero; e.g. (0,0)-(4,4) meets (0,4)-(4,0) with
		// doubled step -128 / -32 = 4, rounded to 2, giving (2,2).
		if (stepX >= 0)
			stepX = (stepX + 1) >> 1;
		else
			stepX = -(((-stepX) + 1) >> 1);

		if (stepY >= 0)
			stepY = (stepY + 1) >> 1;
		else
			stepY = -(((-stepY) + 1) >> 1);

		return new Point2(x1 + stepX, y1
				+ stepY);
	}

	public final String toString() 
	{
		return String.valueOf(this.x1) + "," + String.valueOf(this.y1)
				+ " / " + String.valueOf(this.x2) + "," + String.valueOf(this.y2);
	}
}

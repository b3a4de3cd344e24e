/*
 * Walks the integer points of a line with Bresenham steps, testing each against a PixelPredicate.
 * advance moves forward and throws EOFException past the end on the major axis, retreat steps
 * back, and countRun uses advance to measure same-coloured runs across small gaps.
 */
package grid;

import java.io.EOFException;

public class LineWalker 
{
	private boolean started;
	private PixelPredicate grid;

	private int x;
	private int y;
	private int endX;
	private int endY;
	private int absDy;
	private int absDx;
	private int stepX;
	private int stepY;
	private int error;
	private boolean inclusive;

	// instantiated once when this class is initialized
	static
	{
		new AcceptAllRule();
	}
	
	public LineWalker(PixelPredicate grid, int startX, int startY, int endX, int endY)
	{
		this.grid = grid;
		this.inclusive = true;
		this.x = startX;
		this.y = startY;
		this.endX = endX;
		this.endY = endY;
		
		this.absDy = this.endY - this.y;
		this.absDx = this.endX - this.x;
		
		if (this.absDy < 0) 
		{
			this.absDy = -this.absDy;
			this.stepY = -1;
		} 
		else
		{
			this.stepY = 1;
		}
		
		if (this.absDx < 0)
		{
			this.absDx = -this.absDx;
			this.stepX = -1;
		} 
		else 
		{
			this.stepX = 1;
		}
		
		// Deltas are doubled so the starting error, minor minus half the major, stays an integer;
		// e.g. (0,0) to (4,2) starts at 0 and visits (0,0), (1,1), (2,1), (3,2), (4,2).
		this.absDy <<= 1;
		this.absDx <<= 1;
		
		if (this.absDx > this.absDy) 
		{
			this.error =  this.absDy - (this.absDx >> 1);
		} 
		else 
		{
			this.error =  this.absDx - (this.absDy >> 1);
		}

	}
	
	public LineWalker(PixelPredicate grid, Point2 a, Point2 b)
	{
		this(grid, a.x, a.y, b.x, b.y);
	}

	public final boolean advance() throws EOFException
	{
		// The first call only tests the start point, so it is visited once.
		if (!this.started) 
		{
			this.started = true;
		}
		else if (this.absDx > this.absDy)
		{
			if (x == endX && this.inclusive)
				throw new EOFException();
				
			if (this.error >= 0) 
			{
				this.y += this.stepY;
				this.error -= absDx;
			}

			this.x += this.stepX;
			this.error += this.absDy;
		} 
		else
		{
			
			if (this.y == this.endY && this.inclusive) 
				throw new EOFException();
			
			if (this.error >= 0) 
			{
				this.x += this.stepX;
				this.error -= absDy;
			}
			
			this.y += this.stepY;
			this.error += this.absDx;
		}
		return this.grid.test(this.x, this.y);
	}

	/**
	 * Undoes one advance step; the y or x step is reversed only when the restored error falls in
	 * the range advance would have produced. There is no start check.
	 */
	public final boolean retreat()
	{
		if (!this.started) 
		{
			this.started = true;
		} 
		else 
		{
			int nextE;

			if (this.absDx > this.absDy)
			{
				this.x -= this.stepX;
				this.error -= this.absDy;
				
				nextE = this.error + this.absDx;
				if (nextE >= 0 && nextE < this.absDy)
				{
					this.y -= this.stepY;
					this.error = nextE;
				}
			} 
			else
			{
				
				this.y -= this.stepY;
				this.error -= this.absDx;
				
				nextE = this.error + this.absDy;
				if (nextE >= 0 && nextE < this.absDx) 
				{
					this.x -= this.stepX;
					this.error = nextE;
				}
			}
		}
		return this.grid.test(this.x, this.y);
	}

	/**
	 * Counts pixels matching the starting colour; after a run breaks it looks up to maxRun - 1
	 * steps ahead, and if the colour returns it adds maxRun - steps and continues. p ends at the
	 * first mismatch after the last run.
	 */
	public final int countRun(Point2 p, int maxRun) throws EOFException
	{
		int total = 0;
		
		int steps = maxRun;
		boolean color = this.grid.test(this.x, this.y);
		
		do 
		{
			total += maxRun - steps;
			steps = maxRun;
			while (true)
			{
				if (this.advance() == color) 
				{
					total += 1;
				} 
				else 
				{
					break;
				}
			}
			
			p.x = this.x;
			p.y = this.y;
		
			for (steps = maxRun + -1; steps > 0; steps--) {
				if (this.advance() == color) {
					break;
				}
			}
		} while (steps > 0);
		

		return total;
	}

	public final Point2 currentPoint() 
	{
		return new Point2(this.x, this.y);
	}

	public final Point2 fillPoint(final Point2 p) 
	{
		p.x = this.x;
		p.y = this.y;
		return p;
	}

	public static int chebyshevDistance(final Point2 a, final Point2 b) 
	{
		final int dx = (b.x > a.x) ? (b.x - a.x) : (a.x - b.x);
		final int dy = (b.y > a.y) ? (b.y - a.y) : (a.y - b.y);
		return (dy > dx) ? dy : dx;
	}
}

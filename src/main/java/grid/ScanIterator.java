package grid;

/**
 * Yields the unvisited module positions of a square symbol of side span, from the bottom-right
 * corner in two-column strips that zigzag up and down and skip column 6. Each true from advance
 * sets posX and posY to the next position and increments steps.
 */
public final class ScanIterator
{
	private BitSource visited;

	private int offset;

	private int index;

	private int span;

	private int timingColumn;

	private boolean goingUp;

	private boolean horizontal;

	private int x;

	private int y;

	public int posX;

	public int posY;

	public int steps;

	ScanIterator(MatrixReader mr, int version)
	{
		this.visited = new BitSource();

		mr.writeModule(version, true, this.visited);
		this.span = mr.getSide(version);
		this.goingUp = true;
		this.horizontal = true;
		this.x = this.y = this.span - 1;
		this.index = this.visited.available() - 1;
		// index is the visited bit for (x, y); offset is the index of column 0 in the bottom row,
		// used to recompute index when a strip turns at the bottom.
		this.offset = this.index - (this.span - 1);
		this.timingColumn = 6;
	}

	public final boolean advance()
	{
		while (this.x >= 0)
		{
			if (!this.visited.getBit(this.index))
			{
				++this.steps;
				move();
				return true;
			}

			move();
		}
		return false;
	}

	private final void move()
	{
		this.posX = this.x;
		this.posY = this.y;
		if (this.horizontal)
		{
			--this.x;
			--this.index;

			this.horizontal = false;
		} else
		{
			++this.x;
			++this.index;

			this.horizontal = true;
			// At the top or bottom edge the walk moves two columns left and reverses direction
			// instead of leaving the grid.
			if (this.goingUp)
			{
				--this.y;
				if (this.y < 0)
				{
					this.goingUp = false;
					this.y = 0;
					this.x -= 2;
					this.index -= 2;
				} else
					this.index -= this.span;
			} else
			{
				++this.y;
				if (this.y >= this.span)
				{
					this.goingUp = true;
					this.y = this.span - 1;
					this.x -= 2;
					this.index = this.x + this.offset;
				} else
					this.index += this.span;
			}
		}
		if (this.x == this.timingColumn)
		{
			--this.x;
			--this.index;
		}
	}

}

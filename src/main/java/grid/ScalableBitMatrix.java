package grid;

/**
 * Row-major bit matrix of baseWidth * baseHeight. In scale mode the reported size doubles and test
 * halves its coordinates, so each stored bit covers 2x2; e.g. test(5, 3) reads base bit (2, 1).
 * Raw getBit and setBit refuse scale mode, and clear leaves it.
 */
public final class ScalableBitMatrix extends BitSource implements PixelPredicate {
	private int baseWidth;

	private int baseHeight;

	private boolean scaled;

	public ScalableBitMatrix(final int width, final int height) 
	{
		super(width * height);
		baseWidth = width;
		baseHeight = height;
	}

	public final int getScaledWidth() 
	{
		return scaled ? baseWidth << 1 : baseWidth;
	}

	public final int getScaledHeight()
	{
		return scaled ? this.baseHeight << 1 : this.baseHeight;
	}

	public final void enableScale() 
	{
		this.scaled = true;
	}

	public final boolean isScaled() 
	{
		return this.scaled;
	}

	public final void clear() 
	{
		super.clear();
		this.scaled = false;
	}

	public final boolean test(int x, int y)
	{
		if (this.scaled) 
		{
			x >>= 1;
			y >>= 1;
		}
		// An out-of-range x would otherwise wrap into a neighbouring row's bits.
		if (x < 0 || x >= this.baseWidth) 
		{
			throw new ArrayIndexOutOfBoundsException("Bmx");
		}
		
		return super.getBit(x + y * this.baseWidth);
	}

	public final boolean getBit(final int bitOffset) 
	{
		if (this.scaled) 
		{
			throw new RuntimeException("Can't do while in scale mode");
		}
		
		return super.getBit(bitOffset);
	}

	public final void setBit(final int bitOffset) {
		if (this.scaled) {
			throw new RuntimeException("Can't do while in scale mode");
		}
		super.setBit(bitOffset);
	}
}

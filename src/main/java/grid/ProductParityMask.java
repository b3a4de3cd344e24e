package grid;

/**
 * For non-negative coordinates, yields 1 exactly when x * y is a multiple of 6.
 */
final class ProductParityMask implements MaskPattern 
{
	public final int bitAt(int x, int y) 
	{
		int b = x * y;
		return ((b & 1) + b % 3 == 0) ? 1 : 0;
	}
}

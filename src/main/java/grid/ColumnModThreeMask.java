/*
 * Mask that yields 1 on every third column, x divisible by 3.
 */
package grid;

final class ColumnModThreeMask implements MaskPattern {
	public final int bitAt(int x, int y) {
		return x % 3 == 0 ? 1 : 0;
	}
}

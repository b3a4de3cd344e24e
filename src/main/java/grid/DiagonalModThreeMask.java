/*
 * Mask that yields 1 where x + y is divisible by 3.
 */
package grid;

final class DiagonalModThreeMask implements MaskPattern {
	public final int bitAt(int x, int y) {
		return (x + y) % 3 == 0 ? 1 : 0;
	}
}

/*
 * Mask pattern that yields 1 wherever j is even, whatever i is.
 */
package grid;

final class EvenRowMask implements MaskPattern {
  @Override
  public final int bitAt(int i, int j) {
    return (j & 1) == 0 ? 1 : 0;
  }
}

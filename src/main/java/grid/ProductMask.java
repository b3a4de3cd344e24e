/*
 * Mask yielding 1 when the parity of i*j plus i*j mod 3 is even.
 */
package grid;

final class ProductMask implements MaskPattern {
  @Override
  public final int bitAt(int i, int j) {
    return ((((i * j) & 1) + ((i * j) % 3)) & 1) == 0 ? 1 : 0;
  }
}

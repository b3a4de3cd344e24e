/*
 * Mask yielding 1 when (i*j mod 3) plus the parity of i+j is even.
 */
package grid;

final class ModuloSumMask implements MaskPattern {
  @Override
  public final int bitAt(int i, int j) {
    return (((i * j) % 3 + ((i + j) & 1)) & 1) == 0 ? 1 : 0;
  }
}

/*
 * Returns 1 where (y >> 1) + x / 3 is even, else 0.
 */
package grid;

final class MaskPattern4 implements MaskPattern {
   public final int bitAt(int x, int y) {
      return ((y >> 1) + x / 3 & 1) == 0 ? 1 : 0;
   }
}

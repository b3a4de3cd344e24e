/*
 * Declares a per-cell rule bitAt(x, y) and lists eight implementations in MASKS.
 */
package grid;

interface MaskPattern {
   MaskPattern[] MASKS = new MaskPattern[]{new ParityRule(), new EvenRowMask(), new ColumnModThreeMask(), new DiagonalModThreeMask(), new MaskPattern4(), new ProductParityMask(), new ProductMask(), new ModuloSumMask()};

   int bitAt(int x, int y);
}

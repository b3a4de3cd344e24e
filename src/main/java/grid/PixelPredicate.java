/*
 * Yes-or-no test of the pixel at integer coordinates x, y.
 */
package grid;

public interface PixelPredicate {
  boolean test(int x, int y);
}

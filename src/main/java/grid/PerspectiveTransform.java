/*
 * Maps points of an ideal grid of side sides onto a four-corner quadrilateral in the image. The
 * constructor folds the corners into nine long coefficients, and transform divides two linear
 * forms by a shared one, w. Grid points (0,0), (sides,0) and (0,sides) land on corners 0, 1 and 3.
 */
package grid;

public final class PerspectiveTransform {

  private long xCoeff1, xCoeff2, xCoeff3;
  private long yCoeff1, yCoeff2, yCoeff3;
  private long wCoeff1, wCoeff2, wCoeffScale;

  public PerspectiveTransform(QuadCorners corners, int sides) {
    // x and y are zero when the corners form a parallelogram (x0 - x1 + x2 - x3 = 0); then wCoeff1
    // and wCoeff2 vanish and the mapping is affine.
    long x = QuadCorners.getXs(corners)[0] - QuadCorners.getXs(corners)[1] - (QuadCorners.getXs(corners)[3] - QuadCorners.getXs(corners)[2]);
    long y = QuadCorners.getYs(corners)[0] - QuadCorners.getYs(corners)[1] - (QuadCorners.getYs(corners)[3] - QuadCorners.getYs(corners)[2]);
    long xx = (QuadCorners.getXs(corners)[1] - QuadCorners.getXs(corners)[2]) * (QuadCorners.getYs(corners)[3] - QuadCorners.getYs(corners)[2])
        - (QuadCorners.getXs(corners)[3] - QuadCorners.getXs(corners)[2]) * (QuadCorners.getYs(corners)[1] - QuadCorners.getYs(corners)[2]);
    wCoeff1 = x * (QuadCorners.getYs(corners)[3] - QuadCorners.getYs(corners)[2]) - y * (QuadCorners.getXs(corners)[3] - QuadCorners.getXs(corners)[2]);
    wCoeff2 = y * (QuadCorners.getXs(corners)[1] - QuadCorners.getXs(corners)[2]) - x * (QuadCorners.getYs(corners)[1] - QuadCorners.getYs(corners)[2]);
    wCoeffScale = xx * sides;
    xCoeff1 = (QuadCorners.getXs(corners)[1] - QuadCorners.getXs(corners)[0]) * xx + wCoeff1 * QuadCorners.getXs(corners)[1];
    xCoeff2 = (QuadCorners.getXs(corners)[3] - QuadCorners.getXs(corners)[0]) * xx + wCoeff2 * QuadCorners.getXs(corners)[3];
    xCoeff3 = QuadCorners.getXs(corners)[0] * wCoeffScale;
    yCoeff1 = (QuadCorners.getYs(corners)[1] - QuadCorners.getYs(corners)[0]) * xx + wCoeff1 * QuadCorners.getYs(corners)[1];
    yCoeff2 = (QuadCorners.getYs(corners)[3] - QuadCorners.getYs(corners)[0]) * xx + wCoeff2 * QuadCorners.getYs(corners)[3];
    yCoeff3 = QuadCorners.getYs(corners)[0] * wCoeffScale;
  }

  /**
   * Converts a point from an idealized grid to the (possibly) warped image.
   */
  public final Point2 transform(int x, int y) {
    // Example: at (0,0), w = xx·sides, so the x result is x0·xx·sides / w = x0; the division
    // truncates toward zero.
    long w = wCoeff1 * x + wCoeff2 * y + wCoeffScale;
    return new Point2((int) ((xCoeff1 * x + xCoeff2 * y + xCoeff3) / w), (int) ((yCoeff1 * x
        + yCoeff2 * y + yCoeff3) / w));
  }
}

package grid;

public final class ExtrapolatedPattern extends LineWalker {
  /**
   * Walks from pt0 to the mirror image of 'farSide' through pt0.
   */
  public ExtrapolatedPattern(PixelPredicate grid,
      Point2 pt0, Point2 farSide) {
    // E.g. pt0 (5, 5) and farSide (8, 9) end at (2, 1).
    super(grid, pt0.x, pt0.y, 2 * pt0.x - farSide.x, 2 * pt0.y - farSide.y);
  }
}

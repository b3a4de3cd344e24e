package grid;

/**
 * Coordinates are never checked, so out-of-range points also pass.
 */
final class AcceptAllRule implements PixelPredicate {

	// always true, no restriction
	public final boolean test(int x, int y) {
		return true;
	}

}

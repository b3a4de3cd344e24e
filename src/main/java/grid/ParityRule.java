package grid;

final class ParityRule implements MaskPattern {

    // 1 when the sum of x and y is even, otherwise 0
    public final int bitAt(int x, int y) {
        // Masking with & 1 stays correct for negative sums, where % 2 gives -1.
        return ((x + y) & 1) == 0 ? 1 : 0;
    }
}

package grid;

final class ParityRule implements MaskPattern {

    // 1 when the sum of row and col is even, otherwise 0
    public final int bitAt(int row, int col) {
        // Masking with & 1 stays correct for negative sums, where % 2 gives -1.
        return ((row + col) & 1) == 0 ? 1 : 0;
    }
}

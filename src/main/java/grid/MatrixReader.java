package grid;

public abstract class MatrixReader {

  abstract int getSide(int version);

  abstract Bounds readMatrix(boolean[][] matrix) throws DecodeException;

  public abstract int codewordCount(int index);

  public abstract int remainderBitCount(int index);

  // Returns the mode in the upper 16 bits and the character count in the lower 16.
  abstract int readSegmentHeader(BitSource bits, int version);

  /**
   * The decoder reads it as data bit count, error correction bytes per block, then (block count,
   * block size) pairs.
   */
  abstract char[] getBlockTable(int index, int ecLevel);

  abstract void writeModule(int version, boolean mark, BitSource bits);

}

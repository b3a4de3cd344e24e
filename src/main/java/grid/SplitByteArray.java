/*
 * Joins two byte slices into one index space: indices below lenFirst read first from offFirst, and
 * the rest read second from offSecond, letting ReedSolomonDecoder read and patch data and error
 * correction bytes in place.
 */
package grid;

final class SplitByteArray {

  private byte[] first;
  private byte[] second;
  private int offFirst;
  private int lenFirst;
  private int offSecond;

  SplitByteArray(ReedSolomonDecoder rsd, byte[] firstPart, int offFirst,
      int lenFirst, byte[] secondPart, int offSecond) {
    first = firstPart;
    second = secondPart;
    this.offFirst = offFirst;
    this.lenFirst = lenFirst;
    this.offSecond = offSecond;
  }

  public final int getByte(int i) {
    return (i < lenFirst) ? 0xff & first[i + offFirst] : 0xff & second[(i - lenFirst)
        + offSecond];
  }

  public final void xorByte(int i, int b) {
    if (i < lenFirst) {
      first[i + offFirst] ^= b;
    } else {
      second[(i - lenFirst) + offSecond] ^= b;
    }
  }
}

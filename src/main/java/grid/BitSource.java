/*
 * Growable bit buffer held in long words. appendBits and appendBytes write at writePos, readBits
 * consumes from readPos, and getBit and setBit address bits relative to readPos. Bit p sits in
 * word p >> 6 at bit p & 63, while values go in and come out most significant bit first, so on an
 * empty buffer appending 5 with count 3 and then reading 3 bits returns 5.
 */
package grid;

public class BitSource {
	private long[] bits;
	private int readPos;
	private int writePos;

	public BitSource() {
		bits = new long[40];
	}

	public BitSource(int n) {
		bits = new long[wordsFor(n)];
	}

	public final int available() {
		return writePos - readPos;
	}

	public final void setWritePos(int pos) {
		ensureCapacity(pos);
		writePos = pos;
	}

	/**
	 * Growth keeps the existing words and starts the new ones at zero, which appendBits relies on
	 * when it skips writing a zero value.
	 */
	private final void ensureCapacity(int bitCount) {
		int words = wordsFor(bitCount);
		if (words > bits.length) {
			// Grow to at least twice the current size.
			if (words < (bits.length << 1))
				words = bits.length << 1;

			long[] newBits = new long[words];
			System.arraycopy(bits, 0, newBits, 0, bits.length);
			bits = newBits;
		}
	}

	public final void appendBits(int value, int count) {
		ensureCapacity(writePos + count);
		if (value == 0) {
			// Don't bother to decompose the input or do the loop.
			writePos += count;
		} else {
			int writebit = 1 << (count - 1);
			while (writebit != 0) {
				if ((value & writebit) != 0) {
					bits[writePos >> 6] |= (1L << (writePos & 63));
				}
				writebit >>>= 1;
				++writePos;
			}
		}
	}

	public final void appendBytes(byte[] value, int offset, int count) {
		ensureCapacity(writePos + (count << 3));
		// Whole 4-byte groups go out as 32-bit values and the rest byte by byte; e.g. count 10
		// makes two groups (tail 6), then 6 & 3 = 2 single bytes.
		int tail = count - 4;
		int i = offset - 1;
		while (i - offset < tail) {
			appendBits((value[++i] << 24) | ((value[++i] & 0xFF) << 16)
					| ((value[++i] & 0xFF) << 8) | (value[++i] & 0xFF), 32);
		}
		for (tail &= 3; tail-- > 0;) {
			// A negative byte is sign-extended, but only its low 8 bits are written because count
			// is 8.
			appendBits(value[++i], 8);
		}
	}

	// Bits missing at the end read as ones; an exhausted source yields 1.
	public final int readBits(int count) {
		int available = writePos - readPos;
		if (available == 0) {
			return 1;
		}
		int result = 0;
		int actualLength = count;
		if (actualLength > available) {
			actualLength = available;
		}
		int i = 0;
		for (; i < actualLength; i++) {
			result <<= 1;
			if ((bits[readPos >> 6] & (1L << (readPos & 63))) != 0L)
				result |= 1;
			++readPos;
		}
		for (; i < count; i++) {
			result = (result << 1) | 1;
		}
		return result;
	}

	public boolean getBit(int position) {
		position += readPos;
		if ((bits[position >> 6] & (1L << (position & 63))) != 0L) {
			return true;
		}
		return false;
	}

	public void setBit(int position) {
		position += readPos;
		bits[position >> 6] |= (1L << (position & 63));
	}

	public void clear() {
		for (int i = 0, length = bits.length; i < length; i++) {
			bits[i] = 0;
		}
	}

	private static int wordsFor(int n) {
		return 1 + ((n - 1) >> 6);
	}
}

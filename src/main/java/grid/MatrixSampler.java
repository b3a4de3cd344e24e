package grid;

/**
 * The QR Code symbology's own tables and format reading (ISO/IEC 18004): symbol sizes, function
 * module layout, codeword and block counts, format information and segment headers. Modules are
 * read as matrix[x][y]; a BitSource holds module (x, y) at bit y * side + x.
 */
final class MatrixSampler extends MatrixReader {

	/**
	 * Error correction codewords per block, by level (L, M, Q, H) and version 1 to 40.
	 */
	private static final byte[][] EC_CODEWORDS = {
		{7, 10, 15, 20, 26, 18, 20, 24, 30, 18, 20, 24, 26, 30, 22, 24, 28, 30, 28, 28,
			28, 28, 30, 30, 26, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
		{10, 16, 26, 18, 24, 16, 18, 22, 22, 26, 30, 22, 22, 24, 24, 28, 28, 26, 26, 26,
			26, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28},
		{13, 22, 18, 26, 18, 24, 18, 22, 20, 24, 28, 26, 24, 20, 30, 24, 28, 28, 26, 30,
			28, 30, 30, 30, 30, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
		{17, 28, 22, 16, 22, 28, 26, 26, 24, 28, 24, 28, 22, 24, 24, 30, 28, 28, 26, 28,
			30, 24, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30}};

	/**
	 * Error correction blocks, by level (L, M, Q, H) and version 1 to 40.
	 */
	private static final byte[][] BLOCKS = {
		{1, 1, 1, 1, 1, 2, 2, 2, 2, 4, 4, 4, 4, 4, 6, 6, 6, 6, 7, 8,
			8, 9, 9, 10, 12, 12, 12, 13, 14, 15, 16, 17, 18, 19, 19, 20, 21, 22, 24, 25},
		{1, 1, 1, 2, 2, 4, 4, 4, 5, 5, 5, 8, 9, 9, 10, 10, 11, 13, 14, 16,
			17, 17, 18, 20, 21, 23, 25, 26, 28, 29, 31, 33, 35, 37, 38, 40, 43, 45, 47, 49},
		{1, 1, 2, 2, 4, 4, 6, 6, 8, 8, 8, 10, 12, 16, 12, 17, 16, 18, 21, 20,
			23, 23, 25, 27, 29, 34, 34, 35, 38, 40, 43, 45, 48, 51, 53, 56, 59, 62, 65, 68},
		{1, 1, 2, 4, 4, 4, 5, 6, 8, 8, 11, 11, 16, 16, 18, 16, 19, 21, 25, 25,
			25, 34, 30, 32, 35, 37, 40, 42, 45, 48, 51, 54, 57, 60, 63, 66, 70, 74, 77, 81}};

	/**
	 * The symbol's side in modules.
	 */
	final int getSide(int version) {
		return 17 + 4 * version;
	}

	/**
	 * Takes the version from the side and corrects the format information, from the copy around
	 * the top left finder or else from the one split between the other two.
	 */
	final Bounds readMatrix(boolean[][] matrix) throws DecodeException {
		int side = matrix.length;
		int version = (side - 17) >> 2;
		if (version < 1 || version > 40 || getSide(version) != side)
			throw new DecodeException("Not a QR code size: " + side);

		// Both copies are read most significant bit first, skipping the timing modules.
		int first = 0;
		int second = 0;
		for (int i = 0; i < 15; i++) {
			first = first << 1
					| (matrix[i < 8 ? (i < 6 ? i : i + 1) : 8][i < 8 ? 8 : (i == 8 ? 7 : 14 - i)] ? 1 : 0);
			second = second << 1 | (matrix[i < 7 ? 8 : side - 15 + i][i < 7 ? side - 1 - i : 8] ? 1 : 0);
		}
		int format;
		try {
			format = correctFormat(first);
		} catch (RuntimeException e) {
			try {
				format = correctFormat(second);
			} catch (RuntimeException e2) {
				throw new DecodeException("Format information is unreadable.");
			}
		}
		Bounds b = new Bounds();
		b.top = version;
		// The format holds the levels L, M, Q, H as 01, 00, 11, 10.
		b.right = (format >> 3) ^ 1;
		b.bottom = format & 7;
		return b;
	}

	/**
	 * Removes the format mask and corrects the word; returns its five data bits.
	 */
	private static int correctFormat(int word) {
		int[] bits = new int[15];
		word ^= 0x5412;
		for (int n = 0; n < 15; n++)
			bits[n] = (word >> n) & 1;
		BchDecoder.correctErrors(bits);
		return bits[14] << 4 | bits[13] << 3 | bits[12] << 2 | bits[11] << 1 | bits[10];
	}

	/**
	 * Codewords of version index + 1.
	 */
	public final int codewordCount(int index) {
		return dataModules(index + 1) >> 3;
	}

	/**
	 * Modules left over after the last whole codeword of version index + 1.
	 */
	public final int remainderBitCount(int index) {
		return dataModules(index + 1) & 7;
	}

	private final int dataModules(int version) {
		BitSource marks = new BitSource();
		writeModule(version, true, marks);
		int count = 0;
		for (int i = marks.available(); --i >= 0;)
			if (!marks.getBit(i))
				++count;
		return count;
	}

	/**
	 * The character count is 8 to 16 bits wide, by mode and by version range 1-9, 10-26, 27-40.
	 * Modes without a count return it as 0.
	 */
	final int readSegmentHeader(BitSource bits, int version) {
		int mode = bits.readBits(4);
		int range = version < 10 ? 0 : (version < 27 ? 2 : 4);
		int width;
		switch (mode) {
		case 1: // digits
			width = 10 + range;
			break;
		case 2: // alphanumeric
			width = 9 + range;
			break;
		case 4: // binary
			width = range == 0 ? 8 : 16;
			break;
		case 8: // Japanese
			width = 8 + range;
			break;
		default:
			return mode << 16;
		}
		return (mode << 16) | bits.readBits(width);
	}

	/**
	 * Data bits, error correction codewords per block, then the groups of (block count, block
	 * size), shorter blocks first. All blocks of a level share the error correction count, and
	 * the longer ones hold one more data codeword.
	 */
	final char[] getBlockTable(int index, int ecLevel) {
		int total = codewordCount(index);
		int blocks = BLOCKS[ecLevel][index];
		int ecc = EC_CODEWORDS[ecLevel][index];
		int data = (total - blocks * ecc) << 3;
		int longBlocks = total % blocks;
		int size = total / blocks;
		if (longBlocks == 0)
			return new char[] {(char) data, (char) ecc, (char) blocks, (char) size};
		return new char[] {(char) data, (char) ecc, (char) (blocks - longBlocks), (char) size,
				(char) longBlocks, (char) (size + 1)};
	}

	/**
	 * Sizes the BitSource to the symbol and, when mark is set, sets every function module: finders
	 * with their separators and format areas (and the dark module), timing, alignment patterns and
	 * version information.
	 */
	final void writeModule(int version, boolean mark, BitSource bits) {
		int side = getSide(version);
		bits.setWritePos(side * side);
		if (!mark)
			return;
		fill(bits, side, 0, 0, 9, 9);
		fill(bits, side, side - 8, 0, 8, 9);
		fill(bits, side, 0, side - 8, 9, 8);
		fill(bits, side, 6, 0, 1, side);
		fill(bits, side, 0, 6, side, 1);
		if (version > 1) {
			// Centres at 6 and then evenly spaced up to side - 7; the three that meet finders are left
			// out.
			int count = version / 7 + 2;
			int step = version == 32 ? 26 : (version * 4 + count * 2 + 1) / (count * 2 - 2) * 2;
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < count; j++) {
					if (i == 0 ? j > 0 && j < count - 1 : j > 0 || i < count - 1)
						fill(bits, side, i == 0 ? 4 : side - 9 - (count - 1 - i) * step,
								j == 0 ? 4 : side - 9 - (count - 1 - j) * step, 5, 5);
				}
			}
		}
		if (version > 6) {
			fill(bits, side, side - 11, 0, 3, 6);
			fill(bits, side, 0, side - 11, 6, 3);
		}
	}

	private static void fill(BitSource bits, int side, int x, int y, int w, int h) {
		for (int j = y; j < y + h; j++)
			for (int i = x; i < x + w; i++)
				bits.setBit(j * side + i);
	}

}

/*
 * Turns a sampled module matrix into the bytes it encodes. decode takes version, error level and
 * mask from the MatrixReader and walks the modules with a ScanIterator to rebuild unmasked
 * codewords. It then splits the interleaved codewords back into per-block data and error
 * correction runs, repairs each block with ReedSolomonDecoder, and parses mode segments from the
 * data bits. Each decode call overwrites the version, errorLevel and maskIndex fields.
 */
package grid;

public abstract class QrDataDecoder {

  private MatrixReader reader;
  private int version;
  private int errorLevel;
  private int maskIndex;

  QrDataDecoder(MatrixReader reader) {
    this.reader = reader;
  }

  public final byte[] decode(boolean[][] matrix) throws DecodeException {
    // Read common descriptive information.

    // Malformed input may index outside the arrays; that is reported as a decode error.
    try {

    // The reader packs the format fields into Bounds: top holds the version, right the error
    // level, bottom the mask index.
    Bounds formatBounds = reader.readMatrix(matrix);
    version = formatBounds.top;
    errorLevel = formatBounds.right;
    maskIndex = formatBounds.bottom;

    // Read codewords:
    char[] blockTable = reader.getBlockTable(version - 1, errorLevel);
    ScanIterator iter = new ScanIterator(reader, version);

    // The table lookups take version - 1, while readSegmentHeader takes version itself.
    byte[] blocks = new byte[reader.codewordCount(version - 1)];
    // An out-of-range mask index raises ArrayIndexOutOfBoundsException, which the catch below
    // turns into DecodeException.
    MaskPattern mask = MaskPattern.MASKS[maskIndex];

    for (int blockIndex = 0, codewordCount = blocks.length; blockIndex < codewordCount; blockIndex++) {
      byte currentByte = 0;
      // Eight modules make one codeword, the first module being the most significant bit; a dark
      // module under a mask value of 1 reads as 0.
      for (int i = 0; i < 8; i++) {
        if (!iter.advance())
          throw new DecodeException("Data is unreadable.");
        currentByte <<= 1;

        currentByte |= mask.bitAt(iter.posX, iter.posY)
            ^ (matrix[iter.posX][iter.posY] ? 1 : 0);
      }
      blocks[blockIndex] = currentByte;
    }

    {
      // Remainder modules are stepped over; with the check that follows, the module count must
      // equal codewords times 8 plus the remainder exactly.
      int remainingBits = reader.remainderBitCount(version - 1);
      while (remainingBits > 0) {
        if (!iter.advance())
          throw new DecodeException("Data is unreadable.");
        remainingBits--;
      }
    }
    if (iter.advance())
      throw new DecodeException("Data is unreadable.");

    // Deinterleave blocks into groups of data blocks plus error correction
    // code blocks.
    {
      // blockTable holds the data bit count at [0] and the error correction bytes per block at
      // [1], then pairs of (block count, total bytes per block).
      int totalBlocks = 0;
      for (int i = 2; i < blockTable.length; i += 2)
        totalBlocks += blockTable[i];

      if (totalBlocks != 1) {
        int[] ends = new int[totalBlocks];
        int[] positions = new int[totalBlocks];

        char eccPerBlock = blockTable[1];
        byte[] newBlocks = new byte[blocks.length];

        {
          // ends[i] is where block i's data stops in newBlocks; e.g. eccPerBlock 2 with pairs
          // (1,5),(1,6) gives data sizes 3 and 4, ends [3,7] and positions [0,3].
          int dataEnd = 0;
          for (int blockTableIndex = 2, i = 0; blockTableIndex < blockTable.length; blockTableIndex += 2) {
            for (int it = blockTable[blockTableIndex]; it != 0; it--) {
              dataEnd += blockTable[blockTableIndex + 1] - eccPerBlock;
              ends[i++] = dataEnd;
            }
          }
        }

        for (int k = 1; k < positions.length; k++)
          positions[k] = ends[k - 1];

        // Hand out the bytes to the blocks in turn, first over the data
        // parts, then over the error correction parts.
        int readIndex = 0;
        int start = 0;
        boolean inEcc = false;
        deinterleave:
        while (true) {
          // A full block moves start past itself, which holds only while blocks are listed
          // shortest first. In the example, bytes go to blocks 0,1,0,1,0,1,1. When the last block
          // fills, block l's error correction run is placed at readIndex + l·eccPerBlock, after
          // all the data, and the second fill ends the loop.
          for (int k = start; k < positions.length; k++) {
            if (positions[k] >= ends[k]) {
              if ((start = k + 1) == positions.length) {
                if (inEcc)
                  break deinterleave;
                int next = readIndex;
                for (int l = 0; l < positions.length; l++) {
                  positions[l] = next;
                  next += eccPerBlock;
                  ends[l] = next;
                }
                inEcc = true;
                start = 0;
              }
            } else
              newBlocks[positions[k]++] = blocks[readIndex++];
          }
        }
        blocks = newBlocks;
      }
    }

    // Do error correction.
    ReedSolomonDecoder rsDecoder = new ReedSolomonDecoder(8, 285, 0, 1);

    {
      // ecIndex starts at the data byte count, the first error correction byte. Each block is
      // corrected in place, and a RuntimeException for an uncorrectable block is not caught by the
      // catch below.
      for (int wordIndex = 0, ecIndex = (blockTable[0] >> 3), blockTableIndex = 2; blockTableIndex < blockTable.length; blockTableIndex += 2) {
        char numDataBlocks = blockTable[blockTableIndex];
        int dataBlockSize = blockTable[blockTableIndex + 1] - blockTable[1];
        for (int it = numDataBlocks; it != 0; it--) {
          rsDecoder.decode(blocks, wordIndex, dataBlockSize,
        		  blocks, ecIndex, blockTable[1], null, 0);
          wordIndex += dataBlockSize;
          ecIndex += blockTable[1];
        }
      }
    }

    // Throws for an error correction level outside L, M, Q and H.
    "LMQH".charAt(errorLevel);

    // Decode the contents of the blocks.

    BitSource bits = new BitSource(blockTable[0]);
    // blockTable[0] is the number of data bits (excluding error correction bits)
    bits.appendBytes(blocks, 0, blockTable[0] >> 3);

    byte[] result = null;
    {
      // With 4 or fewer bits left the loop stops and returns what has been gathered so far.
      while (bits.available() > 4) {
        boolean fc1InEffect = false;
        int header;
        int mode;

        // The mode is in the upper 16 bits of the header, the character count in the lower 16.
        readHeader:
        while (true) {
          header = reader.readSegmentHeader(bits, version);
          mode = header >> 16;
          // Structured append, FNC1 and ECI are consumed before another header is read;
          // fc1InEffect resets for each segment, so FNC1 may appear once and ECI only before it.
          switch (mode) {
          case 0: // terminator
          case 1: // digits
          case 2: // alphanumeric
          case 4: // binary
          case 8: // Japanese
            break readHeader;
          case 3: // structured append header
            bits.readBits(20);
            continue;
          case 5: // FNC1 in first position
          case 9: // FNC1 in second position
            if (!fc1InEffect) {
              fc1InEffect = true;
              continue;
            }
            break;
          case 7: // ECI
            if (!fc1InEffect) {
              // The first byte 0xxxxxxx stands alone, 10xxxxxx takes one more byte and 110xxxxx
              // two more; e.g. 0x85 reads 8 more bits. The value is discarded.
              int i = bits.readBits(8);
              if ((i & 0x80) != 0) {
                if ((i & 0xC0) == 0x80)
                  bits.readBits(8);
                else if ((i & 0xE0) == 0xC0)
                  bits.readBits(16);
                else
                  throw new DecodeException("Invalid ECI number.");
              }
              continue;
            }
            break;
          default:
            break;
          }
          throw new DecodeException("Unrecognized mode or ECI.");
        }

        // A terminator returns the bytes so far, or null if none came before it.
        if (mode == 0)
          return result;

        int count = header & 0xffff;
        // Each Kanji character becomes two Shift JIS bytes, so the byte count doubles.
        if (mode == 8)
          count <<= 1;

        byte[] segment = new byte[count]; // A segment of data

        switch (mode)
        {
            case 8: {
                // pos advances twice per pass, once in the body and once by the loop.
                for (int pos = 0; pos < count; pos++) {
                    int kanjiValue = bits.readBits(13);
                    // Example: the value 192 gives (1 << 8) + 0 + 0x8140 = 0x8240; 8191 gives
                    // 0x2A7F + 0x8140 = 0xABBF, which is above 0x9FFC and so becomes 0xEBBF.
                    int sjisCode = (kanjiValue / 0x0c0) << 8;
                    sjisCode += kanjiValue % 0x0c0;
                    sjisCode += 0x08140;
                    if (sjisCode > 0x09ffc)
                        sjisCode += 0x04000;
                    segment[pos++] = (byte) (sjisCode >> 8);
                    segment[pos] = (byte) sjisCode;
                }
            }
            break;
            case 4: {
                int pos = 0;
                while (pos < count) {
                    segment[pos++] = (byte) bits.readBits(8);
                }
            }
            break;
        case 1: {
          int pos = 0;
          // Three digits fit in 10 bits, a single trailing digit in 4 and a trailing pair in 7;
          // e.g. count 5 reads 123 from 10 bits, then 45 from 7.
          int remainder = count % 3;
          int groupEnd = count - remainder;

          while (pos < groupEnd) {
            int digitValue = bits.readBits(10);

            segment[pos++] = (byte) ('0' + digitValue / 100);
            digitValue = digitValue % 100;
            segment[pos++] = (byte) ('0' + digitValue / 10);
            segment[pos++] = (byte) ('0' + digitValue % 10);
          }
          switch (remainder) {
            case 1: {
                segment[pos] = (byte) ('0' + bits.readBits(4));
            }
            break;
            case 2: {
                int pairValue = bits.readBits(7);
                segment[pos++] = (byte) ('0' + pairValue / 10);
                segment[pos] = (byte) ('0' + pairValue % 10);
            }
          }
        }
        break;
        case 2: {
            segment = decodeAlphanumeric(bits, segment);
        }
      }

      if (result == null)
        result = segment;
      else {
        byte[] newRet = new byte[result.length + segment.length];
        System.arraycopy(result, 0, newRet, 0, result.length);
        System.arraycopy(segment, 0, newRet, result.length, segment.length);
        result = newRet;
        }
      }
    }

    return result;

    } catch (ArrayIndexOutOfBoundsException e) {

    	throw new DecodeException("Error at decoding data");

    }
  }

  /**
   * Two characters share 11 bits as first·45 + second, so AB (10, 11) is 461. A first index of 45
   * or more, from the values 2025 to 2047, becomes a space, and an odd last character takes 6 bits
   * reduced mod 45.
   */
  private static byte[] decodeAlphanumeric(BitSource bits, byte[] segment) {
      final String char_map = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

      int count = segment.length;
      int i = 0;
      int limit = count & 0xfffffffe;
      while (i < limit) {
          int pairValue = bits.readBits(11);
          try {
              segment[i] = (byte) char_map.charAt(pairValue / 45);
          } catch (StringIndexOutOfBoundsException e) {
              segment[i] = ' ';
          }
          i++;
          segment[i++] = (byte) char_map.charAt(pairValue % 45);
      }
      if ((count & 1) != 0) {
          segment[i] = (byte) char_map.charAt(bits.readBits(6) % 45);
      }
      return segment;
  }

}

/*
 * Corrects byte codewords over GF(256) using log and exp tables built in the constructor. decode
 * computes syndromes across the data and error correction slices joined by SplitByteArray, seeds
 * the locator with any erasures and runs Berlekamp-Massey. It then finds the locator's roots by
 * Chien search, forms the evaluator polynomial, and XORs Forney magnitudes into the bytes in
 * place. In log form, modulus (255) stands for the log of zero.
 */
package grid;

public final class ReedSolomonDecoder {
  /**
   * modulus is 255, the size of the multiplicative group; logTable[0] = 255 and expTable[255] = 0
   * make it the zero sentinel.
   */
  private int modulus;
  private int zero;
  private int root;
  private int step;
  private int[] logTable;
  private int[] expTable;

  static {
    int[] primitivePolynomials = { 11, 19, 37, 67, 131, 301,
        529, 1033, 2053, 4201, 8219, 16427, 32771, 65581 };
  }

  /**
   * eccLength is the error correction byte count t, so up to t/2 errors can be corrected. Returns
   * the number of errors corrected, or 0 when all syndromes vanish. Throws RuntimeException when
   * the locator's roots do not match its degree. erasures holds erasureCount known error
   * locations (255 - dataLength - t + index) and receives the locations found.
   */
  public final int decode(byte[] data, int dataOffset, int dataLength, byte[] ecc,
      int eccOffset, int eccLength, int[] erasures, int erasureCount) {
    SplitByteArray splitArray = new SplitByteArray(this, data, dataOffset, dataLength,
        ecc, eccOffset);
    int t = eccLength;
    int totalLength = dataLength + t;

    int[] lambda = new int[t + 1];
    int[] syndromes = new int[t];
    int[] correction = new int[t + 1];
    int[] nextLambda = new int[t + 1];
    int[] omega = new int[t + 1];
    int[] roots = new int[t];
    int[] register = new int[t + 1];
    int[] errorLocations = new int[t];

    // Local copies of the lookup tables and parameters.
    int[] log = logTable;
    int[] exp = expTable;
    int root = this.root;
    int step = this.step;
    int zero = this.zero;

    // Syndromes.
    {
      // Horner evaluation of the received word at α^((zero + b)·root), first byte as the highest
      // coefficient; a zero partial sum is handled apart because its log is the sentinel.
      for (int b = 0; b < t; b++) {
        syndromes[b] = splitArray.getByte(0);
      }
      for (int a = 1; a < totalLength; a++) {
        for (int b = 0; b < t; b++) {
          if (syndromes[b] == 0) {
            syndromes[b] = splitArray.getByte(a);
          } else {
            syndromes[b] = splitArray.getByte(a) ^ exp[(
                log[syndromes[b]] + (zero + b) * root) % modulus];
          }
        }
      }
      int c = 0;
      for (int a = 0; a < t; a++) {
        c |= syndromes[a];
        syndromes[a] = log[syndromes[a]];
      }
      if (c == 0)
        return 0;
    }
    lambda[0] = 1;
    {
      if (erasureCount > 0) {
        // lambda becomes the product of (1 + α^(root·(254 − location))·x) over the given
        // locations; with none, lambda stays 1.
        lambda[1] = exp[root * ((modulus - 1) - erasures[0]) % modulus];

        for (int b = 1; b < erasureCount; b++) {
          int f = root * ((modulus - 1) - erasures[b]) % modulus;
          for (int a = b + 1; a > 0; a--) {
            int gf = log[lambda[a - 1]];
            if (gf != modulus) {
              lambda[a] ^= exp[(f + gf) % modulus];
            }
          }
        }
      }
    }
    // correction holds the correction polynomial in log form.
    for (int d = 0; d <= t; d++) {
      correction[d] = log[lambda[d]];
    }
    // Berlekamp-Massey.
    {
      int e = erasureCount;
      int f = erasureCount;
      // Iteration e takes the discrepancy g from lambda and the syndromes. If g is zero,
      // correction is only shifted by x. Otherwise lambda gains Δ·x·correction, and when 2f ≤ e +
      // erasureCount − 1 the length f becomes e + erasureCount − f and correction becomes the old
      // lambda divided by Δ.
      while (++e <= t) {
        int g = 0;
        for (int h = 0; h < e; h++) {
          if (lambda[h] != 0 && syndromes[(e - h) - 1] != modulus) {
            g ^= exp[(
                log[lambda[h]] + syndromes[(e - h) - 1]) % modulus];
          }
        }
        int h = log[g];
        if (h == modulus) {
          System.arraycopy(correction, 0, correction, 1, t);
          correction[0] = modulus;
        } else {
          nextLambda[0] = lambda[0];
          for (int i = 0; i < t; i++) {
            if (correction[i] != modulus) {
              nextLambda[i + 1] = lambda[i + 1] ^ exp[(h + correction[i]) % modulus];
            } else {
              nextLambda[i + 1] = lambda[i + 1];
            }
          }

          if ((f << 1) <= (e + erasureCount) - 1) {
            f = (e + erasureCount) - f;
            for (int i = 0; i <= t; i++) {
              if (lambda[i] == 0) {
                correction[i] = modulus;
              } else {
                correction[i] = (log[lambda[i]] - h + modulus) % modulus;
              }
            }
          } else {
            System.arraycopy(correction, 0, correction, 1, t);
            correction[0] = modulus;
          }
          System.arraycopy(nextLambda, 0, lambda, 0, t + 1);
        }
      }
    }
    // lambda goes to log form, and j ends as its degree, the highest index not holding the
    // sentinel.
    int j = 0;
    for (int h = 0; h <= t; h++) {
      lambda[h] = log[lambda[h]];
      if (lambda[h] != modulus) {
        j = h;
      }
    }
    System.arraycopy(lambda, 1, register, 1, t);
    // Chien search for the roots of the error locator.
    int i = 0;
    {
      // register[h] holds log(lambda[h]) + h·d, so g is the locator evaluated at α^d; with step 1,
      // f equals d − 1 and is recorded as each root's error location.
      int d = 1;
      int f = step - 1;
      while (d <= modulus) {
        int g = 1;
        for (int h = j; h > 0; h--) {
          if (register[h] != modulus) {
            register[h] = (register[h] + h) % modulus;
            g ^= exp[register[h]];
          }
        }
        if (g == 0) {
          roots[i] = d;
          errorLocations[i] = f;
          i++;
          if (i == j)
            break;
        }
        d++;
        f = (f + step) % modulus;
      }
      if (j != i) {
        throw new RuntimeException("Uncorrectable errors found.");
      }
    }
    int degOmega = j - 1;
    {
      // omega is the syndrome polynomial times lambda, cut below degree j and kept in log form.
      for (int b = 0; b <= degOmega; b++) {
        int a = 0;
        for (int c = b; c >= 0; c--) {
          if (syndromes[b - c] != modulus && lambda[c] != modulus) {
            a ^= exp[(syndromes[b - c] + lambda[c]) % modulus];
          }
        }
        omega[b] = log[a];
      }
    }
    // Forney: error values at the found locations.
    for (int d = i - 1; d >= 0; d--) {
      int a = 0;
      int b = 0;
      // With zero at 0, c is α^(−roots[d]). b evaluates omega and a sums only the odd-index lambda
      // terms, the formal derivative in characteristic 2; the byte is XORed with b·c/a, taken
      // through logs.
      int c = exp[(roots[d] * (zero - 1) + modulus) % modulus];
      for (int e = degOmega; e >= 0; e--) {
        if (omega[e] != modulus) {
          b ^= exp[(omega[e] + (e * roots[d])) % modulus];
        }
      }
      int limit = j < t - 1 ? j : t - 1;
      for (int e = limit & ~1; e >= 0; e -= 2) {
        if (lambda[e + 1] != modulus) {
          a ^= exp[(lambda[e + 1] + (e * roots[d])) % modulus];
        }
      }
      // Locations below 255 − totalLength fall outside a shortened codeword and are skipped; e.g.
      // totalLength 26 maps locations 229 to 254 onto bytes 0 to 25.
      if (b != 0 && errorLocations[d] >= modulus - totalLength) {
        int g = errorLocations[d] - (modulus - totalLength);
        splitArray.xorByte(g, exp[(
            log[b] + log[c] + modulus - log[a]) % modulus]);
      }
    }
    if (erasures != null) {
      for (int a = 0; a < i; a++) {
        erasures[a] = errorLocations[a];
      }
    }
    return i;
  }

  /**
   * The parameters are not used: the field is always GF(256) with the
   * polynomial 0x11d.
   */
  public ReedSolomonDecoder(int symbolSize, int polynomial, int k, int length) {
    int b = 1;

    modulus = 255;

    logTable = new int[256];
    expTable = new int[256];

    logTable[0] = modulus;
    expTable[modulus] = 0;

    int m = 0;
    // Each step multiplies by α = 2 and reduces by 0x11d on overflow, e.g. 0x80 gives 0x100 ^
    // 0x11d = 0x1d; after 255 steps b must be back at 1.
    while (m < modulus) {
      logTable[b] = m;
      expTable[m] = b;
      int next = b << 1;
      if ((next & 0x100) != 0) {
        next ^= 0x11d;
      }
      b = next & modulus;
      m++;
    }
    if (b != 1) {
      throw new RuntimeException("Not a primitve polynomial.");
    }
    zero = 0;
    root = 1;
    step = 1;
  }
}

/*
 * Corrects up to three wrong bits of a 15-bit word in place, with EXP_TABLE and LOG_TABLE as
 * paired lookups: values add by XOR and multiply by summing their LOG_TABLE indices mod 15.
 * correctErrors computes six syndromes, builds an error locator of degree at most 3 by the
 * Berlekamp iteration, finds its roots with the Chien search and flips the bit each root points
 * to. It returns 0 when all syndromes are zero, the number of flipped bits on success, and throws
 * a RuntimeException otherwise.
 */
package grid;

public final class BchDecoder {
   private static int[] EXP_TABLE = new int[]{1, 2, 4, 8, 3, 6, 12, 11, 5, 10, 7, 14, 15, 13, 9};
   private static int[] LOG_TABLE = new int[]{-1, 0, 1, 4, 2, 8, 5, 10, 3, 14, 9, 7, 6, 13, 11, 12};

   /**
    * Only bits[0] to bits[14] are read, and any nonzero entry counts as set; each corrected entry
    * is XORed with 1 in place.
    */
   public static int correctErrors(int[] bits) {
      int[] discrepancy = new int[16];
      int[] degree = new int[16];
      int[] stepDifference = new int[16];
      int[] roots = new int[16];
      int[] errorPositions = new int[16];
      // Only indexes 1 to 6 are used; after the loop each holds the LOG_TABLE index of its sum, or
      // -1 when the sum is zero.
      int[] syndromes = new int[7];
      int[] register = new int[4];
      // Row i holds the locator after step i; rows left behind are turned into LOG_TABLE form
      // because the update reads them as indices.
      int[][] locator = new int[16][16];
      int hasError = 0;

      for (int k = 1; k <= 6; ++k) {
         syndromes[k] = 0;

         for (int n = 0; n < 15; ++n) {
            if (bits[n] != 0) {
               // Bit n adds EXP_TABLE[k * n % 15]; for k = 2 and n = 9 that is entry 3.
               syndromes[k] ^= EXP_TABLE[k * n % 15];
            }
         }

         if (syndromes[k] != 0) {
            hasError = 1;
         }

         syndromes[k] = LOG_TABLE[syndromes[k]];
      }

      if (hasError == 0) {
         return 0;
      }

      // Berlekamp iteration for the error locator polynomial
      discrepancy[0] = 0;
      discrepancy[1] = syndromes[1];
      locator[0][0] = 0;
      locator[1][0] = 1;

      for (int k = 1; k < 6; ++k) {
         locator[0][k] = -1;
         locator[1][k] = 0;
      }

      degree[0] = 0;
      degree[1] = 0;
      stepDifference[0] = -1;
      stepDifference[1] = 0;
      int step = 1;

      do {
         // -1 is the zero marker, so with no discrepancy the locator carries over unchanged.
         if (discrepancy[step] == -1) {
            degree[step + 1] = degree[step];

            for (int k = 0; k <= degree[step]; ++k) {
               locator[step + 1][k] = locator[step][k];
               locator[step][k] = LOG_TABLE[locator[step][k]];
            }
         } else {
            int previous;
            for (previous = step - 1; discrepancy[previous] == -1 && previous > 0; --previous) {
            }

            if (previous > 0) {
               int candidate = previous;

               // Among earlier steps with a nonzero discrepancy, takes the one with the largest
               // stepDifference; ties keep the later step.
               do {
                  --candidate;
                  if (discrepancy[candidate] != -1 && stepDifference[previous] < stepDifference[candidate]) {
                     previous = candidate;
                  }
               } while (candidate > 0);
            }

            // The new degree is the larger of the current one and degree[previous] + step -
            // previous; degree 1 at step 2 against degree 0 at step 0 gives 2.
            if (degree[step] > degree[previous] + step - previous) {
               degree[step + 1] = degree[step];
            } else {
               degree[step + 1] = degree[previous] + step - previous;
            }

            for (int k = 0; k < 6; ++k) {
               locator[step + 1][k] = 0;
            }

            for (int k = 0; k <= degree[previous]; ++k) {
               if (locator[previous][k] != -1) {
                  // Index sums multiply, so this adds discrepancy[step] / discrepancy[previous]
                  // times x^(step - previous) times the older locator; the + 15 keeps the sum
                  // non-negative.
                  locator[step + 1][k + step - previous] = EXP_TABLE[(discrepancy[step] + 15 - discrepancy[previous] + locator[previous][k]) % 15];
               }
            }

            for (int k = 0; k <= degree[step]; ++k) {
               locator[step + 1][k] ^= locator[step][k];
               locator[step][k] = LOG_TABLE[locator[step][k]];
            }
         }

         ++step;
         stepDifference[step] = step - 1 - degree[step];
         if (step <= 6) {
            if (syndromes[step] != -1) {
               // The next discrepancy is this step's syndrome plus each locator coefficient k
               // times the syndrome k places earlier, stored in log form.
               discrepancy[step] = EXP_TABLE[syndromes[step]];
            } else {
               discrepancy[step] = 0;
            }

            for (int k = 1; k <= degree[step]; ++k) {
               if (syndromes[step - k] != -1 && locator[step][k] != 0) {
                  discrepancy[step] ^= EXP_TABLE[(syndromes[step - k] + LOG_TABLE[locator[step][k]]) % 15];
               }
            }

            discrepancy[step] = LOG_TABLE[discrepancy[step]];
         }
      } while (step <= 6 && degree[step] <= 3);

      // A locator of degree above 3 is not corrected and falls through to the exception.
      if (degree[step] <= 3) {
         int errorCount = degree[step];
         int found = 0;

         for (int k = 0; k <= errorCount; ++k) {
            locator[step][k] = LOG_TABLE[locator[step][k]];
         }

         for (int k = 1; k <= errorCount; ++k) {
            register[k] = locator[step][k];
         }

         // Chien search for the roots of the locator polynomial
         for (int k = 1; k <= 15; ++k) {
            int sum = 1;

            for (int j = 1; j <= errorCount; ++j) {
               if (register[j] != -1) {
                  // register[j] now holds the log of coefficient j plus j * k, so sum is the
                  // locator evaluated at the point whose log is k.
                  register[j] = (register[j] + j) % 15;
                  sum ^= EXP_TABLE[register[j]];
               }
            }

            if (sum == 0) {
               roots[found] = k;
               // Root k marks bit 15 - k: k = 1 gives bit 14 and k = 15 gives bit 0.
               errorPositions[found] = 15 - k;
               ++found;
            }
         }

         // Bits are flipped only when the number of roots equals the degree.
         if (found == errorCount) {
            for (int k = 0; k < errorCount; ++k) {
               bits[errorPositions[k]] ^= 1;
            }

            return errorCount;
         }
      }

      throw new RuntimeException("Uncorrectable errors found.");
   }
}

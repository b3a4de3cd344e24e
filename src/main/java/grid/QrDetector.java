/*
 * Finds three finder patterns in a binarized image, derives the four outer corners and the number
 * of cells per side, and samples every cell into a boolean grid. The constructor sets an optional
 * deadline and calls the inherited findBestThreshold; evaluate stores each DecodeException in
 * error, which the constructor rethrows once that call returns. evaluate runs findFinderPatterns,
 * then side tracing and corner walks, then computeDimension and measureSize, reporting progress
 * through status or 100. The finder centres, corners, moduleSize and dimension are fields written
 * by evaluate and read by sampleBits, so sampleBits depends on a successful evaluate having run
 * first.
 */
package grid;

import java.util.Vector;

final class QrDetector extends Binarizer {
   private Marker callback;
   private ScalableBitMatrix binarized;
   private Point2 topRight;
   private Point2 topLeft;
   private Point2 bottomLeft;
   private Point2 bottomLeftCorner;
   private Point2 fourthCorner;
   private Point2 topRightCorner;
   private Point2 topLeftCorner;
   /**
    * Progress of the latest evaluate: 0, 1 or 2 when finder detection fails with none, one, or any
    * other wrong count, 4 after three finders, 5 once the corner finder is known and 7 once the
    * corners are found.
    */
   private int status;
   private int retryThreshold;
   /**
    * Cells per side, always 13 plus a multiple of 4 as computed below; sampleBits sizes its grid
    * by it.
    */
   private int dimension;
   /**
    * Step length handed to every countRun call: the narrowest finder run width shifted right by 4,
    * clamped to 2 through 5.
    */
   private int moduleSize;
   /**
    * Set by a failed evaluate and cleared by a successful one; the constructor throws whatever is
    * left after findBestThreshold.
    */
   private DecodeException error;
   /**
    * Absolute time in milliseconds after which evaluate throws, or -1 when timeoutMillis is below
    * 1, which turns the check off.
    */
   private long deadline;

   QrDetector(PixelSource source, int left, int top, int width, int height, Marker marker, int timeoutMillis, int retryThreshold) throws DecodeException {
      super(source, left, top, width, height);
      this.topRight = new Point2();
      this.topLeft = new Point2();
      this.bottomLeft = new Point2();
      this.bottomLeftCorner = new Point2();
      this.fourthCorner = new Point2();
      this.topRightCorner = new Point2();
      this.topLeftCorner = new Point2();
      this.callback = marker;
      if (timeoutMillis >= 1) {
         this.deadline = System.currentTimeMillis() + timeoutMillis;
      } else {
         this.deadline = -1L;
      }

      this.retryThreshold = retryThreshold;
      super.findBestThreshold();
      if (this.error != null) {
         throw this.error;
      }
   }

   public final int evaluate(ScalableBitMatrix matrix, int attempt) {
      // The timeout is a RuntimeException, so it passes the DecodeException handler below and
      // leaves evaluate.
      if (this.deadline > 0L && System.currentTimeMillis() > this.deadline) {
         throw new RuntimeException("Timeout!");
      } else {
         try {
            this.binarized = matrix;
            this.findFinderPatterns();
            Point2 rightPoint = new Point2();
            Point2 rightEdge = new Point2();
            Point2 bottomPoint = new Point2();
            Point2 bottomEdge = new Point2();
            // first guess of the fourth corner: complete the parallelogram of the finders
            rightPoint.x = this.bottomLeft.x + (this.topRight.x - this.topLeft.x);
            rightPoint.y = this.bottomLeft.y + (this.topRight.y - this.topLeft.y);
            // Two sides traced with snapToEdge toward the parallelogram guess meet at crossing;
            // tracing again from crossing without snapping gives outerCorner, which becomes
            // fourthCorner.
            Point2 crossing = this.traceSide(this.binarized, rightPoint, this.topRight, this.topLeft, true).intersect(this.traceSide(this.binarized, rightPoint, this.bottomLeft, this.topLeft, true));
            Point2 outerCorner = this.traceSide(this.binarized, crossing, this.topRight, this.topLeft, false).intersect(this.traceSide(this.binarized, crossing, this.bottomLeft, this.topLeft, false));
            outerCorner.copyTo(this.fourthCorner);
            try {
               LineWalker walker = new ExtrapolatedPattern(this.binarized, this.topRight, this.bottomLeft);
               // Only the point from the third countRun of each walk is kept; the first two are
               // overwritten.
               walker.countRun(rightPoint, this.moduleSize);
               walker.countRun(rightPoint, this.moduleSize);
               // The third run end lands in topRightCorner, which is only scratch here until it is
               // overwritten below.
               walker.countRun(this.topRightCorner, this.moduleSize);
               // The new target makes the walk from topRight run parallel to topRightCorner to
               // fourthCorner.
               rightPoint.x = this.fourthCorner.x + this.topRight.x - this.topRightCorner.x;
               rightPoint.y = this.fourthCorner.y + this.topRight.y - this.topRightCorner.y;
               walker = new ExtrapolatedPattern(this.binarized, this.topRight, rightPoint);
               walker.countRun(rightPoint, this.moduleSize);
               walker.countRun(rightPoint, this.moduleSize);
               walker.countRun(rightPoint, this.moduleSize);
               walker = new ExtrapolatedPattern(this.binarized, this.topRight, this.topLeft);
               walker.countRun(rightEdge, this.moduleSize);
               walker.countRun(rightEdge, this.moduleSize);
               walker.countRun(rightEdge, this.moduleSize);
               walker = new ExtrapolatedPattern(this.binarized, this.bottomLeft, this.topRight);
               walker.countRun(bottomPoint, this.moduleSize);
               walker.countRun(bottomPoint, this.moduleSize);
               walker.countRun(this.bottomLeftCorner, this.moduleSize);
               // Same construction from bottomLeft: bottomLeftCorner holds a run end only until
               // the corners are computed, and the new bottomPoint makes the walk run parallel to
               // bottomLeftCorner to fourthCorner.
               bottomPoint.x = this.fourthCorner.x + this.bottomLeft.x - this.bottomLeftCorner.x;
               bottomPoint.y = this.fourthCorner.y + this.bottomLeft.y - this.bottomLeftCorner.y;
               walker = new ExtrapolatedPattern(this.binarized, this.bottomLeft, bottomPoint);
               walker.countRun(bottomPoint, this.moduleSize);
               walker.countRun(bottomPoint, this.moduleSize);
               walker.countRun(bottomPoint, this.moduleSize);
               walker = new ExtrapolatedPattern(this.binarized, this.bottomLeft, this.topLeft);
               walker.countRun(bottomEdge, this.moduleSize);
               walker.countRun(bottomEdge, this.moduleSize);
               walker.countRun(bottomEdge, this.moduleSize);
               // crossing and outerCorner are reused to hold the walk ends from topLeft toward
               // topRight and toward bottomLeft.
               walker = new ExtrapolatedPattern(this.binarized, this.topLeft, this.topRight);
               walker.countRun(crossing, this.moduleSize);
               walker.countRun(crossing, this.moduleSize);
               walker.countRun(crossing, this.moduleSize);
               walker = new ExtrapolatedPattern(this.binarized, this.topLeft, this.bottomLeft);
               walker.countRun(outerCorner, this.moduleSize);
               walker.countRun(outerCorner, this.moduleSize);
               walker.countRun(outerCorner, this.moduleSize);
               // bottomLeftCorner, topRightCorner and topLeftCorner are reused. From here on they
               // and fourthCorner are the four corners used by sampleBits.
               LineSegment topSide = new LineSegment(outerCorner, rightPoint);
               LineSegment rightSide = new LineSegment(rightEdge, this.fourthCorner);
               LineSegment leftSide = new LineSegment(crossing, bottomPoint);
               // Each corner is the intersection of two lines that join walk ends taken from
               // different finders; fourthCorner lies on rightSide and on the bottom line.
               leftSide.intersect(new LineSegment(bottomEdge, this.fourthCorner)).copyTo(this.bottomLeftCorner);
               topSide.intersect(rightSide).copyTo(this.topRightCorner);
               leftSide.intersect(topSide).copyTo(this.topLeftCorner);
               this.status = 7;
            } catch (Exception e) {
               // Every exception in this block, runtime ones included, becomes this single
               // DecodeException.
               throw new DecodeException("CANT_DETECT_CORNERS");
            }

            // Two estimates, with the roles of topRightCorner and bottomLeftCorner swapped.
            int firstDimension = computeDimension(this.binarized, this.topLeftCorner, this.topRightCorner, this.bottomLeftCorner, this.fourthCorner);
            int secondDimension = computeDimension(this.binarized, this.topLeftCorner, this.bottomLeftCorner, this.topRightCorner, this.fourthCorner);
            if (firstDimension != secondDimension) {
               // estimates disagree: keep the one closer to the sizes measured along both sides
               int rightSize = measureSize(this.binarized, this.topLeft, this.topRight, this.bottomLeft, this.topRightCorner, this.fourthCorner, this.moduleSize);
               int bottomSize = measureSize(this.binarized, this.topLeft, this.bottomLeft, this.topRight, this.bottomLeftCorner, this.fourthCorner, this.moduleSize);
               // Sums the absolute differences from both measured sizes, and a tie keeps
               // firstDimension. With estimates 25 and 29, measured sizes 29 and 29 give 8 against
               // 0, so 29 is taken.
               if ((rightSize > firstDimension ? rightSize - firstDimension : firstDimension - rightSize) + (bottomSize > firstDimension ? bottomSize - firstDimension : firstDimension - bottomSize) > (rightSize > secondDimension ? rightSize - secondDimension : secondDimension - rightSize) + (bottomSize > secondDimension ? bottomSize - secondDimension : secondDimension - bottomSize)) {
                  firstDimension = secondDimension;
               }
            }

            this.dimension = firstDimension;
            this.error = null;
            // Success returns 100, the same value returned for any failure once attempt exceeds
            // retryThreshold; error is null only in the first case.
            return 100;
         } catch (DecodeException e) {
            this.error = e;
            if (attempt > this.retryThreshold) {
               return 100;
            } else {
               return this.status;
            }
         }
      }
   }

   /**
    * Locates candidates where a horizontal and a vertical 1:1:3:1:1 stack cross, reduces them to
    * three, then names topLeft, topRight and bottomLeft; each failure sets status before throwing.
    */
   private final void findFinderPatterns() throws DecodeException {
      Vector runs = new Vector();
      int width = this.binarized.getScaledWidth();
      int height = this.binarized.getScaledHeight();
      int[] counts = new int[5];
      int index = 0;
      int shift = -1;
      int largest = height > width ? height : width;

      // shift ends as 30 minus the index of the highest set bit of largest, the biggest left shift
      // that keeps values up to largest positive; largest = 640 gives 21.
      for (int mask = Integer.MIN_VALUE; mask != 0 && (largest & mask) == 0; mask >>= 1) {
         ++shift;
      }

      boolean lastBlack = false;

      // horizontal scan for 1:1:3:1:1 runs
      for (int y = 0; y < height; ++y) {
         for (int x = 0; x < width; ++x) {
            boolean black;
            // counts is a ring of the last five run lengths with index at the newest; a colour
            // change closes that run.
            if ((black = this.binarized.test(x, y)) == lastBlack) {
               ++counts[index];
            } else {
               int length;
               // Checked only when a black run ends, so the five runs alternate black, white,
               // black, white, black; the segment spans all five and ends at x.
               if (!black && (length = checkFinderRatio(counts, index, shift)) > 0) {
                  runs.addElement(new LineSegment(x - length, y, x, y));
               }

               index = (index + 1) % 5;
               counts[index] = 1;
               lastBlack = black;
            }
         }

         index = 0;
         counts[0] = 0;
         counts[4] = 0;
      }

      // mergeRuns also empties runs, so the vertical scan can refill the same Vector.
      Vector horizontal = mergeRuns(runs);

      // vertical scan, stored with swapped coordinates
      for (int x = 0; x < width; ++x) {
         for (int y = 0; y < height; ++y) {
            boolean black;
            if ((black = this.binarized.test(x, y)) == lastBlack) {
               ++counts[index];
            } else {
               int length;
               if (!black && (length = checkFinderRatio(counts, index, shift)) > 0) {
                  // Column runs store y in x1 and x2 and the column x in y1 and y2, so mergeRuns
                  // handles both lists alike.
                  runs.addElement(new LineSegment(y - length, x, y, x));
               }

               index = (index + 1) % 5;
               counts[index] = 1;
               lastBlack = black;
            }
         }

         index = 0;
         counts[0] = 0;
         counts[4] = 0;
      }

      Vector vertical = mergeRuns(runs);
      Point2[] centers = new Point2[6];
      int[] horizontalWidths = new int[6];
      int[] verticalWidths = new int[6];
      int found = 0;

      for (int h = 0; h < horizontal.size(); ++h) {
         LineSegment row = (LineSegment)horizontal.elementAt(h);

         for (int v = 0; v < vertical.size(); ++v) {
            LineSegment column = (LineSegment)vertical.elementAt(v);
            // A row and a column cross when the row's y lies strictly inside the column's y range
            // and the column's x strictly inside the row's x range; their crossing is the
            // candidate centre.
            if (row.y1 > column.x1 && row.y1 < column.x2 && column.y1 > row.x1 && column.y1 < row.x2) {
               // Only six candidates are stored, but found keeps counting, so more than six ends
               // below with status 2.
               if (found < 6) {
                  horizontalWidths[found] = row.x2 - row.x1;
                  verticalWidths[found] = column.x2 - column.x1;
                  centers[found] = new Point2(column.y1, row.y1);
               }

               ++found;
            }
         }
      }

      if (found > 3 && found <= 6) {
         // keep the three candidates with the most similar aspect ratios
         int[] ratios = new int[found];

         for (int k = 0; k < ratios.length; ++k) {
            // Width ratio in fixed point with 15 fraction bits; equal widths give 32768.
            ratios[k] = (horizontalWidths[k] << 15) / verticalWidths[k];
         }

         // Insertion sort by ratio, moving the centre and both widths along so the arrays stay
         // aligned.
         for (int k = 1; k < found; ++k) {
            int ratio = ratios[k];
            Point2 center = centers[k];
            int horizontalWidth = horizontalWidths[k];
            int verticalWidth = verticalWidths[k];
            int j;
            for (j = k - 1; j >= 0 && ratios[j] > ratio; --j) {
               ratios[j + 1] = ratios[j];
               centers[j + 1] = centers[j];
               horizontalWidths[j + 1] = horizontalWidths[j];
               verticalWidths[j + 1] = verticalWidths[j];
            }

            ratios[j + 1] = ratio;
            centers[j + 1] = center;
            horizontalWidths[j + 1] = horizontalWidth;
            verticalWidths[j + 1] = verticalWidth;
         }

         int best = 0;
         int smallestSpread = Integer.MAX_VALUE;

         // Picks the three neighbours in sorted order with the narrowest ratio span; ratios 30000,
         // 32000, 33000, 50000 give spans 3000 and 18000, so best is 0.
         for (int k = 0; k < found - 2; ++k) {
            int spread;
            if ((spread = ratios[k + 2] - ratios[k]) < smallestSpread) {
               smallestSpread = spread;
               best = k;
            }
         }

         centers[0] = centers[best];
         centers[1] = centers[best + 1];
         centers[2] = centers[best + 2];
         for (int k = 0; k < 3; ++k) {
            horizontalWidths[k] = horizontalWidths[best + k];
            verticalWidths[k] = verticalWidths[best + k];
         }
         found = 3;
      }

      if (found != 3) {
         if (found == 0) {
            this.status = 0;
         } else if (found == 1) {
            this.status = 1;
         } else {
            this.status = 2;
         }

         throw new DecodeException("Can't detect Finders(" + found + ")");
      }

      this.status = 4;
      int minWidth = Integer.MAX_VALUE;

      for (int k = 0; k < 3; ++k) {
         if (horizontalWidths[k] < minWidth) {
            minWidth = horizontalWidths[k];
         }

         if (verticalWidths[k] < minWidth) {
            minWidth = verticalWidths[k];
         }
      }

      // A minimum width of 40 gives 2; below 32 the step would drop under 2, so scaling is
      // switched on instead.
      this.moduleSize = minWidth >> 4;
      if (this.moduleSize < 2) {
         this.moduleSize = 2;
         // Centres found before scaling are doubled together with enableScale.
         this.binarized.enableScale();

         for (int k = 0; k < 3; ++k) {
            centers[k].x <<= 1;
            centers[k].y <<= 1;
         }
      } else if (this.moduleSize > 5) {
         this.moduleSize = 5;
      }

      // find the finder that sits at the corner of the code
      int corner = -1;
      Point2 nearEdge = new Point2();
      Point2 farEdge = new Point2();

      // Tests each centre as the corner finder, walking from c toward each of the other two in
      // turn.
      for (int c = 0; c < 3 && corner == -1; ++c) {
         for (int pass = 0; pass < 2; ++pass) {
            int x = centers[c].x;
            int y = centers[c].y;
            int other;
            int opposite;
            if (pass == 0) {
               other = (c + 1) % 3;
               opposite = (c + 2) % 3;
            } else {
               other = (c + 2) % 3;
               opposite = (c + 1) % 3;
            }

            try {
               LineWalker walker = new LineWalker(this.binarized, x, y, centers[other].x, centers[other].y);
               walker.countRun(nearEdge, this.moduleSize);
               walker.countRun(farEdge, this.moduleSize);
               int midX = (nearEdge.x + farEdge.x) / 2;
               int midY = (nearEdge.y + farEdge.y) / 2;
               // The target is the opposite centre shifted by the offset from c to mid, so the
               // second walk runs parallel to the line from c to that centre.
               int targetX = centers[opposite].x + (midX - x);
               int targetY = centers[opposite].y + (midY - y);
               walker = new LineWalker(this.binarized, midX, midY, targetX, targetY);
               walker.countRun(nearEdge, this.moduleSize);
               walker.countRun(farEdge, this.moduleSize);
               // Squared distance from mid to the first run end over the squared length of the
               // next run; equal points divide by zero, which the catch treats as a skipped pass.
               int ratio = ((nearEdge.x - midX) * (nearEdge.x - midX) + (nearEdge.y - midY) * (nearEdge.y - midY)) / ((farEdge.x - nearEdge.x) * (farEdge.x - nearEdge.x) + (farEdge.y - nearEdge.y) * (farEdge.y - nearEdge.y));
               // A ratio below 4 rejects c outright, skipping its remaining pass.
               if (ratio < 4) {
                  break;
               }
            } catch (Exception e) {
               continue;
            }

            // c is taken only when pass 1 completes with a ratio of at least 4 and pass 0 did not
            // reject it; a pass 0 that threw does not block it.
            if (pass == 1) {
               corner = c;
            }
         }
      }

      if (corner == -1) {
         throw new DecodeException("Can't detect finders'positions");
      }

      this.status = 5;
      int right = (corner + 1) % 3;
      int bottom = (corner + 2) % 3;
      // Orders the neighbours by the sign of the cross product of right minus corner and bottom
      // minus corner: with corner (0,0), right (10,0) and bottom (0,10) it is 100 - 0, not
      // negative, so no swap.
      if ((centers[right].x - centers[corner].x) * (centers[bottom].y - centers[corner].y) < (centers[right].y - centers[corner].y) * (centers[bottom].x - centers[corner].x)) {
         int swap = right;
         right = bottom;
         bottom = swap;
      }

      centers[right].copyTo(this.topRight);
      centers[corner].copyTo(this.topLeft);
      centers[bottom].copyTo(this.bottomLeft);
   }

   /**
    * Builds a side line from a start point found by three runs from finder toward pivot, to an end
    * found by sweeping from origin along the finder-minus-pivot direction.
    */
   private final LineSegment traceSide(ScalableBitMatrix matrix, Point2 origin, Point2 finder, Point2 pivot, boolean snapToEdge) throws DecodeException {
      int skip = 0;
      Point2 start = new Point2();
      Point2 end = new Point2();
      Point2 scratch = new Point2();

      try {
         LineWalker walker = new ExtrapolatedPattern(matrix, finder, pivot);
         walker.countRun(start, this.moduleSize);
         walker.countRun(start, this.moduleSize);
         walker.countRun(start, this.moduleSize);
         // Snapping advances at most moduleSize - 1 steps until advance returns true, then
         // retreats one step; an exception leaves the walker where it stopped.
         if (snapToEdge) {
            try {
               int steps = this.moduleSize;

               // step on until the walker reports an edge, then go back one step
               while (--steps > 0) {
                  if (walker.advance()) {
                     walker.retreat();
                     break;
                  }
               }
            } catch (Exception ignored) {
            }

            start = walker.currentPoint();
         } else {
            // Without snapping, each probe later skips a quarter of the Chebyshev distance from
            // origin to start before counting.
            skip = LineWalker.chebyshevDistance(origin, start) >> 2;
         }
      } catch (Exception e) {
         // Failures here are only printed, so start keeps whatever point was last written into it.
         e.printStackTrace();
      }

      int attempts = 1000;

      try {
         // Only tests whether a run is found from start toward origin; a failure switches to the
         // opposite-direction search.
         new LineWalker(matrix, start, origin).countRun(end, this.moduleSize);
         LineWalker walker = new LineWalker(matrix, origin.x, origin.y, origin.x + (finder.x - pivot.x), origin.y + (finder.y - pivot.y));

         // end advances one step per attempt, and the loop stops at the first end for which
         // advancing or probing throws, leaving end there, or after 999 attempts.
         while (--attempts > 0) {
            try {
               walker.advance();
               end = walker.currentPoint();
               LineWalker probe = new LineWalker(matrix, start, end);

               for (int k = 0; k < skip; ++k) {
                  probe.advance();
               }

               probe.countRun(scratch, this.moduleSize);
            } catch (Exception e) {
               break;
            }
         }
      } catch (Exception e) {
         // the origin is outside the code: search in the opposite direction
         LineWalker walker = new LineWalker(matrix, origin.x, origin.y, origin.x - (finder.x - pivot.x), origin.y - (finder.y - pivot.y));

         while (--attempts > 0) {
            try {
               walker.advance();
               end = walker.currentPoint();
               LineWalker probe = new LineWalker(matrix, start, end);

               for (int k = 0; k < skip; ++k) {
                  probe.advance();
               }

               probe.countRun(scratch, this.moduleSize);
               // Success here ends the search; the probe is stepped back moduleSize times and its
               // position becomes end.
               int steps = this.moduleSize;

               while (steps-- > 0) {
                  probe.retreat();
               }

               probe.fillPoint(end);
               break;
            } catch (Exception ignored) {
            }
         }
      }

      // attempts reaches 0 only when all 999 tries pass without the loop ending, so no side was
      // found.
      if (attempts == 0) {
         throw new DecodeException("CANT_FIND_SIDES");
      } else {
         return new LineSegment(start, end);
      }
   }

   /**
    * Counts the runs along a line between two midpoints measured next to finders, then rounds the
    * count to the form 13 + 4n.
    */
   private static final int measureSize(ScalableBitMatrix matrix, Point2 origin, Point2 near, Point2 far, Point2 mark, Point2 corner, int step) throws DecodeException {
      int count = -1;
      Point2 point = new Point2();
      Point2 firstMiddle = new Point2();
      Point2 secondMiddle = new Point2();

      try {
         LineWalker walker = new LineWalker(matrix, origin, far);
         walker.countRun(point, step);
         walker.countRun(point, step);
         walker.countRun(firstMiddle, step);
         // firstMiddle becomes the midpoint between the second and third run ends from origin
         // toward far.
         firstMiddle.x = (point.x + firstMiddle.x) / 2;
         firstMiddle.y = (point.y + firstMiddle.y) / 2;
         // The second walk from near heads along the direction from mark to corner.
         point.x = corner.x + near.x - mark.x;
         point.y = corner.y + near.y - mark.y;
         walker = new LineWalker(matrix, near, point);
         walker.countRun(point, step);
         walker.countRun(point, step);
         walker.countRun(secondMiddle, step);
         secondMiddle.x = (point.x + secondMiddle.x) / 2;
         secondMiddle.y = (point.y + secondMiddle.y) / 2;
         LineWalker counter = new LineWalker(matrix, firstMiddle, secondMiddle);

         // count runs until the walker leaves the image
         try {
            count = 0;

            while (true) {
               counter.countRun(point, step);
               ++count;
            }
         } catch (Exception e) {
            // A remainder of 3 rounds up: count 15 becomes 19 and then 16, giving 29, while count
            // 14 gives 12 and 25.
            if ((count & 3) > 2) {
               count += 4;
            }
         }
      } catch (Exception e) {
         // Failures before counting starts are fatal; the counting loop itself always ends in its
         // own catch.
         throw new DecodeException("CANT_GET_SIZE_1");
      }

      return 13 + (count & 252);
   }

   /**
    * Estimates cells per side from the distance from origin to first and two timing lengths, one
    * measured from each end.
    */
   private static int computeDimension(ScalableBitMatrix matrix, Point2 origin, Point2 first, Point2 second, Point2 corner) throws DecodeException {
      int moduleSum = measureTiming(matrix, origin, first, second) + measureTiming(matrix, first, origin, corner);
      // Rounded division of 14 times the Chebyshev distance by the summed lengths; distance 100
      // with a sum of 56 gives 1428 / 56 = 25, so size becomes 12 and the result 25.
      int size = (14 * LineWalker.chebyshevDistance(first, origin) + moduleSum / 2) / moduleSum;
      size -= 13;
      // Remainders 0 to 2 round down and 3 rounds up, as in measureSize; the & 252 also caps the
      // addend at 252.
      if ((size & 3) > 2) {
         size += 4;
      }

      // valid sizes are 13 plus a multiple of 4
      return 13 + (size & 252);
   }

   /**
    * Walks from `from` toward `to`, measuring at each step a run toward target, and returns a
    * typical run length once the lengths drop by more than 2, or -1 after 999 steps without such a
    * drop.
    */
   private static final int measureTiming(ScalableBitMatrix matrix, Point2 from, Point2 target, Point2 to) throws DecodeException {
      LineWalker walker = new LineWalker(matrix, from, to);
      int first = -1;
      int second = -1;
      int third = -1;

      try {
         int attempts = 1000;

         while (--attempts > 0) {
            walker.advance();
            Point2 point = walker.currentPoint();
            LineWalker probe = new LineWalker(matrix, point, target);
            // On a white pixel the probe first consumes one run and steps back once before the run
            // is measured; a failure there skips this step.
            if (!matrix.test(point.x, point.y)) {
               try {
                  probe.countRun(point, 2);
               } catch (Exception e) {
                  continue;
               }

               probe.retreat();
            }

            int run = 1 + probe.countRun(point, 2);
            if (first < 0) {
               third = run;
               second = run;
               first = run;
               continue;
            }

            // While each run is at most 2 shorter than the last, the three most recent lengths
            // slide along.
            if (third - run <= 2) {
               first = second;
               second = third;
               third = run;
               continue;
            }

            // After a larger drop the three kept lengths are sorted; the largest wins if it leads
            // by more than 2, else the top two are averaged if the smallest trails by more than 2,
            // else the middle is used. Runs 10, 11, 12 then 6 return 11.
            int swap;
            if (first > second) {
               swap = first;
               first = second;
               second = swap;
            }

            if (second > third) {
               swap = second;
               second = third;
               third = swap;
            }

            if (first > second) {
               swap = first;
               first = second;
               second = swap;
            }

            if (third - second > 2) {
               return third;
            }

            if (second - first > 2) {
               return (second + third) / 2;
            }

            return second;
         }

         return -1;
      } catch (Exception e) {
         throw new DecodeException("CANT_GET_SIZE_2");
      }
   }

   /**
    * Stacks run segments on nearby rows whose two ends each stay within 3 pixels of the previous
    * one, and keeps each tall enough stack as one segment.
    */
   private static final Vector mergeRuns(Vector runs) {
      Vector merged = new Vector();
      int last = runs.size() - 1;

      for (int i = 0; i <= last; ++i) {
         LineSegment run;
         if ((run = (LineSegment)runs.elementAt(i)) != null) {
            int count = 1;

            for (int j = i + 1; j <= last; ++j) {
               LineSegment next;
               if ((next = (LineSegment)runs.elementAt(j)) != null) {
                  // runs is in scan order, so the search ends more than two rows below the latest
                  // stacked segment.
                  if (next.y1 > run.y1 + 2) {
                     break;
                  }

                  int startDelta;
                  int endDelta;
                  // A match becomes the reference for the next one and is nulled so no later stack
                  // reuses it; a mismatch more than one row down ends the stack.
                  if (-3 <= (startDelta = next.x1 - run.x1) && startDelta <= 3 && -3 <= (endDelta = next.x2 - run.x2) && endDelta <= 3) {
                     run = next;
                     ++count;
                     runs.setElementAt(null, j);
                  } else if (next.y1 > run.y1 + 1) {
                     break;
                  }
               }
            }

            // keep only stacks tall enough for their width, centred on the middle line
            if (count * 5 > run.x2 - run.x1) {
               run.y1 -= count / 2;
               run.y2 = run.y1;
               merged.addElement(run);
            }
         }
      }

      // The input is emptied so the caller can refill it for the next scan.
      runs.setSize(0);
      return merged;
   }

   /**
    * Returns the pixel total of the five runs when, scaled up by shift, they fit 1:1:3:1:1 of a
    * seventh of the total within tolerance, else -1.
    */
   private static final int checkFinderRatio(int[] counts, int index, int shift) {
      int total = 0;

      for (int k = 0; k < 5; ++k) {
         total += counts[k];
      }

      // unit is one seventh of the scaled total; tolerance is unit / 3 + unit / 4, about seven
      // twelfths of a unit.
      int unit = (total << shift) / 7;
      int tolerance = unit / 3 + unit / 4;

      for (int k = 0; k < 5; ++k) {
         int min = unit - tolerance;
         int max = unit + tolerance;
         if (k == 2) {
            // the centre run is three modules wide
            min += unit << 1;
            max += unit << 1;
         }

         int length;
         // Runs are read oldest first, starting just after the newest at index. A scaled total of
         // 7000 gives unit 1000 and tolerance 583, so the outer runs must lie in 417 to 1583 and
         // the centre in 2417 to 3583.
         if ((length = counts[(index + k + 1) % 5] << shift) < min || length > max) {
            return -1;
         }
      }

      return total;
   }

   /**
    * Samples a dimension by dimension grid from the four corners stored by evaluate.
    */
   public final boolean[][] sampleBits() {
      boolean scaled = this.binarized.isScaled();
      int size = this.dimension;
      boolean[][] bits = new boolean[size][size];
      QuadCorners corners = new QuadCorners(this.bottomLeftCorner, this.fourthCorner, this.topRightCorner, this.topLeftCorner);
      // The transform spans 2 * dimension units, and the sampling below uses only odd coordinates
      // 1, 3, 5 and so on, two units per cell.
      PerspectiveTransform transform = new PerspectiveTransform(corners, 2 * this.dimension);
      int row = 0;
      int v = 1;

      while (row < this.dimension) {
         boolean[] line = bits[row];
         int column = this.dimension;
         int u = 1;

         // Columns fill from last to first as u rises; for dimension 21, u = 1 goes to column 20
         // and u = 41 to column 0.
         while (--column >= 0) {
            Point2 point = transform.transform(v, u);
            if (scaled) {
               line[column] = this.binarized.test(point.x, point.y);
            } else {
               // Unscaled images use the inherited isLocallyBlack with argument 8 * moduleSize -
               // 1, which is 23 for a module size of 3.
               line[column] = super.isLocallyBlack(point.x, point.y, (this.moduleSize << 3) - 1);
            }

            u += 2;
         }

         ++row;
         v += 2;
      }

      return bits;
   }
}

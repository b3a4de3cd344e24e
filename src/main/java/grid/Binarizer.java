/*
 * Converts a rectangular region of a PixelSource into a ScalableBitMatrix of dark pixels. The
 * constructor splits the region into square blocks and gives each block a cutoff from its own
 * luminance histogram, pulling outliers toward a cutoff taken over all blocks. findBestThreshold
 * then refills the matrix with those cutoffs while brightening or darkening pixels step by step,
 * scoring each result with the subclass's evaluate. isLocallyBlack is a separate per-pixel test
 * using the mean and spread of a window.
 */
package grid;

public abstract class Binarizer 
{
	private PixelSource source;

	private int offsetX;

	private int offsetY;

	private int width;

	private int height;

	private int blockW;

	private int blockH;

	private ScalableBitMatrix matrix;

	private int[] blockThresholds;

	private int[] blockBuffer;

	public Binarizer(PixelSource source, int offsetX, int offsetY, int width, int height)
	{
		this(source, offsetX, offsetY, width, height, -1);
	}

	private Binarizer(PixelSource source, int offsetX, int offsetY, int width,
			int height, int unused) {
		// Block side is the smaller of ceil(width/8) and ceil(height/8), so blocks are square;
		// e.g. 100x60 gives 13 and 8, and both become 8, giving 13 * 8 = 104 blocks.
		this.blockW = (width + 7) / 8;
		this.blockH = (height + 7) / 8;
		if (this.blockW < this.blockH)
			this.blockH = this.blockW;
		else
			this.blockW = this.blockH;
		int blockNum = (width + (this.blockW - 1)) / this.blockW
				* ((height + (this.blockW - 1)) / this.blockW);

		this.source = source;
		this.matrix = new ScalableBitMatrix(width, height);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.blockThresholds = new int[blockNum];
		this.blockBuffer = new int[this.blockW * this.blockH];
		int[] histo = new int[256];
		int blockY = this.blockH;
		int n = 0;
		// Blocks go row by row, left to right, the same order findBestThreshold reads
		// blockThresholds; the last row and column shrink to fit.
		for (int y = 0; y < height; y += blockY)
		{
			if (y + blockY > height)
				blockY = height - y;
			
			int blockArea = blockY * this.blockW;
			
			int blockX = this.blockW;
			int x = 0;
			
			while (x < width)
			{
				if (x + blockX > width)
				{
					blockX = width - x;
					blockArea = blockY * blockX;
				}
				
				// blockHisto is the histogram for this block alone, while histo collects every block.
				int[] blockHisto = new int[256];
				
				// Because scansize equals blockX, the block's pixels are packed at the start of
				// blockBuffer, so the first blockArea entries are exactly this block.
				source.fillPixels(this.blockBuffer, 0, blockX, x + offsetX, y + offsetY,
						blockX, blockY);
				
				for (int i = 0; i < blockArea; ++i)
				{
					int bin = luminance(this.blockBuffer[i]) >> 5;
					++histo[bin];
					++blockHisto[bin];
				}
				this.blockThresholds[n++] = estimateCutoff(blockHisto);
				
				x += blockX;
			}
		}

		int globBlack = estimateCutoff(histo);

		// Block cutoffs more than 600 from the global one are replaced by the last accepted cutoff
		// in scan order, or 4064 before any is accepted.
		int thresholdLow = globBlack - 600;
		int thresholdHigh = globBlack + 600;

		int lastCutoff = 4064;
		for (int i = 0; i < blockNum; ++i)
		{
			int cutoff = this.blockThresholds[i];
			if (cutoff < thresholdLow || cutoff > thresholdHigh)
			{
				this.blockThresholds[i] = lastCutoff;
			}
			else
				lastCutoff = this.blockThresholds[i];

		}

	}

	/**
	 * Compares the bin of the pixel at (x, y) of the region with a cutoff from a blockSize window
	 * around it, clipped at the source edges.
	 */
	final boolean isLocallyBlack(int x, int y, int blockSize)
	{
		// The window is clamped at 0 on the top and left and shortened at the right and bottom, so
		// near an edge the pixel is off centre.
		x += this.offsetX;
		y += this.offsetY;
		int startX = x - (blockSize >> 1);
		int startY = y - (blockSize >> 1);
		if (startX < 0)
			startX = 0;
		if (startY < 0)
			startY = 0;

		int sourceW = source.getWidth();
		int sourceH = source.getHeight();

		int blockW = startX + blockSize < sourceW ? blockSize : sourceW
				- startX;
		
		int blockH = startY + blockSize < sourceH ? blockSize : sourceH
				- startY;
		
		int[] blockBuffer = new int[blockW * blockH];
		
		source.fillPixels(blockBuffer, 0, blockW, startX, startY, blockW, blockH);
		
		int[] histo = new int[256];
		
		int centerIndex = (y - startY) * blockW + x - startX;
		int centerValue = 0;
		
		for (int i = 0; i < blockBuffer.length; ++i)
		{
			int lumCode = luminance(blockBuffer[i]) >> 5;
			++histo[lumCode];
			if (i == centerIndex)
				centerValue = lumCode;
		}

		int count = 0;
		int sum = 0;
		int sumSquares = 0;
		for (int level = 0; level < histo.length; ++level)
		{
			int hits = histo[level];
			if (hits > 0)
			{
				int weighted = hits * level;
				count += hits;
				sum += weighted;
				sumSquares += level * weighted;
			}
		}

		// integer square root of count * sumSquares - sum^2, one result bit per round
		int remainder = sumSquares * count - sum * sum;
		int bit = 1073741824;
		int high = Integer.MIN_VALUE;
		int rootBit = 32768;
		int acc = 0;
		int root = 0;
		int spread;
		sqrtLoop: while (true)
		{
			int trial = acc | bit;
			int diff;
			int next;
			if ((diff = remainder - trial) < 0)
			{
				while (true)
				{
					int prevBit = bit;
					int shifted = diff << 1;
					bit >>>= 1;
					rootBit >>>= 1;
					int widened = trial | bit;
					if (rootBit == 0)
					{
						spread = root;
						break sqrtLoop;
					}
					high >>>= 1;
					if ((diff = shifted + widened) >= 0)
					{
						next = (widened & ~prevBit) | high;
						root |= rootBit;
						break;
					}
					trial = widened & ~prevBit;
				}
			}
			else
			{
				next = trial | high;
				root |= rootBit;
			}
			acc = next & ~bit;
			remainder = diff << 1;
			bit >>>= 1;
			if ((rootBit >>>= 1) == 0)
			{
				spread = root;
				break;
			}
			high >>>= 1;
		}

		// cutoff below the mean by a multiple of the spread, clamped
		int cutoff = ((sum << 5) - spread * 7) / count;
		// spread / count is the standard deviation in bins, so the value is 32 times the mean bin
		// minus 7 deviations, on the luminance scale.
		if (cutoff < 100)
			cutoff = 100;
		else if (cutoff > 8000)
			cutoff = 8000;

		// With every pixel in bin 100 the spread is 0, the cutoff is 3200, and 3200 >> 5 is 100,
		// so the pixel counts as black.
		return centerValue <= cutoff >> 5;
	}

	public abstract int evaluate(ScalableBitMatrix matrix, int attempt);

	/**
	 * Returns passes, positive when brightening and negative when darkening, for the first attempt
	 * scoring 100, or -1 when the search gives up.
	 */
	public final int findBestThreshold()
	{
		int passes = 0;
		boolean brightening = false;
		boolean settled = false;
		int best = 0;
		int attempts = 0;
		int score;
		
		while (true)
		{
			int bH = this.blockH;
			int index = 0;
			
			for (int y = 0; y < this.height; y += bH)
			{
				if (y + bH > this.height)
					bH = this.height - y;
				
				int bW = this.blockW;
				int blockArea = bH * bW;
				int x = 0;
				
				while (x < this.width)
				{
					if (x + bW > this.width)
					{
						bW = this.width - x;
						blockArea = bH * bW;
					}

					int threshold = this.blockThresholds[index];

					source.fillPixels(this.blockBuffer, 0, bW, x + this.offsetX, y + this.offsetY, bW, bH);

					int column = x;
					int rowOffset = y * this.width;
					int endX = x + bW;
					int colStart = x;

					for (int idx = 0; idx < blockArea; ++idx)
					{
						int pixel = luminance(this.blockBuffer[idx]);
						
						 // Moves luminance by passes/128 toward 8160 or toward 0; e.g. 4000 at
						 // passes 2 becomes 4065 or 3938.
						 if (brightening)
							pixel += passes * (8160 - pixel) >> 7;
						 else 
							pixel -= (passes * pixel >> 7);
						
						if (pixel <= threshold)
							matrix.setBit(column + rowOffset);
						
						++column;
						
						if (column >= endX) 
						{
							column = colStart;
							rowOffset += this.width;
						}
					}

					x += bW;
					++index;
				}
			}

			score = evaluate(matrix, ++attempts);
			
			if (score == 100)
				return brightening ? passes : -passes;


			if (passes >= 127)
				return -1;

			// While scores tie, attempts alternate: unadjusted, brighten 1, darken 1, brighten 2,
			// and so on. The first different score fixes the direction: brightening if it
			// improved, darkening otherwise.
			if (!settled)
			{
				if (brightening)
				{
					if (score != best)
					{
						settled = true;
						if (score > best)
						{
							best = score;
							brightening = true;
						} 
						else
							brightening = false;
					} 
					else
						brightening = false;
				} 
				else
				{
					best = score;
					brightening = true;
					++passes;
				}
			} 
			else
			{
				// Once settled, passes grows each attempt and a score more than 1 below the best
				// ends the search.
				if (score > best) 
				{
					best = score;
				} 
				else if (score + 1 < best)
					return -1;

				++passes;
			}
			
			// setBit only sets bits and refuses scale mode, and clear resets both; returning on
			// 100 skips this, so the matrix keeps the winning bits.
			matrix.clear();
		}
	}
	

	/**
	 * Mixes three masked fields plus 640 and divides by 24 overall, giving at most 8191, so
	 * luminance >> 5 is a bin from 0 to 255.
	 */
	private static int luminance(int rgb)
	{
		final int r = (rgb & 16711680) >> 8;
		final int g = (rgb & 65280) << 1;
		final int b = rgb & 127;
		
		return (r + g + b + 640 >> 3) / 3;
	}

	private static int estimateCutoff(int[] histogram)
	{
		// skip the blank bits	
		int i = 0;
	
		while (i < 256) 
		{
			if (histogram[i] != 0) 
			{
				break;
			}
			
			++i;
		}

		// skip blank bits from the top
		int f = 255;
		while (f >= i)
		{
			if (histogram[f] != 0)
				break;
			
			--f;
		}
		
		
		if (i < f) 
		{	
			// middle
			long[] sum = new long[256];

			long low_sums = 0;
			long low_count = 0;
			long high_sums = 0;
			long total = 0;
			
			int cutoff = 0;
			
			for (int a = i; a <= f; ++a) 
			{
				sum[a] = ((long) histogram[a]) * a << 4;
				high_sums += sum[a];
				total += histogram[a];
			}
			
			// Bins weigh 16 each, so low mean plus high mean is 32 times the midpoint bin; e.g. 5
			// hits in bins 10 and 200 give 160 + 3200 = 3360, and the loop stops at bin 105.
			do 
			{
				int hits = histogram[i];
				long value = sum[i];
				
				low_count += hits;
				total -= hits;
				low_sums += value;
				high_sums -= value;
				cutoff = (int) ((low_sums / low_count) +  (high_sums / total));
				++i;
			} while ((i << 5) < cutoff && i <= f);
			
			return cutoff;
		} 

		// uh.  Bail
		return 4096;
	}

}

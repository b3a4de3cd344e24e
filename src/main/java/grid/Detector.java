package grid;

/**
 * Runs a QrDetector over a whole PixelSource and returns its sampled bit grid; the retry count
 * defaults to 10 and is passed through to it.
 */
public final class Detector 
{
	private int timeoutMillis;
	private int retryCount;

	public Detector() 
	{
		this.retryCount = 10;
	}

	public final void setRetryCount(int count) 
	{
		this.retryCount = count;
	}

	public final boolean[][] detect(final PixelSource source) throws DecodeException 
	{
		final QrDetector detector = new QrDetector(source, 0, 0, source.getWidth(), source.getHeight(),
				null, this.timeoutMillis, this.retryCount);
		return detector.sampleBits();
	}
}

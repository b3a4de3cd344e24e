package grid;

public final class Detector 
{
	private int flags;
	private int retryCount;

	public Detector() 
	{
		this.retryCount = 10;
	}

	public final void setRetryCount(int mx) 
	{
		this.retryCount = mx;
	}

	/**
	 * Scans the whole source from (0,0); the retry count is 10 unless set.
	 */
	public final boolean[][] detect(final PixelSource source) throws DecodeException 
	{
		final QrDetector detector = new QrDetector(source, 0, 0, source.getWidth(), source.getHeight(),
				null, this.flags, this.retryCount);
		return detector.sampleBits();
	}
}

/*
 * Base state holding a MatrixReader and an error-correction level index.
 */
package grid;

public abstract class ScanState
{
	private MatrixReader source;

	private int ecLevel;

	private int prevIndex;

	private int lastIndex;
	
	public ScanState(final MatrixReader source)
	{
		this.source = source;
		ecLevel = 1;
		prevIndex = -1;
		lastIndex = -1;
	}
	
	public final void setLevel(final char level) {
		// Maps L, M, Q, H to 0 through 3; any other character falls back to 1, the default.
		ecLevel = "LMQH".indexOf(level);
		if (ecLevel == -1)
			ecLevel = 1;
	}
	

}

/*
 * Decoder preset by passing a new MatrixSampler to its parent constructor.
 */
package grid;

public final class DefaultBoard extends QrDataDecoder {
	public DefaultBoard() {
		super(new MatrixSampler());
	}
}

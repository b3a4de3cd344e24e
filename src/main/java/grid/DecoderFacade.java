/*
 * Builds the ScanState base around a new MatrixSampler and adds nothing else.
 */
package grid;

public final class DecoderFacade extends ScanState {

  public DecoderFacade() {
    super(new MatrixSampler());
  }

}

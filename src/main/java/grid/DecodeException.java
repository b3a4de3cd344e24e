package grid;

/**
 * Checked exception carrying only a message string for decoding failures.
 */
public final class DecodeException extends Exception
{                                                    
  public DecodeException(String s)
  {
    super(s);
  }                                           

}

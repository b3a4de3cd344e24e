package com.ibm.mobile.uib.plugins.core.prefs;

/**
 * Exception associated with preferences management.
 */
public final class PreferenceException extends Exception {
  /**
   * Raised when a plugin's record store cannot be read or written.
   */
  public PreferenceException(String reason) {
    super(reason);
  }
}

/*
 * Contract for key translation: range maps a keycode, given the previous key and an upper-case
 * flag, to an int; Toolkit.transcode holds the NumericPhone in use by default.
 */
package com.ibm.rtk;

public interface Transcode {
    public int range(int keycode, int prevkey, boolean toupper);
}

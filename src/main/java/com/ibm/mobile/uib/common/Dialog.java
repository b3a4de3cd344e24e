package com.ibm.mobile.uib.common;

import com.ibm.rtk.StandardForm;

/**
 * Interface for dialogs
 *
 */
public interface Dialog {
    
    /**
     * Shows the dialog
     * 
     * @param display standard form to which the dialog should pop up
     */
    public void show(StandardForm display);
}

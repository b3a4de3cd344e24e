package com.ibm.uif.fsl.common.client.composite;

import com.ibm.mobile.uib.util.Style;
import com.ibm.rtk.FormAttachment;
import com.ibm.rtk.FormData;
import com.ibm.rtk.StandardForm;
import com.ibm.rtk.StringAttr;
import com.ibm.rtk.StringWidget;

import javax.microedition.lcdui.Font;

/**
 * The purpose of this class is to provide functionality for uib message format. It extends from StandardForm
 */
public final class FslPopupForm extends StandardForm {

	/**
	 * Message will store the message which is formatted according to uib standard
	 */
	String message = "";
	
	/**
	 * Parent Form will pass the parent form object while calling the constructor to this class
	 */
	StandardForm parentForm = null;
	
	/**
	 * Specifies the text color of message box.
	 */
	int textColor = 0;
	
	/**
	 * Flag to check if it is a temporary popup or not.
	 */
	boolean isTemporaryPopup = true; 			
	
	/**
	 * This method will construct the message box 
	 * @param parent Parent form will passed to this class using this parameter
	 * @param msg Message need to display in the details box
	 * @param textColor It sets the text color of the content text
	 */
	public FslPopupForm(StandardForm parent, String msg, int textColor) {
		parentForm = parent;
		this.message = msg;
		this.textColor = textColor;		
		Font contentFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		StringAttr part = new StringAttr(message, contentFont, textColor);
		
		StringWidget sw;			
		sw = Style.createStringWidget("", textColor);
		sw.setItems(part);
		sw.drawfocus = false;

		// Left indent as a percentage of form width that centres the text, e.g. width 240 and text
		// 140 give (100/2)*100/240 = 20 after integer division; text wider than the form is
		// clamped to 0.
		int indent = Math.max(((getWidth() - sw.getPrefContentWidth(-1))/2)*100/getWidth(),0);

		// Create Form data
		FormData formData = new FormData();
		// Only the left edge moves with the indent; the other edges keep 2-pixel margins from the
		// form.
		formData.left = new FormAttachment(indent, +2);
		formData.right = new FormAttachment(100, -2);
		formData.top = new FormAttachment(0, +2);
		formData.bottom = new FormAttachment(100,-2);
		sw.setLayoutData(formData);
		append(sw);
	}	
	
	/**
	 * This method will calls the super class method to show the popup.
	 * A temporary popup is closed again after three seconds.
	 */
	public final synchronized void pop() {
		// Showing and waiting run on a new thread, so pop() returns at once and the three-second
		// wait does not block the caller.
		new Thread() {
			public void run() {
				
				Style.showAsDialog(parentForm, FslPopupForm.this, 2 );
				parentForm.doLayout();
				FslPopupForm.this.doLayout();
				if(isTemporaryPopup){
					try{
						Thread.sleep(3000);
						}catch(InterruptedException ex){
						System.out.println(ex.getMessage());
						}
						// Also reached after an interrupted sleep, so an interrupt only shortens
						// the wait.
						close();
				}
			}}.start();
	}

	/**
	 * This method will calls to close the form
	 */
	public final void close(){
		// Closes the parent's current dialog and relays out the parent.
		parentForm.dismissDialog();
		parentForm.doLayout();
	}
	
	/**
	 * This method will set the flag on which popup to shown
	 */
	public final void setTemporaryPopup(boolean isTempPopup){
		// The popup thread reads this flag after the dialog is shown, so set it before calling
		// pop().
		isTemporaryPopup = isTempPopup;
	}
}

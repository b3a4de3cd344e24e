package com.ibm.mobile.uib.common;

import com.ibm.rtk.StandardForm;

import javax.microedition.lcdui.Image;

/**
 * One display of an extended plugin: the form with the label and icon of its tab.
 */
public class UIBForm {

	private StandardForm form;
	private String label;
	private Image icon;

	public UIBForm(StandardForm form, String label, Image icon) {
		this.form = form;
		this.label = label;
		this.icon = icon;
	}

	public StandardForm getForm() {
		return form;
	}

	public String getLabel() {
		return label;
	}

	public Image getIcon() {
		return icon;
	}
}

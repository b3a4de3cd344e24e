/*
 * Base for a callback that is told which CheckWidget was toggled.
 */
package com.ibm.rtk;

public abstract class Radiobox {
	protected abstract void notify(CheckWidget toggled);
}

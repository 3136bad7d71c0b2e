/*
 * Callbacks that ResizeLayout calls when a change in its height suggests the soft keyboard was
 * shown or hidden.
 */
package com.oblalor.android.lib.ui;

public interface OnInputSoftListener {
	public void onShow();
	public void onHide();
}

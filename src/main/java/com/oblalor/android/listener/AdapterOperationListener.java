/*
 * Callbacks that report an action, dial or click for a given position.
 */
package com.oblalor.android.listener;

public interface AdapterOperationListener {
	public void onAction(int position);

	public void onDial(int position, Object object);

	public void onClick(String position, Object object);
}

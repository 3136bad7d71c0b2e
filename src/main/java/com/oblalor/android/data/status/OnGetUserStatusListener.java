/*
 * Callback reporting that a user status request has finished and been merged.
 */
package com.oblalor.android.data.status;

public interface OnGetUserStatusListener
{
	public void onGetUserStatusCompleted(boolean insertSuccess);
}

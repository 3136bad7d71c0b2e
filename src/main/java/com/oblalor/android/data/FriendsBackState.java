package com.oblalor.android.data;

/**
 * Result of a friends-photo request: success, or the error message to show.
 */
public class FriendsBackState {
	/**
	 * Defaults to false, so a state that was never filled reads as failure.
	 */
	public boolean isSuccess;
	public String errmsg;
}

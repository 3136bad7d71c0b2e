/*
 * Mutable pair of a user id and its numeric status code, empty by default.
 */
package com.oblalor.android.data.status;

public class UserStatus
{
	public String userId;

	public int status;

	public UserStatus()
	{
		userId = "";
		status = 0;
	}

}

/*
 * Mutable holder for an action's outcome: a status code that starts as failure, a message and
 * payloads.
 */
package com.oblalor.android.action;

public class ActionResult {
	public final static int ACTION_FALL = 0;

	public final static int ACTION_SUCESS = 1;

	public int resoultCode = ACTION_FALL;

	public String reslutMsg;

	public Object[] results;

	public Object obj;

	public ActionResult() {
	}

}

/*
 * One operation, run with a context and loose parameters, returning an ActionResult.
 */
package com.oblalor.android.action;

import android.content.Context;

public interface Action {
	public ActionResult doAction(Context context, Object... params);
}

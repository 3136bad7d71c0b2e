/*
 * An AsyncTask that runs the given Action on a background thread, using the constructor's context
 * and the execute() arguments, and yields the Action's result.
 */
package com.oblalor.android.action;

import android.content.Context;
import android.os.AsyncTask;

public class ActionTask extends AsyncTask<Object, Integer, ActionResult> {

	protected Action mAction;
	protected Context mContext;

	public ActionTask(Context context, Action action) {
		mContext = context;
		mAction = action;

	}

	@Override
	protected ActionResult doInBackground(Object... sParam) {

		return mAction.doAction(mContext, sParam);
	}

}

/*
 * An Action whose catalog step only sets the success code on a fresh result. The force flag is
 * stored but is not read by the code shown.
 */
package com.oblalor.android.action;

import android.content.Context;

public class HomeCatalogAction implements Action {
	public static final String TAG = "HomeCatalogAction";
	boolean forceLoad = false;

	public HomeCatalogAction() {

	}

	public HomeCatalogAction(boolean force) {
		forceLoad = force;
	}

	public ActionResult doAction(Context context, Object... params) {
		// Requires at least one parameter that is a String or null; otherwise the index or the
		// cast throws before any result is built.
		String pageAddress = (String) params[0];
		ActionResult result = new ActionResult();
		loadCatalog(result, context);
		return result;
	}

	void loadCatalog(ActionResult result, Context context) {
		try {
			result.resoultCode = ActionResult.ACTION_SUCESS;
		} catch (Exception e) {
			e.printStackTrace();
			result.reslutMsg = e.toString();
		}
	}

}

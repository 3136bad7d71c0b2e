/*
 * Hosts one support-library fragment chosen by class name from the launching intent's extras, and
 * the same extras become that fragment's arguments. onCreate and onNewIntent both require a
 * non-zero user_id_key and a non-empty fragment_name, close the activity otherwise, and then call
 * initFragment to replace the content view. More fragments can be pushed with addFragmentToStack,
 * and the back key pops them one at a time before finishing.
 */
package com.oblalor.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.oblalor.android.GJApplication;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.utils.GUtil;
import com.umeng.analytics.MobclickAgent;

public class PtPicturesActivity extends PtActivity {

	public static final String RE_RESULT = "PtPicturesActivity_RESULT";
	public static final String TAG = "PtPicturesActivity";

	public int mUserId = 0;

	public Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs.
		GJApplication.processGuarder = new Object();

		super.onCreate(savedInstanceState);
		DLog.d(TAG, "PtPicturesActivity.onCreate");

		intent = getIntent();
		if (intent == null) {
			GUtil.showToast("系统错误.");
			finish();
			return;
		} else {
			Bundle bundle = intent.getExtras();

			if (bundle == null) {
				DLog.d(TAG, "no bundle, finish.");
				finish();
				return;
			}

			// 0 is the default for a missing key, so an absent or zero user id closes the activity
			// just like a missing fragment name.
			mUserId = bundle.getInt("user_id_key", 0);
			String fragName = bundle.getString("fragment_name");

			if (mUserId == 0 || fragName == null || fragName.length() == 0) {
				finish();
				return;
			}

			DLog.d(TAG, "userId: " + mUserId + " frag: " + fragName);

			initFragment(fragName, bundle);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		DLog.d(TAG, "onNewIntent");

		Bundle bundle = intent.getExtras();

		if (bundle == null) {
			DLog.d(TAG, "no bundle, finish.");
			finish();
			return;
		}

		// Only the new-intent path refreshes the UUID, and it does so before the extras are
		// validated.
		GJDataHelper.refreshUUID(getApplicationContext());

		mUserId = bundle.getInt("user_id_key", 0);
		String fragName = bundle.getString("fragment_name");

		if (mUserId == 0 || fragName == null || fragName.length() == 0) {
			finish();
			return;
		}

		DLog.d(TAG, "userId: " + mUserId + " frag: " + fragName);

		initFragment(fragName, bundle);
	}

	/**
	 * Instantiates fragmentName with bundle as its arguments and replaces whatever fills
	 * android.R.id.content, without a back-stack entry. Any exception, such as an unknown class
	 * name, is only printed and the content is not replaced.
	 */
	public void initFragment(String fragmentName, Bundle bundle) {

		if (getIntent() == null) {
			finish();
			return;
		}

		try {
			DLog.d(TAG, "initFragment." + fragmentName);

			Fragment fragment = Fragment.instantiate(this, fragmentName, bundle);
			android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(android.R.id.content, fragment);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the fragment on top of the current content and records a back-stack entry, so the back
	 * key removes it before anything else.
	 */
	public void addFragmentToStack(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(android.R.id.content, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Pops up to and including the oldest entry, clearing the whole back stack in one step; it
	 * does nothing when the stack is empty.
	 */
	public void popFragment() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops one entry while any exist and finishes the activity once the stack is empty,
		// consuming the key in both cases; every other key goes to the superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}

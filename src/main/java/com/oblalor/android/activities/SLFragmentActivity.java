package com.oblalor.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.lib.util.DLog;

/**
 * Hosts the fragment whose class name is in the "fragment_class" extra; all the extras become the
 * fragment's arguments.
 */
public class SLFragmentActivity extends PtActivity {

	public static final String TAG = "SLFragmentActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After an unexpected process restart GJActivity has already finished this screen.
		if (mApplicationStopedUnexpectedly) {
			return;
		}
		// When the activity is re-created, the fragment manager brings the fragment back itself.
		if (savedInstanceState != null) {
			return;
		}

		Bundle bundle = getIntent().getExtras();
		// Every extra, including "fragment_class" itself, is passed on as the fragment's
		// arguments.
		String fragmentClass = bundle == null ? null : bundle.getString("fragment_class");
		if (fragmentClass == null || fragmentClass.length() == 0) {
			DLog.d(TAG, "no fragment class, finish.");
			finish();
			return;
		}

		// The class is loaded by name, so it needs the public no-argument constructor that
		// Fragment requires.
		Fragment fragment = Fragment.instantiate(this, fragmentClass, bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// No back stack entry, so Back leaves the activity.
		ft.replace(android.R.id.content, fragment);
		ft.commit();
	}
}

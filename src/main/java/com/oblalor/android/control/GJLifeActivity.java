package com.oblalor.android.control;

import com.oblalor.android.common.GJActivity;

/**
 * Base of the screens that take part in the app's activity life cycle; everything it needs comes
 * from GJActivity.
 */
public class GJLifeActivity extends GJActivity {
}

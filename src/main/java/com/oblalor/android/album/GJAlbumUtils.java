/*
 * Holds the intent keys, result function values and request codes shared by the album screens,
 * plus helpers that keep a checkbox's state as a "true" or "false" string tag on an ImageView
 * together with the matching drawable. setChecked writes the tag and icon; isChecked and toggle
 * read the tag back.
 */
package com.oblalor.android.album;

import android.view.View;
import android.widget.ImageView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jiehuo.R;

import java.util.List;

public class GJAlbumUtils {

	public static final String FUNC = "func";
	public static final String FUNC_UPDATE = "update";
	public static final String FUNC_OK = "ok";
	public static final String FUNC_CANCEL = "cancel";
	public static final String DIR_PATH = "dirPath";
	public static final String IS_PREVIEW = "isPreview";
	public static final String KEY_SELECTED_IMG_DATA = "selected_img_data";
	public static final String KEY_IMG_POSITION = "img_position";
	public static final int ALBUM_REQUEST_CODE = 1000;
	public static final int REQUEST_CODE_ALBUM_BEOWSE = 1001;

	public static void setChecked(ImageView imageView, String tag) {
		imageView.setTag(tag);
		// Any tag other than "true", including null, shows the unchecked icon.
		if ("true".equals(tag)) {
			imageView.setImageDrawable(GJApplication.getContext().getResources().getDrawable(R.drawable.checkbox_checked));
		} else {
			imageView.setImageDrawable(GJApplication.getContext().getResources().getDrawable(R.drawable.checkbox_normal));
		}
	}

	public static boolean isChecked(View view) {
		boolean result = false;
		try {
			// A null tag throws on toString and is caught, so such a view reads as unchecked.
			if ("true".equals(view.getTag().toString())) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the new state; a null tag throws before any change, leaving the view untouched and
	 * returning false.
	 */
	public static boolean toggle(ImageView imageView) {
		boolean isCheck = false;
		try {
			if ("true".equals(imageView.getTag().toString())) {
				imageView.setTag("false");
				imageView.setImageDrawable(GJApplication.getContext().getResources().getDrawable(R.drawable.checkbox_normal));
			} else {
				imageView.setTag("true");
				imageView.setImageDrawable(GJApplication.getContext().getResources().getDrawable(R.drawable.checkbox_checked));
				isCheck = true;
			}
		} catch (Exception e) {
		}
		return isCheck;
	}

	private static boolean isInSelectedDataList(List<String> v, String p) {
		boolean isContained = false;
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i).equals(p)) {
				isContained = true;
				break;
			}
		}
		return isContained;
	}
}

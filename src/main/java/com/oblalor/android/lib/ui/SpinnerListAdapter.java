/*
 * A spinner adapter over String items. The text shown for each item is cut from the stored string
 * by dropping its first character and everything from its last underscore onward. getView colours
 * the collapsed view through mStytle and can centre it. getDropDownView shows the same text in
 * black in the platform drop-down row.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalor.android.R;

import java.util.Vector;

public class SpinnerListAdapter extends AbsAdapter {

	private final class ViewHolder {
		TextView text;

	}

	public static final int STYLE_TEXT_COLOR_BLACK_TURN_WHITE = 0;
	public static final int STYLE_TEXT_COLOR_PINK_TURN_WHITE = 2;
	public static final int FROM_TEMPLATE_OTHERITEM = 101;

	/**
	 * Only 0 and 2 pick a colour list. Any other value keeps the layout's own text colour.
	 */
	public int mStytle = 0;
	private boolean isCenter = false;
	private int mItemType;

	public SpinnerListAdapter(Context context, Vector<?> data) {
		super(context, data);
	}

	public SpinnerListAdapter(Context context) {
		super(context);
	}

	public void setGravityCenter(boolean isCenter) {
		this.isCenter = isCenter;
	}

	public int getmItemType() {
		return mItemType;
	}

	public void setmItemType(int mItemType) {
		this.mItemType = mItemType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resutlView;
		if (convertView == null) {
			resutlView = mInflater.inflate(R.layout.item_spinner2, parent,
					false);
		} else {
			resutlView = convertView;
		}
		// If the inflated root is not a TextView, the view is returned without text.
		if (resutlView instanceof TextView) {
			// The item needs an underscore at index 1 or later. For example, "xRed_12" shows as
			// "Red".
			String content = (String) mContent.get(position);
			((TextView) resutlView).setText(content.substring(1, content
					.lastIndexOf("_")));
			if (isCenter) {
				((TextView) resutlView).setGravity(Gravity.CENTER);
			}
			((TextView) resutlView).setDuplicateParentStateEnabled(true);
			if (mStytle == STYLE_TEXT_COLOR_BLACK_TURN_WHITE) {
				((TextView) resutlView)
						.setTextColor(mContext
								.getResources()
								.getColorStateList(
										R.color.text_color_black_turn_white));
			} else if (mStytle == STYLE_TEXT_COLOR_PINK_TURN_WHITE) {

				((TextView) resutlView)
						.setTextColor(mContext
								.getResources()
								.getColorStateList(
										R.color.text_color_pink_turn_white_m));
			}
		}

		return resutlView;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		String str = (String) mContent.get(position);
		View view;
		// Entries of length 0 or 1 skip binding and return convertView exactly as passed.
		if (str.length() > 1) {
			// Only a TextView is reused. Any other recycled view is replaced by a fresh drop-down
			// row.
			if (convertView == null || !(convertView instanceof TextView)) {
				view = mInflater.inflate(
						android.R.layout.simple_spinner_dropdown_item, parent,
						false);
			} else {
				view = convertView;
			}
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				text.setText(str.substring(1, str.lastIndexOf("_")));
				text.setTextColor(Color.BLACK);
			}
		} else {
			view = convertView;
		}

		return view;
	}

}

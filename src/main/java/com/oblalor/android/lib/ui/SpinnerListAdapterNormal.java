/*
 * A general spinner adapter over mContent. Each item is shown as its SpinnerData label when
 * mItemType is FROM_TEMPLATE_OTHERITEM, and as its toString() otherwise. getView inflates a
 * configurable layout and finds its TextView either as the root or by mTextViewId, then applies
 * centring and a text colour chosen by mStytle. getDropDownView puts the same text in the platform
 * drop-down row. All these settings are read at bind time, so a change applies to rows bound after
 * it.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalor.android.R;
import com.oblalor.android.data.datamode.SpinnerData;

import java.util.List;
import java.util.Vector;

public class SpinnerListAdapterNormal extends AbsAdapter {

	// spinner普通选择
	public static final int STYLE_TEXT_COLOR_BLACK_TURN_WHITE = 0;
	public static final int STYLE_TEXT_COLOR_BLACK = 1;
	public static final int STYLE_TEXT_COLOR_PINK_TURN_WHITE = 2;
	public static final int STYLE_TEXT_COLOR_BLUE_TURN_WHITE = 3;

	public static final int FROM_TEMPLATE_OTHERITEM = 100;
	public static final int FROM_TOPCONTENT_OTHERITEM = 102;
	public static final int FROM_TAGTOPCONTENT_OTHERITEM = 103;
	public static final int FROM_TEMPLATE_STOREITEM = 104;

	/**
	 * The default is STYLE_TEXT_COLOR_BLACK.
	 */
	public int mStytle = 1;
	private boolean isCenter = false;
	private int mItemType;
	/**
	 * Layout for the collapsed view. Its root must be a TextView, or it must contain one at
	 * mTextViewId.
	 */
	private int mTextViewResourceId = R.layout.item_spinner2;
	/**
	 * -1 disables the id lookup, so a root that is not a TextView stays without text.
	 */
	private int mTextViewId = -1;

	public SpinnerListAdapterNormal(Context context, Vector<?> data) {
		super(context, data);
	}

	public SpinnerListAdapterNormal(Context context) {
		super(context);
	}

	public SpinnerListAdapterNormal(Context context, List<?> list) {
		super(context);
		// mContent is created here only if the base constructor left it null. List items are then
		// appended in order after anything it already holds.
		if (mContent == null) {
			mContent = new Vector<Object>();
		}
		for (Object object : list) {
			mContent.add(object);
		}
	}

	public SpinnerListAdapterNormal(Context context, String[] strings) {
		super(context);
		if (mContent == null) {
			mContent = new Vector<Object>();
		}
		for (String string : strings) {
			mContent.add(string);
		}

	}

	public SpinnerListAdapterNormal(Context context, String[] strings, int type) {
		super(context);
		// type sets the colour style, not mItemType.
		mStytle = type;
		if (mContent == null) {
			mContent = new Vector<Object>();
		}
		for (String string : strings) {
			mContent.add(string);
		}

	}

	public int getmItemType() {
		return mItemType;
	}

	public void setmItemType(int mItemType) {
		this.mItemType = mItemType;
	}

	public void setGravityCenter(boolean isCenter) {
		this.isCenter = isCenter;
	}

	public void setTextViewResource(int textViewResourceId) {
		this.mTextViewResourceId = textViewResourceId;
	}

	public int getTextViewResource() {
		return mTextViewResourceId;
	}

	public void setTextViewId(int textViewId) {
		this.mTextViewId = textViewId;
	}

	public int getTextViewId() {
		return mTextViewId;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = this.mInflater;
		// Drop-down items are shown the same way as in getView.
		Object object = mContent.get(position);
		String item = null;
		// In the label mode, an exception from getLabel is swallowed and the text stays null. A
		// null item also gives null text.
		if (mItemType == FROM_TEMPLATE_OTHERITEM && object instanceof SpinnerData) {
			try {
				item = ((SpinnerData) object).getLabel();
			} catch (Exception e) {
			}
		} else if (object != null) {
			item = object.toString();
		}
		View resutlView;
		if (convertView == null || !(convertView instanceof TextView)) {
			resutlView = inflater.inflate(
					android.R.layout.simple_spinner_dropdown_item, parent,
					false);
		} else {
			resutlView = convertView;
		}
		if (resutlView instanceof TextView) {
			TextView tv = ((TextView) resutlView);
			tv.setText(item);
		}
		return resutlView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View result = null;
		// A recycled view is reused whatever layout it came from, so a new mTextViewResourceId
		// only affects freshly inflated rows.
		if (convertView == null) {
			result = mInflater.inflate(mTextViewResourceId, parent, false);
		} else {
			result = convertView;
		}

		TextView ret = null;
		if (result instanceof TextView) {
			ret = (TextView) result;
		} else if (mTextViewId != -1) {
			// If no view has this id, ret stays null and the row is returned unbound.
			ret = (TextView) result.findViewById(mTextViewId);
		}

		if (ret != null) {
			Vector<?> objects = mContent;

			String item = "";
			// In this mode every item is cast to SpinnerData, and a null item leaves the text
			// empty.
			if (mItemType == FROM_TEMPLATE_OTHERITEM) {
				SpinnerData entity = (SpinnerData) objects.get(position);
				if (entity != null) {
					try {
						item = entity.getLabel();
					} catch (Exception e) {
					}
				}
			} else {
				// Any exception here, for example from a null item, leaves the text empty.
				try {
					item = objects.get(position).toString();
				} catch (Exception e) {
				}
			}

			ret.setText(item);

			if (isCenter) {
				ret.setGravity(Gravity.CENTER);
			}
			ret.setDuplicateParentStateEnabled(true);
			// For example, style 3 uses the blue state list, while style 1 uses one fixed grey
			// with no state changes.
			if (mStytle == STYLE_TEXT_COLOR_BLACK_TURN_WHITE) {
				ret.setTextColor(mContext
						.getResources()
						.getColorStateList(
								R.color.text_color_deepgray_turn_white));
			} else if (mStytle == STYLE_TEXT_COLOR_BLACK) {
				ret.setTextColor(mContext.getResources().getColor(
						R.color.g_dark_grey));
			} else if (mStytle == STYLE_TEXT_COLOR_PINK_TURN_WHITE) {
				ret.setTextColor(mContext
						.getResources()
						.getColorStateList(
								R.color.text_color_pink_turn_white_m));
			} else if (mStytle == STYLE_TEXT_COLOR_BLUE_TURN_WHITE) {
				ret.setTextColor(mContext
						.getResources()
						.getColorStateList(
								R.color.text_color_blue_turn_white));
			}
		}

		return result;
	}
}

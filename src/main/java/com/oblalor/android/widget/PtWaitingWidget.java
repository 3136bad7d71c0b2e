/*
 * Overlay that shows a waiting state with an optional message; show and text reveal it, and hide
 * clears the message and hides both it and the overlay.
 */
package com.oblalor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;

public class PtWaitingWidget extends RelativeLayout {

	private TextView mText;

	public PtWaitingWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public PtWaitingWidget(Context context) {
		super(context);
		this.init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = mInflater.inflate(R.layout.pt_waiting, this);
		// The lookup runs on the inflated root, which is this view itself because inflate attached
		// the layout to it.
		this.mText = (TextView) root.findViewById(R.id.pt_waiting_text);
	}

	public void text(String text) {
		this.mText.setVisibility(VISIBLE);
		this.mText.setText(text);
	}

	/**
	 * Only the container is shown; after hide, the message stays gone until text is called again.
	 */
	public void show() {
		this.setVisibility(VISIBLE);
	}

	public void hide() {
		this.mText.setText("");
		this.mText.setVisibility(GONE);
		this.setVisibility(GONE);
	}
}

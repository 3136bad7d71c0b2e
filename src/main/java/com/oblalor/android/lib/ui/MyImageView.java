/*
 * ImageView that gives an image a pressed look. It copies the bitmap, draws a rounded rectangle in
 * a fixed paint colour over the copy, and puts the copy in a StateListDrawable next to the
 * original.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 为比较特殊的按钮提供一个比较合理的按下颜色
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}
	
	public MyImageView(Context context, AttributeSet attr){
		// The two-argument constructor uses the image button default style, so the view gets
		// button behaviour and a background.
		super(context, attr, android.R.attr.imageButtonStyle);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void init(Context context, Drawable d){
		setImageDrawable(createStateDrawable(context, d));
	}

	@Override
	protected boolean onSetAlpha(int alpha) {
		// Returning false leaves alpha to the framework instead of applying it inside this view.
		return false;
	}
	
	public StateListDrawable createStateDrawable(Context context, Drawable d){
		StateListDrawable answer = new StateListDrawable();
		// StateListDrawable picks the first matching state, so the pressed entry must come before
		// the enabled and empty entries.
		answer.addState(View.PRESSED_ENABLED_STATE_SET, createPressDrawable(d));
		answer.addState(View.ENABLED_STATE_SET, d);
		answer.addState(View.EMPTY_STATE_SET, d);
		return answer;
	}
	
	public Drawable createPressDrawable(Drawable d){
		// The drawable must be a BitmapDrawable; the mutable copy keeps the original bitmap
		// unchanged for the other states.
		Bitmap b = ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setColor(0x60000000);
		RectF size = new RectF(0,0,b.getWidth(), b.getHeight());
		Canvas canvas = new Canvas(b);
		// The paint covers the whole copy with 4-pixel rounded corners, which tints the pressed
		// image.
		canvas.drawRoundRect(size, 4, 4, paint);
		return new BitmapDrawable(b);
	}

}

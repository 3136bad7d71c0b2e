/*
 * A ScrollView that, after every scroll change, works out whether the content is within a
 * threshold of its top and of its bottom, and passes both flags to the registered listener. The
 * threshold is 54 dp converted to pixels.
 */
package com.oblalor.android.action;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.oblalor.android.lib.util.Utils;

public class ActionScrollView extends ScrollView {
	// 监听器,供外部注册监听滚动回退状态使用
	private OnActionScrollListenter scrollListenter;
	// view当前回退状态
	// [0]--iscrollup;[1]--isscrolldown
	private boolean[] backState = new boolean[2];

	// view状态改变阀值像素
	private int actionHeight = Utils.dipToPixel(54);

	public ActionScrollView(Context context) {
		super(context);
	}

	public ActionScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 注册监听回退
	 * 
	 * @param scrollListener
	 */
	public void setCustomScrollListener(OnActionScrollListenter scrollListener) {
		scrollListenter = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 当前view状态
		// 判断view当前到达的position
		if (t < actionHeight) {
			// 往下滑到顶端小于54像素，状态恢复
			backState[0] = true;
		} else {
			backState[0] = false;
		}
		// This is the distance still left to scroll below the viewport: content range minus (view
		// height + offset). For example, range 1000, height 800 and t 100 leave 100 px, and the
		// flag is set only if that is under the threshold.
		if (computeVerticalScrollRange() - (getHeight() + t) < actionHeight)
		{
			// 往上滑到底要小于54像素 ，状态恢复
			backState[1] = true;
		} else {
			backState[1] = false;
		}

		// The same two-element array is passed on every call, so a listener that keeps a reference
		// to it sees later values.
		if (scrollListenter != null)
			scrollListenter.onScrollBack(backState);
	}
}

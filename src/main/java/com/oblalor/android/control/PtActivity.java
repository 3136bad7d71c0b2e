package com.oblalor.android.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtWaitingWidget;
import com.oblalor.util.LoadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: a loading indicator, image loading and temporary image files.
 */
public class PtActivity extends GJLifeActivity {

	/** True from showLoading until hideLoading. */
	public boolean loading = false;

	/** Whether the title bar shows a back button; screens without one set it to false. */
	protected boolean mShowBackButtonInTitleBar = true;

	/** One indicator per view it was shown over. */
	private List<PtWaitingWidget> mWaitingWidgets = new ArrayList<PtWaitingWidget>();

	/**
	 * Shows the loading indicator over the whole screen. Returns false and shows nothing while
	 * loading is already on or the screen is finishing, so the caller starts no second request.
	 */
	public boolean showLoading() {
		// The check keeps a second whole-screen request from starting while one is still shown.
		if (loading || isFinishing()) {
			return false;
		}
		showWaiting((ViewGroup) findViewById(android.R.id.content));
		return true;
	}

	/**
	 * Shows the loading indicator over the given view when it can hold an overlay (a FrameLayout
	 * or RelativeLayout), otherwise over the whole screen.
	 */
	public void showLoading(View view) {
		showWaiting(getWaitingHost(view));
	}

	/**
	 * Hides every loading indicator of this screen, wherever it was shown. Must run on the UI
	 * thread; see uiHideLoading.
	 */
	public void hideLoading() {
		for (PtWaitingWidget widget : mWaitingWidgets) {
			widget.hide();
		}
		// loading clears only after every indicator is hidden.
		loading = false;
	}

	/**
	 * Hides the loading indicator shown by showLoading(view).
	 */
	public void hideLoading(View view) {
		PtWaitingWidget widget = findWaiting(getWaitingHost(view));
		if (widget != null) {
			widget.hide();
		}
		// This clears loading even while indicators over other views are still shown.
		loading = false;
	}

	/**
	 * hideLoading for callers off the UI thread.
	 */
	public void uiHideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
			}
		});
	}

	public void uiHideLoading(final View view) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading(view);
			}
		});
	}

	private ViewGroup getWaitingHost(View view) {
		// Only these layouts can lay a child over their content. Other views fall back to the
		// screen content.
		if (view instanceof FrameLayout || view instanceof RelativeLayout) {
			return (ViewGroup) view;
		}
		return (ViewGroup) findViewById(android.R.id.content);
	}

	/**
	 * Indicators are found by parent, so each host has at most one.
	 */
	private PtWaitingWidget findWaiting(ViewGroup host) {
		for (PtWaitingWidget widget : mWaitingWidgets) {
			if (widget.getParent() == host) {
				return widget;
			}
		}
		return null;
	}

	private void showWaiting(ViewGroup host) {
		PtWaitingWidget widget = findWaiting(host);
		if (widget == null) {
			widget = new PtWaitingWidget(this);
			// The indicator fills its host.
			host.addView(widget, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mWaitingWidgets.add(widget);
		}
		// Views added to the host later would otherwise cover it.
		widget.bringToFront();
		widget.show();
		// Set on every show, including showLoading(view), which does not check loading first.
		loading = true;
	}

	/**
	 * Loads a remote image (an avatar or a shop picture) into the view at the given size through
	 * LoadImage. The default head photo is shown when loading fails or there is no url.
	 */
	public static void loadImage(Context context, ImageView imageView, String url, int width, int height) {
		if (url == null || url.length() == 0) {
			imageView.setImageBitmap(LoadImage.headDefaultBitmap);
			return;
		}
		// "postImage" is passed through to LoadImage unchanged.
		LoadImage.getInstance().loadHeadImage(url, imageView, width, height, "postImage");
	}

	/**
	 * A new path for a temporary JPEG file in PtUtil's temp directory, or in the cache directory
	 * when there is none. The file is not created.
	 */
	public String getTempJFile() {
		String dir = PtUtil.getTempDir();
		if (dir == null || dir.length() == 0) {
			dir = getCacheDir().getAbsolutePath();
		}
		// The name is unique per millisecond of the clock.
		return dir + File.separator + "temp." + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * Deletes the file at the path, if there is one.
	 */
	public void removeFile(String path) {
		// The result of delete is ignored; a missing file causes no error.
		new File(path).delete();
	}
}

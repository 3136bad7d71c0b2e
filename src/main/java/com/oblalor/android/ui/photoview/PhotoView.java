package com.oblalor.android.ui.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.oblalor.android.ui.photoview.gestures.GestureDetector;
import com.oblalor.android.ui.photoview.gestures.OnGestureListener;
import com.oblalor.android.ui.photoview.gestures.ScaleDragDetector;

/**
 * An ImageView that fits its image in the centre and lets the user pinch to zoom (1x to 3x),
 * drag and fling the zoomed image. The image never leaves a gap at an edge it covers, and an
 * image smaller than the view stays centred. A new image starts unzoomed.
 * <p/>
 * Inside a ViewPager, canScrollHorizontally tells the pager whether the image can still move, so
 * an unzoomed image or one at its edge lets the pager swipe.
 */
public class PhotoView extends ImageView implements OnGestureListener {

	/**
	 * These limits apply to the user's zoom on top of the fit, so 1.0 means fitted to the view,
	 * not the image's pixel size.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 3.0f;

	/** Fits the drawable in the view. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and pan, applied after the base matrix. */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * These are reused on every touch and frame to avoid allocation. getDisplayRect hands out the
	 * shared mDisplayRect.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];
	private final GestureDetector mGestureDetector;
	private FlingRunnable mFlingRunnable;

	public PhotoView(Context context) {
		super(context);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new ScaleDragDetector(context);
		mGestureDetector.setOnGestureListener(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image drops the previous zoom and pan.
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the content size, so it is recomputed here.
		resetMatrix();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the fling from posting frames to a detached view.
		cancelFling();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without an image, touches behave as in a plain ImageView.
		if (getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Touching the image stops a running fling.
			cancelFling();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch belongs to the image, not to a scrolling parent.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		mGestureDetector.onTouchEvent(ev);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		final RectF rect = getDisplayRect();
		if (rect == null) {
			return false;
		}
		if (direction < 0) {
			// The 0.5px tolerance absorbs float rounding, so an image resting at its edge lets the
			// pager swipe.
			return rect.left < -0.5f;
		}
		return rect.right > getContentWidth() + 0.5f;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// During a pinch, the movement arrives through onScale. Dragging as well would move the
		// image twice.
		if (mGestureDetector.isScaling()) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		checkBoundsAndApply();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		cancelFling();
		mFlingRunnable = new FlingRunnable();
		if (mFlingRunnable.fling((int) velocityX, (int) velocityY)) {
			Compat.postOnAnimation(this, mFlingRunnable);
		}
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		final float scale = getScale();
		// For example, at scale 2.5 a factor of 1.5 asks for 3.75. That is clamped to 3, so the
		// applied factor is 1.2.
		final float targetScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
		final float factor = targetScale / scale;
		// The focus is shifted into content coordinates, which the image matrix uses inside the
		// padding.
		mSuppMatrix.postScale(factor, factor, focusX - getPaddingLeft(), focusY - getPaddingTop());
		checkBoundsAndApply();
	}

	private int getContentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getContentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// The user matrix is only ever scaled uniformly and translated, so MSCALE_X is the zoom.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Drops the user's zoom and fits the current drawable in the centre of the content area.
	 */
	private void resetMatrix() {
		cancelFling();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		final Drawable drawable = getDrawable();
		final int viewWidth = getContentWidth();
		final int viewHeight = getContentHeight();
		// Before layout, or for a drawable without an intrinsic size, the base matrix stays
		// identity.
		if (drawable != null && viewWidth > 0 && viewHeight > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(
					new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private Matrix getDrawMatrix() {
		// The base fit is applied first, so the user's zoom and pan work in content coordinates.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private void applyMatrix() {
		setImageMatrix(getDrawMatrix());
	}

	/**
	 * The drawn image's bounds in content coordinates (inside the padding), or null without a
	 * drawable.
	 */
	private RectF getDisplayRect() {
		final Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// The returned rect is shared and is overwritten on the next call.
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * Centres the image on an axis where it is smaller than the view, and otherwise pulls it back
	 * so no gap shows at either edge.
	 */
	private void checkBoundsAndApply() {
		final RectF rect = getDisplayRect();
		if (rect != null) {
			mSuppMatrix.postTranslate(boundsDelta(rect.left, rect.right, getContentWidth()),
					boundsDelta(rect.top, rect.bottom, getContentHeight()));
		}
		applyMatrix();
	}

	private static float boundsDelta(float start, float end, int viewSize) {
		final float size = end - start;
		if (size <= viewSize) {
			// For example, with view 1000, image 600 and start 100, the shift is 200 - 100 = 100,
			// which centres the image.
			return (viewSize - size) / 2 - start;
		}
		if (start > 0) {
			// For example, an image 1500 wide starting at 50 moves by -50 so its left edge meets
			// the view's.
			return -start;
		}
		if (end < viewSize) {
			// For example, with start -600 and end 900 in a 1000 view, it moves by +100 to close
			// the gap on the right.
			return viewSize - end;
		}
		return 0;
	}

	private void cancelFling() {
		if (mFlingRunnable != null) {
			mFlingRunnable.cancel();
			mFlingRunnable = null;
		}
	}

	/**
	 * Moves the image on after a fling, one frame at a time, within the range where it covers
	 * the view.
	 */
	private class FlingRunnable implements Runnable {
		private final OverScroller mScroller = new OverScroller(getContext());
		private int mCurrentX;
		private int mCurrentY;

		/**
		 * Returns false when the image cannot move on either axis.
		 */
		boolean fling(int velocityX, int velocityY) {
			final RectF rect = getDisplayRect();
			if (rect == null) {
				return false;
			}
			final int viewWidth = getContentWidth();
			final int viewHeight = getContentHeight();
			final int startX = Math.round(rect.left);
			final int startY = Math.round(rect.top);
			// For example, an image 1500 wide in a 1000 view can travel with its left edge from
			// -500 to 0. An axis where the image fits is pinned at its start.
			final int minX = rect.width() > viewWidth ? Math.round(viewWidth - rect.width()) : startX;
			final int maxX = rect.width() > viewWidth ? 0 : startX;
			final int minY = rect.height() > viewHeight ? Math.round(viewHeight - rect.height()) : startY;
			final int maxY = rect.height() > viewHeight ? 0 : startY;
			// The image cannot move on either axis, so no frames are posted.
			if (minX == maxX && minY == maxY) {
				return false;
			}
			// The scroller tracks the image's left/top position, and each frame applies only the
			// change since the last one.
			mCurrentX = startX;
			mCurrentY = startY;
			mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
			return true;
		}

		void cancel() {
			mScroller.forceFinished(true);
		}

		@Override
		public void run() {
			// Once the scroller is finished or forced to stop, no further frame is posted.
			if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
				return;
			}
			final int newX = mScroller.getCurrX();
			final int newY = mScroller.getCurrY();
			// The scroller keeps positions inside the range from fling(), so no bounds check is
			// needed here.
			mSuppMatrix.postTranslate(newX - mCurrentX, newY - mCurrentY);
			applyMatrix();
			mCurrentX = newX;
			mCurrentY = newY;
			Compat.postOnAnimation(PhotoView.this, this);
		}
	}
}

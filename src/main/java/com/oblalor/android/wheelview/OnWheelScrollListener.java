package com.oblalor.android.wheelview;

/**
 * Receives scroll lifecycle events from a WheelView: started once, scrolling repeatedly, then
 * finished.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * 
     * @param wheel
     *            the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * 
     * @param wheel
     *            the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);

    /**
     * Callback method to be invoked while scrolling.
     * 
     * @param wheel
     *            the wheel view whose state has changed.
     */
    void onScrolling(WheelView wheel);
}

package com.oblalor.android.action;

/**
 * Receives the edge flags from ActionScrollView after each scroll change.
 */
public interface OnActionScrollListenter
{

    /**
     * @param runStatus
     *          index 0是 scrollup 回滚状态；index 1是 scrolldown 回滚状态;
     */
    public void onScrollBack(boolean[] runStatus);

}

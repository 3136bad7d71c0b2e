package com.oblalor.android.lib.ui;

/**
 * Callbacks of GJFlipImageLayout. A scroll direction is -1 for the previous page and 1 for the
 * next page.
 */
public interface IFlipListener {
    /**
     * A finger touched the layout.
     */
    void onDown();

    /**
     * Asked once per drag and direction, when the finger first drags towards a page.
     *
     * @return whether the drag may move towards that page
     */
    boolean onMove(int scrollDirection);

    /**
     * The layout started sliding to the previous or next page.
     */
    void onFlipStarted();

    /**
     * The slide ended and the children were already reordered: child 1 now shows the page that
     * was slid in, and the recycled child on the far side (child 0 after a flip to the previous
     * page, child 2 after a flip to the next page) still holds an old page and needs new content.
     */
    void onFlipCompleted(int scrollDirection);
}

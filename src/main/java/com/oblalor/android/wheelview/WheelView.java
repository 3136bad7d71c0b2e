package com.oblalor.android.wheelview;

/**
 * The wheel whose scroll events OnWheelScrollListener receives.
 */
public class WheelView {
}

package com.oblalor.android.data.constant;

/**
 * Marks the screens that pass data to one another in Intent extras; the keys are named where they
 * are used.
 */
public interface ITransKey {
}

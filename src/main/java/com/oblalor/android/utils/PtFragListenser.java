/*
 * Single-method callback that hands back a result of type T and the Fragment that produced it.
 */
package com.oblalor.android.utils;

import android.support.v4.app.Fragment;

public interface PtFragListenser<T> {

    void onFinished(T t, Fragment fragment);

}

/*
 * Declares release(), the single method that every IData implementer must provide.
 */
package com.oblalor.android.data.datamode;

public interface IReleaser {
    public  void release();
}

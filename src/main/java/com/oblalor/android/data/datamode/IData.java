/*
 * Marker interface that adds nothing to IReleaser, so implementers need only release().
 */
package com.oblalor.android.data.datamode;

public interface IData extends IReleaser{
}

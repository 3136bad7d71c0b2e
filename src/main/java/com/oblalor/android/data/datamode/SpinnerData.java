/*
 * Pairs a display label with either a string value or an integer tag, depending on which
 * constructor is used; the other one stays null or 0.
 */
package com.oblalor.android.data.datamode;

/**
 * 自定义spinner的数据结构，可继承此类，实现其他数据
 * 
 */
public class SpinnerData implements IData {

    private int mTag;

    private String mLabel;

    private String mValue;

    /**
     * 构造方法
     * 
     * @param label
     * @param value
     */
    public SpinnerData(String label, String value) {
        this.mLabel = label;
        this.mValue = value;
    }

    /**
     * 构造方法
     * 
     * @param label
     * @param tag
     */
    public SpinnerData(String label, int tag) {
        this.mLabel = label;
        this.mTag = tag;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getTag() {
        return mTag;
    }

    public String getmValue() {
        return mValue;
    }

    /**
     * Clears only the label; the value and tag are kept.
     */
    @Override
    public void release() {
        mLabel = null;
    }

}

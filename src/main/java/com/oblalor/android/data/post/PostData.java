package com.oblalor.android.data.post;

import java.util.Vector;

/**
 * One field of a post template, as parsed from its XML item.
 */
public class PostData {

    /** 1: the field has a nested list of values in comDatas. */
    public int dataType;

    public String key;

    public String label;

    public String value;

    public String format;

    public String special;

    /** Separator of the nested values. */
    public String sepelator;

    /** How the field is shown. */
    public int uiType;

    /**
     * Nested fields when dataType is 1; null until assigned.
     */
    public Vector<PostData> comDatas;
}

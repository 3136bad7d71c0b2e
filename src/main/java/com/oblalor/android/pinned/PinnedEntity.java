package com.oblalor.android.pinned;

/**
 * 包含了多个子项的结构，主要是服务于需要带头row数据的结构 适用于pinnedListView右侧的全筛选功能
 */
public class PinnedEntity {
    /**
     * Becomes the section title in MySectionIndexer. Null or empty becomes "".
     */
    public String mLeftName;// 列表中右侧响应左侧的字段名
    public String mRightName;// 列表中的右侧的筛选的展示名字段
    public int mMap;// 筛选值
    public String mMidderName;// 列表中间	 筛选的跟多值对应的显示名称关键字
    /**
     * Number of list rows in this section. MySectionIndexer adds these up to find where each
     * section starts.
     */
    public int mCount;// 列表里包含的筛选子项，如有个10条附加筛选，此值为10
}

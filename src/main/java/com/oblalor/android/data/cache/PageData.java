/*
 * Holds one page of list results and its paging flags; pageType starts at -1, which matches none
 * of the three PAGE_TYPE constants until it is set.
 */
package com.oblalor.android.data.cache;

import java.util.Vector;

/**
 * 用于存储分页的json数据
 */
public class PageData {

    /**
     * 分页有下一页 //显示下一页标签
     */
    public static final int PAGE_TYPE_HAS_NEXT = 0;
    /**
     * 没有下一页 //不显示下一页标签
     */
    public static final int PAGE_TYPE_NO_NEXT = 3;

    /**
     * 无数据 显示无数据标签
     */
    public static final int PAGE_TYPE_NO_DATA = 4;

    /**
     * json数据的items元素 PAGE_TYPE_HAS_NEXT:0;PAGE_TYPE_NO_NAXT:3
     */
    public int pageType = -1;
    /**
     * 请求状态
     */
    public int stateCode = 0;

    public boolean isShowPageCount = false;

    public int requestcode;

    public int pageIndex;

    /**
     * The wildcard leaves the items untyped, so readers cast each element themselves.
     */
    public Vector<?> posts;

    public int totalCount;

    public int clikNextButtonState = 1;

    public boolean isRefresh = false;
}

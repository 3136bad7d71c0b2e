/*
 * Carries a web search reply: whether and where to jump (category, subcategory or URL) and
 * per-category result counts.
 */
package com.oblalor.android.data.datamodel;

import java.util.Vector;

public class WebSearchQueryIRResponse {
	
	public boolean jump = false;  //服务端要求跳转
	public int jumpCategoryId;
	public String jumpCategoryName;
	public int  jumpSubcategoryId;
	public String  jumpSubcategoryName;
	public String tagUrl;  //服务端要求跳转的Url
	public String  tagName;
	public Vector<GJCategorySummary> webSearchCounts;

}

/*
 * Holds process-wide static fields for the location and category currently in use; district_id and
 * street_id start at -1, and the other fields start at zero or null.
 */
package com.oblalor.android.data.datamodel;

public class ReleaseInformation {

	public static int city;
	public static int district_id = -1;
	public static int street_id = -1;
	
	public static int category_id;
	public static int city_composite_script_index;
	// 行业ID
	public static int major_cateogry;
	//行业是否在脚本中，0是未包含行业ID，大于0为行业ID在脚本中
	public static int major_category_script_index;
	//职位
	public static String resume_position;
	//行业名字
	public static String major_category_display;
	public static int subsubcategorytagid;
}

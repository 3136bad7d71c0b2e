/*
 * Plain holder for a province's id, name, display order and cities.
 */
package com.oblalor.android.data.db;

import java.util.Vector;

public class ProvinceInfor {
	public String provinceName;
	public int provinceId;
	public Vector<Cityinfor> cityList;
	public int displayOrder; //排序
	public int scriptIndex=0;
	

}

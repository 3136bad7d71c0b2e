package com.oblalor.android.data.datamodel;

import java.io.Serializable;

/**
 * Filter item for car-brand series that carries an image URL; parseFrom creates it only for that
 * filter.
 */
public class CarBrandFilterItem extends com.oblalor.android.data.datamodel.FilterItem implements Serializable {
	private static final long serialVersionUID = -7577449318644218662L;

	/**
	 * 图片URL
	 */
	public String image;
	/**
	 * @param text
	 *            下拉筛选列表中显示的文字
	 * @param value
	 *            getFilterData URL中的变量值
	 * @param fieldName
	 *            getFilterData URL中的变量名
	 */
	public CarBrandFilterItem(String text, String value, String fieldName) {
		super(text, value, fieldName);
	}
}

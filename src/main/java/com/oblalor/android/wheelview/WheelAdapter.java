package com.oblalor.android.wheelview;

/**
 * Supplies the strings a wheel shows; the wheel asks for items by index, and getMaximumLength is
 * used to size its width.
 */
public interface WheelAdapter {

    /**
     * 获取items数据个数
     * 
     * @return The count of items statically
     */
    int getItemsCount();

    /**
     * 获取index位置数据
     * 
     * @param index 获取数据的位置
     * @return 获取的数据String
     */
    String getItem(int index);

    /**
     * 获取数据离长度最长的字段（用于判断宽）
     * 
     * @return 最大字段的索引值
     */
    int getMaximumLength();
}

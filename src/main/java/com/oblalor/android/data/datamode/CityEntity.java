/*
 * Holds one entry of the city list built by CityResponse.parse: its id, name, spell name and group
 * title, plus two flags for how the row is drawn.
 */
package com.oblalor.android.data.datamode;

/**
 * 标题：城市对象
 */
public class CityEntity {

    /**
     * showIcon takes one of these three values, and a new entity starts at ICON_NOT_SHOW.
     */
    public static final int ICON_NOT_SHOW = 0;
    public static final int ICON_SEARCH = 1;
    public static final int ICON_CLEAN = 2;

    /**
     * 城市ID
     */
    public String cityId = "";
    /**
     * 城市
     */
    public String cityName;
    /**
     * 城市简拼
     */
    public String spellName;
    /**
     * 所属分类
     * 如 ：热门城市
     */
    public String cityTitle;

    /**
     * 是否需要显示下划线
     */
    public boolean isShowLine = true;

    /**
     * 是否需要显示每个item对应的icon
     */
    public int showIcon = ICON_NOT_SHOW;

    /**
     * Prints every field; cityId starts as an empty string, while the other strings print as null
     * until they are set.
     */
    @Override
    public String toString() {
        return "CityEntity{" +
                "cityId='" + cityId + '\'' +
                ", cityName='" + cityName + '\'' +
                ", spellName='" + spellName + '\'' +
                ", cityTitle='" + cityTitle + '\'' +
                ", isShowLine=" + isShowLine +
                ", showIcon=" + showIcon +
                '}';
    }
}

/*
 * Holds a category with its titles and flags and a list of child categories of the same type,
 * forming a tree.
 */
package com.oblalor.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SLCategory implements Serializable
{
    // 其它类别的serviceSubcategoryId值
    public static final String OTHER_CATEGORY_ID = "42";

    public String id;
    public String title;
    public String shortTitle;
    public int isHot;

    public int isParent;

    public int status;

    public int isShow;
    public List<SLCategory> items;

    /**
     * items starts as an empty list, so children can be added without a null check.
     */
    public SLCategory() {

        items = new ArrayList<SLCategory>();
    }

    @Override
    public String toString() {
        // Prints the child items recursively through each child's toString.
        return "SLCategory{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", shortTitle='" + shortTitle + '\'' +
                ", isHot=" + isHot +
                ", items=" + items +
                ", isParent=" + isParent +
                '}';
    }
}

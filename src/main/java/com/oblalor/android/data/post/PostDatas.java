/*
 * Holds one parsed post template: its ids, its name and the ordered list of top-level fields, each
 * a PostData.
 */
package com.oblalor.android.data.post;

import com.oblalor.android.data.datamode.IData;

import java.util.Vector;

/**
 * 当前发布的数据集合
 * 
 *
 */
public final class PostDatas implements IData {

    // 发布元的分类关键字
    public int categroyId;
    // 发布的微类关键字
    public int microCategroyId;
    // 发布元ID
    public int id;
    // 发布元名称
    public String name;
    public Vector<PostData> comPostDatas;

    /**
     * Empties and drops the field list; afterwards findPostDataByKey returns null for every key.
     */
    public void release() {
        if (null != comPostDatas) {
            comPostDatas.clear();
            comPostDatas = null;
        }
    }

    /**
     * Linear scan that returns the first field whose key equals the given one, or null for a null
     * key, a missing list or no match; nested comDatas lists are not searched.
     */
    public PostData findPostDataByKey(String key) {
        if (null == key || null == comPostDatas) {
            return null;
        }

        int size = comPostDatas.size();
        for (int i = 0; i < size; i++) {
            PostData item = comPostDatas.elementAt(i);
            if (key.equals(item.key)) {
                return item;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "PostDatas [categroyId=" + categroyId + ", microCategroyId=" + microCategroyId
                + ", id=" + id + ", name=" + name + ", comPostDatas=" + comPostDatas + "]";
    }

    

}

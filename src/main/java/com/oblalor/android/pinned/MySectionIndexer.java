/*
 * Maps flat list positions to sections built from a list of PinnedEntity entries. Each entry makes
 * one section, named by its mLeftName and holding mCount rows. The constructor precomputes each
 * section's start offset as a running sum, and the lookup methods answer from those arrays,
 * returning -1 for out-of-range input.
 */
package com.oblalor.android.pinned;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Arrays;

public class MySectionIndexer implements SectionIndexer {
    /**
     * Section的所对应的NAME id
     */
    private String[] mSectionArray;
    /**
     * 每个Section在结果list中的开始位置
     */
    private int[] mPositionArray;
    /**
     * 所有item数量
     */
    private int mCount;

    /**
     * 
     * @param list
     *            各区域的条目，区域名取mLeftName，子项数取mCount
     */
    public MySectionIndexer(ArrayList<PinnedEntity> list) {
        // A null or empty list leaves both arrays null and mCount at 0, so getSections returns
        // null and both lookups return -1.
        if (list == null || list.size() <= 0) {
            return;
        }
        mSectionArray = new String[list.size()];
        mPositionArray = new int[list.size()];

        // Example: counts 3, 0, 5 give start offsets 0, 3, 3 and a total of 8; a null entry gets
        // an empty name and adds no rows.
        int start = 0;
        for (int i = 0; i < list.size(); i++) {
            PinnedEntity pinnedEntity = list.get(i);
            if (pinnedEntity == null || pinnedEntity.mLeftName == null || pinnedEntity.mLeftName.length() == 0) {
                mSectionArray[i] = "";
            } else {
                mSectionArray[i] = pinnedEntity.mLeftName;
            }
            mPositionArray[i] = start;
            if (pinnedEntity != null) {
                start += pinnedEntity.mCount;
            }
        }
        mCount = start;
    }

    @Override
    public Object[] getSections() {
        return mSectionArray;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (null == mPositionArray || position < 0 || position >= mCount) {
            return -1;
        }
        int index = Arrays.binarySearch(mPositionArray, position);
        // A miss returns -(insertion point)-1, so -index-2 is the last section starting before the
        // position; with offsets 0, 3, 8 and position 5 the search gives -3, hence section 1.
        return index >= 0 ? index : -index - 2;
    }

    @Override
    public int getPositionForSection(int section) {
        if (null == mSectionArray || section < 0 || section >= mSectionArray.length) {
            return -1;
        }
        return mPositionArray[section];
    }

}

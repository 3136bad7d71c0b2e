/*
 * Result holder for a page of posts: a total count, a post list of any element type and a guid,
 * starting as 0, null and null.
 */
package com.oblalor.android.data.datamodel;

import java.util.Vector;

public class GJPostsInfo {

    public int mTotal;

    public Vector<?> mVector;

    public String mGuid;

    public GJPostsInfo() {
        super();
        mTotal = 0;
        mVector = null;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }

    public void setGuid(String guid) {
        this.mGuid = guid;
    }

    public void setMessagePosts(Vector<?> posts) {
        this.mVector = posts;
    }

}

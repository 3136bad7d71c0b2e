/*
 * Models a street as a leaf node under its district in a tree list, returning itself as its data.
 */
package com.oblalor.android.data.db;

import com.oblalor.android.lib.ui.TreeListAdapter.TreeNode;

import java.util.ArrayList;

public class StreetInfor implements TreeNode {
	public String streetId;
	public String streetName;
	public String categoryUrl;
	public int scriptIndex;
	public int displayOrder;
	public DistrictInfor districtInfo;

    public String getText() {
        return streetName;
    }

    public TreeNode getParent() {
        return districtInfo;
    }

    /**
     * Streets never have children, so this returns null rather than an empty list.
     */
    public ArrayList<TreeNode> getChildren() {
        return null;
    }

    public Object getData() {
        return this;
    }
    
	/**
	 * Equal only with a non-null matching name, the same scriptIndex and equal districts, compared
	 * through DistrictInfor.equals.
	 */
	@Override
	public boolean equals(Object o) {
	    if ((o instanceof StreetInfor)) {
	    	StreetInfor infor = (StreetInfor) o;
	        if (streetName!=null&&streetName.equals(infor.streetName)&&this.scriptIndex == infor.scriptIndex&& districtInfo!=null&&districtInfo.equals(infor.districtInfo))
	        {
	            return true;
	        }
	    }
	    return false;
	}
 
}

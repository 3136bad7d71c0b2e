/*
 * Models one district as a node in a tree list whose parent is its Cityinfor and whose children
 * are its StreetInfor entries. getChildren builds the child list once and caches it in mChildren.
 * On every call it then reshapes the list's first entry to fit whichever static flag is set,
 * DevConfigLib.isAddFirstItem or DevConfigLib.isJianli, so one cached list can move between modes.
 * getStreetByName searches the raw streetList, and equals compares name, scriptIndex and parent
 * city.
 */
package com.oblalor.android.data.db;

import com.oblalor.android.data.constant.DevConfigLib;
import com.oblalor.android.lib.ui.TreeListAdapter.SimpleNode;
import com.oblalor.android.lib.ui.TreeListAdapter.TreeNode;

import java.util.ArrayList;
import java.util.Vector;

public class DistrictInfor implements TreeNode {
	public String districtId;
	/**
	 * Raw street data; getChildren may replace it with a one-element list holding a placeholder
	 * street when it is null or when the cached children are empty.
	 */
	public Vector<StreetInfor> streetList;
	public String districtName;
	public int scriptIndex;
	public int displayOrder;
	public Cityinfor cityinfo;
    private ArrayList<TreeNode> mChildren;
    public DistrictInfor(){

	}
	/**
	 * Linear search by exact name that returns the first match, or null when streetList is null or
	 * nothing matches; placeholder "不限" streets stored by getChildren are found too.
	 */
	public StreetInfor getStreetByName(String streetName)
	{
		if(streetList!=null)
		{
			for(StreetInfor streetInfor:streetList)
			{
                if(streetInfor.streetName.equals(streetName))
                {
                	return streetInfor;
                }
			}
		}
		return null;
	}

    public String getText() {
    	return districtName;
    }

    public TreeNode getParent() {
        return cityinfo;
    }
    
    public ArrayList<TreeNode> getChildren() {

        // First mode leads with a "全"+districtName node, e.g. district "X" with streets A, B gives
        // ["全X", A, B]; if streetList is null on the first call the cache stays empty and later
        // calls leave it empty.
        if (DevConfigLib.isAddFirstItem)
        {
            if (null == mChildren)
            {
                mChildren = new ArrayList<TreeNode>();


                if (null != streetList)
                {
                    SimpleNode all = new SimpleNode("全" + districtName, this, null, this);
                    mChildren.add(all);
                    mChildren.addAll(streetList);
                }
            }
            else if (mChildren.size() > 0)
            {
                TreeNode node = mChildren.get(0);

                if (node.getText().equals("不限"))
                {
                    mChildren.remove(0);
                }
                else if(!node.getText().equals("全" + districtName))
				{
					SimpleNode all = new SimpleNode("全" + districtName, this, null, this);
                	mChildren.add(0, all);
				}
            }
        }
        else if (DevConfigLib.isJianli)
        {
            if (null == mChildren)
            {
                mChildren = new ArrayList<TreeNode>();
                StreetInfor infor = new StreetInfor();
                infor.scriptIndex = -1;
                infor.streetName = "不限";
                infor.districtInfo = this;

                if (null != streetList)
                {
                    SimpleNode all = new SimpleNode("不限", this, null, infor);
                    mChildren.add(all);
                    mChildren.addAll(streetList);
                }
                else
                {
                    // With no streets the placeholder becomes the only street and is written back
                    // into streetList, so no separate lead node is added.
                    streetList = new Vector<StreetInfor>();
                    streetList.add(infor);
                    mChildren.addAll(streetList);
                }
            }
            else
            {
                StreetInfor infor = new StreetInfor();
                infor.scriptIndex = -1;
                infor.streetName = "不限";
                infor.districtInfo = this;

                if (mChildren.size() == 0)
                {
                	streetList = new Vector<StreetInfor>();
                    streetList.add(infor);
                    mChildren.addAll(streetList);
                }

                // Switching from the first mode turns ["全X", A, B] into ["不限", A, B] by removing
                // the old lead and inserting the new one.
                if (mChildren.size() > 0)
                {

                    String name = mChildren.get(0).getText();

                    if (name.equals("全" + districtName))
                    {
                        mChildren.remove(0);
                    }

                    if(!mChildren.get(0).getText().equals("不限"))
                    {
                    	SimpleNode all = new SimpleNode("不限", this, null, infor);
                        mChildren.add(0, all);
                    }
                }
            }
        }
        else
        {
            if (null == mChildren)
            {
            	
            	 mChildren = new ArrayList<TreeNode>();
            	
                if (null != streetList)
                {
                	mChildren.addAll(streetList);
                }
                else
                {
                	streetList = new Vector<StreetInfor>();
                    StreetInfor infor = new StreetInfor();
                    infor.scriptIndex = -1;
                    infor.streetName = "不限";
                    infor.districtInfo = this;
                    streetList.add(infor);
                    mChildren.addAll(streetList);
                }
            }
            else
            {

                if (mChildren.size() > 0)
                {
                    TreeNode node = mChildren.get(0);
                    String name = node.getText();
                    
                    // Strips a lead left by either other mode; if that empties the list, the block
                    // below refills it with the placeholder.
                    if (name.equals("全" + districtName) || node.getText().equals("不限"))
                    {
                        mChildren.remove(0);
                    }
                }

                if (mChildren.size() == 0)
				{
					StreetInfor infor = new StreetInfor();
                    infor.scriptIndex = -1;
                    infor.streetName = "不限";
                    infor.districtInfo = this;
                    streetList = new Vector<StreetInfor>();
                    streetList.add(infor);
                    mChildren.addAll(streetList);
				}

                
            }
        }
        return mChildren;
    }

    public Object getData() {
        return this;
    }
    
    /**
     * A null districtName or null cityinfo makes this return false; otherwise names, scriptIndex
     * and cities (through Cityinfor.equals) must all match.
     */
    @Override
	public boolean equals(Object o) {
	    if ((o instanceof DistrictInfor)) {
	    	DistrictInfor infor = (DistrictInfor) o;
	        if (districtName!=null&&districtName.equals(infor.districtName)
	        		&& this.scriptIndex == infor.scriptIndex && cityinfo!=null&&cityinfo.equals(infor.cityinfo))
	        {
	            return true;
	        }
	    }
	    return false;
	}
    
}

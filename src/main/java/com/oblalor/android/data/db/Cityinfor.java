/*
 * Models a city with its districts and streets and serves as a root node of a tree list.
 * cloneCityVersion copies a GJCity's district and street vectors into DistrictInfor and
 * StreetInfor objects. It derives their hierarchical ids from this city's id, so id must be set
 * first, and it indexes districts by id for getDistrictInfor and getStreetInfor. getChildren
 * builds a cached child list from districtList and adds or removes a leading whole-city node
 * according to DevConfigLib.isAddFirstItem.
 */
package com.oblalor.android.data.db;

import com.oblalor.android.data.constant.DevConfigLib;
import com.oblalor.android.data.datamode.GJCity;
import com.oblalor.android.data.datamode.GJDistrict;
import com.oblalor.android.data.datamode.GJStreet;
import com.oblalor.android.lib.ui.TreeListAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 城市基本信息
 */
public class Cityinfor implements TreeListAdapter.TreeNode {
	public int provinceId = 0;
	public int provinceScriptIndex = 0;
	public String cityId = "";// 城市编码
	public String id = "";// provinceScriptIndex-scriptIndex
	public String cityName;
	public int scriptIndex = 0;
	public Vector<DistrictInfor> districtList;
	/**
	 * Filled only by cloneCityVersion, keyed by the derived district id.
	 */
	private Hashtable<String, DistrictInfor> htDistrict = new Hashtable<String, DistrictInfor>();
	public int currentDistrictIndex = -1;
	public int currentStreetIndex = -1;
	public int displayOrder = 0;
	public String verison = "";
	/**
	 * Built on the first getChildren call and reused afterwards.
	 */
	private ArrayList<TreeListAdapter.TreeNode> mChildren;

	/**
	 * A null city or a null district vector leaves the current lists untouched. htDistrict is not
	 * cleared here, so ids from an earlier call stay reachable through getDistrictInfor.
	 */
	public void cloneCityVersion(GJCity cityVersion) {
		if (cityVersion != null) {
			verison = cityVersion.versionId;

			Vector<GJDistrict> vct = cityVersion.getDistrictVector();
			if (vct != null) {
				Vector<DistrictInfor> v2 = new Vector<DistrictInfor>(0);

				DistrictInfor tmpDistrict = null;
				GJDistrict tmpOld = null;
				StreetInfor tmpStreet = null;
				GJStreet tmpStreetOld = null;

				Vector<GJStreet> tmpV = null;

				Vector<StreetInfor> tmpV2 = null;

				int districtCount = 0;
				int streetCount = 0;

				Iterator<GJDistrict> iter = vct.iterator();
				while (iter.hasNext()) {
					tmpOld = iter.next();
					tmpDistrict = new DistrictInfor();

					tmpDistrict.cityinfo = this;
					tmpDistrict.scriptIndex = tmpOld.getDistrictIndex();
					// With id "3-12" and district index 5 the district id is "3-12-5", and a
					// street with index 7 under it gets "3-12-5-7".
					tmpDistrict.districtId = id + "-"
							+ tmpDistrict.scriptIndex;
					tmpDistrict.districtName = tmpOld.getDistrictName();
					tmpDistrict.displayOrder = districtCount;
					districtCount++;

					tmpV = tmpOld.getStreetVector();
					if (tmpV != null) {
						tmpV2 = new Vector<StreetInfor>(0);

						// Street displayOrder restarts at 0 in each district, while district
						// displayOrder counts across the whole city.
						streetCount = 0;
						Iterator<GJStreet> iterStreet = tmpV.iterator();
						while (iterStreet.hasNext()) {
							tmpStreetOld = iterStreet.next();
							tmpStreet = new StreetInfor();

							tmpStreet.districtInfo = tmpDistrict;
							tmpStreet.scriptIndex = tmpStreetOld
									.getStreetIndex();
							tmpStreet.streetId = tmpDistrict.districtId + "-"
									+ tmpStreet.scriptIndex;
							// Concatenating with an empty string turns a null street name into the
							// text "null" instead of a null field.
							tmpStreet.streetName = "" + tmpStreetOld
									.getStreetName();
							tmpStreet.categoryUrl = tmpStreetOld
									.getCategoryUrl();
							tmpStreet.displayOrder = streetCount;

							tmpV2.add(tmpStreet);
							streetCount++;
						}
						tmpDistrict.streetList = tmpV2;
						v2.add(tmpDistrict);
						htDistrict.put(tmpDistrict.districtId, tmpDistrict);
					} else {
						// A district without a street vector is still listed and indexed, with
						// streetList left unset.
						v2.add(tmpDistrict);
						htDistrict.put(tmpDistrict.districtId, tmpDistrict);
					}

				}

				districtList = v2;
			}
		}
	}

	public DistrictInfor getDistrictInfor(String districtId) {
		return htDistrict.get(districtId);
	}

	public DistrictInfor getDistrictByName(String districtName) {

		if (districtList != null) {
			Iterator<DistrictInfor> iter = districtList.iterator();
			DistrictInfor currentDistrict = null;
			while (iter.hasNext()) {
				currentDistrict = iter.next();
				if (currentDistrict.districtName.equals(districtName)) {
					return currentDistrict;
				}
			}
		}
		return null;
	}

	/**
	 * Matches the street by comparing the given text with the decimal form of each scriptIndex, so
	 * "07" does not match 7. Returns null on empty arguments, an unknown district or no match. The
	 * do-while(false) lets break reach the single return.
	 */
	public StreetInfor getStreetInfor(String districtId, String streetScriptIndex) {
		StreetInfor tmpInfor = null;

		do {
			if (districtId == null || districtId.length() == 0
					|| streetScriptIndex == null || streetScriptIndex.length() == 0) {
				break;
			}

			if (htDistrict.containsKey(districtId)) {
				DistrictInfor tmpDistrict = htDistrict.get(districtId);

				if (tmpDistrict != null){
					if (tmpDistrict.streetList != null) {

						Iterator<StreetInfor> iter = tmpDistrict.streetList.iterator();
						StreetInfor streetInfor = null;
						
						while (iter.hasNext()) {
						    streetInfor = iter.next();
		                    if (streetScriptIndex.equals(String.valueOf(streetInfor.scriptIndex))) {
		                    	tmpInfor = streetInfor;
		                        break;
		                    }
						}
					}
				}
			}
		} while (false);
		return tmpInfor;
	}

	public String getText() {
		return cityName;
	}

	public TreeListAdapter.TreeNode getParent() {
		return null;
	}

	/**
	 * mChildren reflects districtList as it stood at the first call. If districtList was null
	 * then, the list stays without districts on later calls.
	 */
	public ArrayList<TreeListAdapter.TreeNode> getChildren() {
		if (DevConfigLib.isAddFirstItem) {
			if (mChildren == null) {
				mChildren = new ArrayList<TreeListAdapter.TreeNode>();
				if (districtList != null) {
					// The whole-city node holds one child with the same text and this city as
					// data.
					TreeListAdapter.SimpleNode wholeCity = new TreeListAdapter.SimpleNode("全" + cityName, null,
							null, this);
					wholeCity.addChild(new TreeListAdapter.SimpleNode("全" + cityName,
							wholeCity, null, this));
					mChildren.add(wholeCity);
					mChildren.addAll(districtList);
				}
			} else {
				// The whole-city node is recognised only by its text, "全" plus cityName. When the
				// flag is on for an existing list, the node is put at the front once.
				if (mChildren.size() > 0
						&& !mChildren.get(0).getText().equals("全" + cityName)) {
					TreeListAdapter.SimpleNode wholeCity = new TreeListAdapter.SimpleNode("全" + cityName, null,
							null, this);
					wholeCity.addChild(new TreeListAdapter.SimpleNode("全" + cityName,
							wholeCity, null, this));
					mChildren.add(0, wholeCity);
				}
			}
		} else {
			if (mChildren == null) {
				mChildren = new ArrayList<TreeListAdapter.TreeNode>();
				if (districtList != null) {
					mChildren.addAll(districtList);
				}
			} else {
				// With the flag off, an existing whole-city node at the front is removed again.
				if (mChildren.size() > 0
						&& mChildren.get(0).getText().equals("全" + cityName)) {
					mChildren.remove(0);
				}
			}
		}
		return mChildren;
	}

	/**
	 * Packs both indexes into one number: province index 3 and city index 12 give 312. A
	 * scriptIndex of 100 or more collides with the next province.
	 */
	public int getCityScripyIndex() {
		return provinceScriptIndex * 100 + scriptIndex;
	}

	public Object getData() {
		return this;
	}

	/**
	 * Equal when names and scriptIndex both match. A city with a null cityName equals nothing, not
	 * even itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Cityinfor) {
			Cityinfor city = (Cityinfor) o;
			if (cityName != null && cityName.equals(city.cityName)
					&& scriptIndex == city.scriptIndex) {
				return true;
			}
		}
		return false;
	}
}

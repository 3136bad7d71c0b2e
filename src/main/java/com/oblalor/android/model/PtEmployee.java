/*
 * Parses a shop's employee list into PtEmployee records, keeping age and every count as strings
 * exactly as optString returns them.
 */
package com.oblalor.android.model;

import com.oblalor.android.lib.util.DLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtEmployee {
	public static final String TAG = "PtEmployee";
	public String mName;
	public String mAge;
	public String mAvatarUrl;
	public String mGender;
	public String mServiceAmount;
	public String mCommentAmount;
	public String mGoodAmount;
	public String mMidAmount;
	public String mBadAmount;
	public String mEmployeeId;
	public int isBoss = 0;

	public static List<PtEmployee> parseShopEmployees(JSONObject json) {
		List<PtEmployee> mList = new ArrayList<PtEmployee>();
		DLog.d(TAG, "parse shop employees: " + json);
		// If data is missing or an element is not an object, the exception is caught and the
		// employees parsed so far are returned.
		try {
			JSONArray employeeArray = json.optJSONArray("data");
			for (int i = 0; i < employeeArray.length(); i++) {
				JSONObject ele = employeeArray.getJSONObject(i);
				PtEmployee e = new PtEmployee();
				e.mName = ele.optString("name");
				e.mAge = ele.optString("age");
				e.mGender = ele.optString("sex_name");
				e.mServiceAmount = ele.optString("service_num");
				e.mCommentAmount = ele.optString("total_comment_num");
				e.mGoodAmount = ele.optString("good_comment_num");
				e.mMidAmount = ele.optString("middle_comment_num");
				e.mBadAmount = ele.optString("bad_comment_num");
				// An absent is_boss reads as 0.
				e.isBoss = ele.optInt("is_boss", 0);
				e.mEmployeeId = ele.optString("employee_id");
				e.mAvatarUrl = ele.optString("avatar_url");
				mList.add(e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
}

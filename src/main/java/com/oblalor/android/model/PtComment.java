/*
 * Parses a comment list whose data value is itself an array, skipping entries that are not
 * objects.
 */
package com.oblalor.android.model;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtComment {
	public static final String TAG = "PtEmployee";
	public String mTitle;
	public String mCommentTime;
	public String mContent;
	public int hadComplain = 0;
	public TextView mReportTxt;
	public int mId;
	public String mPhone;
	public String mTo;
	public int mCommentType;
	public String mCommentTypeText;

	public static List<PtComment> parseList(JSONObject json) {
		List<PtComment> mList = new ArrayList<PtComment>();
		JSONArray items = json.optJSONArray("data");
		if (items != null && items.length() > 0) {
			JSONObject tmp = null;
			for (int i = 0; i < items.length(); i++) {
				tmp = items.optJSONObject(i);
				if (tmp != null) {
					PtComment item = new PtComment();
					item.mId = tmp.optInt("comment_id");
					item.mCommentType = tmp.optInt("comment_type");
					item.mCommentTime = tmp.optString("time");
					item.mContent = tmp.optString("content");
					item.hadComplain = tmp.optInt("had_complain", 0);
					item.mPhone = tmp.optString("phone");
					item.mTo = tmp.optString("to_user");
					// The title joins the commenter's phone and the target user around a fixed
					// phrase.
					item.mTitle = item.mPhone + "评价了" + item.mTo;
					// Types 1, 2 and 3 get fixed labels; any other value, including a missing type
					// read as 0, leaves mCommentTypeText null.
					switch (item.mCommentType) {
					case 1:
						item.mCommentTypeText = "好评";
						break;
					case 2:
						item.mCommentTypeText = "中评";
						break;
					case 3:
						item.mCommentTypeText = "差评";
						break;
					default:
						break;
					}
					mList.add(item);
				}
			}
		}
		return mList;
	}
}

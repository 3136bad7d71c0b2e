/*
 * Parses list responses into PtBid records and related lists: open bids, past orders, category
 * items and comment counts. parseJSON and parseOrders each walk one array under data and hand
 * every element to a private parser. The two parsers read different keys and fill different
 * display-line fields from the element's data_format object. PtBid also carries TextView
 * references and comment fields that none of these parsers fill.
 */
package com.oblalor.android.model;

import android.widget.TextView;

import com.oblalor.android.lib.util.DLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtBid {
	public static final String TAG = "PtBidModel";

	public int needsId;
	public int categoryId;
	public String categoryName;
	public int itemId;
	public String itemName;
	public int bidId;
	public int bidStatus;
	public int myBidStatus = -1;
	public int hadComplain = 0;
	public String content;
	public String phone;
	public String serviceAddress;
	public String comeTime;
	public String postTime;
	public String latlng;
	public Date serviceTime;
	public Date createdTime;
	public String line_1_left;
	public String line_1_right;
	public String line_1_right_2;
	public String line_2;
	public String line_3;
	public String line_4;
	public String line_5;
	public String line_6;
	public String line_7;
	public String line_4_left;
	public String line_4_right;
	public String line_5_left;
	public String line_5_right;
	public String line_6_left;
	public String line_6_right;
	/**
	 * Starts empty; no parser here adds to it.
	 */
	public List<PtItem> mCategories = new ArrayList<PtItem>();
	public TextView tvState;
	public TextView reportTxt;
	public int commentType = -1;
	public String commentItems;
	public String commentContent;

	/**
	 * Reads an open-bid entry, which must have a data_format object; from it only line_1_left
	 * through line_6 are copied.
	 */
	private static PtBid parseBid(JSONObject json) {
		PtBid bid = null;
		JSONObject dataFormat = json.optJSONObject("data_format");
		bid = new PtBid();
		bid.needsId = json.optInt("needs_id");
		bid.categoryId = json.optInt("lives_category_id");
		bid.categoryName = json.optString("lives_category_name");
		bid.itemId = json.optInt("lives_item_id");
		bid.bidStatus = json.optInt("needs_status");
		bid.myBidStatus = json.optInt("my_bid_status");
		bid.itemName = json.optString("lives_item_name");
		bid.content = json.optString("content");
		bid.phone = json.optString("phone");
		bid.serviceAddress = json.optString("service_address");
		bid.latlng = json.optString("service_latlng");
		// optLong returns 0 for a missing key, so the Date becomes the epoch; the value is taken
		// as milliseconds.
		bid.serviceTime = new Date(json.optLong("service_time"));
		bid.createdTime = new Date(json.optLong("create_time"));

		bid.line_1_left = dataFormat.optString("line_1_left");
		bid.line_1_right = dataFormat.optString("line_1_right");
		bid.line_1_right_2 = dataFormat.optString("line_1_right_2");
		bid.line_2 = dataFormat.optString("line_2");
		bid.line_3 = dataFormat.optString("line_3");
		bid.line_4 = dataFormat.optString("line_4");
		bid.line_5 = dataFormat.optString("line_5");
		bid.line_6 = dataFormat.optString("line_6");

		return bid;
	}

	/**
	 * Builds one PtItem per all_category entry through parseCategory, in array order; a missing or
	 * empty array gives an empty list.
	 */
	public static List<PtItem> parseCate(JSONObject json) {
		List<PtItem> mList = new ArrayList<PtItem>();
		JSONObject data = json.optJSONObject("data");
		JSONArray categories = data.optJSONArray("all_category");
		if (categories != null && categories.length() > 0) {
			for (int i = 0; i < categories.length(); i++) {
				JSONObject oneCate = categories.optJSONObject(i);
				PtItem bid = parseCategory(oneCate);
				if (bid != null) {
					mList.add(bid);
				}
			}
		}
		return mList;
	}

	/**
	 * The response must carry a data object; a missing or empty bids array yields an empty list.
	 */
	public static List<PtBid> parseJSON(JSONObject json) {
		List<PtBid> mList = new ArrayList<PtBid>();
		JSONObject data = json.optJSONObject("data");
		JSONArray bids = data.optJSONArray("bids");
		if (bids != null && bids.length() > 0) {
			for (int i = 0; i < bids.length(); i++) {
				PtBid bid = parseBid(bids.optJSONObject(i));
				mList.add(bid);
			}
		}
		return mList;
	}

	/**
	 * Returns three counts in fixed order: index 0 good, 1 middle, 2 bad; missing keys count as 0.
	 */
	public static int[] parseComment(JSONObject json) {
		int[] datas = new int[3];
		JSONObject data = json.optJSONObject("data");
		datas[0] = data.optInt("good_commenet_count");
		datas[1] = data.optInt("middle_comment_count");
		datas[2] = data.optInt("bad_comment_count");
		DLog.d(TAG, "good comment:" + datas[0]);
		return datas;
	}

	/**
	 * Unlike parseJSON, this needs the orders array to be present, because its length is read
	 * without a check.
	 */
	public static List<PtBid> parseOrders(JSONObject json) {
		List<PtBid> mList = new ArrayList<PtBid>();
		JSONObject data = json.optJSONObject("data");
		JSONArray orders = data.optJSONArray("orders");
		JSONObject tmp = null;
		for (int i = 0; i < orders.length(); i++) {
			tmp = orders.optJSONObject(i);
			mList.add(parseHisBid(tmp));
		}
		return mList;
	}

	private static PtBid parseHisBid(JSONObject json) {
		PtBid bid = null;

		bid = new PtBid();
		bid.bidId = json.optInt("bid");
		bid.needsId = json.optInt("needs_id");
		bid.myBidStatus = json.optInt("bid_status");
		bid.categoryId = json.optInt("category_id");
		bid.categoryName = json.optString("category_name");
		bid.itemId = json.optInt("service_item_id");
		bid.itemName = json.optString("service_item_name");
		bid.comeTime = json.optString("come_time");
		bid.phone = json.optString("phone");
		bid.postTime = json.optString("post_time");
		// A missing comment_type reads as 0, not the -1 field default.
		bid.commentType = json.optInt("comment_type");
		bid.hadComplain = json.optInt("had_complain", 0);
		bid.commentContent = json.optString("comment_content");
		JSONObject dataFormat = json.optJSONObject("data_format");
		bid.line_1_left = dataFormat.optString("line_1_left");
		bid.line_1_right = dataFormat.optString("line_1_right");
		bid.line_1_right_2 = dataFormat.optString("line_1_right_2");
		bid.line_2 = dataFormat.optString("line_2");
		bid.line_3 = dataFormat.optString("line_3");
		bid.line_4 = dataFormat.optString("line_4");
		bid.line_5_left = dataFormat.optString("line_5_left");
		bid.line_5_right = dataFormat.optString("line_5_right");
		bid.line_6_left = dataFormat.optString("line_6_left");
		bid.line_6_right = dataFormat.optString("line_6_right");
		bid.line_7 = dataFormat.optString("line_7");

		bid.line_4_left = dataFormat.optString("line_4_left");
		bid.line_4_right = dataFormat.optString("line_4_right");

		return bid;
	}

	/**
	 * Maps a little-category entry to an id/name item; a missing id gives 0 and a missing name an
	 * empty string.
	 */
	private static PtItem parseCategory(JSONObject json) {
		String name = json.optString("little_category_name");
		int itemId = json.optInt("little_category_id");
		PtItem tempItem = new PtItem(itemId, name);
		return tempItem;
	}

}

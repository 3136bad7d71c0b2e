/*
 * Room listing item shown as a link card. parse copies title, area, price, puid, company and image
 * from the object at index 1, turning a relative image path into a full address on one of two
 * image hosts chosen by GJApplication.IS_TEST. toJson writes the fields back as a "url" array made
 * of the tag, the field object and a link string.
 */
package com.oblalor.im.data;

import com.oblalor.android.GJApplication;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMRoomMsg extends IMMessage implements Serializable{

	private static final long serialVersionUID = 1053062025326766429L;

	public String mRoomImageSrc;
	public String mRoomMsg;
	public String mRoomAddressMsg;
	public String mPrice;
	public String mRoomImageNetSrc;
	public String mPuid;
	public String mCompany;
	
	/**
	 * parse never sets this, so parsed items write an empty src and an empty trailing link.
	 */
	public String mUrl = "";
	
	public IMRoomMsg() {
		mType = TYPE_ROOM;
	}

	public IMRoomMsg(String imageSrc, String msg, String address, String price) {
		mRoomImageSrc = imageSrc;
		mRoomMsg = msg;
		mRoomAddressMsg = address;
		mPrice = price;
		mType = TYPE_ROOM;
	}

	/**
	 * Keys map to fields with different names: area to mRoomAddressMsg, title to mRoomMsg and img
	 * to mRoomImageNetSrc. Missing keys become empty strings.
	 */
	@Override
	public void parse(JSONArray array) {
		JSONObject sound = array.optJSONObject(1);
		mPrice = sound.optString("price");
		mPuid = sound.optString("puid");
		mRoomAddressMsg = sound.optString("area");
		mRoomImageNetSrc = sound.optString("img");
		// relative image paths are resolved against the image host
		if(mRoomImageNetSrc != null && !mRoomImageNetSrc.startsWith("http://") && !mRoomImageNetSrc.startsWith("https://")){
			if(GJApplication.IS_TEST){
				mRoomImageNetSrc = "http://image.static3.example/" + mRoomImageNetSrc;
			}else{
				mRoomImageNetSrc = "http://image.static1.example/" + mRoomImageNetSrc;
			}
		}
		mRoomMsg = sound.optString("title");
		mCompany = sound.optString("company");

	}

	@Override
	public String toJson() {
		// Returns null only when title, area and puid are all null. After parse they are at least
		// empty, so a parsed room always serializes.
		if (mRoomMsg != null || mRoomAddressMsg != null || mPuid != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			sb.append("\"url\",{");
			
			if (mUrl != null) {
				sb.append("\"src\":\"" + mUrl + "\"");
				sb.append(",");
			}
			
			if (mRoomMsg != null) {
				sb.append("\"title\":\"" + mRoomMsg + "\"");
				sb.append(",");
			}
			
			if (mRoomImageNetSrc != null) {
				sb.append("\"img\":\"" + mRoomImageNetSrc + "\"");
				sb.append(",");
			}
			
			if (mRoomAddressMsg != null) {
				sb.append("\"area\":\"" + mRoomAddressMsg + "\"");
				sb.append(",");
			}
			if (mPrice != null) {
				sb.append("\"price\":\"" + mPrice + "\"");
				sb.append(",");
			}
			
			if (mCompany != null) {
				sb.append("\"company\":\"" + mCompany + "\"");
				sb.append(",");
			}
			if (mPuid != null) {
				// puid is written without quotes, so a value of 123 appears as the JSON number
				// 123.
				sb.append("\"puid\":" + mPuid);
			}
			sb.append("}");
			sb.append(",");
			sb.append("\""+mUrl+"\"");
			sb.append("]");
			return sb.toString();
		}
		return null;
	}
}

/*
 * Picture item holding a remote image address read from the JSON object at index 1, written back
 * as a two-element "pic" array.
 */
package com.oblalor.im.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMPictureMsg extends IMMessage implements Serializable{
	
	private static final int PICTURE_HEIGHT = 120;
	private static final int PICTURE_WIDTH = 120;
	
	
	private static final long serialVersionUID = 4053062025326766429L;

	
	public boolean isDownSuccess = true;
	
	public String mPicNetSrc;
	public String mPicFilePath;
	
	 String mId;
	int mSuccess;
	
	
	
	public int progress;
	
	
	

	@Override
	public void parse(JSONArray array) {
		
		JSONObject sound = array.optJSONObject(1);
		mPicNetSrc =  sound.optString("pic_url");
		mSuccess =  sound.optInt("success");
	}

	/**
	 * Always writes success as 1, whatever mSuccess holds. It returns null only while mPicNetSrc
	 * is null; after parse, mPicNetSrc holds at least an empty string.
	 */
	@Override
	public String toJson() {
		if (mPicNetSrc != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			sb.append("\"pic\",{");
			sb.append("\"success\":1"); 
			sb.append(","); 
			sb.append("\"pic_url\":\"" + mPicNetSrc + "\"");
			sb.append("}");
			sb.append("]");
			return sb.toString();
		}
		return null;
	}
	
	
	
}

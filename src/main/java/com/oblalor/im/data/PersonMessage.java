/*
 * Profile fields for the other side of a conversation, filled either by LastTalkMessage from a
 * user record or by parse from a JSON object.
 */
package com.oblalor.im.data;

import org.json.JSONObject;

public class PersonMessage {
	
	public String mUcUserid;
	public String mName;
	public String mHeadFilePath;
	public String mArea;
	public String mCompanyName;
	public int mStars;;
	public String mPhone;
	
	/**
	 * Only keys that are present overwrite fields, so earlier values survive a partial object.
	 * image maps to mHeadFilePath, CompanySimpleName to mCompanyName and creditScore to mStars.
	 */
	public void parse(JSONObject sound) {
		if (sound.has("ucUserId")) {
			mUcUserid = sound.optString("ucUserId");
		}
		if (sound.has("name")) {
			mName = sound.optString("name");
		}
		if (sound.has("image")) {
			mHeadFilePath = sound.optString("image");
		}
		if (sound.has("CompanySimpleName")) {
			mCompanyName = sound.optString("CompanySimpleName");
		}
		if (sound.has("creditScore")) {
			mStars = sound.optInt("creditScore");
		}
	}
}

/*
 * Voice item. parse takes src and duration from the object at index 1 and a fallback source string
 * from index 2, and toJson writes a "sound" array back.
 */
package com.oblalor.im.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMVoiceMsg extends IMMessage implements Serializable {

	private static final long serialVersionUID = 4053062025326766429L;

	public IMVoiceMsg() {
		mType = TYPE_VOICE;
	}

	private int mSrcId;
	public String mSrc;
	public String mFallbackSrc;
	public long mDuration;
	private transient int position;
	private boolean mIsRead;

	public boolean isDownSuccess = true;
	public String mId;
	public String mVoiceFilePath;







	@Override
	public void parse(JSONArray array) {
		JSONObject sound = array.optJSONObject(1);
		mSrc =  sound.optString("src");
		mDuration =  sound.optLong("duration");
		mFallbackSrc =  array.optString(2);
	}

	/**
	 * Duration is written as a quoted string, and the third element repeats mSrc rather than
	 * mFallbackSrc. For example, src S and duration 12 give
	 * ["sound",{"src":"S","duration":"12"},"S"].
	 */
	@Override
	public String toJson() {
		if (mSrc != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			sb.append("\"sound\",{");
			sb.append("\"src\":\"" + mSrc + "\",");
			sb.append("\"duration\":\"" + mDuration + "\"");
			sb.append("}");
			sb.append(",");
			sb.append("\"" + mSrc + "\"");
			sb.append("]");
			return sb.toString();
		}
		return null;
	}
	
	
	
}

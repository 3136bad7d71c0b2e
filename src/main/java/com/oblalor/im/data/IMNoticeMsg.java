/*
 * Notice item read from the object at index 1 of its array. toJson returns null, so notices are
 * dropped when a message is written back.
 */
package com.oblalor.im.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMNoticeMsg extends IMMessage implements Serializable{
	
	private static final long serialVersionUID = 2053062025326766429L;
	
	public String type;
	public String text;
 
	@Override
	public void parse(JSONArray array) {
		JSONObject sound = array.optJSONObject(1);
		type =  sound.optString("type");
		text =  sound.optString("text"); 
	}

	@Override
	public String toJson() {
 		return null;
	}
}

/*
 * Holds a post parsed from JSON, writes it back as JSON containing only its id, and can refill its
 * fields from a binary stream.
 */
package com.oblalor.android.exwebim.data;

import android.text.TextUtils;

import com.oblalor.android.data.datamode.Serialized;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 帖子数据结构
 * 
 */
public class IMPost implements Serialized, Serializable {
	
	private static final long serialVersionUID = 7376162666791508320L;
	
/*
 * id 帖子ID
 */
	public String postId = "";
	/*
	 * title 帖子标题
	 */
	public String title = "";
	public String url = "";
	/*
	 * userId 用户ID
	 */
	public String userId = "";
	/*
	 * updateTime 更新时间
	 */
	public long updateTime = 0;
	
	/**
	 * Returns null for null input, for an empty or missing id, and for the id 0_0_1000_0. A JSON
	 * null title, which optString renders as the text null, becomes empty.
	 */
	public static IMPost parseIMPost(JSONObject jsonObject) {
		IMPost data = null;
		if (jsonObject != null) {
			String postId = jsonObject.optString("id");
			if(null != postId ){
				if(postId.equals("0_0_1000_0")){
					return data;
				}
			}
			String title = jsonObject.optString("title");
			if(null != title && title.equals("null")){
				title = "";
			}
			String url =  jsonObject.optString("url");
			String userId = jsonObject.optString("userId");
			// A missing updateTime becomes 0.
			long updateTime = jsonObject.optLong("updateTime");
			if(!TextUtils.isEmpty(postId)){
				data = new IMPost(postId, title, url, userId, updateTime);
			}
		}
		return data;
	}
	
	
	public IMPost(String postId, String title, String url, String userId, long updateTime) {
		super();
		this.postId = postId;
		this.title = title;
		this.url = url;
		this.userId = userId;
		this.updateTime = updateTime;
	}

	public IMPost() {
		super();
	}
	
	/**
	 * Only the id is written, so postId 12 gives {"id":"12"}.
	 */
	public String toJson() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":"+"\"" +
				postId + "\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void writeObject(DataOutputStream dos) throws IOException {
	}

	/**
	 * Fields are read in the fixed order postId, title, url, userId, updateTime; a stream laid out
	 * differently would assign values to the wrong fields.
	 */
	@Override
	public void readObject(DataInputStream dis) throws IOException {
		this.postId = dis.readUTF();
		this.title = dis.readUTF();
		this.url = dis.readUTF();
		this.userId = dis.readUTF();
		this.updateTime = dis.readLong();
	}
	
}

/*
 * Describes a user parsed from JSON, with identity, avatar, status and optional contact and
 * location details. It writes back JSON holding only the id and can refill its first five fields
 * from a binary stream.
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
 * 用户
 * 
 */
public class IMUser implements Serialized, Serializable {

	private static final long serialVersionUID = 5021139764341364582L;
	/**
	 * ID
	 */
	public String id = "";
	/**
	 * 用户名
	 */
	public String name = "";

	/**
	 * 头像
	 */
	public String picUrl = "";

	public int status = 0;
	/**
	 * 注册标识
	 */
	public int isRegisterUser = 0;
	/**
	 * 公司（经济人）
	 */
	public String company = "";
	/**
	 * 区域（用户）
	 */
	public String streetName = "";
	public String districtName = "";
	/**
	 * 联系电话
	 */
	public String contactPhone;
	/**
	 * 用户电话
	 */
	public String phone;
	/**
	 * 用户信息度
	 */
	public int creditScore;
	/**
	 * 用户权限
	 */
	public int type;

	public IMUser() {
	}

	/**
	 * The constructors chain, each adding fields to the shorter one, so any field that is not
	 * passed keeps its declared default.
	 */
	public IMUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public IMUser(String id, String name, String picUrl) {
		this(id, name);
		this.picUrl = picUrl;
		
	}

	public IMUser(String id, String name, String picUrl, int status,
			int isRegisterUser) {
		this(id, name, picUrl);
		this.status = status;
		this.isRegisterUser = isRegisterUser;
	}

	/**
	 * Returns null for null input or for an empty or missing id. Optional keys overwrite a field
	 * only when present, so absent ones keep their defaults: empty strings for company and the
	 * area names, null for the two phones, and 0 for creditScore. type is read every time and
	 * becomes 0 when missing.
	 */
	public static IMUser parseIMUser(JSONObject jsonObject) {
		if (jsonObject != null) {
			String id = jsonObject.optString("id");
			String name = jsonObject.optString("name");
			String picUrl = jsonObject.optString("picUrl");
			int status = jsonObject.optInt("status");
			// isRegisterUser is read into level and passed as the fifth constructor argument.
			int level = jsonObject.optInt("isRegisterUser");
			if (!TextUtils.isEmpty(id)) {
				IMUser imUser = new IMUser(id, name, picUrl, status, level);
				if (jsonObject.has("companyName")) {
					imUser.company = jsonObject.optString("companyName");
				}
				if (jsonObject.has("streetName")) {
					imUser.streetName = jsonObject.optString("streetName");
				}
				if (jsonObject.has("districtName")) {
					imUser.districtName = jsonObject.optString("districtName");
				}
				if (jsonObject.has("contactPhone")) {
					imUser.contactPhone = jsonObject.optString("contactPhone");
				}
				if (jsonObject.has("phone")) {
					imUser.phone = jsonObject.optString("phone");
				}
				if (jsonObject.has("creditScore")) {
					imUser.creditScore = jsonObject.optInt("creditScore");
				}
				imUser.type = jsonObject.optInt("type");
				return imUser;
			}
			return null;
		}
		return null;
	}

	public String toJson() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":" + "\"" + id + "\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void writeObject(DataOutputStream dos) throws IOException {
	}

	/**
	 * Only id, name, picUrl, status and isRegisterUser are read, in that order; company, the
	 * phones, creditScore and type are left as they were.
	 */
	@Override
	public void readObject(DataInputStream dis) throws IOException {
		this.id = dis.readUTF();
		this.name = dis.readUTF();
		this.picUrl = dis.readUTF();
		this.status = dis.readInt();
		this.isRegisterUser = dis.readInt();
	}

}

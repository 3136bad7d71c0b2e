/*
 * Wraps a server reply whose fields sit under a "params" object, sorting its "data" value into
 * object, array or string form and copying the error fields; UserStatusHelper casts data according
 * to type.
 */
package com.oblalor.android.data.status;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusResult
{
	// 服务端返回package
	public static final String KEY_PARAMS = "params";

	public static final String KEY_DATA = "data";

	public static final String KEY_ERROR_MSG = "errormsg";

	public static final String KEY_ERROR_NO = "errorno";

	// client 错误消息
	public static final String KEY_ERROR_MSG_FAILED = "error_msg";

	public Object data;

	public String errorMsg = "";

	public int errorNo = 0;

	public String error_msg = "";

	public TYPE type;

	public static enum TYPE
	{
		JSON, JSON_ARRAY, STRING
	}

	/**
	 * Returns null when result is null or lacks a params object, because getJSONObject throws and
	 * the exception is caught. data is tried as an object, then as an array, and otherwise falls
	 * back to optString, which gives "" when absent; missing error fields read as "" or 0.
	 */
	public static UserStatusResult parseIMResultByJSON(JSONObject result)
	{
		try
		{
			// 先取出params
			if (result != null)
			{
				JSONObject packageObj = result.getJSONObject(KEY_PARAMS);

				if (packageObj != null)
				{
					UserStatusResult resultVO = new UserStatusResult();

					if (packageObj.optJSONObject(KEY_DATA) != null)
					{
						resultVO.data = packageObj.optJSONObject(KEY_DATA);
						resultVO.type = TYPE.JSON;
					}
					else if (packageObj.optJSONArray(KEY_DATA) != null)
					{
						resultVO.data = packageObj.optJSONArray(KEY_DATA);
						resultVO.type = TYPE.JSON_ARRAY;
					}
					else
					{
						resultVO.data = packageObj.optString(KEY_DATA);
						resultVO.type = TYPE.STRING;
					}

					resultVO.errorMsg = packageObj.optString(KEY_ERROR_MSG);
					resultVO.errorNo = packageObj.optInt(KEY_ERROR_NO);
					resultVO.error_msg = packageObj.optString(KEY_ERROR_MSG_FAILED);

					return resultVO;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String toString()
	{
		return "errorno = " + errorNo + " errorMsg = " + errorMsg + "type = " + type.name()
				+ "error_msg = " + error_msg;
	}
}

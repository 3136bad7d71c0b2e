/*
 * Unwraps the params object of a poll response into a message that holds the error fields and a
 * data payload tagged by its JSON shape.
 */
package com.oblalor.android.exwebim.data;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPollMessage {

	public static enum TYPE {
		JSON, JSON_ARRAY, STRING
	}

	/*************************
	 * json like below
	 * 
	 * 
	 * {"params":{"data":"failPost","errormsg":"post未被验证:
	 * 1_2_409569011688","errorno":-2},"error_msg":"Success","error_code":0}
	 *************************/
	public String errorMsg = "";
	public int errorNo = 0;
	public String error_msg = "";
	public Object data;

	public TYPE type;

	/**
	 * Returns null for null input or when params is absent, because getJSONObject then throws and
	 * the exception is caught after logging. All three error fields are read from inside params.
	 */
	public static IMPollMessage parseIMResult(JSONObject jsonObject) {
		IMPollMessage result = null;
		if (jsonObject != null) {
			try {
				JSONObject jsonParams = jsonObject.getJSONObject("params");
				if (jsonParams != null) {

					result = new IMPollMessage();

					// The shape is tested as an object first, then as an array; anything else,
					// including a missing key, is kept as a string through optString, which gives
					// an empty string when absent.
					if (jsonParams.optJSONObject("data") != null) {
						result.data = jsonParams.optJSONObject("data");
						result.type = TYPE.JSON;
					} else if (jsonParams.optJSONArray("data") != null) {
						result.data = jsonParams.optJSONArray("data");
						result.type = TYPE.JSON_ARRAY;
					} else {
						result.data = jsonParams.optString("data");
						result.type = TYPE.STRING;
					}

					result.errorMsg = jsonParams.optString("errormsg");
					result.errorNo = jsonParams.optInt("errorno");
					result.error_msg = jsonParams.optString("error_msg");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public String toString() {
		return "errorno = " + errorNo + " errorMsg = " + errorMsg + "type = "
				+ type.name() + "error_msg = " + error_msg;
	}

}

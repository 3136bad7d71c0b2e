package com.oblalor.android.exwebim.data;

import org.json.JSONObject;

public class IMPollNewMsgCount {

	/*
	 * response = { "params": { "errormsg": "", "imNewCount": { "msgTotalCount":
	 * 951, "talkCount": 53, "msgTotalNewCount": 2 }, "errorno": 0 },
	 * "error_msg": "Success", "error_code": 0 }
	 * 
	 * 
	 * response = { "params": { "errormsg": "session未被验证: ", "imNewCount": {
	 * "msgTotalCount": 951, "talkCount": 53, "msgTotalNewCount": 2 },
	 * "data":"session未被验证", "errorno": -1 }, "error_msg": "Success",
	 * "error_code": 0 }
	 */

	public IMPollMessage imResult;
	public IMNewCount imNewCount;

	/**
	 * Reads the new-message counts from a JSON object payload; any other payload type leaves
	 * imNewCount null.
	 */
	public IMPollNewMsgCount(IMPollMessage imResult) {

		if (imResult != null) {

			if (imResult.type == IMPollMessage.TYPE.JSON) {

				JSONObject jsonObject = (JSONObject) imResult.data;
				imNewCount = IMNewCount.parseIMNewCountByJSON(jsonObject);
			}

			// The payload is dropped after parsing, so data is null afterwards whatever its type
			// was.
			imResult.data = null;
			this.imResult = imResult;
		}
	}

	@Override
	public String toString() {
		return "imResult = " + imResult.toString()
				+ (imNewCount != null ? imResult.toString()
						: "imNewCount == null");
	}
}

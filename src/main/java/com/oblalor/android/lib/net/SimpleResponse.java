/*
 * Wraps a RequestEntry result to check success, map its status code to a fixed user-facing
 * message, and read the body kept in userData as text or as a rewound stream. Subclasses can
 * override parse, isSuccess and getFriendlyErrMsg, while the HTTP-level checks are final. A
 * RequestEntry must be given through the constructor or setRequestEntry before any other call,
 * since each method dereferences it.
 */
package com.oblalor.android.lib.net;

import com.oblalor.android.lib.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class SimpleResponse {

	protected RequestEntry mRequestEntry;

	public SimpleResponse() {
	}

	public SimpleResponse(final RequestEntry requestEntry) {
		mRequestEntry = requestEntry;
	}

	public void setRequestEntry(final RequestEntry requestEntry) {
		mRequestEntry = requestEntry;
	}

	public void parse() {
	}

	public final boolean isHttpSuccess() {
		// Success at this level means a status code of exactly 0.
		return mRequestEntry.statusCode == 0;
	}

	public boolean isSuccess() {
		return isHttpSuccess();
	}

	public final String getFriendlyHttpErrMsg() {
		if (!isHttpSuccess()) {
			// Each listed code maps to one fixed message; any other failing code, and any success,
			// yields an empty string.
			switch (mRequestEntry.statusCode) {
			case 1:
				return "网络连接失败，请稍后重试";
			case 3:
				return "网络连接超时，请稍后重试";
			case 2:
				return "服务器暂时不可用，请稍后重试";
			case 5:
				return "没有新数据";
			case 6:
				return "发生未知错误，请稍后重试";
			case -1:
				return "发送数据编码失败，请稍后重试";
			default:
				return "";
			}
		}
		return "";
	}

	public String getFriendlyErrMsg() {
		return getFriendlyHttpErrMsg();
	}

	public String getPlainText() {
		// Reading consumes the whole stream, so a later read needs getSaveInputStream to rewind
		// it; an empty string is returned when userData is not a stream.
		if (mRequestEntry.userData instanceof InputStream) {
			return StreamUtil
					.getStringFromInputStream((InputStream) mRequestEntry.userData);
		}
		return "";
	}

	public InputStream getSaveInputStream() {
		if (mRequestEntry.userData instanceof InputStream) {
			try {
				InputStream stream = (InputStream) mRequestEntry.userData;
				// reset returns to the stream's mark; if it throws, the error is printed and null
				// is returned, as it also is when userData is not a stream.
				stream.reset();
				return stream;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 根据 . 分隔的字符串来寻找 key。<br>
	 * 比如 JsonObject a.isDataOk();<br>
	 * a.optJavascriptProperty("data.ok", false);<br>
	 * 等同于：<br>
	 * JsonObject data<br>
	 * if(data=a.optJsonObject("data") && data!=null) data.optBool("ok");
	 */
	public static <T> T optJavascriptProperty(JSONObject jsonObject,
			String key, T defaultValue) {
		// For "data.ok" the keys are ["data", "ok"]: the loop steps into the "data" object, then
		// "ok" is read from it; a key with no dot skips the loop and reads the root.
		String[] keys = key.split("\\.");
		JSONObject curObject = jsonObject;
		for (int i = 0; i < keys.length - 1; i++) {
			JSONObject object = curObject.optJSONObject(keys[i]);
			if (object == null) {
				return defaultValue;
			}
			curObject = object;
		}
		Object output = curObject.opt(keys[keys.length - 1]);
		// Only a present value replaces the default, and it is cast to T without a check.
		if (output != null) {
			defaultValue = (T) output;
		}
		return defaultValue;
	}
}

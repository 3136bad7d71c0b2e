/*
 * Reads the whole stream into a string and checks the top-level status. When the status is 0, the
 * same text goes to GJJsonParser.parserGJCategories. Returns null for empty input, a non-zero
 * status or any exception.
 */
package com.oblalor.android.service;

import android.text.TextUtils;

import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.utils.GJJsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PtJsonParser {

	public static ArrayList<SLCategory> parserGJCategories(InputStream is) {
		ArrayList<SLCategory> list = null;
		String jsonString = StreamUtil.getStringFromInputStream(is);
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				int errnum = jsonObject.optInt("status");
				if (errnum == 0) {
					JSONObject dataJsonObject = jsonObject
							.optJSONObject("data");
					JSONArray infoJsonArray = dataJsonObject
							.optJSONArray("info");
					// The string read already consumed the input stream, so a new stream is built
					// from the saved text as UTF-8 bytes.
					list = GJJsonParser.parserGJCategories(new ByteArrayInputStream(
							jsonString.getBytes("UTF-8")));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}

/*
 * Plain-text item whose content is set directly rather than parsed, and which toJson escapes into
 * a JSON string literal.
 */
package com.oblalor.im.data;

import android.text.util.Linkify;
import android.widget.TextView;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class IMTextMsg extends IMMessage implements Serializable {
	public static final String SCHEMA = "ganji://text";
	public static final String PARAM_UID = "uid";
	
	private static final long serialVersionUID = 2053062025326766429L;
	public String mMsgContent;

	public IMTextMsg() {
		mType = TYPE_TEXT;
	}

	public IMTextMsg(String msg, long answerTime) {
		mMsgContent = msg;
		this.answerTime = answerTime;
		mType = TYPE_TEXT;
	}

	public IMTextMsg(String msg, boolean isMyMsg) {
		this(msg);
		this.isMyMsg = isMyMsg;
	}

	/**
	 * Stamps the item with the current time in whole seconds since the epoch.
	 */
	public IMTextMsg(String msg) {
		this(msg, System.currentTimeMillis() / 1000);
	}

	private void extractUrl2Link(TextView content) {
		Pattern pattern = Pattern
				.compile("(((http\\:\\/\\/)|(https\\:\\/\\/)|(www\\.))[a-zA-Z0-9_\\.]+)");
		String schema = String.format("%s/?%s=", SCHEMA, PARAM_UID);
		Linkify.addLinks(content, pattern, schema);
	}


	/**
	 * Empty, because ExIMMsg fills mMsgContent itself when it meets a bare string element.
	 */
	@Override
	public void parse(JSONArray arr) {

	}

	@Override
	public String toJson() {
		String output = null;
		// Escapes a copy of mMsgContent; backslashes must be escaped first.
		if (mMsgContent != null) {
			String content = mMsgContent.replace("\\", "\\\\");
			content = content.replace("\"", "\\\"");
			content = content.replace("\n", "\\n");
			content = content.replace("\r", "\\r");
			content = content.replace("\t", "\\t");
			// For example, line one, a newline and say "x" become "line one\nsay \"x\"" with
			// surrounding quotes. Null content returns null, so ExIMMsg skips the item.
			output = "\"" + content + "\"";
		}
		return output;
	}
	


}

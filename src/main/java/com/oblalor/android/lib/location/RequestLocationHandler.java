/*
 * Turns the four location-request callbacks into Handler messages, then replays each one on this
 * Handler's Looper thread through the matching abstract method ending in 2. Subclasses can
 * therefore work with state owned by that thread, whichever thread calls the listener. The public
 * callbacks are final, so every report goes through the message path.
 */
package com.oblalor.android.lib.location;

import android.os.Handler;
import android.os.Message;

public abstract class RequestLocationHandler extends Handler implements LocManager.RequestLocationListener{

	/**
	 * provider 不可用
	 */
	private static final int MSG_UNAVAILABLE = 1;
	
	/**
	 * 成功获取位置信息
	 */
	private static final int MSG_OBTAINED = 2;
	
	/**
	 * 位置信息解析出错
	 */
	private static final int MSG_PARSE_ERROR = 3;
	
	/**
	 *请求超时
	 */
	private static final int MSG_TIMEOUT = 4;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UNAVAILABLE:
			onProviderUnavailable2();
			break;
		case MSG_OBTAINED:
			onLocationObtained2((GJLocationInfo)msg.obj);
			break;
		case MSG_PARSE_ERROR:
			// The parse-error flag comes as arg1, 1 for true and 0 for false, and is turned back
			// into a boolean by comparing it with 1.
			onParseError2(msg.arg1 == 1);
			break;
		case MSG_TIMEOUT:
			onTimeout2();
			break;
		}
	}
	
	@Override
	public final void onProviderUnavailable() {
		sendEmptyMessage(MSG_UNAVAILABLE);
	}
	
	@Override
	public final void onLocationObtained(GJLocationInfo locationInfo) {
		sendMessage(obtainMessage(MSG_OBTAINED, locationInfo));
	}

	@Override
	public final void onParseError(boolean fromServer) {
		sendMessage(obtainMessage(MSG_PARSE_ERROR, fromServer ? 1 : 0, 0));
	}

	@Override
	public final void onTimeout() {
		sendEmptyMessage(MSG_TIMEOUT);
	}
	
	/**
	 * provider 不可用
	 */
	public abstract void onProviderUnavailable2();
	
	/**
	 * 成功获取位置信息
	 */
	public abstract void onLocationObtained2(GJLocationInfo locationInfo);
	
	/**
	 * 位置信息解析出错
	 */
	public abstract void onParseError2(boolean fromServer);
	
	/**
	 *请求超时
	 */
	public abstract void onTimeout2();
}

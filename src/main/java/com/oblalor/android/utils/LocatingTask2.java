/*
 * Runs one location attempt. run posts a message to a Handler on the main looper, which starts the
 * shared map manager and requests updates. The first non-null fix is sent to the server together
 * with the LocManager2 user id, and updates are then removed. stop halts the shared map manager,
 * which ends updates for any request using it.
 */
package com.oblalor.android.utils;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.LocationListener;
import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.lib.location.MyBMapManager;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class LocatingTask2 {

	private boolean mStoped;
	private LocManager2 mLocManager;
	EHandler mEHandler;
	
	public LocatingTask2(LocManager2 lm) {
		mLocManager = lm;
	}
	
	/**
	 * The handler is created once per instance and reused. Posting to the main looper starts the
	 * location request on the main thread, even when run is called from the Timer thread.
	 */
	public void run() {
		if(mEHandler == null)
			mEHandler = new EHandler(Looper.getMainLooper());
		
		Message reqMsg = Message.obtain(mEHandler);
		reqMsg.what = 0;
		mEHandler.sendMessage(reqMsg);
	}
	
	protected void stop() {
		MyBMapManager.getBMapManager().stop();
		mStoped = true;
	}

	class EHandler extends Handler {

		public EHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Message 0 is the only one acted on: it starts the map manager and asks for updates.
			if (msg.what == 0){//请求定位
				final MyBMapManager bMapManager = MyBMapManager.getBMapManager();
				bMapManager.start();
				
				//线程异步请求坐标
				bMapManager.getLocationManager().requestLocationUpdates(new LocationListener() {
					boolean gotLatlng = false;
					
					@Override
					public void onLocationChanged(Location location) {
						// A null fix is skipped, and the listener stays registered for the next
						// update.
						if(location==null)
							return;
						
						DLog.d("LocManager", "baidu map got location, lat: " + location.getLatitude() + ", lng: " + location.getLongitude());
						translateLocation(location);//将坐标上报服务器
						
						// Removing the listener after the first fix means each run reports to the
						// server at most once.
						bMapManager.getLocationManager().removeUpdates(this);
					}
				});
			}
		}
		
	}
	/**
	 * 把经纬坐标传给服务器
	 * 
	 * @param location
	 */
	private void translateLocation(final Location location) {

		// The JSON is built by hand. For example, user 7 at latitude 39.9 and longitude 116.4
		// gives {"user_id":"7","latlng":"39.9,116.4"}.
		StringBuilder param = new StringBuilder(); // builder一个字符串对象的变量；
		param.append('{');
		param.append("\"user_id\":\"" + mLocManager.mUserId + "\",")
		         .append("\"latlng\":\"" + location.getLatitude() + "," + location.getLongitude() + "\"");
		param.append('}');

		try {
			
			if (param.length() > 0 && param.charAt(0) == '&') {
				param.deleteCharAt(0);
			}
			DLog.d("locmanager", "param:" + param);
			Map<String, String> map = new HashMap<String, String>(); // HashMap是一个最常用的Map,它根据键的HashCode值存储数据，根据键可以直接获取它的值，具有很快的访问速度
			// The JSON text is URL-encoded and sent as the single jsonArgs form value.
			map.put("jsonArgs", URLEncoder.encode(param.toString()));

			HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(GJApplication.getContext(), // 基础类封装了通用的网络请求，返回请求方法post
					ServiceProtocolBasic.NEW_BASE_URL, map,
					"json2", "SimpleLivesChangeLatlng",
					true);
			RequestEntry entry = new RequestEntry(0, post);

			// This header is added to the request after ServiceProtocolBasic has built it.
			post.addHeader("GjData-Version", "1.0");

			entry.setRequestListener(new RequestListener() {
				@Override
				public void onHttpComplete(RequestEntry entry) {
					// The reply is read only when userData is an InputStream, and it is then
					// logged.
					if (entry.userData instanceof InputStream) {
						String result = StreamUtil.getStringFromInputStream((InputStream) entry.userData);
						DLog.d("LocManager", "provider " + location.getProvider() + " received: " + result);

						
						if (result != null && result.length() > 0) {
							
						}
					}
				}
			});
			// Any exception while building or issuing the request is caught and dropped, so no
			// failure reaches LocManager2 or its listeners.
			ServiceClient.getInstance().issueRequestEntry(entry);

		} catch (Exception e) {
		}
	}
}

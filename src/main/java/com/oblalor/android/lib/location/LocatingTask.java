/*
 * Gets one coordinate from the map SDK and turns it into city information through a server
 * request. run starts the shared map manager and listens for updates until the first non-null
 * location arrives. translateLocation then posts that coordinate and parses the JSON reply into a
 * GJLocationInfo. Every outcome, including a failed parse, goes to the owning LocManager's
 * onLocationParseComplete. stop lowers the map manager's start count and sets a flag, so that a
 * reply arriving later is dropped.
 */
package com.oblalor.android.lib.location;

import android.location.Location;

import com.baidu.mapapi.LocationListener;
import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始请求位置信息。该类的实例将被LocManager管理。
 * 
 */
public class LocatingTask implements Runnable {

    /**
     * Set by stop; checked before a reply is handled so a torn-down task never calls back into
     * LocManager.
     */
    private boolean mStoped;

    private LocManager mLocManager;

    public LocatingTask(LocManager locManager) {
        mLocManager = locManager;
    }

    @Override
    public void run() {
    	final MyBMapManager bMapManager = MyBMapManager.getBMapManager();
        // Reference-counted start; each run must be matched by a stop, which LocManager does
        // through destroyLocatingTask.
        bMapManager.start();
        bMapManager.getLocationManager().requestLocationUpdates(new LocationListener() {
            // Keeps only the first fix, since updates may come again before removeUpdates takes
            // effect.
            private boolean gotLatlng;
            
            @Override
            public void onLocationChanged(final Location location) {
                if (!gotLatlng && location != null) {
                    DLog.d("LocManager", "baidu map got location, lat: " + location.getLatitude() + ", lng: " + location.getLongitude());
                    gotLatlng = true;
                    translateLocation(location);
                    
                    bMapManager.getLocationManager().removeUpdates(this);
                }
            }
        });
    }

    protected void stop() {
    	MyBMapManager.getBMapManager().stop();
        mStoped = true;
    }

    private void translateLocation(final Location location) {
        Map<String, String> paraMap = new HashMap<String, String>();
        HttpPost httpRequest = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(
        		GJApplication.getContext(), ServiceProtocolBasic.NEW_BASE_URL, paraMap, "json", "SearchCityByLocation", true);
        httpRequest.addHeader("GjData-Version", "1.0");
        StringBuilder doc = new StringBuilder("");
   		// Double.MIN_VALUE is the smallest positive double, so both coordinates must be strictly
   		// positive; otherwise the body is sent empty.
   		if (location.getLatitude() > Double.MIN_VALUE && location.getLongitude() > Double.MIN_VALUE) {
			doc.append("&coordinate=");
			doc.append(location.getLatitude()).append(",").append(location.getLongitude());
		}
		try {
			// Strips the leading separator, so a fix at 1.5, 2.5 sends the body
			// "coordinate=1.5,2.5".
			if (doc.length() > 0 && doc.charAt(0)=='&') {
				doc.deleteCharAt(0);
			}
			String p = doc.toString();
			StringEntity entity = new StringEntity(p,  "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
			httpRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
		}
        RequestEntry entry = new RequestEntry(0, httpRequest);
        entry.setRequestListener(new RequestListener() {

            @Override
            public void onHttpComplete(RequestEntry requestEntry) {
                // Returns without calling back, so LocManager gets no result for a stopped task.
                if (mStoped) return;
                GJLocationInfo locInfo = null;
                // userData holds the response stream only when the request produced one; otherwise
                // locInfo stays null and a parse error is reported.
                if (requestEntry.userData instanceof InputStream) {
                    String jsonString = StreamUtil.getStringFromInputStream((InputStream) requestEntry.userData);
                    DLog.d("LocManager", "provider " + location.getProvider() + " received: " + jsonString);
                    if (jsonString != null && jsonString.length() > 0) {
                        try {
                            JSONObject rootobj = new JSONObject(jsonString);
                            int scriptIndex = rootobj.optInt("cityScriptIndex", 0);
                            int cityCode = rootobj.optInt("cityCode", 0);
                            String cityName = rootobj.optString("cityName", null);
                            String currentLocation = rootobj.optString("currentLocation", null);
                            locInfo = new GJLocationInfo(scriptIndex, cityName, currentLocation);
                            locInfo.cityCode = cityCode;
                            locInfo.provider = location.getProvider();
                            // Unlike the optional fields above, latlng is required: getString
                            // throws when it is missing, which the catch turns into a null result.
                            String loation = rootobj.getString("latlng");
                            // Expects "lat,lng"; a value without a comma makes strings[1] throw,
                            // also giving a null result.
                            String[] strings = loation.split(",");
                            locInfo.setLatitude(Double.parseDouble(strings[0]));
                            locInfo.setLongitude(Double.parseDouble(strings[1]));
                        } catch (JSONException e) {
                        	DLog.e("LocatingTask", e.getMessage(), e);
                        	locInfo = null;
                        } catch (Exception e) {
                        	DLog.e("LocatingTask", e.getMessage(), e);
                        	locInfo = null;
                        }
                    }
                }
                mLocManager.onLocationParseComplete(locInfo);
            }
        });
        ServiceClient.getInstance().issueRequestEntry(entry);
    }
}

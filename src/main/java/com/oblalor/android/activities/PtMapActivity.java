/*
 * Lets the user pick a shop location on a Baidu map and hands the choice back through
 * PtUtil.globalData rather than through the result intent. onCreate starts the map manager and
 * adds the tap-handling OverItemT overlay. It then either marks a point stored earlier or centres
 * on the device location. A tap stores the GeoPoint under EX_LOCATION, starts a reverse geocode
 * and redraws the single OverlayCur marker via mark. The geocode callback stores the address under
 * EX_ADDR and shows the right action-bar button, which returns RESULT_OK. The BMapManager is
 * started in onResume, stopped in onPause and destroyed in onDestroy.
 */
package com.oblalor.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.oblalor.android.AppSettings;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.DisplayUtil;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PtMapActivity extends MapActivity {
	private MapView mMapView;
    private BMapManager bMapManager;
    public final static String EX_LOCATION = "MapLocation";
    public final static String EX_ADDR = "MapLocationAddress";
    public final static String TAG = "PtMapActivity";
    
    private View mPopView = null;
    private OverItemT overitem = null;
    private OverlayCur overitem1 =null;
    private GeoPoint mCurrentGeo; //当前点的GeoPoint
    private int mCurrentTapIndex = 0;

    private boolean isPopViewVisible = false; // 是否显示了 PopView
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When PtUtil.beforeStarting is set the activity closes at once, before the manager,
        // layout or overlays are created, so none of those fields are initialised.
        if (PtUtil.beforeStarting) {
            finish();
            return;
        }

        //bug report for umeng
        MobclickAgent.onError(this);
        
        //baidu map bmanager initialization
        bMapManager = new BMapManager(this);
        
        myGeneralListener = new MyGeneralListener();
        boolean flag = bMapManager.init(AppSettings.BAIDU_MAP_APPKEY,
                myGeneralListener);
        // init is tried once, then again while it keeps returning false with i at 0, 1 and 2, so
        // at most four calls are made; the map still starts if every call fails, and only a toast
        // reports it.
        int i = 0;
        while (!flag && i <= 2) {
            flag = bMapManager.init(AppSettings.BAIDU_MAP_APPKEY,
                    myGeneralListener);
            i++;
        }
        if (!flag)
            toast("地图初始化失败");
        
        bMapManager.start();
        setContentView(R.layout.pt_map);
        
        PtActionBar barTop = (PtActionBar)this.findViewById(R.id.pt_actionbar);
        barTop.setTitle("点选店铺位置");
        // Same view as barTop. The back image closes without setting a result, so the caller sees
        // the default cancelled result. The right text button reports RESULT_OK, but the point and
        // address themselves travel only through PtUtil.globalData.
        mPtActionBar = (PtActionBar)findViewById(R.id.pt_actionbar);
        mPtActionBar.setBackImage(0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }});
        mPtActionBar.getTxtRightBtn().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }});

        super.initMapActivity(bMapManager);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.getController().setZoom(15);
        mMapView.setDrawOverlayWhenZooming(true);
        
        // The drawable gets its intrinsic size here so that boundCenterBottom in the OverItemT
        // constructor has real bounds to shift onto the point.
        Drawable marker = getResources().getDrawable(R.drawable.ic_bmap_marker);
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
        overitem = new OverItemT(marker,this);
        mMapView.getOverlays().add(overitem);
        
        // A point stored under EX_LOCATION by an earlier tap is marked again; otherwise the map
        // waits for a location fix to centre on.
        if(PtUtil.globalData.containsKey(EX_LOCATION)){
            GeoPoint gpoint = (GeoPoint)PtUtil.globalData.get(EX_LOCATION);
            mark(gpoint);
        } else {
            showMyLocation();
        }
    }
    /**
     * Acts only on the first non-null fix: it unregisters itself and converts degrees to the
     * micro-degree integers GeoPoint takes (39.5° becomes 39500000). It then centres the map there
     * and removes the picked-point overlay, so a fix arriving after a tap clears that marker.
     */
    private LocationListener locationListener = new LocationListener() {
        
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                bMapManager.getLocationManager().removeUpdates(this);
                Double latitude = location.getLatitude() * 1E6;
                Double longitude = location.getLongitude() * 1E6;
                GeoPoint pt = new GeoPoint(latitude.intValue(),
                        longitude.intValue());
                mMapView.getController().animateTo(pt);
                if(overitem1!=null)
                	mMapView.getOverlays().remove(overitem1);
            }
        }
    };
    /**
     * Registers locationListener on both providers; updates stop once that listener receives its
     * first non-null fix.
     */
    private void showMyLocation(){
    	// provider 0: GPS, provider 1: network
    	bMapManager.getLocationManager().enableProvider(0);
        bMapManager.getLocationManager().enableProvider(1);
        bMapManager.getLocationManager().requestLocationUpdates(
                locationListener);
        bMapManager.getLocationManager().setNotifyInternal(5, 2);
    }

    @Override
    protected void onResume() {
        // Restarts the manager stopped in onPause; the map is recentred on mCurrentGeo only when
        // it holds a point.
        bMapManager.start();

        if (mCurrentGeo != null) {
            mMapView.getController().animateTo(mCurrentGeo);
        }
        mMapView.invalidate();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Earth radius in metres, used by boundingCoordinates to turn a distance into an angle.
     */
    private static final double DEF_R = 6370693.5; // m
    /**
     * North-west and south-east corners, in degrees, of the last box computed by
     * boundingCoordinates.
     */
    private double latNorthWest;
    private double lngNorthWest;
    private double latSouthEast;
    private double lngSouthEast;
    /**
     * Returns {north lat, west lng, south lat, east lng} in degrees for the box that reaches
     * distanceInMetersFromLatLng from the point on a sphere of radius R, and also stores them in
     * the corner fields. Example with 3000 m, DEF_R, lat 0, lng 0: d = 3000 / 6370693.5 ≈ 0.000471
     * rad. deltaLng = asin(sin d / cos 0) = d, so the box is about ±0.027° on both axes.
     */
    double[] boundingCoordinates(double lat, double lng, double distanceInMetersFromLatLng,
              double R) {
            double radLat = (Math.PI * lat) / 180;
            double radLng = (Math.PI * lng) / 180;

            // angular distance in radians on a great circle
            double d = distanceInMetersFromLatLng / R;

            double minLat = radLat - d;
            double maxLat = radLat + d;

            double minLng, maxLng;
            if (minLat > -Math.PI / 2 && maxLat < Math.PI / 2) {
                // Longitude half-width grows with 1/cos(latitude) as meridians converge. The check
                // above keeps the latitude more than d from either pole, so cos(radLat) > sin d
                // and the asin argument stays below 1.
                double deltaLng = Math.asin(Math.sin(d) / Math.cos(radLat));

                minLng = radLng - deltaLng;
                // Edges past ±180° wrap to the other side: lng 179.99° plus 0.027° gives about
                // −179.983°. For a box crossing the antimeridian, minLng therefore ends up greater
                // than maxLng.
                if (minLng < -Math.PI) {
                    minLng += 2 * Math.PI;
                }

                maxLng = radLng + deltaLng;
                if (maxLng > Math.PI) {
                    maxLng -= 2 * Math.PI;
                }

            } else {
                // a pole is within the distance
                minLat = Math.max(minLat, -Math.PI / 2);
                // With a pole inside the distance, latitude is clamped at ±90° and the box covers
                // every longitude.
                maxLat = Math.min(maxLat, Math.PI / 2);
                minLng = -Math.PI;
                maxLng = Math.PI;
            }

            double minLatDegree = (minLat * 180) / Math.PI;
            double maxLatDegree = (maxLat * 180) / Math.PI;
            double minLngDegree = (minLng * 180) / Math.PI;
            double maxLngDegree = (maxLng * 180) / Math.PI;
            
            latNorthWest = maxLatDegree;
            lngNorthWest = minLngDegree;
            latSouthEast = minLatDegree;
            lngSouthEast = maxLngDegree;
            
            double[] result = {maxLatDegree, minLngDegree, minLatDegree, maxLngDegree};
            return result;
        }
    
 // 设置定位我的位置
    public void myLocation(String str) {
        // Expects "lat,lng" in decimal degrees, split at the first comma; "30.5,120.25" centres
        // the map on GeoPoint(30500000, 120250000). Null or empty input does nothing, and a string
        // without a comma makes substring throw.
        if (TextUtils.isEmpty(str))
            return;
        int index = str.indexOf(",");
        double lat = Double.parseDouble(str.substring(0, index));
        double lng = Double.parseDouble(str.substring(index + 1));

        // Only refreshes the corner fields with a 3 km box around the point; the returned array is
        // not used here.
        boundingCoordinates(lat, lng, 3000, DEF_R);
        
        GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6),
                (int) (lng * 1E6));
        mMapView.getController().animateTo(geoPoint);
    }
    
	@Override
    protected void onPause() {

        // Stops the manager while the activity is hidden, pairing with the start in onResume; a
        // shown popup is hidden but isPopViewVisible keeps its value.
        bMapManager.stop();
        if (isPopViewVisible) {
            mPopView.setVisibility(View.GONE);
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
    	DLog.d(TAG, "destroyed.");
        // The null check and reset keep teardown from touching a manager that was never created,
        // as after the early finish in onCreate, or one already destroyed.
        if (bMapManager != null) {
            bMapManager.destroy();
            bMapManager = null;
        }
        super.onDestroy();
    }
    
	
	/**
	 * Overlay that receives map taps and draws its items itself with two preloaded bitmaps. Every
	 * item gets the default marker, except item mCurrentTapIndex, which gets the selected marker
	 * while the popup is shown.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
	    private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	    private Activity mContext;
	    private Drawable marker;
        private int markerWidth;
        private int markerHeight;
        private Bitmap defaultBitmap;
        private Bitmap selectedBitmap;
        /**
         * Shared retry counter for openInputStream; callers zero it before each resource so each
         * one gets its own set of attempts.
         */
        private int retry = 0;

        /**
         * Opens a raw resource and retries recursively on any exception: one attempt plus two
         * retries, three in all, after which it returns null.
         */
        private InputStream openInputStream(int resId) {
            InputStream stream;
            Resources res = mContext.getResources();
            try {
                stream = res.openRawResource(resId);
            } catch (Exception e) {
                DLog.d("ganji", e.getMessage());
                if (++retry <= 2) {
                    stream = openInputStream(resId);
                } else {
                    stream = null;
                }
            }
            return stream;
        }

        /**
         * Also zeroes retry so the next open starts fresh; a failing close is only printed.
         */
        private void closeInputStream(InputStream input) {
            try {
                retry = 0;
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

	    /**
	     * Decodes both marker bitmaps. markerWidth and markerHeight come from the default one and
	     * also position the selected one. On OutOfMemoryError the heap is collected and both
	     * decodes run again, each guarded so a second failure just leaves that bitmap null, which
	     * draw then skips.
	     */
	    public OverItemT(Drawable marker,Activity context) {
	        super(boundCenterBottom(marker));
	        this.marker = marker;
	        this.mContext = context;
	        try {
	            retry = 0;
	            InputStream input = openInputStream(R.drawable.ic_bmap_marker);
	            if (input != null) {
                    defaultBitmap = BitmapFactory.decodeStream(input);
                    markerWidth = defaultBitmap.getWidth();
                    markerHeight = defaultBitmap.getHeight();
	            }

	            closeInputStream(input);
	            retry = 0;
	            input = openInputStream(R.drawable.ic_bmap_marker_selected);
	            if (input != null) {
                    selectedBitmap = BitmapFactory.decodeStream(input);
	            }

	            closeInputStream(input);
	        } catch (OutOfMemoryError e) {
	            DLog.d("ganji", e.getMessage());
	            System.gc();
	            retry = 0;
                InputStream input = openInputStream(R.drawable.ic_bmap_marker);
                if (input != null) {
                    try {
                        defaultBitmap = BitmapFactory.decodeStream(input);
                        markerWidth = defaultBitmap.getWidth();
                        markerHeight = defaultBitmap.getHeight();
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                    }
                }
                closeInputStream(input);
                retry = 0;
                input = openInputStream(R.drawable.ic_bmap_marker_selected);
                if (input != null) {
                    try {
                        selectedBitmap = BitmapFactory.decodeStream(input);
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                    }
                }
                closeInputStream(input);
	        }
	    }
	    
	    /**
	     * populate makes the overlay re-read its items through size and createItem.
	     */
	    public void refresh() {
	        populate();
	    }

	    @Override
	    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	        // Draws every item except the current one, from the last index down, then the current
	        // one last so it sits on top. Each bitmap's bottom centre is placed on the point, and
	        // the title starts 4 dp right of the marker's left edge at half its height. For a 60
	        // px tall marker the text size is 60 / 3 = 20 and the baseline is 30 px above the
	        // point.
	        Projection projection = mapView.getProjection();
	        Paint paint = new Paint();
	        paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.SANS_SERIF);
            if (defaultBitmap != null)
                paint.setTextSize(defaultBitmap.getHeight() / 3);
	        // draw non-current point
	        int size = size();
	        for (int i = size - 1; i >= 0; --i) {
	            OverlayItem item = getItem(i);
	            if (null != item) {
                    String title = item.getTitle();
                    Point pt = projection.toPixels(item.getPoint(), null);
                    if (mCurrentTapIndex != i) {
                        if (defaultBitmap != null) 
                            canvas.drawBitmap(defaultBitmap, pt.x - markerWidth / 2, pt.y -markerHeight, null);
                        canvas.drawText(title,
                                pt.x - markerWidth / 2 + DisplayUtil.dipToPixel(4.0F),
                                pt.y -markerHeight * 1 / 2,
                                paint);
                    }
	            }
	        }
	        // draw current point.
	        if (mCurrentTapIndex < size() && mCurrentTapIndex >= 0) {
	            // Reached only for an index within 0..size()-1; the selected bitmap replaces the
	            // default only while isPopViewVisible is true.
	            OverlayItem item = getItem(mCurrentTapIndex);
                if (null != item) {
                    String title = item.getTitle();
                    Point pt = projection.toPixels(item.getPoint(), null);
                    if (isPopViewVisible) {
                        if (selectedBitmap != null) 
                            canvas.drawBitmap(selectedBitmap, pt.x - markerWidth / 2, pt.y -markerHeight, null);
                    } else {
                        if (defaultBitmap != null) 
                            canvas.drawBitmap(defaultBitmap, pt.x - markerWidth / 2, pt.y -markerHeight, null);
                    }
                    canvas.drawText(title,
                            pt.x - markerWidth / 2 + DisplayUtil.dipToPixel(4.0F),
                            pt.y - markerHeight * 1/2,
                            paint);
                }
	        }
	    }
	    
	    @Override
	    protected OverlayItem createItem(int i) {
	        // Both accessors treat a null list as having no items.
	        return null != mGeoList ? mGeoList.get(i) : null;
	    }
	    @Override
	    public int size() {
	        return null != mGeoList ? mGeoList.size() : 0;
	    }
	    @Override
	    public boolean onTap(GeoPoint pt, MapView mMapView) {
	        
	        // Each tap delivered here becomes the chosen point. It is stored for the caller, and a
	        // new MKSearch per tap starts an asynchronous reverse geocode reported to
	        // searchListener. The map then moves to the point and marks it. EX_ADDR changes only
	        // when that geocode answers, so it can lag behind EX_LOCATION.
	        DLog.d("map", "onTap:" + pt.getLatitudeE6() + "," + pt.getLongitudeE6());
	        PtUtil.globalData.put(EX_LOCATION, pt);
	        MKSearch mMKSearch = new MKSearch();
	        mMKSearch.init(bMapManager, searchListener);
	        mMKSearch.reverseGeocode(pt);
        	mark(pt);
	        return super.onTap(pt, mMapView);
	    }
	}
	
	@Override
    protected boolean isRouteDisplayed() {
        return false;
    }
	
	/**
	 * Keeps at most one OverlayCur from this method on the map: the previous one is removed before
	 * a new one holding only pt is added.
	 */
	private void mark(GeoPoint pt){
		mMapView.getController().animateTo(pt);
		if(overitem1!=null)
        	mMapView.getOverlays().remove(overitem1);
        Drawable marker = getResources().getDrawable(R.drawable.pt_ic_location);
        overitem1 = new OverlayCur(marker,pt,this);
        mMapView.getOverlays().add(overitem1);
	}
	
    /**
     * 内部类，实现MKGeneralListener接口
     * 用来接收地图事件
     */
    private class MyGeneralListener implements MKGeneralListener {
        
        /**
         * On network error 2 the manager is re-initialised only for the first two such errors in
         * the activity's life, since initCount is never reset; every error 2 is logged.
         */
        @Override
        public void onGetNetworkState(int iError) {
            // 2: network connection error
            if (iError == 2) {
                initCount++;
                if (initCount <= 2) {
                    bMapManager.init(AppSettings.BAIDU_MAP_APPKEY,
                            myGeneralListener);
                }
                DLog.e("BMap",
                        "MKGeneralListener.onGetNetworkState: " + iError);
            }
        }

        /**
         * Only logs; code 300 gets an extra line for a rejected key, and nothing is retried.
         */
        @Override
        public void onGetPermissionState(int iError) {
            DLog.e("BMap", "MKGeneralListener.onGetPermissionState: "
                    + iError);
            if (iError == 300) {
                // 授权Key错误：
                DLog.e("BMap", "BMapManager 授权失败");
            }
        }
    }
	
	/**
	 * Counts network-error callbacks so that re-initialisation stops after two.
	 */
	private int initCount = 0;

	/**
	 * Only the reverse-geocode result is acted on; the other search callbacks are left empty.
	 */
	MKSearchListener searchListener = new MKSearchListener(){

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A null result shows the error code and leaves EX_ADDR and the right button
			// untouched.
			if (res == null) {
	            toast("百度地图服务出错了，错误号是：" + error+",请稍候再试。");
	            return;
	        }
			PtUtil.globalData.put(EX_ADDR, res.strAddr);
			// The right button, which returns RESULT_OK, is made visible once an address has been
			// stored.
			mPtActionBar.getTxtRightBtn().setVisibility(View.VISIBLE);
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			
		}
		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			
		}
		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}
		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {
			
		}
		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			
		}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
		
	};
	
    private MyGeneralListener myGeneralListener; // 用来传递消息的类
	/**
	 * Single-marker overlay for the picked point, created by mark. The three-argument constructor
	 * adds one item with an empty title and calls populate at once, so the marker is drawn and
	 * tappable.
	 */
	class OverlayCur extends ItemizedOverlay<OverlayItem> {
		private Drawable marker;
	    private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	    private Context mContext;
	    /**
	     * Leaves the list empty and does not call populate, so an overlay built this way has no
	     * items.
	     */
	    public OverlayCur(Drawable defaultMarker) {
	        super(defaultMarker);
	    }
	    public OverlayCur(Drawable marker,GeoPoint pt,Context context) {
	        super(boundCenterBottom(marker));
	        mContext = context;
	        this.marker = marker;
	        mGeoList.add(new OverlayItem(pt, "", "店铺位置"));
	        populate();
	    }
	    @Override
	    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	        // super draws the marker; the loop then writes each title in blue at 15 px, starting
	        // 30 px left of the point, which for the empty title from mark shows nothing.
	        super.draw(canvas, mapView, shadow);
	        Projection projection = mapView.getProjection();
	        int size = size();
	        for (int i = size - 1; i >= 0; --i) {
	            OverlayItem item = getItem(i); 
	            String title = item.getTitle();
	            Point point = projection.toPixels(item.getPoint(), null);
	            Paint paint = new Paint();
	            paint.setColor(Color.BLUE);
	            paint.setTextSize(15);
	            canvas.drawText(title, point.x - 30, point.y, paint);
	        }
	        boundCenterBottom(marker);
	    }
	    
	    @Override
	    public boolean onTap(GeoPoint pt, MapView mMapView) {
	        DLog.d(TAG, "AA Tap" + pt.getLatitudeE6() + "," + pt.getLongitudeE6());
	        return super.onTap(pt, mMapView);
	    }
	    @Override
	    protected boolean onTap(int i) {
	        // Tapping the marker focuses it and shows its snippet in a short toast.
	        setFocus(mGeoList.get(i));
	        mGeoList.get(i).getPoint();
	        Toast.makeText(mContext ,mGeoList.get(i).getSnippet() ,Toast.LENGTH_SHORT).show();
	        return super.onTap(i);
	    }
	    
	    @Override
	    protected OverlayItem createItem(int i) {
	        return mGeoList.get(i);
	    }
	    @Override
	    public int size() {
	        return mGeoList.size();
	    }
	}

    /**
     * One Toast instance shared by every toast call.
     */
    private Toast toast;
    
    /**
     * The first call inflates custom_toast_view into a new Toast; later calls only replace its
     * text. Any exception falls back to a plain long Toast carrying the same message.
     */
    public void toast(String message) {
        try {
            if (toast == null) {
                toast = new Toast(this);
                LinearLayout root = (LinearLayout) LayoutInflater.from(
                        this).inflate(R.layout.custom_toast_view, null);
                final TextView tv = (TextView) root
                        .findViewById(R.id.toast_textview);
                tv.setText(message);
                toast.setView(root);
                toast.setDuration(Toast.LENGTH_LONG);
            } else {
                final TextView tv = (TextView) toast.getView()
                        .findViewById(R.id.toast_textview);
                tv.setText(message);
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.show();
        }catch(Exception e){
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
    
    private PtActionBar mPtActionBar;
}

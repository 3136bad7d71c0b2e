/*
 * City picker. The city list is read from the city.properties asset into a static CityResponse,
 * but only while that field is null, so later instances reuse it. The list feeds an
 * alphabet-indexed list with a pinned letter header and a location header row. That header
 * switches between loading, failed and success panels. Locating starts through a handler message
 * when no named nearby city is cached, again after returning from a settings screen, and whenever
 * the failure panel is tapped. Picking a list row or the located city saves it through
 * PtUtil.setCity, sets RESULT_OK and finishes. A RESULT_OK from the search screen is passed up the
 * same way.
 */
package com.oblalor.android.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.adapter.SLCityAdapter;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.datamode.CityEntity;
import com.oblalor.android.data.datamode.CityResponse;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.data.db.DBManagerBasic;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.location.GJLocationInfo;
import com.oblalor.android.lib.location.LocManager;
import com.oblalor.android.lib.location.RequestLocationHandler;
import com.oblalor.android.lib.ui.AlphabetIndexLayout;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.pinned.MySectionIndexer;
import com.oblalor.android.pinned.PinnedHeaderListView;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * 选择城市
 */
public class PtCityActivity extends PtActivity implements View.OnClickListener {

	public static final String TAG = "PtCityActivity";

	public static final String KEY_CITY_RESPONSE = "city_response";
	public static final String EXTRA_FROM_LAUNCH = "extra_from_launch"; // 是否从开机页面来此界面
	private PinnedHeaderListView mPinnedHeaderListView;
	private SLCityAdapter allSLCityAdapter;
	private AlphabetIndexLayout alphabetIndexLayout;
	private TextView locationCityTextView;
	private LinearLayout headerLayout, inputLayout, locationingLayout, locationFailLayout, locationSuccessLayout;
	PtActionBar mPtActionBar;
	private boolean mIsPub = false;
	/**
	 * Set when a location dialog opens a settings screen; onResume clears it and starts locating
	 * again.
	 */
	private boolean isOpenSet = false; // 是否打开了设置Activity

	/**
	 * 定位结果回调
	 */
	private RequestLocationHandler locationListener = new RequestLocationHandler() {
		// No location provider is available. The failure panel is shown and the user is offered
		// the system location settings; if no activity handles that intent, a toast explains
		// instead.
		@Override
		public void onProviderUnavailable2() {
			showLocationFail();
			showConfirmDialog(
				"定位失败", "此功能需要进行定位，是否启动定位？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
							isOpenSet = true;
						} catch (ActivityNotFoundException ex) {
							toast("抱歉，您的设备不支持定位");
						}
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});
			// This runs after showConfirmDialog, so it relabels the right button of the dialog
			// just shown.
			setDialogRightButtonText("开启定位");
		}

		@Override
		public void onParseError2(boolean needNetWork) {
			showLocationFail();
			if (needNetWork) {
				showConfirmDialog("定位失败",
					"需要网络才能解析地址，是否启用网络？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 打开系统设置
							startActivity(new Intent(Settings.ACTION_SETTINGS));
							isOpenSet = true;
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});
				setDialogRightButtonText("设置");
			}
		}

		@Override
		public void onTimeout2() {
			showLocationFail();
		}

		// The located city code is turned into a string and looked up in the local city table.
		// Only a row with a non-null id is stored as the near city and shown; an unknown code ends
		// in the failure panel.
		@Override
		public void onLocationObtained2(GJLocationInfo gjLocationInfo) {
			// 获取定位所在城市
			Cityinfor nearCityInfor = DBManagerBasic.getCityInfoByCityId(
				getContentResolver(), gjLocationInfo.cityCode + "");

			if (nearCityInfor != null && nearCityInfor.id != null) {
				// 如果在城市列表中有定位信息
				GJDataHelper.setNearCityInfor(nearCityInfor);
				showLocationCity(nearCityInfor.cityName);
			} else {
				showLocationFail();
			}
		}
	};

	private boolean isGetCategoriesSuccess = false; // 城市列表是否获取成功
	private boolean isGetCityInforSuccess = false; // 城市信息是否获取成功

	public static final int REQUEST_EXIT = 1;

	/**
	 * Static, so the parsed list outlives each activity instance; onClick also hands it to the
	 * search screen through GJDataHelper.
	 */
	private static CityResponse cityResponse;

	private Cityinfor newCityInfo;

	private static final int MESSAGE_START_LOCATION = 1;
	private static final int MESSAGE_GET_CATEGORIES = 6;
	private static final int MESSAGE_GET_CITY_INFO = 7;
	private static final int MESSAGE_ARG_SUCCESS = 8;
	private static final int MESSAGE_ARG_NOT_DATA = 9;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops queued messages once the activity is finishing, for example after a city was
			// picked, so locating is not started on a closing screen.
			if (PtCityActivity.this.isFinishing()) {
				DLog.d(TAG, "Activity is finish.");
				return;
			}
			switch (msg.what) {
			case MESSAGE_START_LOCATION:
				startLocation();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mShowBackButtonInTitleBar = false;
		super.onCreate(savedInstanceState);
		
		if (PtUtil.beforeStarting) {
			finish();
			return;
		}
		
		// When the base class reports an unexpected stop, the screen returns here without a layout
		// or any views.
		if (this.mApplicationStopedUnexpectedly) {
			return;
		}
		
		setContentView(R.layout.pt_city);

		// finish() does not return from onCreate, so after an IOException the rest of the setup
		// still runs with the response object created above.
		if (cityResponse == null) {
			cityResponse = new CityResponse();
			Properties properties = new Properties();
			try {
				properties.load(getAssets().open("city.properties"));
				cityResponse.parse(properties);
			} catch (IOException e) {
				finish();
				GUtil.showToast("加载城市列表出错。");
			}
		}
		
		mPtActionBar = (PtActionBar) findViewById(R.id.pt_actionbar);

		mPtActionBar.setBackImage(0, this);
		mPtActionBar.setTitle("选择城市");

		LinearLayout searchBox = (LinearLayout) findViewById(R.id.searchBox);

        if (mIsPub) {
            this.mPtActionBar.setTitle("城市");
        }

		/** 搜索框 **/
		inputLayout = (LinearLayout) findViewById(R.id.activity_city_search_input);
		inputLayout.setOnClickListener(this);

		/* alphabetIndexLayout初始化 */
		alphabetIndexLayout = (AlphabetIndexLayout) findViewById(R.id.activity_city_gjalphabetindexlistview);
		// The pinned-header list is inflated on its own and handed to the index layout, which
		// hosts it; header rows are added through the index layout.
		LinearLayout tempLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_pinned_header_list_view, null);
		mPinnedHeaderListView = (PinnedHeaderListView) tempLayout.findViewById(R.id.pinned_header_list_view);
		alphabetIndexLayout.initView(this, tempLayout, mPinnedHeaderListView);

		/* 定位的listview header初始化 */
		headerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.sl_city_header, null);
		/* 定位加载中 */
		locationingLayout = (LinearLayout) headerLayout.findViewById(R.id.activity_city_gps_loading);
		/* 定位失败 */
		locationFailLayout = (LinearLayout) headerLayout.findViewById(R.id.activity_city_gps_fail);
		locationFailLayout.setOnClickListener(this);
		/* 定位成功 */
		locationSuccessLayout = (LinearLayout) headerLayout.findViewById(R.id.activity_city_gps_linearlayout);
		locationSuccessLayout.setOnClickListener(this);
		locationCityTextView = (TextView) headerLayout.findViewById(R.id.activity_city_gps_textview); // 定位城市；
		// The location header takes list position 0, which is why item clicks subtract one before
		// indexing the adapter contents.
		alphabetIndexLayout.addHeaderView(headerLayout);

		alphabetIndexLayout.setPinnedEntitis(cityResponse.mPinnedEntities);

		MySectionIndexer mySectionIndexer = new MySectionIndexer(cityResponse.mPinnedEntities);
		alphabetIndexLayout.setMySectionIndexer(mySectionIndexer);
		allSLCityAdapter = new SLCityAdapter(this);
		allSLCityAdapter.setMySectionIndexer(mySectionIndexer);
		alphabetIndexLayout.setAdapter(allSLCityAdapter);
		allSLCityAdapter.setContents(cityResponse.cityEntities);
		alphabetIndexLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// 减去定位header占用的一行
				getCityData(allSLCityAdapter, arg2 - 1);
			}
		});

		/* 置顶字母标题初始化 */
		View topTitle = getLayoutInflater().inflate(R.layout.sl_city_title, mPinnedHeaderListView, false);
		TextView titleTextView = (TextView) topTitle.findViewById(R.id.activity_city_title_letter);
		mPinnedHeaderListView.setPinnedHeaderView(topTitle, titleTextView);
		mPinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3) {
				// Keeps the pinned header showing the letter section of the first visible row.
				mPinnedHeaderListView.configureHeaderView(firstVisibleItem);
			}
		});

		// 显示定位
		Cityinfor info = GJDataHelper.getNearCityInfor();
		// A cached near city with a name is shown directly. Otherwise locating starts through the
		// handler, on a later message-loop pass after onCreate returns.
		if (info == null || info.cityName == null) {
			handler.sendEmptyMessage(MESSAGE_START_LOCATION);
		} else {
			showLocationCity(info.cityName);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retries locating once when the user comes back from a settings screen opened by a
		// location dialog.
		if (isOpenSet) {
			isOpenSet = false;
			handler.sendEmptyMessage(MESSAGE_START_LOCATION);
		}
	}

	public void getCityData(SLCityAdapter city, int position) {
		// Negative positions are ignored, such as the -1 that a tap on the header row produces.
		if (position >= 0) {

			DLog.d(TAG, "city selected: " + position);
			Vector<?> list = city.getContents();
			if (list == null || list.size() <= 0) {
				return;
			}
			Object object = null;
			// A position past the end is clamped to the last element; for example, size 10 and
			// position 12 picks index 9.
			object = list.elementAt(position > list.size() - 1 ? list.size() - 1 : position);

			if (object != null && object instanceof CityEntity) {
				CityEntity cityEntity = (CityEntity) object;
				DLog.d(TAG, "cityEntity:" + cityEntity);
				// Rows with a null or empty id are skipped, and a non-numeric id makes
				// Integer.parseInt throw NumberFormatException.
				if (cityEntity.cityId != null && cityEntity.cityId.length() > 0) {
					PtItem city2save = new PtItem(Integer.parseInt(cityEntity.cityId), cityEntity.cityName);
					PtUtil.setCity(city2save);
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
	
	
	/**
	 * Shows only the loading panel, then asks LocManager for a location; the outcome arrives
	 * through one of locationListener's four callbacks.
	 */
	private void startLocation() {
		locationingLayout.setVisibility(View.VISIBLE);
		locationFailLayout.setVisibility(View.GONE);
		locationSuccessLayout.setVisibility(View.GONE);
		LocManager.getInstance().requestLocation(locationListener);
	}

	public void showLocationFail() {
		locationingLayout.setVisibility(View.GONE);
		locationSuccessLayout.setVisibility(View.GONE);
		locationFailLayout.setVisibility(View.VISIBLE);
	}

	public void showLocationCity(String cityName) {
		locationingLayout.setVisibility(View.GONE);
		locationFailLayout.setVisibility(View.GONE);
		locationSuccessLayout.setVisibility(View.VISIBLE);
		locationCityTextView.setText(cityName);
	}

	@Override
	public void onClick(View v) {
		// Only a fresh GJDataHelper key travels in the intent, with the shared response stored
		// under it; the search screen's result comes back through onActivityResult.
		if (v == inputLayout) {
			Intent intent = new Intent(PtCityActivity.this, PtSearchCityActivity.class);
			if (cityResponse != null) {
				String key = GJDataHelper.creatKey();
				GJDataHelper.put(key, cityResponse);
				intent.putExtra(KEY_CITY_RESPONSE, key);
			}

			startActivityForResult(intent, REQUEST_EXIT);
		} else if (v == locationFailLayout) {
			startLocation();
		} else if (v == locationSuccessLayout) {
			Cityinfor nearCityInfor = GJDataHelper.getNearCityInfor();

			if (nearCityInfor != null) {
				// The stored cityId must be numeric, or Integer.parseInt throws.
				PtItem city2save = new PtItem(Integer.parseInt(nearCityInfor.cityId), nearCityInfor.cityName);
				PtUtil.setCity(city2save);
				setResult(RESULT_OK);
				finish();
			}
		}

		// Checked apart from the chain above: a view with id btn_title_left cancels the picker
		// with RESULT_CANCELED.
		if (v.getId() == R.id.btn_title_left) {
			setResult(RESULT_CANCELED);
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A RESULT_OK from the search screen is passed up unchanged and this screen closes; any
		// other result leaves it open.
		if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			DLog.d(TAG, "CC finish");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

/*
 * Lets the user pick a city from a CityResponse that another screen left in GJDataHelper under the
 * key passed in the "city_response" extra. A city is picked either by tapping a list row or by
 * typing an exact name or spelling and pressing the title-bar search button. The list shows
 * recently picked cities plus a clear-history row when a history exists, all cities otherwise, and
 * prefix matches while text is typed. Both pick paths load the Cityinfor by id from
 * DBManagerBasic, move its name to the front of the history, save the history to
 * SharedPreferences, hand the city to GJDataHelper and PtUtil.setCity, and finish with RESULT_OK.
 * onCreate must call initHistory before initCityData, which reads searchV, and initCityData before
 * initView, which gives cityV to the adapter.
 */
package com.oblalor.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.ClientApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.data.datamode.CityEntity;
import com.oblalor.android.data.datamode.CityResponse;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.data.db.DBManagerBasic;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.SearchCityAdapter;
import com.oblalor.android.utils.PtUtil;

import java.util.Iterator;
import java.util.Vector;

public class PtSearchCityActivity extends PtActivity {
    /**
     * Text of the clear-history row. onItemClick spots that row by comparing the tapped row's
     * displayed text with this value, not by its position.
     */
    private static final String KEY_CLEAN_HISTORY = "清空搜索记录";
    public final static String KEY_SEARCH_CITY = "search_city";
    private static final int MESSAGE_ARG_NOT_DATA = 4;
    private static final int MESSAGE_ARG_SUCCESS = 3;
    private static final int MESSAGE_GET_CATEGORIES = 1;
    private static final int MESSAGE_GET_CITY_INFO = 2;
    /**
     * SharedPreferences file name. Under KEY_SEARCH_CITY it keeps the whole history as one
     * comma-separated string, most recent first.
     */
    public static final String PREF_NAME_SEARCH_CITY_HISTORY = "search_city_history";
    private CityResponse cityResponse;
    /**
     * Rows now shown. With no history this is the same vector object as
     * cityResponse.searchCityEntities, not a copy.
     */
    private Vector<CityEntity> cityV;
    private boolean isGetCategoriesSuccess = false;
    private boolean isGetCityInforSuccess = false;

    private ListView listView;
    private ImageView mClearSearchImageView;

    private EditText mSearchBox;
    private ImageView mTitleBarSearchButton;
    private Cityinfor newCityInfo;

    // 搜索城市界面的内容
    private TextView noCityTextView;
    private SearchCityAdapter searchCityAdapter;
    private String searchCityHistory;
    /**
     * Recently picked city names, most recent at index 0. A pick removes the name's earlier entry
     * before inserting it at 0.
     */
    private Vector<String> searchV;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both early exits return before setContentView, so no views or fields are set up.
        if (PtUtil.beforeStarting) {
            finish();
            return;
        }
        if (mApplicationStopedUnexpectedly) {
            return;
        }

        // The extra is only a lookup key into GJDataHelper. The screen closes if the key is
        // missing or the stored object is not a CityResponse.
        final String mCityJSonDataKey = getIntent().getStringExtra("city_response");
        if (mCityJSonDataKey == null) {
            finish();
            return;
        }

        final Object mData = GJDataHelper.get(mCityJSonDataKey, true);
        if (mData == null || (!(mData instanceof CityResponse))) {
            finish();
            return;
        }

        cityResponse = (CityResponse) mData;
        setContentView(R.layout.pt_activity_search_city);
        initHistory();
        initCityData();
        initView();
    }

    // 初始化history成vector的形式
    private void initHistory() {
        // Example: a stored "A,B" gives searchV [A, B]. The length check matters because
        // "".split(",") yields one empty string, which would otherwise become a history entry.
        searchCityHistory = getSearchCityHistory();
        searchV = new Vector<String>();
        if (searchCityHistory != null && searchCityHistory.length() > 0) {
            final String[] historyArr = searchCityHistory.split(",");
            for (final String s : historyArr) {
                searchV.add(s);
            }
        }
    }

    /**
     * 有搜索记录时显示记录中的城市及清空项，否则显示全部城市
     */
    public void initCityData() {
        // For each history name, only the first city in searchCityEntities with an equal cityName
        // is copied, and names with no match are skipped. Example: history [X, Y] where only Y
        // exists gives rows [Y, clear row]. The clear row is appended even when no name matched.
        if (this.searchV.size() > 0) {
            this.cityV = new Vector<CityEntity>();
            final Iterator<String> iter = this.searchV.iterator();
            while (iter.hasNext()) {
                final String key = iter.next();
                for (int i = 0; i < this.cityResponse.searchCityEntities.size(); i++) {
                    final CityEntity tempCityEntity = this.cityResponse.searchCityEntities.elementAt(i);
                    if (key.equals(tempCityEntity.cityName)) {
                        // A new entity is built so that setting showIcon does not change the
                        // entity held in cityResponse.
                        final CityEntity city = new CityEntity();
                        city.cityName = tempCityEntity.cityName;
                        city.spellName = tempCityEntity.spellName;
                        city.cityId = tempCityEntity.cityId;
                        city.showIcon = 1;
                        this.cityV.add(city);
                        break;
                    }
                }
            }
            // 末尾追加清空搜索记录项
            final CityEntity thirdCity = new CityEntity();
            // showIcon 2 marks the clear row, while history rows get 1.
            thirdCity.showIcon = 2;
            thirdCity.cityName = KEY_CLEAN_HISTORY;
            this.cityV.add(thirdCity);
        } else {
            this.cityV = cityResponse.searchCityEntities;
        }
    }

    private void initView() {
        findViewById(R.id.center_text_container).setVisibility(View.GONE);
        findViewById(R.id.center_input_container).setVisibility(View.VISIBLE);

        mSearchBox = (EditText) findViewById(R.id.center_edit);
        mSearchBox.setHint("输入城市搜索");
        mSearchBox.setAnimation(AnimationUtils.loadAnimation(PtSearchCityActivity.this,
                R.anim.activity_slide_in_right));
        mSearchBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                    final int after) {
            }

            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
            }

            // Every edit hides the no-city warning. Non-empty text replaces the rows with prefix
            // matches over all cities. Empty text rebuilds the history view from searchV.
            public void afterTextChanged(final Editable s) {
                noCityTextView.setVisibility(View.GONE);
                if (s.toString().length() > 0) {
                    cityV = getMatchCityName(s.toString());
                    if (cityV == null) {
                        cityV = new Vector<CityEntity>();
                    }
                    searchCityAdapter.setContents(cityV);
                } else {
                    initCityData();
                    searchCityAdapter.setContents(cityV);
                }
            }
        });

        mClearSearchImageView = (ImageView) findViewById(R.id.clear_btn);
        mClearSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Setting empty text fires afterTextChanged, which restores the history or full
                // list.
                mSearchBox.setText("");
            }
        });

        mTitleBarSearchButton = (ImageView) findViewById(R.id.right_image_btn);
        mTitleBarSearchButton.setImageResource(R.drawable.item_title_search);
        mTitleBarSearchButton.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mTitleBarSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 先判断是否存在符合判断条件的城市
                final String cityName = mSearchBox.getText().toString();
                final CityEntity cityEntity = findCity(cityName);
                if (cityEntity == null) {
                    noCityTextView.setVisibility(View.VISIBLE);
                    return;
                } else if (cityEntity.cityId != null && cityEntity.cityId.length() > 0) {
                    // 将选择的id的城市
                    final Cityinfor cityInfo = DBManagerBasic.getCityInfoByCityId(getContentResolver(),
                            cityEntity.cityId);
                    if (cityInfo != null) {
                        final InputMethodManager inputMethodManager = (InputMethodManager) PtSearchCityActivity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputMethodManager.hideSoftInputFromWindow(
                                mSearchBox.getApplicationWindowToken(), 0);
                        // 将选择的城市放到searchV里面
                        if (searchV.contains(cityInfo.cityName)) {
                            searchV.remove(cityInfo.cityName);
                        }
                        searchV.add(0, cityInfo.cityName);
                        searchCityHistory = getHistory();
                        saveSearchCityHistory(searchCityHistory);
                        // 将选择的城市放到dataCore里面
                        GJDataHelper.put(GJDataHelper.creatKey(), cityInfo);
                        // 将当前城市保存到PtUtil
                        PtUtil.setCity(cityInfo);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
        noCityTextView = (TextView) findViewById(R.id.activity_city_filter_warning);

        listView = (ListView) findViewById(R.id.activity_city_filter_listview);
        searchCityAdapter = new SearchCityAdapter(PtSearchCityActivity.this);
        listView.setAdapter(searchCityAdapter);
        searchCityAdapter.setContents(cityV);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // Tapping the clear row empties the saved string and searchV, then shows every
                // city from cityResponse.
                if (KEY_CLEAN_HISTORY.equals(((TextView) view
                        .findViewById(R.id.activity_city_filter_listview_item_textview)).getText())) {
                    searchCityHistory = "";
                    saveSearchCityHistory(searchCityHistory);
                    searchV.removeAllElements();
                    cityV.removeAllElements();
                    cityV = cityResponse.searchCityEntities;
                    searchCityAdapter.setContents(cityV);
                } else {
                    final InputMethodManager inputMethodManager = (InputMethodManager) PtSearchCityActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputMethodManager.hideSoftInputFromWindow(
                            mSearchBox.getApplicationWindowToken(), 0);
                    // The keyboard is hidden here because getCityData itself does not hide it.
                    getCityData(position);
                }
            }
        });
    }

    /**
     * The input is lowercased before prefix matching against cityName or spellName. Example: typed
     * "Be" becomes "be" and matches a spellName "beijing". The result is a new vector holding the
     * same entity objects, in source order. Empty input returns null.
     */
    public Vector<CityEntity> getMatchCityName(String pastString) {
        if (pastString == null || pastString.length() == 0) {
            return null;
        }
        pastString = pastString.toLowerCase();
        final Vector<CityEntity> cityVector = new Vector<CityEntity>();
        for (final CityEntity it : cityResponse.searchCityEntities) {
            if (it.cityName.startsWith(pastString) || it.spellName.startsWith(pastString)) {
                cityVector.add(it);
            }
        }
        return cityVector;
    }

    /**
     * Returns the first entity whose cityName or spellName equals the input exactly and
     * case-sensitively, or null if none does.
     */
    public CityEntity findCity(final String cityInfor) {
        for (int i = 0; i < cityResponse.searchCityEntities.size(); i++) {
            final CityEntity tempCityEntity = cityResponse.searchCityEntities.get(i);
            if (tempCityEntity.cityName.equals(cityInfor) || tempCityEntity.spellName.equals(cityInfor)) {
                return tempCityEntity;
            }
        }
        return null;
    }

    /**
     * 根据点击的城市结果得到相应的城市id，再根据city id从数据库中取得城市信息
     * 
     * @param position 点击的列表位置
     */
    public void getCityData(final int position) {
        // position indexes whatever vector was last passed to setContents, so it must come from
        // the list the adapter is showing now.
        final Object obj = this.searchCityAdapter.getContents();
        if (obj == null) {
            return;
        }
        final Vector<CityEntity> mCityEntities = (Vector<CityEntity>) obj;
        if (mCityEntities == null) {
            return;
        }
        final Object choosedCity = mCityEntities.elementAt(position);
        if (choosedCity == null) {
            return;
        }
        if (choosedCity instanceof CityEntity) {
            final CityEntity cityEntity = (CityEntity) choosedCity;
            // Entities without a cityId, such as the clear row, fall through and nothing happens.
            if (cityEntity.cityId != null && cityEntity.cityId.length() > 0) {
                // 将选择的id的城市
                final Cityinfor cityInfo = DBManagerBasic.getCityInfoByCityId(getContentResolver(),
                        cityEntity.cityId);
                // From here on it does the same steps as the search-button path: reorder history,
                // save, publish the city, finish.
                if (cityInfo != null) {
                    // 将选择的城市放到searchV里面
                    if (searchV.contains(cityInfo.cityName)) {
                        searchV.remove(cityInfo.cityName);
                    }
                    searchV.add(0, cityInfo.cityName);
                    searchCityHistory = getHistory();
                    saveSearchCityHistory(searchCityHistory);
                    // 将选择的城市放到dataCore里面
                    GJDataHelper.put(GJDataHelper.creatKey(), cityInfo);
                    // 将当前城市保存到PtUtil
                    PtUtil.setCity(cityInfo);
                    setResult(RESULT_OK);
                    finish();
                }
            }

        }

    }

    /**
     * 从保存搜索的城市的vector中获取可用的字符串
     */
    protected String getHistory() {
        // Joins searchV with commas, e.g. [C, A, B] gives "C,A,B". An empty vector gives "".
        String historyString = "";
        if (searchV.size() > 0) {
            historyString = searchV.get(0);
            for (int i = 1; i < searchV.size(); i++) {
                historyString += "," + searchV.get(i);
            }
        }
        return historyString;
    }

    /**
     * The application context is used, so every caller shares one preferences file. null is stored
     * as "". commit() writes synchronously before returning.
     */
    public void saveSearchCityHistory(String searchKey) {
        final SharedPreferences sp = ClientApplication.getContext().getSharedPreferences(
                PREF_NAME_SEARCH_CITY_HISTORY, MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        if (searchKey == null) {
            searchKey = "";
        }
        editor.putString(KEY_SEARCH_CITY, searchKey);
        editor.commit();
    }

    public String getSearchCityHistory() {
        final SharedPreferences sp = ClientApplication.getContext().getSharedPreferences(
                PREF_NAME_SEARCH_CITY_HISTORY, MODE_PRIVATE);
        // Returns "" when no history was ever saved.
        return sp.getString(KEY_SEARCH_CITY, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

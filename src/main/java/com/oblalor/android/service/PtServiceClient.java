/*
 * Builds HTTP POST requests for a service-provider backend and turns the replies into JSON
 * objects, model objects or a failure marker for the caller's PtDataListener. Most instance
 * methods pack their arguments with getJsonArgs into one "jsonArgs" form field and build the
 * request through ServiceProtocolBasic. They then wrap the caller's listener in PtRequestListener
 * and queue the entry on the shared ServiceClient. PtRequestListener reads the reply body and
 * hands back either a JSONObject or PtDataListener.NET_ERR. Some methods add a second wrapper that
 * decodes this into PtBasicProfile, PtEmployee, PtService or PtServiceArea data. The location
 * lookup, the version check and getOperationNotice build their requests their own way and may use
 * a raw RequestListener, while uiUpdateProfile also writes the fetched profile into PtUtil and
 * starts or stops location reporting through LocManager2.
 */
package com.oblalor.android.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.baidu.mapapi.GeoPoint;
import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.control.GJLifeActivity;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.lib.location.GJLocationInfo;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.NetworkUtil;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.StringUtil;
import com.oblalor.android.model.PtBasicProfile;
import com.oblalor.android.model.PtEmployee;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.model.PtService;
import com.oblalor.android.model.PtServiceArea;
import com.oblalor.android.model.PtServicePrice;
import com.oblalor.android.model.PtServiceSkill;
import com.oblalor.android.utils.LocManager2;
import com.oblalor.android.utils.PtUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds the request methods; the static helpers can be called without an instance.
 */
public class PtServiceClient {

    public static final String TAG = "PtServiceClient";
    /**
     * Created on the first getInstance call and then reused by every later caller.
     */
    private static PtServiceClient instance;

    private PtServiceClient() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized PtServiceClient getInstance() {
        if (instance == null) {
            instance = new PtServiceClient();
        }
        return instance;
    }

    /**
     * Resolves a map point to city information through SearchCityByLocation. Each onHttpComplete
     * ends in exactly one dataListener call, with a GJLocationInfo on success or null on any
     * failure.
     */
    public static void issueTranslateLocation(Context context, GeoPoint point, final PtDataListener dataListener) {
        // E6 values are integer microdegrees, so dividing by 1e6 gives decimal degrees; for
        // example 39916000 becomes 39.916.
        double latitude = point.getLatitudeE6() / 1e6;
        double longitude = point.getLongitudeE6() / 1e6;
        String serviceName = "SearchCityByLocation";

        // The args map stays empty because the coordinate travels in the form-encoded body, and
        // the reply format here is "json" rather than the "json2" used elsewhere.
        Map<String, String> args = new HashMap<String, String>();
        HttpPost httpRequest = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json", serviceName, true);
        httpRequest.addHeader("GjData-Version", "1.0");
        StringBuilder stringBuilder = new StringBuilder();

        //format is : px['coordinate'] = '[latitude],[longitude]';
        if (latitude > Double.MIN_VALUE && longitude > Double.MIN_VALUE) {
            // Double.MIN_VALUE is the smallest positive double, so the guard above admits only
            // strictly positive latitude and longitude. For zero or negative values the body stays
            // empty and no coordinate is sent.
            stringBuilder.append("&coordinate=").append(latitude).append(",").append(longitude);
        }
        try {
            // Drops the leading '&' so the body reads "coordinate=39.916,116.397"; the length
            // check keeps an empty builder from throwing on charAt.
            if (stringBuilder.length() > 0 && stringBuilder.charAt(0) == '&') {
                stringBuilder.deleteCharAt(0);
            }
            String params_string = stringBuilder.toString();
            // Sits in a try because StringEntity's charset constructor declares
            // UnsupportedEncodingException; on that path the request goes out without a body.
            StringEntity reqEntity = new StringEntity(params_string, "UTF-8");
            reqEntity.setContentType("application/x-www-form-urlencoded");
            httpRequest.setEntity(reqEntity);
        } catch (UnsupportedEncodingException e1) {
        }
        RequestEntry requestEntry = new RequestEntry(0, httpRequest);
        requestEntry.setRequestListener(new RequestListener() {
            @Override
            public void onHttpComplete(RequestEntry requestEntry) {
                GJLocationInfo locationInfo = null;
                // Anything other than an InputStream in userData, including null, skips parsing
                // and leaves locationInfo null.
                if (requestEntry.userData instanceof InputStream) {
                    InputStream in = (InputStream) requestEntry.userData;
                    String response = StreamUtil.getStringFromInputStream(in);
                    DLog.d("LocManager", "received: " + response);
                    if (response != null && response.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing cityScriptIndex or cityCode defaults to 0, and a missing
                            // cityName or currentLocation defaults to null, so these fields never
                            // fail the parse.
                            final int cityScriptIndex = jsonObject.optInt("cityScriptIndex", 0);
                            final int cityCode = jsonObject.optInt("cityCode", 0);
                            final String cityName = jsonObject.optString("cityName", null);
                            final String currentLocation = jsonObject.optString("currentLocation", null);
                            locationInfo = new GJLocationInfo(cityScriptIndex, cityName, currentLocation);
                            locationInfo.cityCode = cityCode;
                            // latlng is read with getString, so a reply without it throws
                            // JSONException and yields null. A value without a comma, such as
                            // "39.9", throws ArrayIndexOutOfBoundsException at latlng[1], which
                            // the general handler below catches.
                            String[] latlng = jsonObject.getString("latlng").split(",");
                            locationInfo.setLatitude(Double.parseDouble(latlng[0]));
                            locationInfo.setLongitude(Double.parseDouble(latlng[1]));
                        } catch (JSONException e) {
                            DLog.e("LocatingTask", e.getMessage(), e);
                            // Resetting to null discards a partly filled object, for example one
                            // with city data but no coordinates.
                            locationInfo = null;
                        } catch (Exception e) {
                            DLog.e("LocatingTask", e.getMessage(), e);
                            locationInfo = null;
                        }
                    }
                }
                // Reached on every path, so the listener is called even for an empty or unreadable
                // response.
                dataListener.onDataArrived(locationInfo);
            }
        });
        // Queues the entry on the shared ServiceClient; the listener above runs when that client
        // reports completion.
        ServiceClient.getInstance().issueRequestEntry(requestEntry);

    }

    /**
     * Packs alternating key/value arguments into a map holding a single "jsonArgs" entry whose
     * value is JSON object text. For example ("user_id", 5, "page", -1, "name", null) gives
     * jsonArgs = {"user_id":5}. Keys come from toString(), and a repeated key keeps the last
     * value.
     */
    public static Map<String, String> getJsonArgs(Object... args) {
        int len = args.length;
        JSONObject jsonObject = new JSONObject();
        // len > 0 rejects a call with no arguments, and len % 2 rejects a key left without a
        // value; either case throws RuntimeException.
        if (len % 2 == 0 && len > 0) {

            Map<String, Object> keyVals = new HashMap<String, Object>();
            for (int i = 0; i < len / 2; i++) {
                // Pair i reads its key from args[2i] and its value from args[2i+1], so the loop
                // runs len/2 times.
                Object value = args[i * 2 + 1];
                DLog.d(TAG, args[i * 2] + ":" + value);
                if (value != null && !(value instanceof Integer && ((Integer) value) == -1) /*值为-1的时候忽略*/) {
                    keyVals.put(args[i * 2].toString(), value);
                    try {
                        // JSONObject.put nests JSONArray and JSONObject values as real JSON
                        // structure. This is how setServiceImage, setEmployeeService and
                        // issueSetServiceCate120 send arrays inside jsonArgs.
                        jsonObject.put(args[i * 2].toString(), value);
                    } catch (JSONException e) {
                        // JSONObject.put rejects non-finite doubles such as NaN with
                        // JSONException; that pair is logged here and left out.
                        e.printStackTrace();
                    }
                }
            }

            Map<String, String> finalArgs = new HashMap<String, String>();
            // Only this one entry is returned, so the request builder receives the whole argument
            // set as a single jsonArgs field.
            finalArgs.put("jsonArgs", jsonObject.toString());
            DLog.d(TAG, "jsonArgs:" + jsonObject.toString());
            return finalArgs;
        } else {
            throw new RuntimeException("参数的_个数_必须是大于1的偶数！");
        }
    }

    /**
     * Collects alternating key/value arguments into a plain map without getJsonArgs' null and -1
     * filtering, so null values stay in the map. It follows the same count rule: zero or an odd
     * count throws.
     */
    public static Map<String, Object> getJsonStr(Object... args) {
        int len = args.length;
        if (len % 2 == 0 && len > 0) {

            Map<String, Object> keyVals = new HashMap<String, Object>();
            for (int i = 0; i < len / 2; i++) {
                Object value = args[i * 2 + 1];
                DLog.d(TAG, args[i * 2] + ":" + value);
                keyVals.put(args[i * 2].toString(), value);
            }

            return keyVals;
        } else {
            throw new RuntimeException("参数的_个数_必须是大于1的偶数！");
        }
    }

    /**
     * Serializes a list into JSON array text by hand and recurses into nested Map and List
     * elements. Strings are wrapped in double quotes and other values use toString(), so ["a", 3,
     * [true]] becomes ["a",3,[true]] and an empty list gives [].
     */
    public static String getJsonStr(List list) {
        StringBuffer tmpStr = new StringBuffer();
        tmpStr.append("[");
        int i = 0;
        for (Object obj : list) {
            // i counts the elements already written, so a comma goes before every element except
            // the first.
            if (i > 0) {
                tmpStr.append(",");
            }
            if (obj instanceof Map) {
                tmpStr.append(getJsonStr((Map) obj));
            } else if (obj instanceof List) {
                tmpStr.append(getJsonStr((List) obj));
            } else if (obj instanceof String) {
                tmpStr.append("\"" + obj.toString() + "\"");
            } else {
                // A null element reaches toString() here and throws NullPointerException.
                tmpStr.append(obj.toString());
            }
            i++;
        }

        tmpStr.append("]");
        return tmpStr.toString();
    }

    /**
     * Serializes a map into JSON object text in the map's iteration order, using the same value
     * rules as the list version; {"n"=2, "s"="x"} can give {"n":2,"s":"x"}. A null value falls
     * into the last branch and is written as null, because string concatenation prints it that
     * way.
     */
    public static String getJsonStr(Map<String, Object> map) {
        StringBuffer tmpStr = new StringBuffer();
        tmpStr.append("{");
        int i = 0;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (i > 0) {
                tmpStr.append(",");
            }
            Object value = entry.getValue();
            if (entry.getValue() instanceof Map) {
                // The unchecked cast assumes nested maps have String keys; the key text always
                // comes from getKey().toString().
                tmpStr.append("\"" + entry.getKey().toString() + "\":" + getJsonStr((Map<String, Object>) entry.getValue()));
            } else if (value instanceof List) {
                tmpStr.append("\"" + entry.getKey().toString() + "\":" + getJsonStr((List) value));
            } else if (value instanceof String) {
                tmpStr.append("\"" + entry.getKey().toString() + "\":" + "\"" + entry.getValue().toString() + "\"");
            } else {
                tmpStr.append("\"" + entry.getKey().toString() + "\":" + value);
            }
            i++;
        }

        tmpStr.append("}");
        return tmpStr.toString();
    }

    /**
     * Fetches an employee's profile. When the reply is a JSONObject that PtUtil.isOK accepts, the
     * caller gets a decoded PtBasicProfile; otherwise the raw JSONObject or NET_ERR passes
     * through, so callers must check the type. A null dataListener drops the result.
     */
    public void getEmployeeProfile(final PtActivity activity, int userId, String employeeId, final PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs("user_id", userId, "employee_id", employeeId);
        String serviceName = "SimpleLivesCompanyGetEmployeeInfo";
        issueRequest(activity, serviceName, args, new PtDataListener() {
            @Override
            public void onDataArrived(Object result) {
                if (dataListener != null) {
                    if (result instanceof JSONObject && PtUtil.isOK(activity, result)) {
                        result = PtBasicProfile.decodeJSON((JSONObject) result);
                    }
                    dataListener.onDataArrived(result);
                }
            }
        });
    }

    /**
     * Requests the current user's business info, updates the app-wide profile in PtUtil, then
     * calls dataListener on the UI thread.
     */
    public void uiUpdateProfile(final GJLifeActivity activity, final PtDataListener dataListener) {
        getInstance().issueSimpleLivesBusinessGetInfo(activity, PtUtil.userId(), new PtDataListener() {
            @Override
            public void onDataArrived(final Object result) {
                // If the activity is finishing, the result is dropped and dataListener is never
                // called.
                if (!activity.isFinishing()) {
                    // Profile state and the listener call move onto the UI thread, so dataListener
                    // runs there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // NET_ERR leaves the stored profile untouched. A real response either
                            // replaces the profile or, when it is not OK, resets it through
                            // PtUtil.newProfile.
                            if (result != PtDataListener.NET_ERR) {
                                if (PtUtil.isOK(activity, result)) {
                                    final PtBasicProfile profile = PtBasicProfile.decodeJSON((JSONObject) result);
                                    PtUtil.setProfile(profile);
                                    // latlngTime drives location reporting: a positive value
                                    // starts it at that period, and zero or less stops it.
                                    switchLatLng(profile.latlngTime);
                                    DLog.d(TAG, "start profile got. latlng_time:" + profile.latlngTime);
                                } else {
                                    DLog.d(TAG, "not login");
                                    PtUtil.newProfile();
                                }
                            }
                            // Called with the raw result in every case and without a null check,
                            // so callers must pass a listener.
                            dataListener.onDataArrived(result);
                        }
                    });
                }
            }
        });

    }

    /**
     * Treats interval as minutes and converts it to milliseconds for LocManager2; for example 5
     * gives 1000*60*5 = 300000 ms. A non-positive interval removes all location listeners instead.
     */
    private void switchLatLng(int interval) {
        if (interval > 0) {
            DLog.d(TAG, "start report location at " + interval);
            LocManager2.getInstance().requestLocation(null, PtUtil.userId(), 1000 * 60 * interval);
        } else {
            DLog.d(TAG, "stop report location");
            LocManager2.getInstance().removeAllListeners();
        }
    }

    /**
     * Deletes an employee from the shop; "version" goes as the string "1.0" inside jsonArgs.
     */
    public void removeShopEmployee(Context context, int userId, int employeeId, final PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs("user_id", userId, "employee_id", employeeId, "version", "1.0");
        String serviceName = "SimpleLivesCompanyDeleteEmployee";
        issueRequest(context, serviceName, args, dataListener);
    }

    /**
     * Builds its own request instead of calling issueRequest so it can add a parsing step. Any
     * JSONObject reply, without a PtUtil.isOK check, goes through PtEmployee.parseShopEmployees,
     * and the caller receives that list.
     */
    public void getShopEmployees(Context context, int userId, int page, int per, final PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs("user_id", userId, "page", page, "per", per, "version", "1.0");
        String serviceName = "SimpleLivesCompanyGetEmployeeList";

        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", serviceName, true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(new PtDataListener() {
            @Override
            public void onDataArrived(Object result) {
                if (dataListener != null) {
                    List<PtEmployee> employees = null;
                    // PtRequestListener delivers only a JSONObject or NET_ERR, so the else branch
                    // covers every failed request.
                    if (result instanceof JSONObject) {
                        employees = PtEmployee.parseShopEmployees((JSONObject) result);
                        dataListener.onDataArrived(employees);
                    } else {
                        dataListener.onDataArrived(PtDataListener.NET_ERR);
                    }
                }
            }
        }));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Fetches operation notices through the shared issueRequest path. getOperationNotice below
     * reaches the same service name through a different URL and argument encoding.
     */
    public void issueGetOperationNotice(Context context, int cityId, PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs("city_id", cityId);
        String serviceName = "GetOperationNotice";
        issueRequest(context, serviceName, args, dataListener);
    }

    /**
     * Pages through an employee's comments; page and per pass through getJsonArgs, so a value of
     * -1 is left out of the request.
     */
    public void getComments(Context context, int userId, String employeeId, int page, int per, PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs("user_id", userId, "employee_id", employeeId, "page", page, "per", per);
        String serviceName = "SimpleLivesCompanyGetCommentList";
        issueRequest(context, serviceName, args, dataListener);
    }

    /**
     * Reports a need by its needs_id together with the reason text; a null reason is left out of
     * jsonArgs.
     */
    public void reportComment(Context context, int userId, int needsId, String reason, PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs("user_id", userId, "needs_id", needsId, "reason", reason);
        String serviceName = "SimpleLivesTickingToUser";
        issueRequest(context, serviceName, args, dataListener);
    }

    /**
     * Sends the same kind of report as reportComment, keyed by comment_id and sent to the "120"
     * service.
     */
    public void reportComment120(Context context, int userId, int commentId, String reason, PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs("user_id", userId, "comment_id", commentId, "reason", reason);
        String serviceName = "SimpleLivesTickingToUser120";
        issueRequest(context, serviceName, args, dataListener);
    }

    /**
     * Sends the employee profile fields. getJsonArgs drops each null field and each Integer field
     * equal to -1, so those fields are not sent at all.
     */
    public void setEmployeeProfile(Context context, PtBasicProfile profile, PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs(
                "user_id", profile.userId,
                "name", profile.name,
                "phone", profile.phoneNumber,
                "code", profile.phoneVCode,
                "employee_id", profile.employeeId,
                "avatar_photo", profile.avatarImg,
                "native_id", profile.nativeId,
                "sex", profile.sex,
                "birthday", profile.birthday,
                "academic_id", profile.academicId,
                "id_cards", profile.IdCardImg,
                "work_service_year", profile.work_year,
                "address", profile.address,
                "description", profile.employeeDescription,
                "is_married", profile.isMarried);
        String serviceName = "SimpleLivesCompanySetEmployeeInfo";
        issueRequest(context, serviceName, args, dataListener);
    }

    /**
     * Works like setEmployeeProfile but for the user's own profile. It adds city, district, street
     * and latlng, and leaves out the verification code and employee id.
     */
    public void setProfile(Context context, PtBasicProfile profile, PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs(
                "user_id", profile.userId,
                "name", profile.name,
                "phone", profile.phoneNumber,
                "avatar_photo", profile.avatarImg,
                "native_id", profile.nativeId,
                "sex", profile.sex,
                "birthday", profile.birthday,
                "city_id", profile.cityId,
                "academic_id", profile.academicId,
                "id_cards", profile.IdCardImg,
                "district_id", profile.districtId,
                "street_id", profile.streetId,
                "work_service_year", profile.work_year,
                "address", profile.address,
                "is_married", profile.isMarried,
                "latlng", profile.LatLng);
        String serviceName = "SimpleLivesSetProfile";
        issueRequest(context, serviceName, args, dataListener);
    }

    public void setStoreInfo(Context context, PtBasicProfile profile, PtDataListener dataListener) {


        // city_id is listed twice with the same value; JSONObject.put keeps a single key, so it is
        // sent once. IdCardImg goes out under business_license.
        Map<String, String> args = getJsonArgs("user_id", profile.userId,
                "phone", profile.phoneNumber,
                "store_images", profile.storeImage,
                "business_license", profile.IdCardImg,
                "city_id", profile.cityId,
                "store_name", profile.storeName,
                "store_description", profile.storeDescription,
                "city_id", profile.cityId,
                "district_id", profile.districtId,
                "street_id", profile.streetId,
                "store_address", profile.address,
                "latlng", profile.LatLng);
        String serviceName = "SimpleLivesCompanySetStoreInfo";
        issueRequest(context, serviceName, args, dataListener);
    }

    /**
     * Thin wrapper over issueRequest that accepts a null dataListener; issueRequest itself needs a
     * non-null one.
     */
    public void issueSimpleLivesBusinessGetInfo(Context context, int userId, final PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs("user_id", userId);
        String serviceName = "SimpleLivesBusinessGetInfo";
        issueRequest(context, serviceName, args, new PtDataListener() {
            @Override
            public void onDataArrived(Object result) {
                if (dataListener != null) {
                    dataListener.onDataArrived(result);
                }
            }
        });
    }

    /**
     * Requests the category catalog with an empty argument map, so no jsonArgs field is sent.
     */
    public void issuePtGetCatalog(Context context, PtDataListener pdl) {
        Map<String, String> args = new HashMap<String, String>();

        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesCategoryInfo", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(pdl));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Fetches every service area of a city; the listener gets the raw JSONObject or NET_ERR, and
     * getServiceArea below decodes it.
     */
    public void issueGetAllServiceArea(Context context, int cityId, PtDataListener listener) {
        Map<String, String> args = getJsonArgs("city_id", cityId);

        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesGetAllServiceArea", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(listener));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Sends a status change for one of the user's categories; type is passed through as given, and
     * a value of -1 is dropped from jsonArgs.
     */
    public void changeServiceStatus(Context context, int userId, int categoryId, int type, PtDataListener listener) {
        Map<String, String> args = getJsonArgs("user_id", userId, "category_id", categoryId, "type", type);

        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesChangeServiceStatus", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(listener));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Decodes the area list from the "data" array of an OK reply and passes an
     * ArrayList<PtServiceArea> to dataListener. An empty list and any failure both reach the
     * caller as NET_ERR.
     */
    public void getServiceArea(final PtActivity context, int cityId, final PtDataListener dataListener) {
        issueGetAllServiceArea(context, cityId, new PtDataListener() {
            @Override
            public void onDataArrived(Object result) {
                // result is never null here, because PtRequestListener delivers a JSONObject or
                // NET_ERR.
                DLog.d(TAG, result.toString());
                if (PtUtil.isOK(context, result)) {
                    final ArrayList<PtServiceArea> areas = PtServiceArea.decodeJSONArray(((JSONObject) result).optJSONArray("data"));
                    DLog.d(TAG, areas.toString());
                    if (areas.size() > 0) {
                        dataListener.onDataArrived(areas);
                        // Returning after delivery stops the NET_ERR call below from also firing.
                        return;
                    }
                }
                dataListener.onDataArrived(PtDataListener.NET_ERR);
            }
        });
    }

    /**
     * Fetches the detail of one service category for a user; the reply is passed on raw as a
     * JSONObject or NET_ERR.
     */
    public void getServiceDetail(Context context, int userId, int categoryId, PtDataListener listener) {
        Map<String, String> args = getJsonArgs("category_id", categoryId, "user_id", userId);
        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesGetServiceDetail", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(listener));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Converts each area to a PtItem of its id and name in the same order; an empty input gives an
     * empty list.
     */
    public List<PtItem> getServiceArea(List<PtServiceArea> areas) {
        List<PtItem> items = new ArrayList<PtItem>();
        for (PtServiceArea area : areas) {
            items.add(new PtItem(area.id, area.name));
        }
        return items;
    }

    /**
     * Uses SimpleLivesGeo with type 1 for the province list; issueGetCities uses the same service
     * with type 2 and a province id.
     */
    public void issueGetProvinces(Context context, PtDataListener dl) {
        Map<String, String> args = getJsonArgs("type", 1, "version", "1.0");
        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesGeo", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(dl));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    public void issueGetCities(Context context, int provId, PtDataListener dl) {
        // If provId is -1 it is dropped, and the request carries only type and version.
        Map<String, String> args = getJsonArgs("id", provId, "type", 2, "version", "1.0");
        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesGeo", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(dl));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Pages through pushed bids by city and category; any of these ints set to -1 is left out of
     * jsonArgs.
     */
    public void issueGetAllPushBid(Context context, int userId, int cityId, int categoryId, int page, int per, PtDataListener dl) {
        Map<String, String> args = getJsonArgs("user_id", userId, "city_id", cityId, "category_id", categoryId, "page", page, "per", per, "version", "1.0");

        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesGetallPushBid", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(dl));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Sends the user's big_category_id and passes the reply on raw.
     */
    public void issueSimpleLivesChooseBigCategory(Context context, int userId, int bigCategoryId, PtDataListener dl) {
        Map<String, String> args = getJsonArgs("user_id", userId, "big_category_id", bigCategoryId, "version", "1.0");

        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesChooseBigCategory", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(dl));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }


    /**
     * Uploads one service image's metadata as a one-element array under "images", which
     * getJsonArgs nests as a real array. JSONObject.put with a null value removes that key, so a
     * null description is missing from the image object.
     */
    public void setServiceImage(Context context, int userId, int employeeId, String url, String description, final PtDataListener dataListener) {
        JSONObject obj;
        JSONArray arr = new JSONArray();
        obj = new JSONObject();
        try {
            obj.put("image_url", url);
            obj.put("description", description);
            arr.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> args = getJsonArgs("user_id", userId, "employee_id", employeeId, "images", arr, "version", "1.0");
        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesCompanySetServiceImage", true);

        RequestEntry entry = new RequestEntry(0, request);
        // This wrapper allows a null dataListener; PtRequestListener itself calls its listener
        // without a check.
        entry.setRequestListener(new PtRequestListener(new PtDataListener() {
            @Override
            public void onDataArrived(Object result) {
                if (dataListener != null) {
                    dataListener.onDataArrived(result);
                }
            }
        }));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Updates an existing image's description by image_id; unlike removeImage, it sends no version
     * pair.
     */
    public void modifyImage(Context context, int userId, int imageId, String description, final PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs("user_id", userId, "image_id", imageId, "description", description);
        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesCompanyUpdateServiceImage", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(new PtDataListener() {
            @Override
            public void onDataArrived(Object result) {
                if (dataListener != null) {
                    DLog.d(TAG, "SimpleLivesCompanyUpdateServiceImage :" + result);
                    dataListener.onDataArrived(result);
                }
            }
        }));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Deletes an image; the id travels under delete_image_id.
     */
    public void removeImage(Context context, int userId, int imageId, final PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs("user_id", userId, "delete_image_id", imageId, "version", "1.0");
        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesCompanyDeleteServiceImage", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(new PtDataListener() {
            @Override
            public void onDataArrived(Object result) {
                if (dataListener != null) {
                    DLog.d(TAG, "SimpleLivesCompanyDeleteServiceImage :" + result);
                    dataListener.onDataArrived(result);
                }
            }
        }));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }


    /**
     * Pages through an employee's images; the wrapper logs the reply, forwards it raw and accepts
     * a null listener.
     */
    public void issueSimpleLivesCompanyGetImageList(Context context, int userId, int employeeId, int page, int per, final PtDataListener dataListener) {

        Map<String, String> args = getJsonArgs("user_id", userId, "employee_id", employeeId, "page", page, "per", per, "version", "1.0");
        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesCompanyGetImageList", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(new PtDataListener() {
            @Override
            public void onDataArrived(Object result) {
                if (dataListener != null) {
                    DLog.d(TAG, "SimpleLivesCompanyGetImageList :" + result);
                    dataListener.onDataArrived(result);
                }
            }
        }));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }


    /**
     * Sends the employee's chosen items per category, each as
     * {"category_id":..,"service_items":[{"service_item_id":..}]}. Categories with no checked item
     * are left out of "categorys".
     */
    public void setEmployeeService(Context context, int userId, String employeeId, List<PtService> services, PtDataListener dataListener) {
        JSONObject obj;
        JSONArray arr = new JSONArray();
        JSONObject jobj;
        JSONArray jarr;
        try {
            for (PtService service : services) {
                obj = new JSONObject();
                obj.put("category_id", service.subCategory);
                jarr = new JSONArray();
                // When hidePrices is not 0, no items are collected, so the length check below
                // drops that category.
                if (service.hidePrices == 0) {
                    for (PtServicePrice price : service.prices) {
                        // syncFromWidget runs before checked is read, so checked reflects the
                        // bound widget at send time.
                        price.syncFromWidget();
                        if (price.checked) {
                            jobj = new JSONObject();
                            jobj.put("service_item_id", price.id);
                            jarr.put(jobj);
                        }
                    }
                }
                obj.put("service_items", jarr);
                // For example, a category with price A checked and B unchecked sends one item,
                // while one with nothing checked sends no entry.
                if (jarr.length() > 0) {
                    arr.put(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> args = getJsonArgs(
                "user_id", userId,
                "employee_id", employeeId,
                "categorys", arr);
        String serviceName = "SimpleLivesCompanySetStoreServiceCategory";
        issueRequest(context, serviceName, args, dataListener);
    }

    /**
     * Builds the same payload as setEmployeeService, but each checked item also carries price and
     * unit_id. employee_id is fixed at 0, which getJsonArgs keeps because only -1 is dropped.
     */
    public void setStoreService(Context context, int userId, List<PtService> services, PtDataListener dataListener) {
        JSONObject obj;
        JSONArray arr = new JSONArray();
        JSONObject jobj;
        JSONArray jarr;
        try {
            for (PtService service : services) {
                obj = new JSONObject();
                obj.put("category_id", service.subCategory);
                jarr = new JSONArray();
                if (service.hidePrices == 0) {
                    for (PtServicePrice price : service.prices) {
                        price.syncFromWidget();
                        // This log reads price.widget.mValue, so every price in a shown category
                        // needs its widget bound when this runs.
                        DLog.d(TAG, "category_id: " + service.subCategory + " price:" + price.name + " isChecked:" + price.checked + " value:" + price.widget.mValue.getText());
                        if (price.checked) {
                            jobj = new JSONObject();
                            jobj.put("service_item_id", price.id);
                            jobj.put("price", price.value);
                            jobj.put("unit_id", price.unitId);
                            jarr.put(jobj);
                        }
                    }
                }
                obj.put("service_items", jarr);
                if (jarr.length() > 0) {
                    arr.put(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> args = getJsonArgs(
                "user_id", userId,
                "employee_id", 0,
                "categorys", arr);
        String serviceName = "SimpleLivesCompanySetStoreServiceCategory";
        issueRequest(context, serviceName, args, dataListener);
    }

    /**
     * Saves one category's settings: checked skill ids go to special_ids and checked prices to
     * service_items. Both are sent even when empty, along with the description and vehicle fields.
     */
    public void issueSetServiceCate120(Context context, int userId, PtService service, PtDataListener dataListener) {
        JSONArray serviceItems = new JSONArray();
        JSONArray skillIds = new JSONArray();

        for (PtServiceSkill item : service.skills) {
            DLog.d(TAG, "skill:" + item.id + " checked:" + item.checked);
            // Skills are collected whatever hidePrices is; only the prices depend on it.
            if (item.checked) {
                skillIds.put(item.id);
            }
        }

        if (service.hidePrices == 0) {
            for (PtServicePrice price : service.prices) {
                price.syncFromWidget();
                DLog.d(TAG, "price:" + price.name + " isChecked:" + price.checked + " value:" + price.widget.mValue.getText());
                if (price.checked) {
                    // The try here covers a single item, so an item that fails is skipped and the
                    // rest are still sent.
                    try {
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("service_item_id", price.id);
                        itemJson.put("price", price.value);
                        itemJson.put("unit_id", price.unitId);
                        serviceItems.put(itemJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Any of these values that is null, or an Integer equal to -1, is left out of jsonArgs by
        // getJsonArgs.
        Map<String, String> args = getJsonArgs("user_id", userId,
                "category_id", service.subCategory,
                "description", service.description,
                "vehicle_make_id", service.carBrand,
                "vehicle_make_name", service.carBrandName,
                "vehicle_line_id", service.carSeries,
                "vehicle_line_name", service.carSeriesName,
                "service_items", serviceItems,
                "special_ids", skillIds);
        String serviceName = "SimpleLivesSetServiceCate120";
        issueRequest(context, serviceName, args, dataListener);
    }

    /**
     * Loads the form fields of a big category and decodes any JSONObject reply with
     * PtService.parseCategoryJSON into a List<PtService>. Failures reach the caller as NET_ERR,
     * and a null dataListener drops the result.
     */
    public void getCategoryForm(Context context, int bigCategoryId, final PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs("big_category_id", bigCategoryId, "version", "1.0");
        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesCompanyGetStoreServiceFormField", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(new PtDataListener() {
            @Override
            public void onDataArrived(Object result) {
                if (dataListener != null) {
                    List<PtService> services = null;
                    if (result instanceof JSONObject) {
                        services = PtService.parseCategoryJSON((JSONObject) result);
                        dataListener.onDataArrived(services);
                    } else {
                        dataListener.onDataArrived(PtDataListener.NET_ERR);
                    }
                }
            }
        }));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Raw counterpart for a single category: the caller gets the JSONObject or NET_ERR.
     */
    public void issueGetCateFormField(Context context, int categoryId, PtDataListener dl) {
        Map<String, String> args = getJsonArgs("category_id", categoryId, "version", "1.0");
        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesGetCateFormfield", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(dl));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Pages through the user's past bid orders; the reply is passed on raw.
     */
    public void issueHistoryBidOrder(Context context, int userId, int page, int per, PtDataListener dl) {
        Map<String, String> args = getJsonArgs("user_id", userId, "page", page, "per", per, "version", "1.0");

        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesHistoryBidOrder", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(dl));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Unlike the other calls, args go as plain form fields rather than jsonArgs. userId carries
     * the device UUID from GJDataHelper, not a numeric user id.
     */
    public void issueContactToEmployee(Context context, PtDataListener dl) {
        HashMap<String, String> args = new HashMap<String, String>();
        String uuid = GJDataHelper.getUUID(context);
        args.put("userId", uuid);
        args.put("version", "1.0");

        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", "SimpleLivesContactToEmployee", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(dl));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * The info id is sent under needs_id.
     */
    public void issueScrambleBid(Context context, int infoId, int userId, PtDataListener dataListener) {
        Map<String, String> args = getJsonArgs("needs_id", infoId, "user_id", userId);
        String serviceName = "SimpleLivesScrambleBid";
        issueRequest(context, serviceName, args, dataListener);
    }

    /**
     * Shared send path for most calls: it builds a POST to NEW_BASE_URL with reply format "json2",
     * wraps dataListener in PtRequestListener and queues the entry. dataListener must be non-null
     * because PtRequestListener calls it without a check.
     */
    public void issueRequest(Context context, String serviceName, Map<String, String> args, final PtDataListener dataListener) {
        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.NEW_BASE_URL, args, "json2", serviceName, true);
        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(new PtRequestListener(dataListener));
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Builds the city_id JSON text by hand from PtUtil.cityId() and sends it to PUSH_URL with no
     * reply format. listener receives the raw RequestEntry and must read the stream itself.
     */
    public void getOperationNotice(Context context, RequestListener listener) {
        String jsonString;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('{');
        String cityId = "\"city_id\":" + PtUtil.cityId();
        stringBuilder.append(cityId);
        stringBuilder.append('}');
        DLog.d(TAG, "city_id :" + stringBuilder.toString());
        jsonString = stringBuilder.toString();
        Map<String, String> args = new HashMap<String, String>();
        // For a city id of 12, the text {"city_id":12} is sent URL-encoded as
        // %7B%22city_id%22%3A12%7D.
        args.put("jsonArgs", URLEncoder.encode(jsonString));
        HttpPost request = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.PUSH_URL, args, null, "GetOperationNotice", true);

        RequestEntry entry = new RequestEntry(0, request);
        entry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * 检查升级。
     *
     * @param context     context
     * @param listener    监听
     * @param cityId      请求标记
     * @param isAutoCheck 是否是自动强制更新
     */
    public static void issueUserCheckVersionRequest(Context context, RequestListener listener, int cityId,
                                                    boolean isAutoCheck) {
        Map<String, String> args = new HashMap<String, String>();
        // Automatic checks send 1 and manual checks send 2.
        if (isAutoCheck) {
            args.put("upgradeMode", "1");
        } else {
            args.put("UpgradeMode", "2");
        }
        args.put("width", String.valueOf(GJApplication.getWidth()));

        args.put("cityScriptIndex", "0");
        // On wifi, accessMode is "wifi". Otherwise it is the URL-encoded extra info of the active
        // network, and with no active network or empty extra info the field is left out.
        NetworkUtil.NetworkConnectType connType = NetworkUtil.getNetworkConnectType(context);
        if (connType == NetworkUtil.NetworkConnectType.WIFI) {
            args.put("accessMode", "wifi");
        } else {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            if ((netInfo != null) && (netInfo.getExtraInfo() != null) && (netInfo.getExtraInfo().length() > 0)) {
                args.put("accessMode", java.net.URLEncoder.encode(netInfo.getExtraInfo()));
            }
        }

        // Uses getHttpRequestWithHeader2, which takes no base URL, unlike every other call here.
        HttpUriRequest request = ServiceProtocolBasic.getHttpRequestWithHeader2(context, args, "json2",
                "CheckVersion", true);
        RequestEntry entry = new RequestEntry(0, request);
        entry.tag = cityId;
        entry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    /**
     * Turns a finished RequestEntry into exactly one callback. The listener gets the parsed
     * JSONObject when statusCode is 0 and the body is non-empty JSON object text, and
     * PtDataListener.NET_ERR otherwise.
     */
    private class PtRequestListener implements RequestListener {
        public final PtDataListener mDataListener;

        public PtRequestListener(PtDataListener dataListener) {
            mDataListener = dataListener;
        }

        @Override
        public void onHttpComplete(RequestEntry requestEntry) {
            // received stays false on every failure path: a null entry, null stream, non-zero
            // status, empty body or parse error. Any of these triggers the NET_ERR call at the
            // end.
            boolean received = false;
            if (requestEntry != null) {
                InputStream in = (InputStream) requestEntry.userData;
                if (in != null) {
                    String content = StreamUtil.getStringFromInputStream(in);
                    // ascii2Native is applied only to the logged text; content is parsed
                    // unchanged.
                    DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:"
                            + StringUtil.ascii2Native(content));
                    if (requestEntry.statusCode == 0) {
                        try {
                            if (!TextUtils.isEmpty(content)) {
                                JSONObject jsonObject = new JSONObject(content);
                                if (jsonObject != null) {
                                    // received is set before the callback, so an exception the
                                    // listener throws is caught below and does not cause a second
                                    // NET_ERR call.
                                    received = true;
                                    mDataListener.onDataArrived(jsonObject);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (requestEntry.statusCode == -2
                            || requestEntry.statusCode == -3) {
                        // Status -2 and -3 are only logged and end in NET_ERR like any other
                        // non-zero status.
                        DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                    }
                }
            }
            if (!received) {
                mDataListener.onDataArrived(PtDataListener.NET_ERR);
            }
        }
    }
}

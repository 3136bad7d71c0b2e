/*
 * Builds and sends the life-service requests. Each issue method turns its arguments into POST
 * parameters and gets an HttpPost with the common headers from ServiceProtocolBasic. It wraps that
 * in a RequestEntry with the caller's RequestListener and hands it to the shared ServiceClient, so
 * results arrive only through the listener and the methods return nothing. Most methods hand-build
 * a flat JSON object, URL-encode it and post it as the single parameter jsonArgs to NEW_BASE_URL
 * with type json2. The two login-side methods post plain key/value pairs to LOGIN_URL instead.
 */
package com.oblalor.android.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.model.SLUser;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

/**
 * 生活服务 数据请求，及封装请求参数
 */
public class SLServiceClient {

    /**
     * Lazily created shared instance; the class keeps no other fields, so requests share no state
     * through it.
     */
    private static SLServiceClient instance;

    /**
     * Synchronized so two threads calling at once cannot each see null and create separate
     * instances; after the first call every caller gets the same object until setInstanceNull
     * runs.
     */
    public synchronized static SLServiceClient getInstance() {

        if (instance == null) {
            instance = new SLServiceClient();
        }

        return instance;
    }
    
    /**
     * Drops the shared instance; the next getInstance call builds a fresh one, and references
     * already handed out keep working because the object holds no state.
     */
    public synchronized static void setInstanceNull() {
    	instance = null;
    }

    /**
     * 发起获取分类列表请求
     * 
     * @param context上下文对象
     * @param requestListener数据请求返回监听器
     */
    public void issueGetCategories(final Context context,
            final RequestListener requestListener, final HashMap args) {
    	// Unlike the JSON-based methods, the caller's map is passed straight through as the POST
    	// parameters, with no jsonArgs wrapping and no encoding done here.
    	HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
			.getHttpRequestWithHeader(context,
					ServiceProtocolBasic.NEW_BASE_URL, args, "json2",
					"SimpleLivesCategoryInfo", true);
		// The entry couples the prepared request with the listener; every method in this class
		// uses the same first constructor argument of 0.
		RequestEntry requestEntry = new RequestEntry(0, httpRequest);
		requestEntry.setRequestListener(requestListener);
		// Hands the request to the shared ServiceClient; the response is delivered later to
		// requestListener rather than returned from this method.
		ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 发起搜索服务人员请求
     * 
     * @param context上下文对象
     * @param requestListener数据请求返回监听器
     * @param cityId
     *            城市id
     * @param livesCategoryId
     *            服务id
     * @param pageIndex
     *            当前页码
     * @param pageSize
     *            每页项数
     * @param queryFiltersJson
     *            查询条件
     */
    public void issueSearchEmployees(final Context context,
            final RequestListener requestListener, final String cityId,
            final String livesCategoryId, final int pageIndex,
            final int pageSize, final String queryFiltersJson) {

        // Every value, including the int page fields, is wrapped in quotes, so the server receives
        // strings; for example pageIndex 2 is sent as "pageIndex":"2".
        String jsonObjectString = "\"cityId\":" + "\"" + cityId + "\",";
        jsonObjectString += "\"livesCategoryId\":" + "\"" + livesCategoryId
                + "\",";
        jsonObjectString += "\"pageIndex\":" + "\"" + pageIndex + "\",";
        jsonObjectString += "\"pageSize\":" + "\"" + pageSize + "\",";
        // queryFiltersJson is inserted between quotes as-is, so the filters travel as one string
        // value inside the outer object rather than as a nested JSON object.
        jsonObjectString += "\"queryFilters\":" + "\"" + queryFiltersJson
                + "\"";
        // The braces are added only here, around the comma-joined pairs. Encoding turns { into
        // %7B, quotes into %22, colons into %3A and commas into %2C, so the JSON survives as a
        // single form value.
        jsonObjectString = URLEncoder.encode("{" + jsonObjectString + "}");

        // The encoded JSON is the only POST parameter; the operation itself is chosen by the
        // method name passed to getHttpRequestWithHeader below.
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("jsonArgs", jsonObjectString);
        HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
                .getHttpRequestWithHeader(context,
                        ServiceProtocolBasic.NEW_BASE_URL, postMap, "json2",
                        "SimpleLivesSearchEmployeesByJson", true);
        RequestEntry requestEntry = new RequestEntry(0, httpRequest);
        requestEntry.setRequestListener(requestListener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);

    }

    /**
     * 发起根据PUID获取服务人员请求
     * 
     * @param context上下文对象
     * @param requestListener数据请求返回监听器
     * @param puid
     *            服务人员puid
     * @param livesCategoryId
     *            服务分类id
     */
    public void issueGetEmployeeByPuid(final Context context, final RequestListener requestListener, final String puid, final String livesCategoryId) {
        // {livesCategoryId:””, puid:””}
		String livesCategoryIdJsonData = "\"livesCategoryId\":" + "\""
				+ livesCategoryId + "\",";
		// The last pair has no trailing comma, so it must stay last when fields are added or
		// reordered; the opening and closing braces are added during encoding.
		String puidJsonData = "\"puid\":" + "\"" + puid + "\"";

		livesCategoryIdJsonData = URLEncoder.encode("{" + livesCategoryIdJsonData
				+ puidJsonData + "}");
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("jsonArgs", livesCategoryIdJsonData);
		HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
				.getHttpRequestWithHeader(context,
						ServiceProtocolBasic.NEW_BASE_URL, postMap, "json2",
						"SimpleLivesGetEmployeeByPuid", true);
		RequestEntry requestEntry = new RequestEntry(0, httpRequest);
		requestEntry.setRequestListener(requestListener);
		ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    public void issueGetComments(final Context context, final RequestListener requestListener,
                                 final String employeeId, final int commentType,
                                 final int pageIndex, final int pageSize) {
        // {employeeId:””, commentType:””, pageIndex:””, pageSize:””}

        String employeeIdJsonData = "\"employeeId\":" + "\"" + employeeId + "\",";
        String commentTypeJsonData = "\"commentType\":" + "\"" + commentType + "\",";
        String pageIndexData = "\"pageIndex\":" + "\"" + pageIndex + "\",";
        String pageSizeData = "\"pageSize\":" + "\"" + pageSize + "\"";
        // The int arguments commentType, pageIndex and pageSize are sent as quoted strings, for
        // example commentType 1 becomes "commentType":"1".
        employeeIdJsonData = URLEncoder.encode("{" + employeeIdJsonData + commentTypeJsonData + pageIndexData + pageSizeData + "}");
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("jsonArgs", employeeIdJsonData);
        HttpPost httpRequest = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context, ServiceProtocolBasic.NEW_BASE_URL, postMap, "json2",
                "SimpleLivesGetCommentList", true);
        RequestEntry requestEntry = new RequestEntry(0, httpRequest);
        requestEntry.setRequestListener(requestListener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 发起保存评论请求
     * 
     * @param context上下文对象
     * @param requestListener数据请求返回监听器
     * @param employeeId
     *            服务人员ID
     * @param commentUserId
     *            评论用户id
     * @param commentType
     *            评论类型
     * @param content
     *            评论内容
     * @param phone
     *            联系电话
     * @param needsId
     *            供需ID
     * @param orderId
     *            订单id
     */
	public void issueSaveComment(final Context context,
			final RequestListener requestListener,
            final String employeeId, final String commentUserId, final int commentType, final String content,
            final String phone, final String needsId, final String orderId) {
        // request:{ employeeId:””, commentUserId:””, commentType:””,
        // content:””, phone:””, needsId:””, orderId:”” }
        String employeeIdJsonData = "\"employeeId\":" + "\"" + employeeId + "\",";
        String commentUserIdJsonData = "\"commentUserId\":" + "\"" + commentUserId + "\",";
        String commentType1JsonData = "\"commentType\":" + "\"" +  commentType + "\",";
        String contentJsonData = "\"content\":" + "\"" + content + "\",";
		String phoneJsonData = "\"phone\":" + "\"" + phone + "\",";
		String needsIdJsonData = "\"needsId\":" + "\"" + needsId + "\",";
        String orderIdJsonData = "\"orderId\":" + "\"" + orderId + "\"";
        // Fields are joined in a fixed order, and only the last, orderId, lacks a trailing comma;
        // commentType is an int but is quoted like the rest.
        String requestArgs = "{" + employeeIdJsonData + commentUserIdJsonData + commentType1JsonData
                + contentJsonData + phoneJsonData + needsIdJsonData
                + orderIdJsonData + "}";
        // Encoding happens after the braces are added, so the whole object, braces included, is
        // percent-encoded.
        requestArgs = URLEncoder.encode(requestArgs);
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("jsonArgs", requestArgs);
        HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
                .getHttpRequestWithHeader(context,
                        ServiceProtocolBasic.NEW_BASE_URL, postMap, "json2",
                        "SimpleLivesSaveComment", true);
        RequestEntry requestEntry = new RequestEntry(0, httpRequest);
        requestEntry.setRequestListener(requestListener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /** 发布需求
     * @param jsonMap 需求字段，逐项拼成 JSON 对象
     */
	public void issueCreateNeedsPost(final Context context,
			final RequestListener requestListener, Map<String, String> jsonMap) {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        String key = null;
        // Iteration order follows the map's key set, so the field order in the JSON depends on the
        // Map implementation the caller passes; every value is written as a quoted string via
        // String.valueOf semantics of append.
        for (Iterator<String> it = jsonMap.keySet().iterator(); it.hasNext();) {
            key = it.next();
            sb.append('"').append(key).append("\":\"").append(jsonMap.get(key)).append("\",");
        }
        // Removes the comma left after the last pair. With an empty map the removed character is
        // the opening brace, leaving just "}" before the closing brace is appended.
        sb.deleteCharAt(sb.length() - 1);
        sb.append('}');
        // Logs the assembled JSON before encoding, so the field values appear in the debug log in
        // readable form.
        Log.d("issueCreateNeedsPost", "issueCreateNeedsPost:" + sb);

        String requestArgs = sb.toString();
        requestArgs = URLEncoder.encode(requestArgs);
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("jsonArgs", requestArgs);
        HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
                .getHttpRequestWithHeader(context,
                        ServiceProtocolBasic.NEW_BASE_URL, postMap, "json2",
                        "SimpleLivesCreateNeedsPost", true);
        RequestEntry requestEntry = new RequestEntry(0, httpRequest);
        requestEntry.setRequestListener(requestListener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    public void issueGetMyNeedsPosts(final Context context,
            final RequestListener requestListener, final SLUser user,
            final int pageIndex, final int pageSize) {
        // {userId:””, pageIndex:”String”, pageSize:”String”}

        String userIdJsonData = "\"userId\":" + "\"" + user.loginId + "\",";
        String pageIndexData = "\"pageIndex\":" + "\"" + pageIndex + "\",";
        String pageSizeData = "\"pageSize\":" + "\"" + pageSize + "\"";
        userIdJsonData = URLEncoder.encode("{" + userIdJsonData
                + pageIndexData + pageSizeData + "}");
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("jsonArgs", userIdJsonData);
        HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
                .getHttpRequestWithHeader(context,
                        ServiceProtocolBasic.NEW_BASE_URL, postMap, "json2",
                        "SimpleLivesGetMyNeedsPostList", true);
        // setHeader replaces any header of the same name already placed by
        // getHttpRequestWithHeader, so the user's own token and session are what the server sees.
        httpRequest.setHeader("Token", user.token);
        httpRequest.setHeader("SessionId", user.sessionId);
        RequestEntry requestEntry = new RequestEntry(0, httpRequest);
        requestEntry.setRequestListener(requestListener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);

    }

    public void issueGetMyNeedsPosts(final Context context,
            final RequestListener requestListener, final SLUser user,
            final int pageIndex) {
        // Overload that fixes the page size at 15; for example issueGetMyNeedsPosts(ctx, l, user,
        // 1) requests the first 15 posts.
        issueGetMyNeedsPosts(context, requestListener, user, pageIndex, 15);
    }

    /**
     * 投诉接口
     * 
     * @param userId
     * @param employeeId
     * @param content
     * */
    public void issueUserComplain(final Context context,
            final RequestListener requestListener, final String userId,
            final String employeeId, final String content) {

        String userIdJsonData = "\"userId\":" + "\"" + userId + "\",";
        String employeeIdData = "\"employeeId\":" + "\"" + employeeId + "\",";
        String contentData = "\"content\":" + "\"" + content + "\"";
        String requestArgs = "{" + userIdJsonData + employeeIdData
                + contentData + "}";
        // Same pattern as the other JSON methods: content is inserted between quotes without
        // alteration, then the whole object is encoded.
        requestArgs = URLEncoder.encode(requestArgs);
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("jsonArgs", requestArgs);
        HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
                .getHttpRequestWithHeader(context,
                        ServiceProtocolBasic.NEW_BASE_URL, postMap, "json2",
                        "SimpleLivesUserComplain", true);
        RequestEntry requestEntry = new RequestEntry(0, httpRequest);
        requestEntry.setRequestListener(requestListener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 用户点击电话后的通知接口
     * 
     * @param userId
     * @param userPhone
     * @param employeeId
     * @param employeeUserId
     * @param employeePhone
     */
    public void issueSaveContactHistory(final Context context,
            final RequestListener requestListener, final String userId,
            final String userPhone, final String employeeId,
            final String employeeUserId, final String employeePhone) {

        String userIdJsonData = "\"userId\":" + "\"" + userId + "\",";
        String userPhoneData = "\"userPhone\":" + "\"" + userPhone + "\",";
        String employeeIdData = "\"employeeId\":" + "\"" + employeeId + "\",";
        String employeeUserIdData = "\"employeeUserId\":" + "\""
                + employeeUserId + "\",";
        String employeePhoneData = "\"employeePhone\":" + "\"" + employeePhone
                + "\"";
        // Field order is userId, userPhone, employeeId, employeeUserId, employeePhone; only
        // employeePhone omits the trailing comma.
        String requestArgs = "{" + userIdJsonData + userPhoneData
                + employeeIdData + employeeUserIdData + employeePhoneData + "}";
        requestArgs = URLEncoder.encode(requestArgs);
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("jsonArgs", requestArgs);
        HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
                .getHttpRequestWithHeader(context,
                        ServiceProtocolBasic.NEW_BASE_URL, postMap, "json2",
                        "SimpleLivesSaveContactHistory", true);
        RequestEntry requestEntry = new RequestEntry(0, httpRequest);
        requestEntry.setRequestListener(requestListener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 获取市场需求模版列表
     * 
     * @param livesCategoryId
     *            服务分类id
     */
    public void issueGetNeedsPostTemplate(final Context context,
            final RequestListener requestListener, final String livesCategoryId) {

        // {livesCategoryId:”String”}
        String jsonData = "\"livesCategoryId\":" + "\"" + livesCategoryId
                + "\"";
        // Produces a one-field object such as {"livesCategoryId":"7"} before encoding.
        jsonData = URLEncoder.encode("{" + jsonData + "}");
        HashMap<String, String> postMap = new HashMap<String, String>();
        postMap.put("jsonArgs", jsonData);
        HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
                .getHttpRequestWithHeader(context,
                        ServiceProtocolBasic.NEW_BASE_URL, postMap, "json2",
                        "SimpleLivesGetNeedsPostTemplate", true);
        RequestEntry requestEntry = new RequestEntry(0, httpRequest);
        requestEntry.setRequestListener(requestListener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);

    }

    /**
     * 获取登录码
     * */
	public void issueGetAuthCodeOrBind(final Context context,
			final RequestListener requestListener,
			String method, String getCodeType, String loginId, String phone,
			String code) {
		// Sends plain form fields rather than an encoded jsonArgs object; method and getCodeType
		// are always included, even when null.
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("method", method);
		postMap.put("getCodeType", getCodeType);
		// loginId and code are added only when non-empty, so one method can serve both requesting
		// a code (no code yet) and submitting one.
		if (!TextUtils.isEmpty(loginId))
			postMap.put("loginId", loginId);
		postMap.put("phone", phone);
		if (!TextUtils.isEmpty(code))
			postMap.put("code", code);
		// Targets LOGIN_URL and passes null where the JSON methods pass json2, with UserPhoneAuth
		// as the method name.
		HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
				.getHttpRequestWithHeader(context,
						ServiceProtocolBasic.LOGIN_URL, postMap, null,
						"UserPhoneAuth", true);
		RequestEntry requestEntry = new RequestEntry(0, httpRequest);
		requestEntry.setRequestListener(requestListener);
		ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 绑定手机号
     * 
     * @param loginType
     * @param cityId
     * */
	public void issueBind(final Context context,
			final RequestListener requestListener, String phone, String code,
			String loginType, int cityId) {
		// method userLogin
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("phone", phone);
		postMap.put("code", code);
		postMap.put("loginType", loginType);
		// cityId is converted to its decimal string and sent under the key city_id, for example 12
		// becomes "12".
		postMap.put("city_id", String.valueOf(cityId));

		// Posts to LOGIN_URL with method name userLogin and a null type, like the phone-auth
		// request above.
		HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
				.getHttpRequestWithHeader(context,
						ServiceProtocolBasic.LOGIN_URL, postMap, null,
						"userLogin", true);
		RequestEntry requestEntry = new RequestEntry(0, httpRequest);
		requestEntry.setRequestListener(requestListener);
		ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }
}

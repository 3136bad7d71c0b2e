/*
 * Builds HttpClient requests for the app's web services. Base addresses come in pairs: final
 * *_TEST constants and non-final live fields that other code can reassign. The builders read those
 * fields at call time. The Map overloads choose a base address, with five company-related action
 * names always sent to URL_COMPANY_COMMENT, then join the parameters into one string and delegate
 * to the String overload. That overload makes either a POST with a UTF-8 form body or a GET with
 * the string appended, then adds client, user, token and action headers.
 */
package com.oblalor.android.common;

import android.content.Context;

import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.lib.login.LoginHelper;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class ServiceProtocolBasic {

	/*
	 * 新的WEB接口数据地址
	 */
	// 测试地址
	public static final String NEW_BASE_URL_TEST = "http://api-test.example/datashare/";
	/**
	 * Non-final, unlike the TEST constants, so the live address can be replaced at runtime before
	 * requests are built.
	 */
	public static String NEW_BASE_URL = "http://api.example/datashare/";

	/**
	 * 登录地址
	 */
	// 测试地址
	public static final String LOGIN_URL_TEST = "http://api-test.example/users/";
	public static String LOGIN_URL = "http://api.example/users/";
	/**
	 * 发送android版打点日志
	 */
	// 测试 地址
	public static final String LOG_URL_TEST = "http://api-test.example/clientlog.ashx";
	public static String LOG_URL = "http://logs.example/ClientLog.ashx";
	/**
	 * 发送android广告日志
	 */
	public static final String ACTION_LOG_URL_TEST = "http://api-test.example/clientcommerciallog.ashx";
	public static String ACTION_LOG_URL = "http://logs.example/clientcommerciallog.ashx";

	/**
	 * 关联PUSHID地址
	 */
	// 测试 地址
	public static final String PUSH_URL_TEST = "http://api-test.example/push";

	// html 测试 地址
	public static final String HTML5_URL_TEST = "http://api-test.example:7099";
	public static String PUSH_URL = "http://api.example/push";

	public static String HTML5_URL = "http://webapp.example";

	/**
	 * 获取更新等服务地址
	 */
	// 测试地址
	public static final String BASE_URL_REFRESH_TEST = "http://data-test.example/DataSharing.aspx";

	// html 测试 下载 地址
	public static final String HTML5_URL_DOWN_TEST = "http://api-test.example:7099/src/att/mobile/webapp/";
	public static String HTML5_URL_DOWN = "http://static.example/src/att/mobile/webapp/";

	/**
	 * 获取招聘更新等服务地址
	 */
	public static final String BASE_URL_JOBS_TEST = "http://api-test.example/datashare/";
	public static String BASE_URL_JOBS = "http://api.example/datashare/";

	/**
	 * data参数数据格式
	 */
	public static final String DATA_JSON = "json2";

	public static final String POST_OPETATION_URL_TEST = "http://api-test.example/posts/";

	public static String BASE_URL_REFRESH = "http://api2.example:80/DataSharing.aspx";
	/**
	 * 获取与聊天服务相关的地址
	 */
	public static final String BASE_URL_WEBIM_TEST = "http://backend-test.example/";
	public static String BASE_URL_WEBIM = "http://backend.example/";

	public static final String BASE_URL_FRIENDS_TEST = "http://backend-test.example/jiaoyou/";
	public static String BASE_URL_FRIENDS = "http://backend.example/jiaoyou/";

	/**
	 * 招聘浏览人数
	 */
	public static final String WATCH_TIMES_URL_TEST = "http://analytics.example/rta/?method=getSimpleCounts&puids=";
	public static String WATCH_TIMES_URL = "http://analytics.example/rta/?method=getSimpleCounts&puids=";

	/**
	 * 企业评论地址
	 */
	public static final String URL_COMPANY_COMMENT_TEST = "http://api-test.example/posts/";
	public static String URL_COMPANY_COMMENT = "http://api.example/posts/";

	public static final String URL_COMPANY_COMMENT_WEB6 = "http://api-web6.example/posts/";

	public static final String NEW_BASE_URL_WEB6 = "http://api-web6.example/datashare/";
	public static final String LOGIN_URL_WEB6 = "http://api-web6.example/users/";

	public static final String LOGIN_URL_NEW_WEB6 = "http://api-web6.example/users";
	public static final String PUSH_URL_WEB6 = "http://api-web6.example/push/";

	public static final String BASE_URL_JOBS_WEB6 = "http://api-web6.example/datashare/";

	public static final String LOGIN_URL_NEW_TEST = "http://api-test.example/users";
	public static String LOGIN_URL_NEW = "http://api.example/users";

	public static String POST_OPETATION_URL = "http://api.example/posts/";

	public static final String BASE_URL_UNITEMESSAGE_TEST = "http://backend-test.example/";
	public static String BASE_URL_UNITEMESSAGE = "http://backend.example/";

	/**
	 * 带帖子相关的操作
	 */
	public static HttpUriRequest getHttpRequestWithHeader2(Context context, Map<String, String> params,
			String contentFormat, String actionFlag, boolean flag) {
		boolean isSpecial = false;
		// actionFlag must be non-null here, because contentEquals is called on it directly. These
		// five action names select URL_COMPANY_COMMENT; any other name uses NEW_BASE_URL.
		if (actionFlag.contentEquals("JudgeCompanyCommentAuthority")) {
			isSpecial = true;
		} else if (actionFlag.contentEquals("CreateCompanyComment")) {
			isSpecial = true;
		} else if (actionFlag.contentEquals("JudgePubWantedPostAuthority")) {
			isSpecial = true;
		} else if (actionFlag.contentEquals("JudgePubServiceStoreAuthority")) {
			isSpecial = true;
		} else if (actionFlag.contentEquals("CreateCompany")) {
			isSpecial = true;
		}
		// The delegate repeats the same check, so special actions reach URL_COMPANY_COMMENT
		// whichever base is passed.
		if (!isSpecial)
			return getHttpRequestWithHeader(context, NEW_BASE_URL, params, contentFormat, actionFlag, flag);
		else
			return getHttpRequestWithHeader(context, URL_COMPANY_COMMENT, params, contentFormat, actionFlag,
					flag);
	}

	public static HttpUriRequest getHttpRequestWithHeader3(Context context, Map<String, String> params,
			String contentFormat, String actionFlag, boolean flag) {
		// The special-action check in the delegate still overrides LOGIN_URL for the five company
		// actions.
		return getHttpRequestWithHeader(context, LOGIN_URL, params, contentFormat, actionFlag, flag);
	}

	public static HttpPost getWebIMRequest(Context context, String jsonArgs, String actionFlag) {
		// Always a POST, so the cast holds. The JSON is sent unencoded after "jsonArgs=", with
		// content format json2 and a gzip Accept-Encoding header.
		HttpPost post = (HttpPost) getHttpRequestWithHeader(context, BASE_URL_WEBIM, "jsonArgs="
				+ jsonArgs, "json2", actionFlag, true);
		post.setHeader("Accept-Encoding", "gzip");
		return post;
	}

	public static HttpUriRequest getHttpRequestWithHeader(Context context, String baseUrl,
			Map<String, String> params, String contentFormat, String actionFlag, boolean flag) {
		boolean isSpecial = false;

		// Unlike getHttpRequestWithHeader2, a null actionFlag is accepted here and simply matches
		// none of the names.
		if ((actionFlag != null) && (actionFlag.contentEquals("JudgeCompanyCommentAuthority")))
			isSpecial = true;
		else if ((actionFlag != null) && (actionFlag.contentEquals("CreateCompanyComment")))
			isSpecial = true;
		else if ((actionFlag != null) && (actionFlag.contentEquals("JudgePubWantedPostAuthority")))
			isSpecial = true;
		else if ((actionFlag != null) && (actionFlag.contentEquals("JudgePubServiceStoreAuthority")))
			isSpecial = true;
		else if ((actionFlag != null) && (actionFlag.contentEquals("CreateCompany")))
			isSpecial = true;

		// This overrides whatever base address the caller passed.
		if (isSpecial)
			baseUrl = URL_COMPANY_COMMENT;

		StringBuilder query = new StringBuilder();
		// Pairs are joined as key=value with '&', without URL-encoding, in the map's iteration
		// order. For an insertion-ordered map {a=1, b=2}, the loop builds "a=1&b=2&", and the
		// trailing '&' is then removed. A null or empty map yields an empty string, so no body or
		// query is added.
		if ((params != null) && (params.size() > 0)) {
			Iterator<String> keys = params.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				query.append(key).append('=').append(params.get(key)).append('&');
			}
			query.deleteCharAt(query.length() - 1);
		}
		return getHttpRequestWithHeader(context, baseUrl, query.toString(), contentFormat,
				actionFlag, flag);
	}

	public static HttpUriRequest getHttpRequestWithHeader(Context context, String baseUrl,
			String body, String contentFormat, String actionFlag, boolean flag) {
		StringBuilder url = new StringBuilder(baseUrl);
		HttpUriRequest request;
		if (flag) {
			request = new HttpPost(url.toString());
			// An empty body leaves the POST without an entity.
			if ((body != null) && (body.length() > 0)) {
				try {
					StringEntity entity = new StringEntity(body, "UTF-8");
					entity.setContentType("application/x-www-form-urlencoded");
					((HttpPost) request).setEntity(entity);
				} catch (UnsupportedEncodingException e) {
				}
			}
		} else {
			if ((body != null) && (body.length() > 0)) {
				// The separator depends on whether the base already has a query. WATCH_TIMES_URL
				// already contains '?', so "x=1" would follow a '&'.
				url.append(url.indexOf("?") == -1 ? '?' : '&');
				url.append(body);
			}
			request = new HttpGet(url.toString());
		}
		// 输入客户端标识
		String appVersion = GJApplication.getClientAgent();
		String model = context.getResources().getString(R.string.model);
		String version = context.getResources().getString(R.string.versionId);
		request.addHeader("customerId", GJApplication.CUSTOMER_ID);
		request.addHeader("clientAgent", appVersion);
		request.addHeader("versionId", version);
		request.addHeader("model", model);

		if (contentFormat != null) {
			request.addHeader("contentformat", contentFormat);
		}

		String userId = GJDataHelper.getUUID(context);
		if ((userId != null) && (userId.length() > 0)) {
			request.addHeader("userId", userId);
		}

		String strToken = LoginHelper.getToken(context);
		if ((strToken != null) && (strToken.length() > 0)) {
			request.addHeader("Token", strToken);
		}

		String agencyID = GJApplication.getAgencyID();
		if ((agencyID != null) && (agencyID.length() > 0)) {
			request.addHeader("agency", agencyID);
		}

		String strclientTest = context.getResources().getString(R.string.clientTest);
		if ((strclientTest != null) && (strclientTest.length() > 0)) {
			request.addHeader("clientTest", strclientTest);
		}

		if (actionFlag != null) {
			// The interface header names the server operation, since many actions share one base
			// address.
			request.addHeader("interface", actionFlag);
		}
		return request;
	}


}

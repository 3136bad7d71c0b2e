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
	public static HttpUriRequest getHttpRequestWithHeader2(Context paramContext, Map<String, String> paramMap,
			String paramString1, String paramString2, boolean flag) {
		boolean isSpecial = false;
		if (paramString2.contentEquals("JudgeCompanyCommentAuthority")) {
			isSpecial = true;
		} else if (paramString2.contentEquals("CreateCompanyComment")) {
			isSpecial = true;
		} else if (paramString2.contentEquals("JudgePubWantedPostAuthority")) {
			isSpecial = true;
		} else if (paramString2.contentEquals("JudgePubServiceStoreAuthority")) {
			isSpecial = true;
		} else if (paramString2.contentEquals("CreateCompany")) {
			isSpecial = true;
		}
		if (!isSpecial)
			return getHttpRequestWithHeader(paramContext, NEW_BASE_URL, paramMap, paramString1, paramString2, flag);
		else
			return getHttpRequestWithHeader(paramContext, URL_COMPANY_COMMENT, paramMap, paramString1, paramString2,
					flag);
	}

	public static HttpUriRequest getHttpRequestWithHeader3(Context paramContext, Map<String, String> paramMap,
			String paramString1, String paramString2, boolean flag) {
		return getHttpRequestWithHeader(paramContext, LOGIN_URL, paramMap, paramString1, paramString2, flag);
	}

	public static HttpPost getWebIMRequest(Context paramContext, String jsonArgs, String actionFlag) {
		HttpPost localHttpPost = (HttpPost) getHttpRequestWithHeader(paramContext, BASE_URL_WEBIM, "jsonArgs="
				+ jsonArgs, "json2", actionFlag, true);
		localHttpPost.setHeader("Accept-Encoding", "gzip");
		return localHttpPost;
	}

	public static HttpUriRequest getHttpRequestWithHeader(Context paramContext, String paramString1,
			Map<String, String> paramMap, String paramString2, String actionFlag, boolean flag) {
		boolean isSpecial = false;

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

		if (isSpecial)
			paramString1 = URL_COMPANY_COMMENT;

		StringBuilder localStringBuilder = new StringBuilder();
		if ((paramMap != null) && (paramMap.size() > 0)) {
			Iterator<String> localIterator = paramMap.keySet().iterator();
			while (localIterator.hasNext()) {
				String str = localIterator.next();
				localStringBuilder.append(str).append('=').append(paramMap.get(str)).append('&');
			}
			localStringBuilder.deleteCharAt(localStringBuilder.length() - 1);
		}
		return getHttpRequestWithHeader(paramContext, paramString1, localStringBuilder.toString(), paramString2,
				actionFlag, flag);
	}

	public static HttpUriRequest getHttpRequestWithHeader(Context paramContext, String paramString1,
			String paramString2, String paramString3, String actionFlag, boolean flag) {
		StringBuilder localStringBuilder = new StringBuilder(paramString1);
		Object localObject;
		if (flag) {
			localObject = new HttpPost(localStringBuilder.toString());
			if ((paramString2 != null) && (paramString2.length() > 0)) {
				try {
					StringEntity localStringEntity = new StringEntity(paramString2.toString(), "UTF-8");
					localStringEntity.setContentType("application/x-www-form-urlencoded");
					((HttpPost) localObject).setEntity(localStringEntity);
				} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
				}
			}
		} else {
			if ((paramString2 != null) && (paramString2.length() > 0)) {
				localStringBuilder.append(localStringBuilder.indexOf("?") == -1 ? '?' : '&');
				localStringBuilder.append(paramString2);
			}
			localObject = new HttpGet(localStringBuilder.toString());
		}
		// 输入客户端标识
		String appVersion = GJApplication.getClientAgent();
		String model = paramContext.getResources().getString(R.string.model);
		String version = paramContext.getResources().getString(R.string.versionId);
		((HttpUriRequest) localObject).addHeader("customerId", GJApplication.CUSTOMER_ID);
		((HttpUriRequest) localObject).addHeader("clientAgent", appVersion);
		((HttpUriRequest) localObject).addHeader("versionId", version);
		((HttpUriRequest) localObject).addHeader("model", model);

		if (paramString3 != null) {
			((HttpUriRequest) localObject).addHeader("contentformat", paramString3);
		}

		String userId = GJDataHelper.getUUID(paramContext);
		if ((userId != null) && (userId.length() > 0)) {
			((HttpUriRequest) localObject).addHeader("userId", userId);
		}

		String strToken = LoginHelper.getToken(paramContext);
		if ((strToken != null) && (strToken.length() > 0)) {
			((HttpUriRequest) localObject).addHeader("Token", strToken);
		}

		String agencyID = GJApplication.getAgencyID();
		if ((agencyID != null) && (agencyID.length() > 0)) {
			((HttpUriRequest) localObject).addHeader("agency", agencyID);
		}

		String strclientTest = paramContext.getResources().getString(R.string.clientTest);
		if ((strclientTest != null) && (strclientTest.length() > 0)) {
			((HttpUriRequest) localObject).addHeader("clientTest", strclientTest);
		}

		if (actionFlag != null) {
			((HttpUriRequest) localObject).addHeader("interface", actionFlag);
		}
		return (HttpUriRequest) localObject;
	}


}

/*
 * Static helpers for account sessions: they build login, auto-login, third-party login,
 * registration and user-info HTTP requests, hand them to ServiceClient, and keep the results in
 * SharedPreferences. Session fields and account counters live in the "userinfo" file, typed
 * credentials in "LOGININFO", and the third-party nickname in a separate file. Auto-login runs
 * sendAutoLoginRequest, then parseLoginResponse checks the body and headers, then getUserInfo
 * fetches and stores the account details. Only when that succeeds are the session values saved,
 * and then the caller's listener is told. isLogin and the getters read back what these writes
 * left.
 */
package com.oblalor.android.lib.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class LoginHelper {
	public static final String PREF_USER_INFO = "userinfo";
	public final static String PREF_LOGIN_INFO = "LOGININFO";
	public final static String TAG = "LoginHelper";

	/**
	 * Gets the yes or no outcome of a login chain, after any values for a success have been
	 * written.
	 */
	public interface LoginCompleteListener {
		public void onLoginComplete(boolean success);
	}

	/**
	 * 是否已请求用户信息
	 */
	public static boolean mGetUserInfo = false;

	/**
	 * 启动自动登录
	 */
	public static void startAutoLogin(final Context context,
			final LoginCompleteListener listener) {
		// The response goes through parseLoginResponse with no third-party nickname, and this
		// wrapper adds cleanup on failure before passing the result on.
		RequestListener requestListener = new RequestListener() {
			@Override
			public void onHttpComplete(final RequestEntry entry) {
				parseLoginResponse(entry, null, new LoginCompleteListener() {
					@Override
					public void onLoginComplete(boolean success) {
						DLog.d(TAG, "start auto login result: " + success);
						if (!success) {
							try {
								// The string read here is discarded; the decision rests on
								// responseErrorCode, which parseLoginResponse set from the JSON
								// "status" field when parsing got that far.
								if (entry.statusCode == 0 && entry.userData != null
										&& entry.userData instanceof InputStream) {
									StreamUtil.getStringFromInputStream((InputStream) entry.userData);
									DLog.d(TAG, "error autologin result:"
											+ entry.responseErrorCode);
									// A nonzero server status wipes the whole userinfo file, so
									// isLogin turns false; failures with status 0, such as missing
									// session headers, keep the stored session.
									if (entry.responseErrorCode != 0) {
										DLog.d(TAG, "clear user info");
										clearUserInfo(context);
									}
								}
							} catch (Exception e) {
								DLog.e("login", e);
							}
						}
						// The optional listener is told in every case, after any cleanup has been
						// committed.
						if (listener != null) {
							listener.onLoginComplete(success);
						}
					}
				});
			}
		};
		sendAutoLoginRequest(context, requestListener, getLoginId(context));
	}

	/**
	 * Reports false at once when the body can't be read, parsed or validated; when the checks
	 * pass, the outcome is delivered later from getUserInfo's callback instead.
	 */
	public static void parseLoginResponse(RequestEntry entry,
			final String thirdNickName, final LoginCompleteListener listener) {
		boolean loginSuc = false;
		if (entry != null && (entry.userData != null)) {
			try {
				String content = StreamUtil.getStringFromInputStream((InputStream) entry.userData);
				DLog.d(TAG, "autologin result received");
				JSONObject jso = new JSONObject(content);
				// Stored back on the entry so startAutoLogin can see the server status after this
				// returns; a missing status reads as 0.
				entry.responseErrorCode = jso.optInt("status", 0);
				final String loginId = jso.optString("LoginId");
				final String loginName = jso.optString("LoginName");
				// Both values come from response headers, not the JSON body; getLastHeader returns
				// null for a missing header, and the exception from getValue is caught below, so
				// the login fails.
				final String sessionId = entry.response.getLastHeader(
						"SessionId").getValue();
				final String Token = entry.response.getLastHeader("Token").getValue();
				final String wapSessionId = jso.optString("wapSessionId");
				// 检查返回的用户信息合法性
				if (!TextUtils.isEmpty(loginId) && !loginId.equals("null") && !TextUtils.isEmpty(loginName)
						&& !TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(Token)) {
					// Set before the asynchronous call so the synchronous failure report at the
					// end is skipped; getUserInfo's callback delivers the real outcome.
					loginSuc = true;
					getUserInfo(loginId, new LoginCompleteListener(){
						@Override
						public void onLoginComplete(boolean success) {
							// Session values are written only after GetUserInfo succeeds, so a
							// failed lookup leaves the previously stored session and isLogin
							// unchanged.
							if (success){
								//保存第三方名字
								if(!TextUtils.isEmpty(thirdNickName)){
									saveThridNickName(GJApplication.getContext(), thirdNickName);
								}
								saveLoginValue(GJApplication.getContext(), loginId,loginName,sessionId,Token,wapSessionId);
								// Writes the same five keys under the same skip-empty rule as
								// saveLoginValue.
								saveLoginValue2(GJApplication.getContext(), loginId,loginName,sessionId,Token,wapSessionId);
							}
							if (listener != null) {
								listener.onLoginComplete(success);
							}							
						}
						
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!loginSuc) {
			if (listener != null) {
				listener.onLoginComplete(false);
			}
		}
	}

	/**
	 * The listener gets true only when the transport status is 0, the body parses as JSON, the
	 * values are stored and the broadcast is sent; any other case gives false.
	 */
	public static void getUserInfo(final String login_id,
			final LoginCompleteListener loginCompleteListener) {
		getUserInfoRequest(GJApplication.getContext(), (new RequestListener() {
			@Override
			public void onHttpComplete(RequestEntry entry) {
				boolean ret = false;
				if (entry.statusCode == 0 && entry.userData != null) {
					try {
						String str = StreamUtil.getStringFromInputStream((InputStream) entry.userData);
						JSONObject jso = new JSONObject(str);
						String strLoginId = jso.optString("LoginId");
						String strLoginName = jso.optString("LoginName");
						String strHasPhone = jso.optString("IsPhone");
						// optDouble yields NaN when "account" is missing, and that NaN is then
						// stored as the balance; missing int fields become 0 and missing strings
						// "".
						float balance = (float) jso.optDouble("account");
						String payUrl = jso.optString("payUrl");
						int postNum = jso.optInt("postNum");
						int favoriteNum = jso.optInt("favoriteNum");
						int remainResumeNum = jso.optInt("remainResumeNum");
						int interviewUnreadCount = jso.optInt("interviewUnreadCount");
						JSONObject bizInfoJso = jso.optJSONObject("bizInfo"); 
						int housingBack = 0;
						int fuwuDian = 0;
						// Without a bizInfo object both counters stay 0 and overwrite any stored
						// values.
						if(bizInfoJso != null){
							housingBack = bizInfoJso.optInt("housingBack"); // 回访赚钱
							fuwuDian = bizInfoJso.optInt("fuwuDian"); // 赶集服务点
						}
						
						// 保存登录者用户信息
						saveLoginUserInfo(GJApplication.getContext(), strLoginId, strLoginName, strHasPhone, postNum, favoriteNum, remainResumeNum, balance, payUrl, housingBack, fuwuDian, interviewUnreadCount);
						// Sent after the values are committed, so receivers that call the getters
						// see the new data.
						Intent intent = new Intent("com.oblalor.android.action.ACTION_USER_INFO_FETCHED");
						GJApplication.getContext().sendBroadcast(intent); 

						ret = true;
					} catch (Exception e) {
						DLog.e(TAG, e);
					}
				}
				if (loginCompleteListener != null) {
					loginCompleteListener.onLoginComplete(ret);
				}

			}
		}), login_id);
	}
	
	/**
	 * 保存登录用户信息
	 * 
	 * @param username
	 * @param password
	 * @param thridNickName
	 */
	public static void saveLoginInfo(String username, String password, String thridNickName) {
		// Typed credentials go to LOGININFO, apart from the session file, so clearUserInfo leaves
		// them in place and only clearLoginInfo removes them.
		SharedPreferences sp = GJApplication.getContext().getSharedPreferences(
				PREF_LOGIN_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("username", username);
		edit.putString("password", password);
		edit.putString("thirdNickName", thridNickName);
		// commit writes synchronously, so a following getLoginInfo sees these values.
		edit.commit();
	}

	/**
	 * 获取登录用户信息
	 * 
	 * @return
	 */
	public static String[] getLoginInfo() {
		// Fixed order: [0] username, [1] password, [2] third-party nickname; each is "" when never
		// saved.
		String loginInfo[] = new String[3];
		SharedPreferences sp = GJApplication.getContext().getSharedPreferences(
				PREF_LOGIN_INFO, Context.MODE_PRIVATE);
		loginInfo[0] = sp.getString("username", "");
		loginInfo[1] = sp.getString("password", "");
		loginInfo[2] = sp.getString("thirdNickName", "");
		return loginInfo;
	}

	/**
	 * 清空登录用户信息
	 */
	public static void clearLoginInfo() {
		SharedPreferences sp = GJApplication.getContext().getSharedPreferences(
				PREF_LOGIN_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.commit();
	}

	public static void sendUserLoginRequest(Context context,
			String login_name, String password, String captcha, int reqTag,
			RequestListener listener) {
		Map<String, String> exParams = new HashMap<String, String>();
		// login_name and password are encoded unconditionally, so both must be non-null; the
		// captcha is added only when non-empty.
		exParams.put("loginName", URLEncoder.encode(login_name));
		exParams.put("password", URLEncoder.encode(password));
		if (!TextUtils.isEmpty(captcha)){
			exParams.put("captcha", URLEncoder.encode(captcha));
		}
		HttpUriRequest httpRequest = ServiceProtocolBasic
				.getHttpRequestWithHeader(GJApplication.getContext(), ServiceProtocolBasic.LOGIN_URL, exParams, null,
						"userLogin", false);
		httpRequest.addHeader("GjData-Version", "1.0");
		RequestEntry entry = new RequestEntry(1, httpRequest);
		entry.tag = reqTag;
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/*
	 * 删除保存的已登录的第三方用户名字
	 */
	public static void removeThridNickName(Context context) {
		// The nickname lives in its own preferences file, so clearUserInfo and clearLoginInfo
		// leave it in place; only this key is removed.
		SharedPreferences sp = context.getSharedPreferences("ganjilib-business",Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.remove("third_login_name");
		e.commit();		
	}

	/*
	 * 保存已登录的第三方用户名字
	 */
	public static void saveThridNickName(Context context, String thirdNickName) {
		SharedPreferences sp = context.getSharedPreferences("ganjilib-business",Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString("third_login_name", thirdNickName);
		e.commit();
	}

	/*
	 * 获取已登录的第三方用户名字
	 */
	public static String getThridNickName(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ganjilib-business",Context.MODE_PRIVATE);
		return sp.getString("third_login_name", "");
	}

	/**
	 * 发送第三方登陆的请求
	 * 
	 * @param context
	 * @param type
	 *            第三方类型
	 * @param access_token
	 * @param nickname
	 *            第三方昵称
	 * @param open_id
	 *            第三方ID
	 * @param listener
	 */
	public static void sendThirdUserLoginRequest(Context context, String type,
			String access_token, String nickname, String open_id,
			RequestListener listener) {
		// 组合jsonStr，值经过转义
		StringBuffer requestJson = new StringBuffer();
		requestJson.append('{');
		// String.valueOf turns a null argument into the text "null", which quote then wraps and
		// escapes; e.g. type "x" and a null nickname give
		// {"thirdpartType":"x",...,"nickname":"null",...}.
		requestJson.append("\"thirdpartType\":" + JSONObject.quote(String.valueOf(type)) + ",");
		requestJson.append("\"accessToken\":" + JSONObject.quote(String.valueOf(access_token)) + ",");
		requestJson.append("\"nickname\":" + JSONObject.quote(String.valueOf(nickname)) + ",");
		requestJson.append("\"thirdpartOpenId\":" + JSONObject.quote(String.valueOf(open_id)));
		requestJson.append('}');
		Map<String, String> paramMap = new HashMap<String, String>();

		// The whole JSON text is URL-encoded and sent as the single jsonArgs parameter.
		paramMap.put("jsonArgs", URLEncoder.encode(requestJson.toString()));
		HttpUriRequest request = ServiceProtocolBasic
				.getHttpRequestWithHeader3(context, paramMap, "json2",
						"ThirdpartUserLogin", true);
		// Asks the server for a gzip-compressed response body.
		request.setHeader("Accept-Encoding", "gzip");
		RequestEntry requestEntry = new RequestEntry(0, request);
		requestEntry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(requestEntry);
	}

	/**
	 * 保存登录用户信息
	 * 
	 * @param loginid
	 * @param username
	 * @param sessionId
	 * @param token
	 * @param wapSessionId
	 */
	public static void saveLoginValue(Context context, String loginid,
			String username, String sessionId, String token,
			String wapSessionId) {
		SharedPreferences sp = context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Null or empty values are skipped and keep what was stored before, so this merges into
		// the file; a field can only be removed by clearUserInfo.
		if (!(loginid == null || loginid.length() <= 0)) {
			e.putString("loginId", loginid);
		}
		if (!(username == null || username.length() <= 0)) {
			e.putString("loginName", username);
		}
		if (!(sessionId == null || sessionId.length() <= 0)) {
			e.putString("sessionId", sessionId);
		}
		if (!(token == null || token.length() <= 0)) {
			e.putString("Token", token);
		}
		if (!(wapSessionId == null || wapSessionId.length() <= 0)) {
			e.putString("wapSessionId", wapSessionId);
		}
		e.commit();
	}       

	public static void saveLoginValue2(Context context, String loginid,
			String username, String sessionId, String token,
			String wapSessionId) {
		SharedPreferences sp = context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		if (!(loginid == null || loginid.length() <= 0)) {
			e.putString("loginId", loginid);
		}
		if (!(username == null || username.length() <= 0)) {
			e.putString("loginName", username);
		}
		if (!(sessionId == null || sessionId.length() <= 0)) {
			e.putString("sessionId", sessionId);
		}
		if (!(token == null || token.length() <= 0)) {
			e.putString("Token", token);
		}
		if (!(wapSessionId == null || wapSessionId.length() <= 0)) {
			e.putString("wapSessionId", wapSessionId);
		}
		e.commit();
	}     

	private static void getUserInfoRequest(Context context,
			RequestListener listener, String loginId) {
		StringBuilder sb = new StringBuilder();
		// Example: loginId "42" and stored session "ab c" give LOGIN_URL +
		// "GetUserInfo/42?session_id=ab+c", since URLEncoder turns a space into +; with no stored
		// session the parameter is empty.
		sb.append(ServiceProtocolBasic.LOGIN_URL).append("GetUserInfo/")
				.append(URLEncoder.encode(loginId)).append("?session_id=")
				.append(URLEncoder.encode(getSessionId(context)));
		HttpUriRequest httpRequest = ServiceProtocolBasic
				.getHttpRequestWithHeader(context, sb.toString(), "", null, null,
						false);
		httpRequest.addHeader("GjData-Version", "1.0");
		RequestEntry entry = new RequestEntry(0, httpRequest);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	public static void saveLoginUserInfo(Context context, String loginId,
			String loginName, String hasPhone, int postNum, int favoriteNum,
			int remainResumeNum, float balance, String payUrl, int housingBack,
			int fuwuDian, int interviewUnreadCount) {
		SharedPreferences sp = context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Strings are written only when non-empty, but the counters and balance are always
		// written, so a 0 from the server replaces an older count.
		if (!(loginId == null || loginId.length() <= 0)) {
			e.putString("loginId", loginId);
		}
		if (!(loginName == null || loginName.length() <= 0)) {
			e.putString("loginName", loginName);
		}
		if (!(hasPhone == null || hasPhone.length() <= 0)) {
			e.putString("hasPhone", hasPhone);
		}
		e.putInt("postNum", postNum);
		e.putInt("favoriteNum", favoriteNum);
		e.putInt("remainResumeNum", remainResumeNum);
		e.putFloat("balance", balance);
		if (!(payUrl == null || payUrl.length() <= 0)) {
			e.putString("payUrl", payUrl);
		}
		e.putInt("housingBack", housingBack); // 回访赚钱
		e.putInt("fuwuDian", fuwuDian); // 赶集服务点
		e.putInt("interviewUnreadCount", interviewUnreadCount); // 面试平台没读的
		e.commit();
	}

	/**
	 * 在登录状态下，发送自动登录的请求
	 * 
	 * @param context
	 * @param listener
	 * @param loginId
	 */
	private static void sendAutoLoginRequest(Context context,
			RequestListener listener, String loginId) {
		HttpUriRequest httpRequest = ServiceProtocolBasic
				.getHttpRequestWithHeader(context, ServiceProtocolBasic.LOGIN_URL, "",
						null, "autoLogin", false);
		httpRequest.addHeader("GjData-Version", "1.0");
		httpRequest.addHeader("ReferUIID", "22");
		httpRequest.addHeader("UIID", "20");
		// The loginId travels in the loginid header; when none is stored getLoginId returns "" and
		// the header is empty.
		httpRequest.addHeader("loginid", URLEncoder.encode(loginId));
		RequestEntry entry = new RequestEntry(0, httpRequest);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	public static boolean isLogin(Context context) {
		String loginId = getLoginId(context);
		String loginName = getLoginName(context);
		String sessionId = getSessionId(context);
		String token = getToken(context);
		// All four of loginId, loginName, sessionId and Token must be non-empty; wapSessionId,
		// phone and the counters play no part.
		if (loginId != null && loginId.length() > 0
				&& loginName != null && loginName.length() > 0
				&& sessionId != null && sessionId.length() > 0
				&& token != null
				&& token.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static String getLoginId(Context context) {
		// Reads through the application context and ignores the context argument, unlike the other
		// getters here.
		return GJApplication.getContext().getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getString("loginId", "");
	}

	public static String getLoginName(Context context) {
		return context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getString("loginName", "");
	}

	public static String getSessionId(Context context) {
		return context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getString("sessionId", "");
	}

	public static String getToken(Context context) {
		return context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getString("Token", "");
	}

	public static String getPhone(Context context) {
		return context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getString("hasPhone", "");
	}

	public static String getWapSessionId(Context context) {
		return context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getString("wapSessionId", "");
	}
	
	public static int getInterviewUnreadCount() {
		return GJApplication.getContext().getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getInt("interviewUnreadCount", 0);
	}

	public static int getPostNum(Context context) {
		return context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getInt("postNum", 0);
	}

	public static int getFavoriteNum(Context context) {
		return context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getInt("favoriteNum", 0);
	}

	public static int getRemainResumeNum(Context context) {
		return context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getInt("remainResumeNum", 0);
	}

	public static float getBalance(Context context) {
		return context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getFloat("balance", (float) 0.0f);
	}

	public static String getPayUrl(Context context) {
		return context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getString("payUrl", "");
	}

	public static int getHousingBack(Context context) {
		return context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getInt("housingBack", 0);
	}

	public static int getFuwuDian(Context context) {
		return context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE).getInt("fuwuDian", 0);
	}

	/**
	 * 更新登录信息的收藏信息
	 * @param context
	 * @param favoriteNum
	 */
	public static void setFavoriteNum(Context context, int favoriteNum) {
		SharedPreferences sp = context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Only this key changes; the next successful getUserInfo overwrites it with the server's
		// count.
		e.putInt("favoriteNum", favoriteNum);
		e.commit();
	}

	/**
	 * 清理登录信息
	 */
	public static void clearUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_USER_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		DLog.d(TAG, "clear user info");
		// Clears the whole userinfo file, counters and balance included, but not LOGININFO or the
		// third-party nickname.
		e.clear();
		e.commit();
	}

	public static void sendUserRegisterRequest(String loginName,
			String password, String loginId, String email, String captcha, int reqTag,
			RequestListener listener) {
		Map<String, String> exParams = new HashMap<String, String>();
		// Null fields are left out of the request, unlike in sendUserLoginRequest; the captcha is
		// dropped when empty.
		if (loginName != null) {
			exParams.put("loginName", URLEncoder.encode(loginName));
		}
		if (password != null) {
			exParams.put("password", URLEncoder.encode(password));
		}
		if (loginId != null) {
			exParams.put("loginId", URLEncoder.encode(loginId));
		}
		if (email != null) {
			exParams.put("email", URLEncoder.encode(email));
		}
		if (!TextUtils.isEmpty(captcha)){
			exParams.put("captcha", URLEncoder.encode(captcha));
		}
		HttpUriRequest httpRequest = ServiceProtocolBasic
				.getHttpRequestWithHeader(GJApplication.getContext(), ServiceProtocolBasic.LOGIN_URL, exParams, null,
						"register", true);
		httpRequest.addHeader("GjData-Version", "1.0");
		RequestEntry entry = new RequestEntry(1, httpRequest);
		entry.tag = reqTag;
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}
}

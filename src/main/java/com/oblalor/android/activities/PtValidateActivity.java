/*
 * Verifies a phone number with a code the server issues, then logs the user in with it. Clicks go
 * through mClickListener: getValidateCode sends a "GetCode" request, disables the retry button and
 * starts a once-a-second countdown on mHandler. validate sends the bind request, guarded by the
 * binding flag. bindListener stores the returned user with the session headers, refreshes the
 * profile, and only then finishes with RESULT_OK.
 */
package com.oblalor.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.service.SLServiceClient;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;

import java.io.InputStream;

import org.json.JSONObject;

public class PtValidateActivity extends PtActivity {
	public static final String TAG = "PtValidateActivity";

	/**
	 * Five minutes in milliseconds (300,000), the wait before another code may be requested; the
	 * literal 300 in mRefreshRunnable must stay equal to this in seconds.
	 */
	private static final long DELTA = 5 * 60 * 1000;

	EditText mCode;
	EditText mPhonenumber;
	TextView mPhoneErrorMsg, mCodeErrorMsg;
	Button mValidate;
	ImageView mCodeClear;
	Button mValidateOrRetry;
	String title;
	/**
	 * Set from SystemClock.elapsedRealtime when a code is requested, so the countdown is not
	 * affected by changes to the wall clock.
	 */
	long elapsedtime = 0;

	int isValidating = 0;

	/**
	 * Handles no messages itself; it only queues mRefreshRunnable on the thread that created the
	 * activity, so the runnable may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			final int vId = v.getId();
			if (vId == R.id.btn_validate_or_retry) {
				getValidateCode();
			} else if (vId == R.id.btn_validate_confirm) {
				validate();
			} else if (vId == R.id.img_validate_clear) {
				mCode.setText(null);
			}
		}
	};

	// Updates the retry button with the remaining seconds until a new code may be requested
	Runnable mRefreshRunnable = new Runnable() {
		public void run() {
			// Integer division truncates, e.g. delta 61,500 ms gives 61 whole seconds and nowLeft
			// 239.
			final long delta = SystemClock.elapsedRealtime() - elapsedtime;
			if (delta < DELTA) {
				final long nowLeft = 300 - (delta / 1000);
				mValidateOrRetry.setText(getString(R.string.validate_re_request_code)
						+ "(" + nowLeft + "s)");
				// Reposts itself each second until delta reaches DELTA.
				mHandler.postDelayed(mRefreshRunnable, 1000);
			} else {
				// Drops any pending copy before re-enabling the button, so no further tick can
				// overwrite the final text.
				mHandler.removeCallbacks(mRefreshRunnable);
				mValidateOrRetry.setEnabled(true);
				mValidateOrRetry.setText(R.string.validate_re_request_code);
			}
		}
	};

	RequestListener getCodeListener = new RequestHandler() {
		public void onComplete(final RequestEntry requestEntry) {
			if (requestEntry == null) {
				GUtil.showToast("请求失败.");
				return;
			}
			// userData holds the response body stream.
			final InputStream stream = (InputStream) requestEntry.userData;
			DLog.d("PtValidateActivity", "onComplete." + requestEntry.statusCode
					+ " stream:" + stream);
			if (stream != null && requestEntry.statusCode == 0) {
				try {
					DLog.d("PtValidateActivity",
							"result:" + StreamUtil.getStringFromInputStream(stream));
					// The stream was consumed by the log call above and is rewound here so the
					// JSON parse reads it from the start; if the rewind fails, the catch below
					// swallows it.
					stream.reset();

					final JSONObject jobj = new JSONObject(
							StreamUtil.getStringFromInputStream(stream));
					final String status = jobj.optString("status");

					// A status of "0" means the code was sent and gives no feedback; any other
					// value shows errMessage and errDetail joined together.
					if (!"0".equals(status)) {
						GUtil.showToast(
								"出错了:"
										+ jobj.optString("errMessage")
										+ jobj.optString("errDetail"));
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			} else if (requestEntry.statusCode == -2
					|| requestEntry.statusCode == -3) {
				DLog.d("PtValidateActivity",
						"requestEntry.statusCode==-2||requestEntry.statusCode==-3");
			} else {
				DLog.d("PtValidateActivity", "requestEntry.else");
			}
		}

	};

	RequestListener bindListener = new RequestHandler() {
		public void onComplete(final RequestEntry requestEntry) {
			// Runs before the null check so that every completion, even a failed one, hides the
			// dialog and lets validate run again.
			dismissProgressDialog();
			binding = false;
			if (requestEntry == null) {
				GUtil.showToast("请求失败.");
				return;
			}
			final InputStream stream = (InputStream) requestEntry.userData;
			DLog.d("PtValidateActivity", "onComplete." + requestEntry.statusCode
					+ " stream:" + stream);
			if (stream != null && requestEntry.statusCode == 0) {
				try {
					final String result = StreamUtil.getStringFromInputStream(stream);
					DLog.d("PtValidateActivity", "result:" + result);
					final JSONObject jobj = new JSONObject(result);
					// When PtUtil.isLoginOK rejects the response, this listener does nothing
					// further.
					if (PtUtil.isLoginOK(PtValidateActivity.this, jobj)) {
						// Rewound because the string read above consumed it, and parseUser reads
						// the stream itself.
						stream.reset();
						final SLUser user = GJJsonParser.parseUser(stream);
						if (user != null) {
							// Session id and token come from the response headers, not the JSON
							// body; any exception from here on is caught below and shown as the
							// login-error toast.
							final String sessionId = requestEntry.response
									.getLastHeader("SessionId").getValue();
							final String token = requestEntry.response.getLastHeader(
									"Token").getValue();
							user.sessionId = sessionId;
							user.token = token;
							SLDataCore.saveSLUser(user);
							DLog.d("PtValidateActivity", "validation ok " + user);
							PtUtil.currentUser = user;

							// The result is set and the activity closed only in this callback, so
							// the caller sees RESULT_OK only after the profile update reports
							// back.
							PtServiceClient.getInstance().uiUpdateProfile(
									PtValidateActivity.this, new PtDataListener() {
										@Override
										public void onDataArrived(final Object data) {
											setResult(Activity.RESULT_OK);
											finish();
										}
									});
						} else {
							GUtil.showToast("登录错误");
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
					GUtil.showToast("登录错误");
				}
			} else if (requestEntry.statusCode == -2
					|| requestEntry.statusCode == -3) {
				DLog.d("PtValidateActivity",
						"requestEntry.statusCode==-2||requestEntry.statusCode==-3");
			} else {
				DLog.d("PtValidateActivity", "requestEntry.else");
			}
		}
	};

	private final TextWatcher mPhoneWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(final Editable s) {
			final String input = s.toString();
			if (!TextUtils.isEmpty(input)) {
				final boolean phonenumberCorrected = input
						.matches("^1[34578]\\d{9}$");
				if (!phonenumberCorrected) {
					mPhoneErrorMsg.setVisibility(View.VISIBLE);
				} else {
					mPhoneErrorMsg.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int arg1,
				final int arg2, final int arg3) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int arg1,
				final int arg2, final int arg3) {
		}
	};

	private final TextWatcher mCodeWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(final Editable s) {
			final String input = s.toString();
			// The clear icon is shown only while the code field holds text.
			if (!TextUtils.isEmpty(input)) {
				mCodeClear.setVisibility(View.VISIBLE);
			} else {
				mCodeClear.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int arg1,
				final int arg2, final int arg3) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int arg1,
				final int arg2, final int arg3) {
		}

	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes at once when PtUtil.beforeStarting is set; the return skips the layout and all
		// listener setup.
		if (PtUtil.beforeStarting) {
			finish();
			return;
		}
		DLog.d(TAG, "onCreateView:" + savedInstanceState);
		PtUtil.addUmengEventForJiehuo("B_phone");
		setContentView(R.layout.pt_validate_phone);
		final PtActionBar aba = (PtActionBar) findViewById(R.id.pt_actionbar);
		aba.setBackImage(0, new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();

			}

		});
		aba.setTitle("验证手机");

		mValidateOrRetry = (Button) findViewById(R.id.btn_validate_or_retry);
		mPhonenumber = (EditText) findViewById(R.id.edit_validate_phonenumber);
		mPhoneErrorMsg = (TextView) findViewById(R.id.txt_validate_phone_msg);
		mCodeClear = (ImageView) findViewById(R.id.img_validate_clear);
		mCode = (EditText) findViewById(R.id.edit_validate_code);
		mCodeErrorMsg = (TextView) findViewById(R.id.txt_validate_code_msg);
		mValidate = (Button) findViewById(R.id.btn_validate_confirm);

		mPhonenumber.addTextChangedListener(mPhoneWatcher);
		mCode.addTextChangedListener(mCodeWatcher);

		mValidateOrRetry.setOnClickListener(mClickListener);
		mValidate.setOnClickListener(mClickListener);
		mCodeClear.setOnClickListener(mClickListener);

	}

	private void updateButtonState() {
		// Removing first keeps at most one pending tick, so repeated requests never run two
		// countdowns.
		mHandler.removeCallbacks(mRefreshRunnable);
		mHandler.postDelayed(mRefreshRunnable, 1000);
	}

	private void getValidateCode() {
		final String pno = mPhonenumber.getEditableText().toString();

		if (!TextUtils.isEmpty(pno)) {
			final boolean phonenumberCorrected = pno
					.matches("^1[34578]\\d{9}$");
			if (phonenumberCorrected) {
				// Disabled before sending to stop duplicate requests; only mRefreshRunnable
				// re-enables it after DELTA, whatever the request's outcome.
				mValidateOrRetry.setEnabled(false);
				mCode.requestFocus();
				SLServiceClient.getInstance().issueGetAuthCodeOrBind(
						GJApplication.getContext(), getCodeListener, "GetCode", "2",
						"", pno, null);
				// Stamped right after sending; the first tick, one second later, shows 299s.
				elapsedtime = SystemClock.elapsedRealtime();
				updateButtonState();
			} else {
				GUtil.showToast("请输入正确的手机号");
			}
		} else {
			GUtil.showToast("请输入正确的手机号");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending tick so the runnable never touches views after the activity is
		// destroyed.
		mHandler.removeCallbacks(mRefreshRunnable);
	}

	/**
	 * True from issuing a bind until bindListener completes; validate ignores clicks while it is
	 * set.
	 */
	private boolean binding = false;

	private void validate() {
		if (binding) {
			return;
		}
		final String pno = mPhonenumber.getEditableText().toString();
		final String vcode = mCode.getEditableText().toString();

		// Checks run in order, empty phone, bad format, empty code, and only the first failure is
		// reported.
		if (TextUtils.isEmpty(pno)) {
			GUtil.showToast("手机不能为空");
		} else if (!pno.matches("^1[34578]\\d{9}$")) {
			GUtil.showToast("手机格式不正确");
		} else if (TextUtils.isEmpty(vcode)) {
			GUtil.showToast("验证不能为空");
			// Nothing in this class hides this message again.
			mCodeErrorMsg.setVisibility(View.VISIBLE);
		} else {
			binding = true;
			showProgressDialog("正在验证...", false);
			mCode.requestFocus();
			SLServiceClient.getInstance().issueBind(GJApplication.getContext(),
					bindListener, pno, vcode, "1", PtUtil.cityId());
		}

	}
}

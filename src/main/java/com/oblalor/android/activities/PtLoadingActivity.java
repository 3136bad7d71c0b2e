/*
 * Runs app startup as a chain of callbacks and ends by handing over to PtStartActivity. The chain
 * may show a one-time feature intro and may check for a newer app version. It then makes sure a
 * city is chosen and either auto-logs in a stored user or registers the device for a user id, and
 * finally loads category data. Control moves onCreate → showNewFeature or requestCheckVersion →
 * initCity (repeated through PtCityActivity results) → checkRegister → startShow. State is shared
 * through static fields on PtUtil and GJApplication, such as currentUser, profile and the update
 * URL, and through one reused update dialog. Network failures show an alert whose button finishes
 * the screen and calls PtUtil.exit.
 */
package com.oblalor.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.constant.DevConfigLib;
import com.oblalor.android.data.datamode.GJUpdateInfo;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.NetworkUtil;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONObject;

public class PtLoadingActivity extends PtActivity
{
    public static final String TAG = "PtLoadingActivity";
    /**
     * Request code for the city picker; onActivityResult answers it by calling initCity again.
     */
    public static final int RE_CITY = 1;
    /**
     * Request code for the feature intro; onActivityResult may record the intro as seen, then
     * continues with initCity.
     */
    public static final int RE_NEW_FEATURE = 2;
    /**
     * Storage key read through PtUtil.getData in onCreate and written with the value USED in
     * onActivityResult when the intro returns RESULT_OK.
     */
    public static final String FeatureName = "Feature.1.2";
    /**
     * Created lazily and shared by both update branches and showApplicationUpdateDialog; each use
     * resets its title, text and both click listeners, so earlier bindings are replaced.
     */
    private Dialog mDialDialog;

    public void onCreate(Bundle savedInstanceState)
    {
        GJApplication.processGuarder = new Object();
        // When PtUtil.finishing is set, the process is ended with System.exit before
        // super.onCreate or any layout work runs.
        if (PtUtil.finishing)
        {
            finish();
            System.exit(0);
            return;
        }

        PtUtil.beforeStarting = false;
        MobclickAgent.updateOnlineConfig(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_loading);
        // Set after setContentView; the launch screen shows no back button in the inherited title
        // bar.
        mShowBackButtonInTitleBar = false;

        GJDataHelper.initDataBasic(this);
        GJDataHelper.isGanjiClientRun = true;
        Intent intent = getIntent();
        // Without a launching intent the screen closes before the version check or city flow
        // starts.
        if (intent == null)
        {
            finish();
            return;
        }

        // Both branches meet again at initCity: the intro's result reaches it through
        // onActivityResult, and the version check reaches it from its response handler or from
        // processUpdateInfo.
        String featureState = PtUtil.getData(FeatureName);
        if (featureState == "")
            showNewFeature();
        else
            requestCheckVersion(true);
    }

    private void showNewFeature()
    {
        Intent intent = new Intent(this, PtFeatureActivity.class);
        startActivityForResult(intent, RE_NEW_FEATURE);
    }

    /**
     * Loads the stored city. When there is none, it opens the city picker; that result calls
     * initCity again, so the picker reopens until PtUtil.getCity returns a value. Only then does
     * startup move on to checkRegister.
     */
    private void initCity()
    {
        PtUtil.loadCity();

        if (PtUtil.getCity() == null)
        {
            Intent intent = new Intent(PtLoadingActivity.this, PtCityActivity.class);
            startActivityForResult(intent, RE_CITY);
        }
        else
            checkRegister(PtLoadingActivity.this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The data intent is ignored for both codes, and RE_CITY ignores resultCode as well,
        // because initCity re-reads the city itself.
        switch (requestCode)
        {
            case RE_CITY:
                initCity();
                break;
            case RE_NEW_FEATURE:
                // Only RESULT_OK records the intro as seen; any other result still continues to
                // initCity without saving.
                if (resultCode == RESULT_OK)
                    PtUtil.saveData(FeatureName, "USED");
                initCity();
                break;
        }
    }

    /**
     * Last step of startup: it asks PtUtil.loadCategory, with argument 2, for category data. On
     * success it logs the B_index analytics event, opens PtStartActivity and finishes this screen.
     * On NET_ERR it shows an alert whose only action exits.
     */
    private void startShow()
    {
        PtUtil.loadCategory(new PtDataListener()
        {
            public void onDataArrived(Object result)
            {
                if (result == PtDataListener.NET_ERR)
                {
                    DLog.d("PtLoadingActivity", "NET_ERR");
                    // A screen that is already finishing cannot host the alert, so it exits at
                    // once instead.
                    if (isFinishing())
                    {
                        finish();
                        PtUtil.exit();
                        return;
                    }
                    // The alert is posted through runOnUiThread so it is built on the UI thread,
                    // whatever thread delivers the callback.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            PtUtil.showAlert(PtLoadingActivity.this, "不能与服务器通讯\n请打开网络或稍候再试", new View.OnClickListener()
                            {
                                public void onClick(View view)
                                {
                                    finish();
                                    PtUtil.exit();
                                }
                            });
                        }
                    });
                    return;
                }

                PtUtil.addUmengEventForJiehuo("B_index");
                Intent intent = new Intent(PtLoadingActivity.this, PtStartActivity.class);
                startActivity(intent);
                finish();
            }
        }
                , 2);
    }

    /**
     * Chooses the login path. A stored SLUser together with a UUID different from
     * DevConfigLib.DEFAULT_UUID leads to auto-login. Otherwise a registration request is sent to
     * obtain a user id. Every path that does not hit a network alert ends in startShow.
     */
    private void checkRegister(final Context context)
    {
        String uuid = GJDataHelper.getUUID(context);
        SLUser user = SLDataCore.getSLUser();
        DLog.d("PtLoadingActivity", "check register: " + uuid + " " + user);
        if ((user != null) && (!DevConfigLib.DEFAULT_UUID.equals(uuid)))
        {

            // Assigned before auto-login starts because the completion callback writes the new
            // session id and token onto this object.
            PtUtil.currentUser = user;

            LoginHelper.startAutoLogin(this, new LoginHelper.LoginCompleteListener()
            {
                public void onLoginComplete(boolean success)
                {
                    DLog.d("PtLoadingActivity", "auto login:" + success);
                    if (success)
                    {
                        // After a successful login, the fresh session id and token are copied into
                        // currentUser and persisted through SLDataCore. Then the profile is
                        // refreshed, and startShow runs only from that refresh callback.
                        String sessionId = LoginHelper.getSessionId(PtLoadingActivity.this);
                        String token = LoginHelper.getToken(PtLoadingActivity.this);
                        DLog.d("PtLoadingActivity", "new sessionId received: " + !TextUtils.isEmpty(sessionId));
                        DLog.d("PtLoadingActivity", "new tokenId received: " + !TextUtils.isEmpty(token));
                        PtUtil.currentUser.sessionId = sessionId;
                        PtUtil.currentUser.token = LoginHelper.getToken(PtLoadingActivity.this);
                        SLDataCore.saveSLUser(PtUtil.currentUser);
                        PtServiceClient.getInstance().uiUpdateProfile(PtLoadingActivity.this, new PtDataListener()
                        {
                            public void onDataArrived(Object result)
                            {
                                DLog.d("PtLoadingActivity", "uiUpdateProfile login");
                                if (result == PtDataListener.NET_ERR)
                                {
                                    // Unlike the other NET_ERR branches, this alert is shown
                                    // directly inside the callback, not through runOnUiThread.
                                    PtUtil.showAlert(PtLoadingActivity.this, "不能与服务器通讯\n请打开网络或稍候再试", new View.OnClickListener()
                                    {
                                        public void onClick(View view)
                                        {
                                            finish();
                                            PtUtil.exit();
                                        }
                                    });
                                    DLog.d("PtLoadingActivity", "network error");
                                    return;
                                }
                                // Whether the refreshed profile is new only changes the log
                                // message; both cases continue to startShow.
                                if (PtUtil.profile.isNew)
                                    DLog.d("PtLoadingActivity", "user not login.");
                                else
                                    DLog.d("PtLoadingActivity", "all user data is ok, url:" + PtUtil.profile.avatarUrl);

                                PtLoadingActivity.this.startShow();
                            }
                        });
                        return;
                    }


                    // Failed login is split on the stored token. A non-empty token is treated as a
                    // communication failure and leads to an exit alert. A null or empty token is
                    // treated as an expired session, and startup continues without a user.
                    String token = LoginHelper.getToken(PtLoadingActivity.this);
                    DLog.d("PtLoadingActivity", "token: " + (TextUtils.isEmpty(token) ? "empty" : "present"));
                    if ((token != null) && (token.length() >= 1))
                    {
                        DLog.d("PtLoadingActivity", "network error");
                        if (PtLoadingActivity.this.isFinishing())
                        {
                            DLog.d("PtLoadingActivity", "network error ui finished");
                            PtLoadingActivity.this.finish();
                            PtUtil.exit();
                        }

                        PtLoadingActivity.this.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                PtUtil.showAlert(PtLoadingActivity.this, "不能与服务器通讯\n请打开网络或稍候再试", new View.OnClickListener()
                                {
                                    public void onClick(View view)
                                    {
                                        finish();
                                        PtUtil.exit();
                                    }
                                });
                            }
                        });
                        return;

                    }

                    // Expired session: the profile is reset, currentUser is cleared on the UI
                    // thread, and dismissing the re-login notice resumes startup through
                    // startShow.
                    DLog.d("PtLoadingActivity", "empty token, session invalid.");
                    PtUtil.resetProfile();
                    // When finishing, it exits without showing the expired-session notice.
                    if (PtLoadingActivity.this.isFinishing())
                    {
                        PtUtil.exit();
                        return;
                    }

                    PtLoadingActivity.this.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            PtUtil.currentUser = null;
                            PtUtil.showAlert(PtLoadingActivity.this, "您原来的登录凭证已过期\n需要重新登录", new View.OnClickListener()
                            {
                                public void onClick(View view)
                                {
                                    PtLoadingActivity.this.startShow();
                                }
                            });
                        }
                    });

                }
            });
        }
        else
        {
            // Registration path: the response body is parsed as JSON and its userid field is read.
            // A non-empty id is stored with GJDataHelper.saveUUID. Startup continues with
            // startShow whether or not an id came back, unless the screen is finishing.
            GJDataHelper.issuegetUserRegisterRequest(context, new RequestListener()
            {
                public void onHttpComplete(RequestEntry requestEntry)
                {
                    String newUserId = null;
                    if (!PtLoadingActivity.this.isFinishing())
                    {
                        // statusCode 0 marks a completed request here, as it does in
                        // requestCheckVersion.
                        if (requestEntry.statusCode == 0)
                        {
                            String stringData = StreamUtil.getStringFromInputStream((InputStream) requestEntry.userData);
                            if (stringData.length() > 0)
                            {
                                JSONObject jsonObject = null;
                                // A malformed body or a missing userid key throws and is caught
                                // here, so newUserId stays null and nothing is saved.
                                try
                                {
                                    jsonObject = new JSONObject(stringData);
                                    newUserId = jsonObject.getString("userid");
                                    DLog.d("PtLoadingActivity", "userid:" + newUserId);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Without an id only NetworkUtil.isNetworkAvailable is called, on the UI
                        // thread, before startup proceeds the same way.
                        if (!TextUtils.isEmpty(newUserId))
                            GJDataHelper.saveUUID(newUserId, context);
                        else
                            PtLoadingActivity.this.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    NetworkUtil.isNetworkAvailable(context);
                                }
                            });
                        DLog.d("PtLoadingActivity", "first login ");
                        PtLoadingActivity.this.startShow();
                    }

                }
            });

        }
    }


    /**
     * Every branch of the response handler except the update dialogs continues with initCity: a
     * failed status, a null parse result, or a type other than 1 or 2. When ENABLE_UPDATE is
     * false, no request is issued and startup goes straight on to initCity.
     */
    public void requestCheckVersion(final boolean auto)
    {
        if (GJApplication.ENABLE_UPDATE)
        {
            RequestHandler reqHandler = new RequestHandler()
            {
                public void onComplete(RequestEntry entry)
                {
                    // A response that arrives after the screen started finishing stops the chain:
                    // neither a dialog nor initCity runs.
                    if (isFinishing())
                    {
                        return;
                    }

                    if (entry.statusCode == 0)
                    {
                        String viewInput = StreamUtil.getStringFromInputStream(((InputStream) entry.userData));
                        DLog.d("", "data:" + viewInput);
                        // A non-null parse result hands control to processUpdateInfo, which then
                        // has to continue startup itself or end it.
                        GJUpdateInfo udpateinfo = GJUpdateInfo.parseGJUpdateInfo(viewInput);
                        DLog.d("PtLoadingActivity", "udpateinfo:" + udpateinfo);
                        if (udpateinfo != null)
                        {
                            processUpdateInfo(udpateinfo, auto);
                            return;
                        }
                    }
                    else
                    {
                        DLog.d("PtLoadingActivity", "check version failed");
                    }

                    initCity();
                }
            };
            PtServiceClient.getInstance();
            PtServiceClient.issueUserCheckVersionRequest(this, reqHandler, 0, auto);
        }
        else
            initCity();
    }

    /**
     * Dispatches on the update type. Type 1 is an optional update throttled by the last cancel
     * time, and type 2 is a forced update whose dialog never continues startup. Any other type
     * goes straight to initCity.
     */
    private void processUpdateInfo(final GJUpdateInfo udpateinfo, boolean auto)
    {
        DLog.d("PtLoadingActivity", "update type " + udpateinfo.getUpdateType() + " " + udpateinfo.getUpdateUrl());
        switch (udpateinfo.getUpdateType())
        {
            case 1:
                // URL and version are kept in PtUtil before the throttle check, so they are set
                // even when the dialog is suppressed.
                PtUtil.updateUrl = udpateinfo.getUpdateUrl();
                PtUtil.updateVersion = udpateinfo.getNewVersion();
                long interval = 0;
                // cancel.update holds the millisecond time of the last cancel, written by this
                // dialog's cancel button. With nothing stored, interval stays 0 and the dialog
                // shows unless updateTimeSection exceeds the current epoch time.
                String time = PtUtil.getData("cancel.update");
                if (time != null && time.length() > 0)
                {
                    interval = Long.parseLong(time);
                }
                Calendar calendar = Calendar.getInstance();
                long currentTime = calendar.getTimeInMillis();
                long updateTimeSection = udpateinfo.getUpdateTimeSection();
                // Worked case: section 259200000 ms (3 days) and a cancel 86400000 ms (1 day) ago.
                // The difference of 86400000 is not greater than the section, so the dialog is
                // skipped.
                if (currentTime - interval > updateTimeSection)
                {
                    String versionName = udpateinfo.getNewVersion();
                    // Occurrences of #n in the server description become real line breaks in the
                    // dialog text.
                    String des = udpateinfo.getDescription().replaceAll("#n", "\n");
                    String dialogStr = "版本号：" + versionName + "\n\n" + "版本描述:\n" + des + "\n现在升级到新版本？";
                    if (mDialDialog == null)
                    {
                        mDialDialog = PtUtil.getCustomDialog(this, R.layout.pt_update_dialog);
                    }
                    TextView txtTitle = (TextView) mDialDialog.findViewById(R.id.txt_dialog_title);
                    txtTitle.setText("发现新版本");
                    TextView txtContent = (TextView) mDialDialog.findViewById(R.id.txt_content);
                    txtContent.setText(dialogStr);
                    mDialDialog.findViewById(R.id.pt_update_cancel).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            mDialDialog.dismiss();
                            // Cancelling stores the current time, which starts a new quiet period,
                            // then resumes startup.
                            PtUtil.saveData("cancel.update", Long.toString(Calendar.getInstance().getTimeInMillis()));
                            initCity();
                        }
                    });
                    mDialDialog.findViewById(R.id.pt_update_sure).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            try
                            {
                                String url = udpateinfo.getUpdateUrl();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // NEW_TASK launches the viewer outside this task, since this
                                // screen finishes right after.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // The screen finishes even if starting the viewer threw, and startup
                            // does not continue, so PtStartActivity is not opened.
                            finish();
                        }
                    });
                    mDialDialog.show();
                }
                else
                {
                    // Days are computed by integer division, which truncates: 2.5 remaining days
                    // (216000000 ms) logs as 2, and the 3-day section logs as 3.
                    long remain = (interval + updateTimeSection - currentTime) / 1000 / 60 / 60 / 24;
                    long total = updateTimeSection / 1000 / 60 / 60 / 24;
                    DLog.d("PtLoadingActivity", "not update, interval: " + total + " need wait: " + remain + " day");
                    initCity();
                }
                break;
            case 2:
                if (mDialDialog == null)
                {
                    mDialDialog = PtUtil.getCustomDialog(this, R.layout.pt_update_dialog);
                }
                TextView title = (TextView) mDialDialog.findViewById(R.id.txt_dialog_title);
                title.setText("发现新版本");
                TextView txtContent = (TextView) mDialDialog.findViewById(R.id.txt_content);
                txtContent.setText("当前版本已停止服务\n点击\"确定\"按钮下载安装新版本");

                // Forced update: cancelling dismisses the dialog and closes the screen, with no
                // path on to initCity.
                mDialDialog.findViewById(R.id.pt_update_cancel).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        mDialDialog.dismiss();
                        finish();
                    }
                });
                mDialDialog.findViewById(R.id.pt_update_sure).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Dismiss and finish sit inside the try, so if starting the viewer throws,
                        // the dialog stays open and the user can retry.
                        try
                        {
                            DLog.d("PtLoadingActivity", "update url: " + udpateinfo.getUpdateUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(udpateinfo.getUpdateUrl()));
                            startActivity(intent);
                            mDialDialog.dismiss();
                            finish();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                });
                mDialDialog.show();
                break;
            default:
                initCity();
                break;
        }
    }

    /**
     * Shows the shared update dialog with version and description like type 1. Here cancel only
     * dismisses, without saving a cancel time or calling initCity, and confirm opens the update
     * URL in a new task and finishes the screen.
     */
    private void showApplicationUpdateDialog(final GJUpdateInfo udpateinfo)
    {
        String versionName = udpateinfo.getNewVersion();
        String des = udpateinfo.getDescription().replaceAll("#n", "\n");
        String dialogStr = "发现新版本" + versionName + "\n\n" + "版本描述:\n" + des + "\n现在升级到新版本？";
        if (mDialDialog == null)
        {
            mDialDialog = PtUtil.getCustomDialog(this, R.layout.pt_update_dialog);
        }
        TextView txtTitle = (TextView) mDialDialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setText("发现最新版本");
        TextView txtContent = (TextView) mDialDialog.findViewById(R.id.txt_content);
        txtContent.setText(dialogStr);
        mDialDialog.findViewById(R.id.pt_update_cancel).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mDialDialog.dismiss();
            }
        });
        mDialDialog.findViewById(R.id.pt_update_sure).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    String url = udpateinfo.getUpdateUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finish();
            }
        });
        mDialDialog.show();

    }

}

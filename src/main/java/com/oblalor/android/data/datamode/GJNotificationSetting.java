/*
 * Keeps the push notification settings in a serialized file inside the app's private common
 * directory, with a static cache so that once it is set the file is not read again.
 * getNotifactionSetting loads or creates the instance, and the two save methods write a setting to
 * the file and replace the cache; the string overload first builds a fresh instance from server
 * JSON.
 */
package com.oblalor.android.data.datamode;

import android.content.Context;

import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.util.Utils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GJNotificationSetting implements Serializable {

    private static final long serialVersionUID = -3637149102828310836L;
    public static final String FILE_NOTIFACTION_NAME = "notificationsetting";
    public static final String FILE_NOTIFACTION_SETTING = "common";

    public static final int ON = 1;

    /**
     * Cache shared by the getter and the save methods; once set it is returned without touching
     * the file.
     */
    private static GJNotificationSetting sSetting;

    public String loginId;
    public int setState = 0;//是否允许推送消息 1
    public int receivePostState = 1;//接收帖子贴息 -1
    public int receiveMsgState = 1;  //接受推送站内短信 1 -1
    public int receiveGoodChance = 1;
    public int receiveInvitation = 1;
    public int receiveDownloadResume = 1;
    public int receiveImState = 1;   //接受IM消息推送 -1
    public int setFrequency = 120;   //设置刷新频率 120
    public int setSound = 1;  //设置提醒声音 
    public int setShake = 1;  //设置震动        
    public String lastpushtime;//推送的消息id:0000-00-00 00:00:00     

    public int startTime = 8;  //开始时间
    public int endTime = 22;  //结束时间   
    public int jobChanceState = 1;   //职位消息贴息 -1

    /**
     * 接受当前的数据
     * @return
     */
    public static GJNotificationSetting getNotifactionSetting() {
        GJNotificationSetting setting = null;
        if (sSetting != null) {
            setting = sSetting;
        } else {
            File filedir = GJApplication.getContext().getDir(FILE_NOTIFACTION_SETTING, Context.MODE_PRIVATE);
            sSetting = (GJNotificationSetting) Utils.deserializeObject(filedir.getAbsolutePath() + File.separator + FILE_NOTIFACTION_NAME);
            // When deserialization yields null, a default instance is used; it is kept in the
            // cache but not written to disk.
            if (sSetting == null) {
                sSetting = new GJNotificationSetting();
            }
            setting = sSetting;
        }
        return setting;
    }

    /**
     * 保存推送设置
     * @param object
     */
    public static void saveNotifactionSetting(String object) {
        try {
            JSONObject json = new JSONObject(object);
            // Starts from defaults, so fields the JSON does not carry, such as receiveGoodChance,
            // receiveInvitation, receiveDownloadResume and jobChanceState, are reset to 1 on every
            // save from JSON.
            GJNotificationSetting setting = new GJNotificationSetting();
            int soundState;
            int shakeState = 0;
            String sound = json.getString("remind");
            // remind is underscore-separated, with part 0 the sound state and part 3 the shake
            // state: "1_0_0_1" gives sound 1 and shake 1, while "1" gives sound 1 and shake 0.
            String[] arr = sound.split("_");
            if (arr.length > 3) {
                soundState = Integer.parseInt(sound.split("_")[0].toString());
                shakeState = Integer.parseInt(sound.split("_")[3].toString());
            } else {
                soundState = Integer.parseInt(sound.split("_")[0].toString());
            }
            setting.setSound = soundState;
            setting.setShake = shakeState;
            setting.lastpushtime = json.getString("lastpushtime");
            setting.loginId = json.getString("loginID");
            // Each numeric field arrives as a string; a missing key throws JSONException, which is
            // caught below so nothing is saved, while a non-numeric value makes parseInt throw
            // NumberFormatException out of this method.
            setting.receiveImState = Integer.parseInt(json.getString("receive_im_state"));
            setting.receiveMsgState = Integer.parseInt(json.getString("receive_msg_state"));
            setting.receivePostState = Integer.parseInt(json.getString("receive_post_state"));
            setting.setFrequency = Integer.parseInt(json.getString("frequency"));
            setting.setState = Integer.parseInt(json.getString("state"));
            setting.startTime = Integer.parseInt(json.getString("starttime"));
            setting.endTime = Integer.parseInt(json.getString("endtime"));
            saveNotifactionSetting(setting);
        } catch (JSONException e) {

        }
    }

    public static void saveNotifactionSetting(GJNotificationSetting setting) {
        File filedir = GJApplication.getContext().getDir(FILE_NOTIFACTION_SETTING, Context.MODE_PRIVATE);
        Utils.serializeObject(setting, filedir.getAbsolutePath() + File.separator + FILE_NOTIFACTION_NAME);
        // The cache is replaced after the write, so later getNotifactionSetting calls return this
        // instance.
        sSetting = setting;
    }
}

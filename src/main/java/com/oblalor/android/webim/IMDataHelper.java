/*
 * Helper routines for web IM messages: deriving a user id, dispatching received messages as
 * broadcasts and acknowledging them, and formatting times and escaped text for display.
 * onReceiveMessage chooses the handling by which client flag on GJApplication is set and by the
 * talk's channel. It then calls sendBackRecvToServer to report message ids through IMNetwork and
 * broadcasts the IMData through GJDataHelper.putTempData. Static state shared across calls
 * includes currentPostTalkId, compared against incoming talks, and dataKey, accumulated by
 * creatKey.
 */
package com.oblalor.android.webim;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblalor.android.AppSettings;
import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.constant.IActionLib;
import com.oblalor.android.data.status.UserStatusHelper;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.webim.data.IMData;
import com.oblalor.android.webim.data.IMMsg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class IMDataHelper {           
    public static final String EXTRA_RECV_RESULT_WEBIM = "recv_webim_result";
    public static final String EXTRA_RECV_RESULT_FRIEND = "recv_friend_result";            
    /**
     * Durations in milliseconds used by formatSentTime: one day, one hour and one minute.
     */
    private static final long oneDay = 86400000L;
    private static final long oneHour = 3600000L;
    private static final long oneMini = 60000L;
    private static long dataKey;
    /**
     * Suffixes appended to the minute, hour and day counts in formatSentTime, at indices 0, 1 and
     * 2.
     */
    private static String[] strTime;
    
    static{
        dataKey = 0;
        strTime = new String[]{"分钟前","小时前","天前"};
    }
    
    /**
     * Talk id compared in onReceiveMessage: a channel 0 message whose talk id equals it goes to
     * the post chat room instead of being broadcast as a notification.
     */
    public static String currentPostTalkId = "";
  
    /**
     * Prefers the login id; when that is null or empty, falls back to a number derived from the
     * device UUID, so a user without login still gets an id.
     */
    public static String getUserID(Context context) {
        String uId = LoginHelper.getLoginId(context);
        if (TextUtils.isEmpty(uId)) {
            uId = String.valueOf(getIdFromUUID(GJDataHelper
                    .getUUID(context)));
        }
        
        return uId;
    }
    
    /**
     *  根据UUID计算IM用户ID
     * @param uuid
     * @return
     */
    private static long getIdFromUUID(String uuid) {
        // Stays 0 when MD5 is unavailable, and that 0 becomes the id.
        long imUserId = 0L;

        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] messageDigest = d.digest(uuid.getBytes());
            // convert the md5 digest as source integer values
            long[] messageDigestLongs = new long[4];
            // Packs the 16 MD5 bytes into four 32-bit words, little-endian within each word: byte
            // i lands in word i/4 at bit offset (i%4)*8, e.g. byte 5 goes to word 1 shifted left
            // by 8. Masking with 0xffL keeps negative bytes from sign-extending.
            for (int i = 0, bitCounter = 0; i < messageDigest.length; i++, bitCounter += 8) {
                int bitPosition = i % 4;
                long longValue = (messageDigest[i] & 0xffL);
                messageDigestLongs[i / 4] |= (longValue << (bitPosition * 8));
            }

            for (long longValue : messageDigestLongs) {
                longValue &= 0xffffffffL;
            }

            // Each word is below 2^32, so the sum is below 2^34 and an eighth of it below 2^31.
            // Adding 0x80000000 puts the id between 2^31 and 2^32-1, positive in a long.
            imUserId = 0x80000000L + (messageDigestLongs[0] + messageDigestLongs[1] + messageDigestLongs[2] + messageDigestLongs[3]) / 8;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return imUserId;
    }
    
    /**
     * Dispatches a received message by client type, checked in order so the first set flag wins,
     * then by channel; a message with no talk, on another channel or for no flagged client is
     * ignored. Acknowledgements use an empty listener, so their result is not acted on, and send
     * fromTalkId when pulled from a talk, otherwise toTaklId.
     */
    public static void onReceiveMessage(IMData data,boolean pullFromTalk){
    	Context context = GJApplication.getContext();
      	if (data.talk != null) {
      		if(GJApplication.isGanjiClient){
      			if(data.talk.channel==0||data.talk.channel==1000){
      				sendBackRecvToServer(context, pullFromTalk ? data.talk.fromTalkId			
							: data.talk.toTaklId, data, new RequestListener() {
						
						@Override
						public void onHttpComplete(RequestEntry requestEntry) {
						}
					});
      				if(data.talk.channel==0){
      					// A message for the talk open in the post chat room goes to that screen;
      					// any other is broadcast as a notification with msgNewCount set to 1.
      					if(data.getTalkId(context).equals(currentPostTalkId)){
            				Intent msg = new Intent(IActionLib.ACTION_WEB_IM_MSG_TO_POST_CHAT_ROOM);            
            				msg.putExtra(EXTRA_RECV_RESULT_WEBIM,
            						GJDataHelper.putTempData(data));
            				context.sendBroadcast(msg);
            			} else{
            				Intent msg = new Intent(IActionLib.ACTION_WEB_IM_MSG_TO_POST_NOTIFICATION);            				
            				data.msgNewCount = 1;
            				msg.putExtra(EXTRA_RECV_RESULT_WEBIM,
            						GJDataHelper.putTempData(data));
            				context.sendBroadcast(msg);
        				
            			}
      				} else if(data.talk.channel==1000) {
            			//单聊
            			Intent msg = new Intent(AppSettings.ACTION_FRIEND_PRIVATE_MSG_INCOMING_FROM_WEB_IM);            			
            			msg.putExtra(EXTRA_RECV_RESULT_FRIEND, GJDataHelper.putTempData(data));
            			context.sendBroadcast(msg);
            		}
      			} 
      		} else if(GJApplication.isFriendClient){
      			// The friend client handles only channel 1000, acknowledging it and broadcasting
      			// it as a private message.
      			if(data.talk.channel==1000){
      				
    			sendBackRecvToServer(context, pullFromTalk ? data.talk.fromTalkId			
    					: data.talk.toTaklId, data, new RequestListener() {
    				
    				@Override
    				public void onHttpComplete(RequestEntry requestEntry) {}
    			});
      				//单聊
        			Intent msg = new Intent(AppSettings.ACTION_FRIEND_PRIVATE_MSG_INCOMING_FROM_WEB_IM);            			
        			msg.putExtra(EXTRA_RECV_RESULT_FRIEND, GJDataHelper.putTempData(data));
        			context.sendBroadcast(msg);
      			} 
      		} else if(GJApplication.isJobsClient){      			
      			// The jobs client handles only channel 0, and only when the last message in msgs
      			// is a system message of type 1 to 6; then the whole batch is acknowledged and a
      			// notification broadcast.
      			if(data.talk.channel==0){	
      				if (data.msgs != null) {
        			if (data.msgs.size() > 0) {
        				IMMsg imMsg = data.msgs.elementAt(data.msgs.size() - 1);
        				if(imMsg!=null&&(imMsg.sysMsgType==1||imMsg.sysMsgType==2||
        						imMsg.sysMsgType==3||imMsg.sysMsgType==4||
        						imMsg.sysMsgType==5||imMsg.sysMsgType==6)){
        					sendBackRecvToServer(context, pullFromTalk ? data.talk.fromTalkId			
        							: data.talk.toTaklId, data, new RequestListener() {
        								
        								@Override
        								public void onHttpComplete(RequestEntry requestEntry) {
        								}
        							});
        					Intent msg = new Intent(IActionLib.ACTION_WEB_IM_MSG_TO_POST_NOTIFICATION);            				
            				data.msgNewCount = 1;
            				msg.putExtra(EXTRA_RECV_RESULT_WEBIM,
            						GJDataHelper.putTempData(data));
            				context.sendBroadcast(msg);
        				}        				
        			}
      			}
      			}
      		}      		      		      		      	
      	}
    }
    /**
     * Reports every message id in data to the server for the given talk and channel. When data,
     * its talk or its message list is missing or empty, it returns without a request and without
     * calling the listener.
     */
    public static void sendBackRecvToServer(Context context,String talkId, IMData data,RequestListener mRequestListener) {

    	if (data == null || data.talk == null || data.msgs == null || data.msgs.size()<=0) {
    		return;
    	}
    	
        String[] strMsgIds = new String[data.msgs.size()];
        
		for (int i = 0; i < strMsgIds.length; i++) {    		
    		strMsgIds[i] = String.valueOf(data.msgs.get(i).msgId);    		
    	}
    	IMNetwork.getInstance().receivedCallbackServer(context,talkId,strMsgIds,data.talk.channel, mRequestListener);
    }
    
    /**
     * Each call adds the current time to the previous key, so keys grow with every call, e.g.
     * calls at 1000 and 1005 ms return 1000 and then 2005.
     */
    public static String creatKey() {
        dataKey = System.currentTimeMillis() + dataKey;
        return dataKey + "";
    }
    
    /**
     * Takes seconds since the epoch, multiplies by 1000 and formats as year-month-day hour:minute.
     */
    public static String getTimeByLong(long time){
    	Calendar c = Calendar.getInstance(); 
		c.setTimeInMillis(time*1000);
		c.setTimeZone(TimeZone.getTimeZone("GMT+8")); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(c.getTime());
    }
    
    /**
     * Replaces each backslash-u escape plus four hex digits with its char and keeps the text
     * between escapes, e.g. x, backslash-u0041, y gives xAy. Text without escapes comes back
     * unchanged, and null content gives an empty buffer. A short or non-hex escape throws inside
     * the loop and is swallowed, leaving what was decoded up to that point.
     */
    public static StringBuffer decodeUnicode(String content){  
    	String before = "";  
    	StringBuffer after = new StringBuffer();  
    	  
    	if(content != null && (content.indexOf("\\u")==-1)){
    		return after.append(content);
    	} else {
    		// Keeps any text before the first escape and cuts content so that it starts at that
    		// escape.
    		if(content != null && !content.equals("")&&!content.startsWith("\\u")){
    			before = content.substring(0,content.indexOf("\\u"));  
    			content = content.substring(content.indexOf("\\u"),content.length());    			
    		}     		
    		after.append(before);  
    	}
      
    	try{  
    	    while (content != null && !content.equals("")&&content.startsWith("\\u")){
	    	    // Takes six characters, the two-character marker plus four hex digits, and parses
	    	    // the digits as a char code; fewer than six remaining characters throw here.
	    	    String temp = content.substring(0, 6);  
	    	    content = content.substring(6,content.length());
	    	    
	    	    String result  = Character.valueOf((char) Integer.parseInt(temp.substring(2, temp.length()),16)).toString();
	    	    after.append(result);  
	    	    // After each escape, copies the plain text up to the next one, or the whole rest
	    	    // when there is none; that rest no longer starts with an escape, so the loop ends.
	    	    if(content.indexOf("\\u") == -1){
	    	    	after.append(content);
	    	    } else {
	    	    	before = content.substring(0,content.indexOf("\\u"));  
	    	    	content = content.substring(content.indexOf("\\u"),content.length());  
	    	    	after.append(before);  
	    	    }	    	    
    	    }
    	  
    	  } catch (Exception e) {   		
    		  
    	  }
    	  
    	  return after;  
    	} 
    
    /**
     * Takes seconds since the epoch and describes the age against the device clock. More than 3
     * whole days gives a month-day date and 1 to 3 days a day count. Under a day it gives whole
     * hours if at least one, otherwise whole minutes. E.g. 90 minutes ago gives 1 plus the hour
     * suffix, 4 days ago a date.
     */
    public static String formatSentTime(long time){
		long msgTime = -1;
		long currTime = System.currentTimeMillis();
		long figureTime = 0;
		msgTime = time*1000;

		figureTime = currTime - msgTime;
		String strFigure = null;
		// Only a positive difference is counted; zero or negative (message at or after local time)
		// shows one minute if under 6 hours ahead, otherwise the date.
		if (figureTime > 0) {
			int dFigure = (int) (figureTime / oneDay);
			if (dFigure != 0)
				strFigure = dFigure > 3 ? getTimeByLong(msgTime, "M月d日")
						: dFigure
								+ strTime[2];
			else {
				dFigure = (int) (figureTime / oneHour);
				if (dFigure > 0) {
					strFigure = dFigure
							+ strTime[1];
				} else if ((dFigure = (int) (figureTime / oneMini)) >= 0) {
					// A difference under one minute is shown as 1 minute rather than 0.
					dFigure = dFigure == 0 ? 1 : dFigure;
					strFigure = dFigure
							+ strTime[0];
				}

			}
		} else {
			// 消息时间晚于本机时间6小时以内时按1分钟前显示
			if(figureTime>-21600000) strFigure = 1
				+ strTime[0];
			else
				strFigure = getTimeByLong(msgTime, "M月d日");
		}
		return strFigure;
	}
    
    /**
     * Unlike the one-argument overload, this takes milliseconds and a caller-chosen pattern.
     */
    private static String getTimeByLong(long time,String pattern){
    	Calendar c = Calendar.getInstance(); 
		c.setTimeInMillis(time);
		c.setTimeZone(TimeZone.getTimeZone("GMT+8")); 
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(c.getTime());
    }
    /**
     * Clears only the user status held by UserStatusHelper; currentPostTalkId and dataKey keep
     * their values.
     */
    public static void clearAll() {
        UserStatusHelper.clearUserStatus();
        
    } 
}

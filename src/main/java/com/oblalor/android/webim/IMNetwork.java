/*
 * Keeps a long-lived push connection to the web IM server and sends the related HTTP requests. A
 * lazily created singleton picks its server host and port from build flags, and on creation starts
 * a thread that polls whether the app is in the foreground. openSocket starts a ReceiveThread that
 * opens a raw socket, writes a hand-built GET request and then reads a stream of script chunks,
 * each passed to dealReceiveScript for heartbeat, forced-logout or message handling. The flags
 * mNotRecvMsgFetched, mIsMostActive and mLastHeartBeatRecvTime are shared by the receive thread,
 * the checker thread and callers, while openSocket, closeSocket and isConnected synchronize on the
 * instance. The issue methods build query strings or JSON-like parameters and hand a RequestEntry
 * to ServiceClient.
 */
package com.oblalor.android.webim;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.webim.data.IMData;
import com.oblalor.android.webim.data.IMParser;
import com.oblalor.android.webim.data.IMPollData;
import com.oblalor.android.webim.data.database.IMProvider;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class IMNetwork extends ServiceProtocolBasic {

    public static final int MSG_TYPE_IM = 1;
    
    public static final int MSG_TYPE_PM = 2;
    
    public static final int MSG_TYPE_SYSTEM = 3;
    
    public static final int MSG_TYPE_RSS = 4;
    
    /**
     * The system subtypes reuse the values 1 to 4 of the top-level types above, so a number alone
     * does not show which group it belongs to.
     */
    public static final int MSG_TYPE_SYSTEM_NORMAL = 1;
    
    public static final int MSG_TYPE_SYSTEM_PUBLISH_SUCCESS = 2;
    
    public static final int MSG_TYPE_SYSTEM_PUBLISH_FAIL = 3;
    
    public static final int MSG_TYPE_SYSTEM_FEEDBACK_REPLY = 4;
    
    public static final int MSG_TYPE_SYSTEM_RESUME_VIEWED = 5;
    
    public static final int MSG_TYPE_SYSTEM_INTERVIEW_INVITE = 6;
    
    public static final int MSG_TYPE_SYSTEM_PINNED_NEW = 10;
    
    public static final int MSG_TYPE_SYSTEM_PINNED_MODIFY = 11;

    public static final int MSG_TYPE_SYSTEM_PINNED_NEW_FAILED = 12;

    public static final int MSG_TYPE_SYSTEM_PINNED_MODIFY_FAILED = 13;

    public static final int MSG_TYPE_SYSTEM_PINNED_SUCCESS = 14;

    public static final int MSG_TYPE_SYSTEM_SNOOPY_REVIEW_REMINDER = 15;
	
	/**
	 * These values also overlap MSG_TYPE_SYSTEM_RESUME_VIEWED and MSG_TYPE_SYSTEM_INTERVIEW_INVITE
	 * numerically.
	 */
	public static final int MSG_JOBS_GOOD_CHANCE = 5;
	
	public static final int MSG_INTERVIEW_INVITE = 6;

	public static final int MSG_READ_MY_RESUME = 7;
	
	/**
	 * Milliseconds; added to READ_TIMEOUT it gives 210000 ms, used both as the socket read timeout
	 * and as the lostHeartBeat threshold.
	 */
	private static final int HEARTBEAT_INTERVAL = 180000;
	
	private static final int READ_TIMEOUT = 30000;

    private static IMNetwork instance;
    
	/**
	 * Not final because the constructor overwrites these and PORT for test or web6 builds;
	 * ReceiveThread reads them each time it connects.
	 */
	public static String BASE_URL_WEBIM_SEND_MSG = "http://webim.example/index.php";
	
	public static String BASE_URL_WEBIM_RECV_MSG = "webimget.example";
	
	public static final String BASE_URL_WEBIM_SEND_MSG_TEST = "http://10.3.255.201:17810/index.php";
	
	public static final String BASE_URL_WEBIM_RECV_MSG_TEST = "10.3.255.201";
	
	public static final String BASE_URL_WEBIM_SEND_MSG_WEB6 = "http://192.168.113.106:17810/index.php";
	
	public static String BASE_URL_WEBIM_RECV_MSG_WEB6 = "192.168.113.106";
	
	public static int PORT = 80;
	
	public static int PORT_TEST = 17811;
	
	public static int PORT_WEB6 = 17811;
	
	/**
	 * Set by the fetchNotRecvMsg listener after a successful response and reset by closeSocket, so
	 * each new connection fetches undelivered messages again.
	 */
	private volatile boolean mNotRecvMsgFetched = false;
	
	/**
	 * Gates reconnection for logged-in users in canConnect; cleared on a server FORCEOFF, set back
	 * to true by closeSocket or when the app returns to the foreground.
	 */
	private volatile boolean mIsMostActive = true;
	
	/**
	 * Non-null means isConnected reports true, even while the thread is sleeping between reconnect
	 * attempts.
	 */
	private ReceiveThread mReceiveThread;
	
	/**
	 * elapsedRealtime of the last received script or of the last connect; written by the receive
	 * thread and read by lostHeartBeat.
	 */
	private long mLastHeartBeatRecvTime;
	
	/**
	 * The first call runs the constructor, which also starts the foreground checker, so
	 * synchronizing here keeps that thread to one.
	 */
	public static synchronized IMNetwork getInstance() {
		if (instance == null) {
			instance = new IMNetwork();
		}
		return instance;
	}
	
	/**
	 * default constructor
	 */
	private IMNetwork() {
	    // The test flag wins over web6; with neither set the default production values stay.
	    if (GJApplication.IS_TEST) {
	        BASE_URL_WEBIM_RECV_MSG = BASE_URL_WEBIM_RECV_MSG_TEST;
	        PORT = PORT_TEST;
	        BASE_URL_WEBIM_SEND_MSG = BASE_URL_WEBIM_SEND_MSG_TEST;
	    } else if (GJApplication.IS_WEB6) {
	        BASE_URL_WEBIM_RECV_MSG = BASE_URL_WEBIM_RECV_MSG_WEB6;
    	    PORT = PORT_WEB6;
    	    BASE_URL_WEBIM_SEND_MSG = BASE_URL_WEBIM_SEND_MSG_WEB6;
	    }
	    
	    new ForgroundStateChecker().start();
	}
	
	public synchronized void openSocket() {
		// Does nothing when canConnect is false, e.g. a logged-in user after a forced logout.
		if (!canConnect()) {
			return;
		}
		
	    // The old thread is stopped and its socket closed before the replacement starts, so two
	    // threads never read at once.
	    if (mReceiveThread != null) {
	        mReceiveThread.quit();
	    }
	    
        mReceiveThread = new ReceiveThread();
        mReceiveThread.start();
	}
	
	public synchronized boolean isConnected() {
	    return mReceiveThread != null;
	}
	
	public synchronized void closeSocket() {
	    if (mReceiveThread != null) {
	        mReceiveThread.quit();
	        mReceiveThread = null;
	        // Both flags are reset only when a thread existed, so a closed instance's next
	        // connection refetches undelivered messages and may reconnect.
	        mNotRecvMsgFetched = false;
	        mIsMostActive = true;
	    }
	}

	private boolean canConnect() {
	    Context context = GJApplication.getContext();
	    
	    // Logged-out users connect only if a stored preference allows it, defaulting to false;
	    // logged-in users depend on mIsMostActive.
	    if (!LoginHelper.isLogin(context)) {
	        SharedPreferences preferences = context.getSharedPreferences("ganjilib-generic", Context.MODE_PRIVATE);
	        return preferences.getBoolean("can_establish_push_connection", false);
	    } else {
	        return mIsMostActive;
	    }
	    
	}
	
	/**
	 * 判断程序是否在前台
	 */
	private boolean isAppOnForeground() {
	    // Foreground means a running process whose name equals the package name has
	    // IMPORTANCE_FOREGROUND; a null list or an OutOfMemoryError gives false.
	    try {
	        Context context = GJApplication.getContext();
	        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
	        if (list != null) {
	            String packageName = context.getPackageName();
	            for (ActivityManager.RunningAppProcessInfo process : list) {
	                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
	                        && process.processName.equals(packageName)) {
	                    return true;
	                }
	            }
	        }
	    } catch (OutOfMemoryError e) {
	    }
        
        return false;
	}

	/**
	 * 阻塞读取
	 */
	private void readScript(Socket socket) {
		// Decodes UTF-8, accumulates text and cuts it at each "</script>"; each complete chunk,
		// terminator included, goes to dealReceiveScript and the rest waits for more data.
		// Example: "<script>a</script><scr" dispatches "<script>a</script>" and keeps "<scr".
		// Returns when the stream ends or a read fails, such as the 210 s timeout, so the caller's
		// loop rechecks its conditions.
		try {
	        char[] buffer = new char[1024];
	        InputStreamReader reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
	        StringBuilder builder = new StringBuilder();
	        int bytesRead;
	        int start;
	        String scriptMsg;
	        while ((bytesRead = reader.read(buffer)) > -1) {
	            String msg = new String(buffer, 0, bytesRead);
	            builder.append(msg);
	            start = builder.indexOf("</script>");
	            if (start > -1) {
	                do {
	                    scriptMsg = builder.substring(0, start + "</script>".length());
	                    if (DLog.isLog) {
	                        DLog.d("IMNetwork", "received: " + scriptMsg);
	                    }
	                    dealReceiveScript(scriptMsg);
	                    builder.delete(0, start + "</script>".length());
	                    start = builder.indexOf("</script>");
	                } while (start > -1);
	                if (builder.length() > 0) {
	                    DLog.d("IMNetwork", "remain characters[" + builder.length() + "]: " + builder.toString());
	                }
	            } else {
	                // 20480 characters with no terminator triggers a reconnect from inside this
	                // thread; closeSocket quits this thread so its loops end, and openSocket
	                // starts a new one.
	                if (builder.length() > 20480) {
	                    DLog.d("IMNetwork", "</script> not found in 20k characters, close socket and reconnect...");
	                    closeSocket();
	                    openSocket();
	                    break;
	                }
	                
	                DLog.d("IMNetwork", "partial message, continue to read data...");
	            }
	        }
		} catch (Exception e) {
		    // Timeouts are expected when the server sends nothing within the read timeout, so only
		    // other failures are logged.
		    if (DLog.isLog && !(e instanceof SocketTimeoutException)) {
		        DLog.e("IMNetwork", e);
		    }
	    } 
	}
	
	protected void dealReceiveScript(String script) {
		// Every chunk, not only heartbeats, counts as proof the connection is alive.
		mLastHeartBeatRecvTime = SystemClock.elapsedRealtime();
		
		if (script.indexOf("window.parent.GJ.webim.cometMgr.recvHeartbeatMsg();") > -1) {
			// received heartbeat
			return;
		}
		
		// Whitespace is stripped so the command matches however the server spaces it.
		String compactScript = script.replaceAll("\\s+", "");
		if (compactScript.indexOf("<script>window.parent.GJ.webim.cometMgr.command({\"command\":\"FORCEOFF\"});</script>") > -1) {
			DLog.w("IMNetwork", "kickout by server! connection will be closed and not reconnect again.");
			closeSocket();
			// Must follow closeSocket, which resets mIsMostActive to true; clearing it afterwards
			// keeps canConnect false for logged-in users until the foreground checker re-enables
			// it.
			mIsMostActive = false;
			return;
		}
		
		// Chunks that yield no text or no parsable IMData are dropped silently.
		String imDataString = IMParser.parseStringFromSocket(script);
		if (!TextUtils.isEmpty(imDataString)) {
			IMData newMessage = IMData.parseIMData(imDataString);
			if (newMessage != null) {
				IMDataHelper.onReceiveMessage(newMessage, false);
			}
		}
	}
	
    
	/**
	 * 告诉后台已接收好友信息。
	 * */
	public void receivedCallbackServer(Context context, String talkId, String[] ids, int channel, RequestListener listener) {
		StringBuilder strGetResumes = new StringBuilder(BASE_URL_WEBIM_SEND_MSG);
		StringBuffer sb = new StringBuffer();
		// ids are comma-joined, e.g. {"7","9"} becomes "7,9"; null or empty gives an empty value.
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length - 1; i++) {
				sb.append(ids[i] + ",");
			}
			sb.append(ids[ids.length - 1]);
		}
		String msgIds = sb.toString();
		strGetResumes.append("?");
		strGetResumes.append("op=ackRecvMsg");
		strGetResumes.append("&");
		strGetResumes.append("talkId=" + talkId);
		strGetResumes.append("&");
		// Channel 1000 sends the ids as msgId and channel 0 as msgIds; any other channel sends no
		// id parameter.
		if (channel == 1000) {
		    strGetResumes.append("msgId=" + msgIds);
		} else if (channel == 0) {
		    strGetResumes.append("msgIds=" + msgIds);
		}
		strGetResumes.append("&");
		strGetResumes.append("channel=" + channel);
		strGetResumes.append("&");
		strGetResumes.append("userId=").append(
				LoginHelper.getLoginId(GJApplication.getContext()));
		// The POST carries everything in its query string and has no body.
		HttpPost httpRequest = new HttpPost(strGetResumes.toString());
		httpRequest.setHeader("Accept-Encoding", "gzip");
		RequestEntry re = new RequestEntry(0, httpRequest);
		re.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(re);
	}
	
	/**
	 * 发送消息
	 */
	public void sendMessageRequest(Context context, IMData imData, String socketMessage,
            RequestListener listener) {
		StringBuilder strGetResumes = new StringBuilder(BASE_URL_WEBIM_SEND_MSG);

		String userid = IMDataHelper.getUserID(context);
		String uuid = GJDataHelper.getUUID(context);

		String mobiletype = GJApplication.CUSTOMER_ID;
		// The query names the sender; the message itself travels as the UTF-8 body.
		strGetResumes.append("?")
		.append("op=sendmsg")
		.append("&")
		.append("userId=" + userid)
		.append("&")
		.append("mobileType=" + mobiletype)
		.append("&")
		.append("ganji_uuid=" + uuid);

		HttpPost httpRequest = new HttpPost(strGetResumes.toString());
		// If the encoding is rejected the exception is ignored and the request goes out with no
		// body.
		try {
		    StringEntity jsonstr = new StringEntity(socketMessage, HTTP.UTF_8);
	        jsonstr.setContentType("application/xml");
	        jsonstr.setContentEncoding(HTTP.UTF_8);
	        httpRequest.setEntity(jsonstr);
		} catch (UnsupportedEncodingException e) {
		}
		RequestEntry re = new RequestEntry(0, httpRequest);
		// The tag lets the listener read back which message a response belongs to.
		re.tag = imData;
		re.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(re);
	}
	
	public void issueGetNewMsgCountRequest(Context context, RequestListener listener) {
        String loginId = IMDataHelper.getUserID(context);
        String mobileType = GJApplication.CUSTOMER_ID;
        
        // Without a user id or customer id nothing is sent and the listener is never called.
        if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(mobileType)) {
            return;
        }
        
        String params = "{\"userid\":\"" + loginId + "\"," + "\"mobiletype\":\"" + mobileType + "\"}";
        
        HttpPost post = getWebIMRequest(context, params, "GetNewMsgCount");
        RequestEntry re = new RequestEntry(0, post);
        // Tags 1 to 5 mark the request kind on the entry for the listener.
        re.tag = 1;
        re.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(re);
	}
	
	public void issueGetNotRecvMsgsRequest(Context context, RequestListener listener) {
	    String loginId = IMDataHelper.getUserID(context);
        String mobileType = GJApplication.CUSTOMER_ID;
        
        if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(mobileType)) {
            return;
        }
        
	    // Wrapped by the inherited getWebIMRequest under the operation name "GetNotRecvMsgs".
	    String params = "{\"userid\":" + loginId + ","
	            + "\"mobiletype\":" + mobileType + "}";
	    
	    HttpPost post = getWebIMRequest(context, params, "GetNotRecvMsgs");
        RequestEntry re = new RequestEntry(0, post);
        re.tag = 2;
        re.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(re);
	} 
	
	public void issueGetTalksRequest(Context context, int pageNo, int pageSize, int sinceTime,
	        int topMsgCount, int channel, RequestListener listener) {
        String loginId = IMDataHelper.getUserID(context);
        String mobileType = GJApplication.CUSTOMER_ID;
        
        if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(mobileType)) {
            return;
        }
        
	    String params = "{\"userid\":" + loginId + "," 
	    + "\"mobiletype\":" + mobileType + "," 
	    + "\"pageNo\":" + pageNo + "," 
	    + "\"pageSize\":" + pageSize + ","
	    + "\"sinceTime\":" + sinceTime + ","
	    + "\"topMsgCount\":" + topMsgCount + ","
	    + "\"channel\":" + channel + "}";
	    
	    HttpPost post = getWebIMRequest(context, params, "GetTalks");
        RequestEntry re = new RequestEntry(0, post);
        re.tag = 3;
        re.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(re);
	}
	
	/**
	 * 分页加载会话消息
	 * 三个条件：sinceId传值，sinceTime不传；sinceId不传，sinceTime传值；sinceId，sinceTime都不传。如果sinceId，sinceTime都传，则使用sinceId
	 */
    public void issueGetTalkRequest(Context context, String talkId, int sinceId, int sinceTime,
            RequestListener listener) {
        String mobileType = GJApplication.CUSTOMER_ID;

        if (TextUtils.isEmpty(talkId) || TextUtils.isEmpty(mobileType)) {
            return;
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("{" + "\"talkid\":" + talkId + ","
                + "\"mobiletype\":" + mobileType + ",");
        
        // -1 means absent and sinceId wins when both are given.
        if (sinceId != -1) {
            sb.append("\"sinceId\":" + sinceId);
        } else if (sinceTime != -1) {
            sb.append("\"sinceTime\":" + sinceTime);
        } else {
            // With neither value the trailing comma is removed, e.g. talkId 5 gives
            // {"talkid":5,"mobiletype":...}.
            sb.deleteCharAt(sb.length() - 1);
        }
        
        sb.append("}");

        HttpPost post = getWebIMRequest(context, sb.toString(), "GetTalk");
        RequestEntry re = new RequestEntry(0, post);
        re.tag = 4;
        re.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(re);
    }
	
	public void issueDeleteTalksRequest(Context context, String[] talkIds, RequestListener listener) {
        String mobileType = GJApplication.CUSTOMER_ID;
        String loginId = IMDataHelper.getUserID(context);
        
        String strTalkIds = "";
        StringBuilder tidsSb = null;
        // Ids are joined into one quoted string, e.g. {"3","4"} becomes "3,4" in quotes.
        if (talkIds != null && talkIds.length > 0) {
            tidsSb = new StringBuilder();
            tidsSb.append("\"");
            for (int i = 0; i < talkIds.length - 1; i++) {
                tidsSb.append(talkIds[i] + ",");
            }
            tidsSb.append(talkIds[talkIds.length - 1]);
            tidsSb.append("\"");
            strTalkIds = tidsSb.toString();
        }
        String params = "{\"mobiletype\":" + mobileType + "," 
        + "\"userid\":" + loginId + "," 
        + "\"talkids\":" + strTalkIds + "}";
	    
	    HttpPost post = getWebIMRequest(context, params, "DeleteTalks");
        RequestEntry re = new RequestEntry(0, post);
        re.tag = 5;
        re.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(re);
	} 

	public void issueGetUserStatussRequest(Context context, String[] userIds, RequestListener listener) {
		String mobileType = GJApplication.CUSTOMER_ID;

		String strUserIds = "";
		StringBuilder userIdsSb = null;
		// Same joining as issueDeleteTalksRequest, but no request is sent when no ids are given,
		// and no tag is set.
		if (userIds != null && userIds.length > 0) {
			userIdsSb = new StringBuilder();
			userIdsSb.append("\"");
			for (int i = 0; i < userIds.length - 1; i++) {
				userIdsSb.append(userIds[i] + ",");
			}
			userIdsSb.append(userIds[userIds.length - 1]);
			userIdsSb.append("\"");
			strUserIds = userIdsSb.toString();
		}
        if (TextUtils.isEmpty(strUserIds)) {
            return;
        }
		String params = "{\"mobiletype\":" + mobileType + "," 
		+ "\"userids\":" + strUserIds + "}";

		HttpPost post = getWebIMRequest(context, params, "GetUserStatuss");
		RequestEntry re = new RequestEntry(0, post);
		re.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(re);
	}

    private void fetchNotRecvMsg() {
        Context context = GJApplication.getContext();
        // Runs on completion: a nonzero statusCode leaves mNotRecvMsgFetched false, so the read
        // loop issues the request again on its next pass.
        RequestListener listener = new RequestListener() {

            @Override
            public void onHttpComplete(RequestEntry entry) {
                if (entry.statusCode != 0) {
                    return;
                }
                
                IMPollData imPollData = IMParser.parseGetNotRecvMsgs((InputStream) entry.userData);
                if (imPollData != null && imPollData.imDataVector != null &&
                        imPollData.imDataVector.size() > 0) {
                    for (IMData imData : imPollData.imDataVector) {
                        // true marks these as fetched over HTTP, unlike socket messages, which
                        // pass false.
                        IMDataHelper.onReceiveMessage(imData, true);
                    }
                    // The provider is notified once on the UI thread after the whole batch instead
                    // of per message.
                    GJApplication.getContext().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            IMProvider.getInstance().notifyDataSetChanged();
                        }

                    });
                }

                // Set even when the server returned no messages, since the fetch itself succeeded.
                mNotRecvMsgFetched = true;
            }
        };

        issueGetNotRecvMsgsRequest(context, listener);
    }
	
	/**
	 * Owns one socket at a time and keeps reconnecting until quit is called.
	 */
	private class ReceiveThread extends Thread {
	    
	    private Socket socket;
	    
	    private OutputStream outputStream;
	    
	    /**
	     * Volatile because quit clears it from other threads.
	     */
	    private volatile boolean mRunning = true;
	    
	    public ReceiveThread() {
	        super("ReceiveThread");
        }

        @Override
        public void run() {
            // Any exit or failure ends in the five-second sleep, so reconnects are spaced; while
            // canConnect is false the loop only sleeps and rechecks.
            while (mRunning) {
                try {
                    if (canConnect()) {
                        DLog.d("IMNetwork", "openSocket: " + GJApplication.CUSTOMER_ID);
                        closeSocketIfOpened();
    
                        socket = new Socket(BASE_URL_WEBIM_RECV_MSG, PORT);
                        // A read blocks at most 210000 ms, matching the heartbeat threshold.
                        socket.setSoTimeout(HEARTBEAT_INTERVAL + READ_TIMEOUT);
                        outputStream = socket.getOutputStream();
                        
                        String userId = IMDataHelper.getUserID(GJApplication.getContext());
    
                        StringBuffer sb = new StringBuffer();
                        // A hand-written HTTP/1.1 request whose response stays open and streams
                        // script chunks.
                        sb.append("GET /recvmsg?userid=").append(userId)
                                .append("&version=android_gjsh_").append(GJApplication.VERSION_NAME)
                                .append("&phonyOnlineSec=86400 HTTP/1.1\r\n");
                        sb.append("User-Agent: Android/").append(GJApplication.VERSION_NAME)
                                .append("\r\n");
                        sb.append("Host: ").append(BASE_URL_WEBIM_RECV_MSG).append(":").append(PORT).append("\r\n");
                        sb.append("Accept: */*\r\n");
                        sb.append("Connection: keep-alive\r\n");
                        sb.append("\r\n");
                        outputStream.write(sb.toString().getBytes());
                        outputStream.flush();
                        // Starting the heartbeat clock at connect keeps lostHeartBeat from firing
                        // right away.
                        mLastHeartBeatRecvTime = SystemClock.elapsedRealtime();
    
                        if (DLog.isLog) {
                            DLog.d("IMNetwork", sb.toString());
                        }
    
                        // Stops on quit, disconnection, 210 s without data, or a failed
                        // urgent-data probe; each readScript return rechecks them.
                        while (mRunning && socket.isConnected() && !lostHeartBeat() && !isServerClose(socket)) {
                            // Repeated on every pass until a fetch succeeds.
                            if (!mNotRecvMsgFetched) {
                                fetchNotRecvMsg();
                            }
                            
                            readScript(socket);
                        }
                        
                        DLog.w("IMNetwork", "connection closed");
                    }
                } catch (Exception e) {
                    DLog.e("IMNetwork", e);
                } finally {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        
        private void closeSocketIfOpened() {
            // Fields are nulled so later calls, from quit or the next connect, do nothing; close
            // errors are only logged.
            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
    
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (Exception e) {
                DLog.e("IMNetwork", e);
            }
        }
        
        private boolean lostHeartBeat() {
            // Example: last data at 0 ms counts as lost from 210001 ms onward.
            return SystemClock.elapsedRealtime() - mLastHeartBeatRecvTime > HEARTBEAT_INTERVAL + READ_TIMEOUT;
        }
	    
        /**
         * 判断服务器是否已经关闭
         */
        private Boolean isServerClose(Socket socket) {
            try {
                socket.sendUrgentData(0);// 发送1个字节的紧急数据
                return false;
            } catch (Exception ex) {
                return true;// 验证失败说明服务器端已断开连接
            }
        }
	    
	    /**
	     * Closing the socket from another thread makes a blocked read fail, so readScript returns
	     * and the loops see mRunning false.
	     */
	    public void quit() {
	        mRunning = false;
	        closeSocketIfOpened();
	    }
	    
	}
	
	/**
	 * 监视应用程序是否返回前台
	 *
	 */
	private class ForgroundStateChecker extends Thread {
	    
	    /**
	     * Starts true, so an app launched in the background does nothing until it has been seen in
	     * the background and then comes forward.
	     */
	    boolean mCurrentState = true;
	    
	    @Override
	    public void run() {
	        while (true) {
	            try {
	                
    	            boolean isForeground = isAppOnForeground();
    	            if (isForeground != mCurrentState) {
    	                if (isForeground) {
    	                    // 由后台切换到前台
    	                    DLog.i("IMNetwork", "App on foreground");
    	                    // Requires a login and no live thread; resetting mIsMostActive lifts a
    	                    // server kickout so openSocket can pass canConnect.
    	                    if (LoginHelper.isLogin(GJApplication.getContext())
    	                            && !IMNetwork.this.isConnected()) {
    	                        mIsMostActive = true;
                                IMNetwork.this.openSocket();
                            }
    	                    
    	                }
    	            }
    	            mCurrentState = isForeground;
    	            // Exceptions, including an interrupted sleep, are ignored and polling
    	            // continues for the life of the process.
    	            sleep(1000);
	            } catch (Exception e) {
	            }
	        }
	    }
	    
	}
}

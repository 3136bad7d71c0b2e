/*
 * Keeps one long-lived push connection to the messaging receive server, and issues HTTP requests
 * that send messages, acknowledge them and fetch missed ones. On construction the singleton picks
 * its receive host, port and send URL, then starts a thread that checks foreground state every 5
 * seconds. When the app comes back to the foreground, that thread asks OpenSocketService to open
 * the socket. The service calls openSocket, which replaces any running SocketThread; that thread
 * loops: connect, write a raw HTTP GET, fetch the backlog, then read script chunks until the
 * heartbeat is lost or the server closes. Each chunk refreshes the shared heartbeat time and is
 * logged as a heartbeat, handled as a force-off command, or parsed into a message for
 * IMDataHelper.
 */
package com.oblalor.android.exwebim;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.exwebim.data.IMData;
import com.oblalor.android.exwebim.data.IMParser;
import com.oblalor.android.exwebim.data.IMPollData;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.NetworkUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class IMNetwork
{
	public static final String TAG = "IMNetwork";

	/**
	 * Three minutes is 180000 ms. Added to READ_TIMEOUT it gives the 210000 ms used both as the
	 * socket read timeout and as the no-data limit in lostHeartBeat.
	 */
	private static final int HEARTBEAT_INTERVAL = (3 * 60 * 1000);

	private static final int READ_TIMEOUT = 1000 * 30;

	public static final int PORT_WEB6 = 17811;

	public static final int PORT_TEST = 17811;

	/**
	 * Not final, so the constructor can swap in the test or WEB6 host and port; SocketThread reads
	 * both on every connect attempt.
	 */
	public static String BASE_URL_WEBIM_RECV_MSG = "webim-recv.example";
	public static int PORT = 80;

	public static final String BASE_URL_WEBIM_RECV_MSG_WEB6 = "192.168.113.106";

	public static final String BASE_URL_WEBIM_RECV_MSG_TEST = "10.3.255.201";

	/**
	 * Base URL for every send-side request built below; the constructor also replaces it.
	 */
	public static String BASE_URL_WEBIM_SEND_MSG = "http://webim-send.example/index.php";
	public static final String BASE_URL_WEBIM_SEND_MSG_WEB6 = "http://192.168.113.106:17810/index.php";

	public static final String BASE_URL_WEBIM_SEND_MSG_TEST = "http://10.3.255.201:17810/index.php";

	/**
	 * Top-level categories; the MSG_TYPE_SYSTEM_* values below are a separate numbering, so
	 * MSG_TYPE_PM and MSG_TYPE_SYSTEM_PUBLISH_SUCCESS are both 2.
	 */
	public static final int MSG_TYPE_IM = 1;

	public static final int MSG_TYPE_SYSTEM = 3;

	public static final int MSG_TYPE_PM = 2;

	public static final int MSG_TYPE_RSS = 4;

	public static final int MSG_TYPE_SYSTEM_PUBLISH_SUCCESS = 2;

	public static final int MSG_TYPE_SYSTEM_PUBLISH_FAIL = 3;

	public static final int MSG_TYPE_SYSTEM_FEEDBACK_REPLY = 4;

	public static final int MSG_TYPE_SYSTEM_NORMAL = 1;

	public static final int MSG_TYPE_SYSTEM_RESUME_VIEWED = 5;

	// 置顶新信息
	public static final int MSG_TYPE_SYSTEM_PINNED_NEW = 10;

	// 刷新置顶信息的结果
	public static final int MSG_TYPE_SYSTEM_PINNED_MODIFY = 11;

	// 置顶入库失败信息
	public static final int MSG_TYPE_SYSTEM_PINNED_NEW_FAILED = 12;

	// 刷新置顶信息入库失败
	public static final int MSG_TYPE_SYSTEM_PINNED_MODIFY_FAILED = 13;
	
	// 置顶操作成功
	public static final int MSG_TYPE_SYSTEM_PINNED_SUCCESS = 14;
	
	// 审核提醒
	public static final int MSG_TYPE_SYSTEM_SNOOPY_REVIEW_REMINDER = 15;

	private static IMNetwork instance;

	private SocketThread mSocketThread;

	/**
	 * Set on each connect and on each received chunk, and read by lostHeartBeat. It uses
	 * elapsedRealtime, so changes to the wall clock do not affect the timeout.
	 */
	private long mLastHeartBeatRecvTime;

	/**
	 * Cleared by a server FORCEOFF so that sendServiceOpenSocket stops reopening; it is set again
	 * only by ForgroundStateChecker on a background-to-foreground change.
	 */
	private boolean mIsCurrentActive = true;

	/**
	 * The test flag is checked first, so it wins if both flags are set; with neither, the
	 * production defaults stay. The checker thread started here loops with no exit.
	 */
	private IMNetwork()
	{
		if (GJApplication.IS_TEST)
		{
			IMNetwork.BASE_URL_WEBIM_RECV_MSG = BASE_URL_WEBIM_RECV_MSG_TEST;
			PORT = PORT_TEST;
			BASE_URL_WEBIM_SEND_MSG = BASE_URL_WEBIM_SEND_MSG_TEST;
		} else if (GJApplication.IS_WEB6)
		{
			IMNetwork.BASE_URL_WEBIM_RECV_MSG = BASE_URL_WEBIM_RECV_MSG_WEB6;
			PORT = PORT_WEB6;
			BASE_URL_WEBIM_SEND_MSG = BASE_URL_WEBIM_SEND_MSG_WEB6;
		}
		new ForgroundStateChecker().start();
	}

	/**
	 * Synchronized so that concurrent first calls from the receiver, the service and the checker
	 * create one instance and therefore one checker thread.
	 */
	public synchronized static IMNetwork getInstance()
	{
		if (instance == null)
		{
			instance = new IMNetwork();
		}

		return instance;
	}

	/**
	 * 打开Socket连接的服务
	 */
	public synchronized void sendServiceOpenSocket()
	{
		DLog.d(TAG, "sendServiceOpenSocket.");

		// Does nothing while a SocketThread exists, or after a force-off until the app returns to
		// the foreground; otherwise the service's onStartCommand calls openSocket.
		if (mIsCurrentActive && !isConnected())
		{
			Intent service = new Intent(GJApplication.getContext(), OpenSocketService.class);
			GJApplication.getContext().startService(service);
		}
	}

	/**
	 * 打开Socket连接
	 */
	public synchronized void openSocket()
	{
		// Closing first keeps at most one SocketThread per instance; when an old thread existed,
		// this also issues stopService for OpenSocketService.
		closeSocket();
		mSocketThread = new SocketThread();
		mSocketThread.start();
	}

	/**
	 * 主动关闭Socket连接
	 */
	public synchronized void closeSocket()
	{
		if (mSocketThread != null)
		{
			// quit clears the run flag and closes the socket, so a blocked read fails and the
			// thread leaves its loop after the 5-second sleep.
			mSocketThread.quit();
			mSocketThread = null;

			Intent service = new Intent(GJApplication.getContext(), OpenSocketService.class);
			GJApplication.getContext().stopService(service);
		}
	}

	/**
	 * 通过判断socket线程是否为空，判断是否连接
	 * 
	 * @return true 连接,false 未连接
	 */
	public synchronized boolean isConnected()
	{
		// True only means a thread object exists; it stays true while that thread sleeps between
		// reconnect attempts.
		return mSocketThread != null ? true : false;
	}

	/**
	 * 读取Socket数据，按&lt;/script&gt;切分后逐段处理
	 */
	private void readScript(Socket socket)
	{
		// Buffers decoded UTF-8 text and dispatches each chunk ending with this tag, keeping any
		// trailing partial chunk. Example: the buffer "<script>a</script><scr" dispatches
		// "<script>a</script>" and keeps "<scr".
		final String scriptEnd = "</script>";
		try
		{
			char[] buffer = new char[1024];
			InputStream inputStream = socket.getInputStream();
			InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
			StringBuilder scriptBuilder = new StringBuilder();
			int length;
			// read returns -1 at end of stream and ends the method. A read timeout or socket error
			// throws and is swallowed below; both return control to the loop in run.
			while ((length = reader.read(buffer)) > -1)
			{
				scriptBuilder.append(buffer, 0, length);
				int endIndex = scriptBuilder.indexOf(scriptEnd);
				if (endIndex > -1)
				{
					while (endIndex > -1)
					{
						dealReceiveScript(scriptBuilder.substring(0, endIndex + scriptEnd.length()));
						scriptBuilder.delete(0, endIndex + scriptEnd.length());
						endIndex = scriptBuilder.indexOf(scriptEnd);
					}
					// Once complete chunks have been drained, the size check is skipped for this
					// read.
					continue;
				}

				// 缓存数据过长仍未找到结束标记，重新建立连接
				if (scriptBuilder.length() > 20480)
				{
					closeSocket();
					sendServiceOpenSocket();
					return;
				}
			}
		} catch (Exception e)
		{
		}
	}

	protected void dealReceiveScript(String script)
	{
		// Every chunk, heartbeat or not, counts as proof that the link is alive.
		mLastHeartBeatRecvTime = SystemClock.elapsedRealtime();

		// The FORCEOFF command is matched after all whitespace is removed, so spacing inside the
		// command text does not matter.
		if (script.indexOf("window.parent.GJ.webim.cometMgr.recvHeartbeatMsg();") > -1)
		{
			DLog.w(TAG, "心跳------------------------------");
		} else if (script.replaceAll("\\s+", "").indexOf("<script>window.parent.GJ.webim.cometMgr.command({\"command\":\"FORCEOFF\"});</script>") > -1)
		{
			DLog.w(TAG, "服务端下发的关闭连接指令");
			// Cleared before closeSocket, so nothing reopens the connection until the foreground
			// checker sets the flag again.
			mIsCurrentActive = false;
			closeSocket();
		} else
		{
			DLog.w(TAG, "收到内容：" + script);
			String content = IMParser.parseStringFromSocket(script);
			if (!TextUtils.isEmpty(content))
			{
				IMData data = IMData.parseIMData(content);
				if (data != null)
				{
					// Live push delivery passes false for both flags; fetchNotRecvMsg passes true
					// for the first.
					IMDataHelper.onReceiveMessage(data, false, false);
				}
			}
		}
	}

	/**
	 * Owns at most one socket at a time and reconnects in a loop until quit is called.
	 */
	private class SocketThread extends Thread
	{
		private OutputStream mOutputStream;

		private Socket mSocket;

		/**
		 * Cleared only by quit; both the outer and the inner loop in run check it.
		 */
		private boolean mIsRunning = true;

		public SocketThread()
		{
			super("SocketThread");
		}

		@Override
		public void run()
		{
			while (mIsRunning)
			{
				try
				{
					// continue still runs the finally block, so with no network the thread waits 5
					// seconds between checks.
					if (!NetworkUtil.isNetworkAvailable(GJApplication.getContext()))
					{
						continue;
					}

					// Closes the socket left from the previous attempt before opening a new one.
					closeSocketStream();

					mSocket = new Socket(BASE_URL_WEBIM_RECV_MSG, PORT);
					// 210000 ms: a read with no incoming data fails after this long.
					mSocket.setSoTimeout(READ_TIMEOUT + HEARTBEAT_INTERVAL);
					mOutputStream = mSocket.getOutputStream();

					StringBuffer socktBuffer = new StringBuffer();
					String userId = IMDataHelper.getUserID(GJApplication.getContext());
					// The request line carries the user id, client version, customer id and a
					// fixed domain; the response is then read as a stream of script chunks on the
					// same socket.
					socktBuffer.append("GET /recvmsg?userid=").append(userId).append("&version=android_gjsh_").append(GJApplication.VERSION_NAME).append("&clientType=" + GJApplication.CUSTOMER_ID).append("&domain=lxf HTTP/1.1\r\n");
					socktBuffer.append("User-Agent: Android/").append(GJApplication.VERSION_NAME).append("\r\n");
					socktBuffer.append("Host: ").append(BASE_URL_WEBIM_RECV_MSG).append(":").append(PORT).append("\r\n");
					socktBuffer.append("Accept: */*\r\n");
					socktBuffer.append("Connection: keep-alive\r\n");
					socktBuffer.append("\r\n");
					mOutputStream.write(socktBuffer.toString().getBytes());

					mOutputStream.flush();
					// Resetting here gives a new connection the full timeout window before
					// lostHeartBeat fires.
					mLastHeartBeatRecvTime = SystemClock.elapsedRealtime();

					if (DLog.isLog)
					{
						DLog.w(TAG, "打开Socket连接: " + socktBuffer.toString());
					}

					// Runs after every connect, so messages missed while disconnected arrive over
					// HTTP.
					fetchNotRecvMsg();

					// readScript returns on end of stream, timeout or error; these checks decide
					// whether to read again on the same socket or fall through to reconnect.
					while (mIsRunning && mSocket.isConnected() && !lostHeartBeat() && !isServerClose(mSocket))
					{
						readScript(mSocket);
					}

					if (DLog.isLog)
					{
						DLog.w(TAG, "Socket连接已断开");
					}

				} catch (Exception e)
				{
					if (DLog.isLog)
					{
						DLog.i(TAG + ": ", "打开Socket连接异常：" + e);
					}
				} finally
				{
					if (DLog.isLog)
					{
						DLog.i(TAG + ": ", "睡眠5秒重新连接");
					}

					try
					{
						// A 5-second back-off after every attempt, whether it succeeded or failed.
						Thread.sleep(5000);
					} catch (Exception e)
					{
					}
				}
			}
		}

		private boolean lostHeartBeat()
		{
			long curTime = SystemClock.elapsedRealtime();
			// Example: last data at 0 ms and now 210001 ms gives 210001 > 210000, so the
			// connection is treated as lost.
			if (curTime - mLastHeartBeatRecvTime > HEARTBEAT_INTERVAL + READ_TIMEOUT)
			{
				return true;
			}

			return false;
		}

		private Boolean isServerClose(Socket socket)
		{
			try
			{
				// Sends one TCP urgent byte as a probe; an exception means the connection is
				// broken.
				socket.sendUrgentData(0);
				return false;
			} catch (Exception se)
			{
				return true;
			}
		}

		public void quit()
		{
			mIsRunning = false;
			// Closing the socket from another thread unblocks a read pending in readScript.
			closeSocketStream();
		}

		private void closeSocketStream()
		{
			try
			{
				if (mOutputStream != null)
				{
					mOutputStream.close();
					mOutputStream = null;
				}
			} catch (Exception e)
			{
			}

			try
			{
				if (mSocket != null)
				{
					mSocket.close();
					mSocket = null;
				}

			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * mCurrentState starts true, so being in the foreground at startup does not trigger an open;
	 * only a later background-to-foreground change does.
	 */
	private class ForgroundStateChecker extends Thread
	{
		boolean mCurrentState = true;

		@Override
		public void run()
		{
			while (true)
			{
				try
				{
					boolean isOnForeground = isAppOnForeground();
					if (isOnForeground && isOnForeground != mCurrentState)
					{
						mIsCurrentActive = true;
						sendServiceOpenSocket();
					}

					mCurrentState = isOnForeground;
				} catch (Exception e)
				{
				} finally
				{
					try
					{
						sleep(5000);
					} catch (Exception e1)
					{
					}
				}
			}
		}

		private boolean isAppOnForeground()
		{
			try
			{
				Context context = GJApplication.getContext();
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
				// A null process list is treated as background.
				if (appProcesses == null)
				{
					return false;
				}

				String packageName = context.getPackageName();
				for (RunningAppProcessInfo appProcess : appProcesses)
				{
					// The name of the process that this object is associated with.
					if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					{
						return true;
					}
				}

				return false;
			} catch (Throwable e)
			{
			}

			return false;
		}
	}

	/**
	 * 向服务器发已收到确认
	 * 
	 * @param talkId
	 * @param msgIds
	 * @param channel
	 * @param listener
	 */
	public void receivedCallbackServer(Context context, String talkId, String[] msgIds, int channel, RequestListener listener)
	{
		StringBuilder urlBuilder = new StringBuilder(BASE_URL_WEBIM_SEND_MSG);
		urlBuilder.append("?op=ackRecvMsg");
		urlBuilder.append("&talkId=" + talkId);

		StringBuilder ids = new StringBuilder();
		if (msgIds != null && msgIds.length > 0)
		{
			for (int i = 0; i < msgIds.length; i++)
			{
				if (i != msgIds.length - 1)
				{
					ids.append(msgIds[i] + ",");
				} else
				{
					ids.append(msgIds[i]);
				}
			}
		}
		if (channel == 1000)
		{
			urlBuilder.append("&msgId=" + ids.toString());
		} else
		{
			urlBuilder.append("&msgIds=" + ids.toString());
		}
		urlBuilder.append("&channel=" + channel);
		urlBuilder.append("&userId=" + LoginHelper.getLoginId(GJApplication.getContext()));
		HttpPost requestPost = new HttpPost(urlBuilder.toString());
		requestPost.setHeader("Accept-Encoding", "gzip");
		RequestEntry requestEntry = new RequestEntry(0, requestPost);
		requestEntry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(requestEntry);
	}

	/**
	 * The XML is sent as the UTF-8 application/xml body, and data is carried on the entry as its
	 * tag.
	 */
	public void sendMessageRequest(Context context, IMData data, String xmlStr, RequestListener listener)
	{
		StringBuilder urlBuilder = new StringBuilder(BASE_URL_WEBIM_SEND_MSG);

		urlBuilder.append("?op=sendmsg");
		urlBuilder.append("&userId=" + IMDataHelper.getUserID(context));
		urlBuilder.append("&mobileType=" + GJApplication.CUSTOMER_ID);
		urlBuilder.append("&ganji_uuid=" + GJDataHelper.getUUID(context));
		urlBuilder.append("&domain=lxf");

		HttpPost requestPost = new HttpPost(urlBuilder.toString());

		try
		{
			StringEntity xmlData = new StringEntity(xmlStr, "UTF-8");
			xmlData.setContentType("application/xml");
			xmlData.setContentEncoding("UTF-8");
			requestPost.setEntity(xmlData);
		} catch (Exception e)
		{
		}

		RequestEntry requestEntry = new RequestEntry(0, requestPost);
		requestEntry.tag = data;

		requestEntry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(requestEntry);
	}

	/**
	 * 获取未接收过来的消息，Socket连接建立后重新接收 Method : GetNotRecvMsgs Param :
	 * userid mobiletype channel
	 */
	private void fetchNotRecvMsg()
	{
		getNotRecvMsgsRequest(GJApplication.getContext(), new RequestListener()
		{
			@Override
			public void onHttpComplete(RequestEntry entry)
			{
				if (entry.statusCode == 0)
				{
					InputStream stream = (InputStream) entry.userData;
					IMPollData data = IMParser.parseGetNotRecvMsgs(stream);

					if (data == null || data.imDataVector == null || data.imDataVector.size() <= 0)
						return;

					for (int i = 0; i < data.imDataVector.size(); i++)
					{
						IMData imData = data.imDataVector.get(i);
						if (i != data.imDataVector.size() - 1)
						{
							IMDataHelper.onReceiveMessage(imData, true, false);
						} else
						{
							IMDataHelper.onReceiveMessage(imData, true, true);
						}
					}
				}
			}
		});
	}

	/**
	 * Sends nothing if the user id or customer id is empty. The JSON is concatenated with unquoted
	 * values, for example {"userid":123,"mobiletype":X,"channel":0}.
	 */
	public void getNotRecvMsgsRequest(Context context, RequestListener listener)
	{
		String userId = IMDataHelper.getUserID(context);
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(GJApplication.CUSTOMER_ID))
			return;

		StringBuilder jsonBuilder = new StringBuilder();
		jsonBuilder.append("{\"userid\":").append(userId);
		jsonBuilder.append(",");
		jsonBuilder.append("\"mobiletype\":").append(GJApplication.CUSTOMER_ID);
		jsonBuilder.append(",");
		jsonBuilder.append("\"channel\":").append(0);
		jsonBuilder.append("}");

		HttpPost httpPost = ServiceProtocolBasic.getWebIMRequest(context, jsonBuilder.toString(), "GetNotRecvMsgs");
		RequestEntry requestEntry = new RequestEntry(0, httpPost);
		requestEntry.tag = Integer.valueOf(2);
		requestEntry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(requestEntry);
	}
}

/*
 * Polls the server for every tracked user's status on a background thread started in onCreate,
 * repeating every three minutes or sooner when getUserStatus wakes it. Clients reach the instance
 * by binding through MyBinder. Each pass sends the latest id snapshot through UserStatusHelper,
 * and responses with statusCode 0 are merged into the shared cache, which broadcasts the change.
 */
package com.oblalor.android.data.status;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.IBinder;

import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;
import java.util.Hashtable;

public class UserStatusService extends Service
{

	/**
	 * 1000 * 60 * 3 = 180000 ms between polls.
	 */
	private final long TIME_NEXT_START = 1000 * 60 * 3;

	private Context mContext;

	private MyBinder mBinder = new MyBinder();

	private ConditionVariable mCondition;

	/**
	 * Snapshot set by getUserStatus; null until then, so the thread only waits.
	 */
	private String[] userIds;

	private boolean isDestroy = false;

	public class MyBinder extends Binder
	{
		public UserStatusService getService()
		{
			return UserStatusService.this;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mContext = getApplicationContext();
		mCondition = new ConditionVariable(false);
		Thread t = new Thread(mTask);
		t.start();
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return mBinder;
	}

	/**
	 * Refreshes the snapshot and opens the condition so the thread polls now instead of at the
	 * timeout; with no tracked ids nothing is woken.
	 */
	public void getUserStatus()
	{
		// 获取当前已有的UserIds
		userIds = UserStatusHelper.getUserIds();
		if (userIds != null && mCondition != null)
		{
			mCondition.open();
		}
	}

	private Runnable mTask = new Runnable()
	{
		@Override
		public void run()
		{
			while (!isDestroy)
			{
				// Closing before the request lets an open() that arrives during this pass end the
				// next block early.
				mCondition.close();

				if (userIds != null && userIds.length > 0)
				{
					UserStatusHelper.issueGetUserStatussRequest(mContext, userIds, requestListener);
				}
				mCondition.block(TIME_NEXT_START);
			}
		}
	};

	private RequestListener requestListener = new RequestListener()
	{

		@Override
		public void onHttpComplete(RequestEntry entry)
		{
			// Late responses after onDestroy are dropped; the loop exits only once its current
			// wait ends.
			if (isDestroy)
				return;

			if (entry.statusCode == 0)
			{
				String data = StreamUtil.getStringFromInputStream((InputStream) entry.userData);
				Hashtable<String, Integer> userStatusData = UserStatusHelper
						.parseGetUserStatus(data);
				UserStatusHelper.updateUserStatus(mContext, userStatusData);
			}
		}
	};

	@Override
	public void onDestroy()
	{
		isDestroy = true;
		// Only the id list is cleared, so cached statuses remain readable.
		UserStatusHelper.clearUserStatusIds();
		super.onDestroy();
	}

}

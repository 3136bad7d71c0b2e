/*
 * Runs the subclass's doWork at most once per round and collects listeners; when the subclass
 * calls complete, each listener gets the same result object. complete then clears the listeners
 * and resets the started flag, so the next startWork begins a new round. Every public method
 * synchronizes on the instance.
 */
package com.oblalor.android.data;

import java.util.ArrayList;

/**
 * 需要懒操作的抽象类
 * <p/>
 * 为了确保只操作一次，所有调用方要注意去重addListener
 */
public abstract class LazyWoker {
	public interface OnCompleteWorkListener {
		/**
		 * 苦力做完了工作，已经将结果汇报出来
		 * 不要随便修改这个result，否则会影响到其它监听器，如果要修改，先copy一份再改
		 */
		public void onComplete(Object result);
	}
	
	/** 是否已经开始工作了 */
	private boolean mStarted;
	/** 需要工作完成回调的监听器们 */
	private ArrayList<OnCompleteWorkListener> mListeners = new ArrayList<OnCompleteWorkListener>();

	/**
	 * 有监听器需要，如果没有工作开始则开始工作（必须子类自己处理线程并发问题）
	 */
	public synchronized void startWork(OnCompleteWorkListener listener) {
		// 添加监听器（去重）
		if(listener != null && !mListeners.contains(listener)){
			// A listener registered twice is still notified only once per round.
			mListeners.add(listener);
		}
		
		// 如果还没有沾手工作，则启动
		if(!mStarted){
			// doWork runs while this object's lock is held, so other startWork calls wait, then
			// only add their listener.
			doWork();
			mStarted = true;
		}
	}

	/**
	 * 取消监听器
	 * 
	 * @param listener
	 *            需要通知结果的监听者
	 */
	public synchronized void removeListener(OnCompleteWorkListener listener) {
		if(listener != null){
			// A removed listener is not called by the next complete.
			mListeners.remove(listener);
		}
	}
	
	/**
	 * 抽象方法由子类实现，完成工作
	 */
	public abstract void doWork();

	/**
	 * 实现苦力汇报苦力成绩的方法
	 * 
	 * @param result
	 *            苦力成绩
	 */
	public synchronized void complete(Object result){
		for(OnCompleteWorkListener listener : mListeners){
			// Listeners run under the lock, in registration order, with one shared result object.
			listener.onComplete(result);
		}
		
		mListeners.clear();
		// Reset after notifying, so a startWork made from inside onComplete waits for the lock and
		// then starts a new round.
		mStarted = false; // 可以重新开始下一轮工作
	}
}

/*
 * Base type for one item inside a chat message. Subclasses parse themselves from a JSON array
 * element and write themselves back with toJson. A long press reports the item to a registered
 * listener for deletion.
 */
package com.oblalor.im.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

import org.json.JSONArray;

public abstract class IMMessage implements Serializable,View.OnLongClickListener{
	
	
	private static final long serialVersionUID = 2053062020326766429L;
	
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_VOICE = 2;
	public static final int TYPE_ROOM = 3;
	public static final int TYPE_PIC = 4;
	
    public int mType;
	public long msgId = 0;
	
	/**
	 * Defaults to sent-by-me; the parsers in ExIMMsg set it to false for received items.
	 */
	public boolean isMyMsg = true;
	
	public boolean isSendFailed = false;
	
	
	public long answerTime;
	
	public boolean isStartSend;

	
	public ChangeListener changeListener;
	public static interface ChangeListener{
		public void onUpdateProgress();
		
		public void onDeleteItem(IMMessage item);
	}
	

	
	public int imChatTableId;
	public String currentTalkId;
	
	public abstract void parse(JSONArray array);
	
	public abstract String toJson();
	
	/**
	 * Throws unless a subclass overrides it.
	 */
	public View createListItemByMsg(Context context,View convertView,ViewGroup parent){
		throw new RuntimeException("not implemented");
	};
	
	public void download(Context context){
		
	}
	
	/**
	 * Returns false, so the long press is not consumed and any other handling of it still runs.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (changeListener != null) {
			changeListener.onDeleteItem(this);
		}
		return false;
	}
	
	
	
	 
}

/*
 * Holds one chat message made of an ordered list of typed items (text, picture, room link, voice,
 * notice) and converts it to and from JSON. The two static parsers read a server object into an
 * ExIMMsg whose items copy the parent's id, time and talk id. toJson writes the items back by
 * asking each for its own JSON and joining the non-null results. A static counter kept in shared
 * preferences hands out negative message ids, and isFailed reports any negative id as failed.
 */
package com.oblalor.im.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.oblalor.android.exwebim.data.IMMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExIMMsg extends IMMsg {
	
	private static final long serialVersionUID = 2105269720790261111L;

	public int id;

	/**
	 * Talk id copied into every non-notice item by parseIMMsg(JSONObject, String); parseIMMsg_2
	 * leaves it null, so its items copy null.
	 */
	public String currentTalkId;
	
	/**
	 * Items in display order. This is null until addMsg or a parser creates the list, and every
	 * reader in this class treats null as empty.
	 */
	public List<IMMessage> contents;
	
	/**
	 * Last id handed out by createMsgId, shared by all instances in the process; 0 means it has
	 * not yet been loaded from preferences.
	 */
	public static long currentMsgId=0;
	
	/**
	 * Loads the stored counter on first use, then decrements it and saves it before returning, so
	 * ids keep falling across restarts. With nothing stored the load yields -1, so the first call
	 * returns -2 and the next returns -3, and these negative ids make isFailed return true.
	 */
	public static long createMsgId(Context context) {
		if(currentMsgId == 0){
			getCurrentMsgId(context);
		}
		currentMsgId-=1;
		// Saved on every call so that a restart resumes below the last issued id instead of
		// handing it out again.
		saveCurrentMsgId(context);

		return currentMsgId;
	}

	/**
	 * commit writes synchronously, so the new value is stored by the time createMsgId returns.
	 */
	public static void saveCurrentMsgId(Context context) {
		SharedPreferences priferenes = context.getSharedPreferences("current_msgId_file", Context.MODE_PRIVATE);
	    Editor editor = priferenes.edit();
	    editor.putLong("current_msgId", currentMsgId);
	    editor.commit();
	}
	 
	/**
	 * Despite the get prefix this returns nothing: it overwrites the static counter, using -1 when
	 * the key is absent.
	 */
	public static void getCurrentMsgId(Context context) {
		SharedPreferences priferenes = context.getSharedPreferences("current_msgId_file", Context.MODE_PRIVATE);
		currentMsgId = priferenes.getLong("current_msgId", -1);
	}
	
	public int getContentsSize() {
		return contents != null ? contents.size() : 0;
	}
	
	/**
	 * Returns null when there are no contents or when pos is at or past the end.
	 */
	public IMMessage getDetailMsg(int pos) {
		if (contents != null && pos < contents.size())
			return contents.get(pos);
		return null;
	}
	
	/**
	 * Returns the first voice item in list order, or null when there is none.
	 */
	public IMMessage getVoiceMsg(){
		if (contents != null) {
			for(int i=0;i<contents.size();i++){
				IMMessage imms = contents.get(i);
				if(imms != null && imms instanceof IMVoiceMsg){
					return imms;
				}
			} 
		}
		return null;
	}
	
	/**
	 * Returns the last item, which LastTalkMessage uses as the preview of the whole message; null
	 * when the list is empty or null.
	 */
	public IMMessage getLastDetailMsg() {
		int count = getContentsSize();
		if (count > 0) {
			return getDetailMsg(count-1);
		} else {
			return null;
		}
	}
	
	/**
	 * Creates the list lazily so that messages built with the no-arg constructor can still receive
	 * items.
	 */
	public void addMsg(IMMessage msg) {
		if (contents == null)
			contents = new ArrayList<IMMessage>();
		contents.add(msg);
	}

	public ExIMMsg() {
	}
	
	/**
	 * Sets only the inherited header fields. contents stays null and type keeps its default until
	 * a caller sets them.
	 */
	public ExIMMsg(long id, String fromId, String content, long updateTime) {
		this.msgId = id;
		this.fromUserId = fromId;
		this.content = content;
		this.updateTime = updateTime;
	}
	
	/**
	 * Builds the object by hand: the escaped content, then the contents array, then an optional
	 * updateTime, and always the type.
	 */
	@Override
	public String toJson() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// Backslashes are doubled before quotes are escaped, because in the other order the
		// backslash added before each quote would be doubled too. For example, say "x" becomes say
		// \"x\", and a newline becomes the two characters \n.
		String hopeContent = content.replace("\\", "\\\\");
		String hopeContent1 = hopeContent.replace("\"", "\\\"");
		sb.append("\"content\":\"" + hopeContent1.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\",");
		sb.append("\"contents\":[");
		if (contents != null) {			
			 for (int i = 0; i < contents.size(); i++) {
				String json = contents.get(i).toJson();
				// Items whose toJson returns null (notice items always do) are skipped with their
				// comma.
				if(json != null){
					// A comma goes in only when something already follows the opening bracket. For
					// example, a text item "hi", a notice and a picture give ["hi",["pic",{...}]].
					if(sb.charAt(sb.length() - 1) != '['){
						sb.append(",");
					}
					sb.append(json);
				}
			 }
		}
		sb.append("]");
		// -1 marks an unknown time and drops the key. 0, which the parsers produce when updateTime
		// is absent, is still written.
		if(updateTime != -1){
			sb.append(",");
			sb.append("\"updateTime\":" + updateTime);
		}
		sb.append(",");
		sb.append("\"type\":" + type);
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * A negative msgId, as handed out by createMsgId when it counts down from the -1 default,
	 * counts as failed.
	 */
	public boolean isFailed() {
		return msgId < 0;
	}
	
	/**
	 * Delegates to parseIMMsg_2, so neither the result nor its items carry a talk id.
	 */
	public static IMMsg parseIMMsg(JSONObject json) {
		return parseIMMsg_2(json);
	}
	
	/**
	 * Returns null for a null object or for a missing or zero id, because optLong yields 0 in both
	 * cases.
	 */
	public static ExIMMsg parseIMMsg(JSONObject json, String currentTalkId) {
		 ExIMMsg msg = null;
		 if (json != null) {
			 long id = json.optLong("id");
			 String fromId = json.optString("fromUserId");
			 String content = json.optString("content");
			 long updateTime = json.optLong("updateTime");
			 
			 
			 if(id != 0){
				 msg = new ExIMMsg(id, fromId, content, updateTime);
				 msg.currentTalkId = currentTalkId;
				 msg.type = json.optInt("type");
				 msg.sysMsgType = json.optInt("sysMsgType");
				 // The list is always created here, so a parsed message never has null contents.
				 msg.contents = new ArrayList<IMMessage>();
				 if(json.has("contents")){
					 // has() is true even when "contents" is not an array; optJSONArray then
					 // returns null and the array is treated as empty.
					 JSONArray array = json.optJSONArray("contents");
					 int size = array != null ? array.length() : 0;
					 // Each element is either a bare string, which becomes a text item, or an
					 // array whose first entry is a type tag and whose second entry is an object
					 // of fields.
					 for(int i = 0;i<size;i++){
						JSONArray contentArray = array.optJSONArray(i);
						if(contentArray == null){
							IMTextMsg msgItem = new IMTextMsg();
							msgItem.answerTime = updateTime;
							msgItem.isMyMsg = false;
							msgItem.msgId = msg.msgId;
							msgItem.currentTalkId = msg.currentTalkId;
							msgItem.mMsgContent = array.optString(i);
							msg.contents.add(msgItem);
						}else{
							String type = contentArray.optString(0);
							// optString gives an empty string, never null, for a missing tag; an
							// unknown or empty tag matches no branch and the element is dropped.
							if(type != null){
								if(type.equals("pic")){
									IMPictureMsg msgItem = new IMPictureMsg();
									msgItem.answerTime = updateTime;
									msgItem.isMyMsg = false;
									msgItem.msgId = msg.msgId;
									msgItem.currentTalkId = msg.currentTalkId;
									msgItem.parse(contentArray);
									msg.contents.add(msgItem);
								}else if(type.equals("url")){
									IMRoomMsg msgItem = new IMRoomMsg();
									msgItem.answerTime = updateTime;
									msgItem.isMyMsg = false;
									msgItem.msgId = msg.msgId;
									msgItem.currentTalkId = msg.currentTalkId;
									msgItem.parse(contentArray);
									msg.contents.add(msgItem);
								}else if(type.equals("sound")){
									IMVoiceMsg msgItem = new IMVoiceMsg();
									msgItem.answerTime = updateTime;
									msgItem.isMyMsg = false;
									msgItem.msgId = msg.msgId;
									msgItem.currentTalkId = msg.currentTalkId;
									msgItem.parse(contentArray);
									msg.contents.add(msgItem);
								}else if(type.equals("notice")){
									// Notice items get only their parsed fields; time, sender
									// flag, msgId and talk id stay at their defaults.
									IMNoticeMsg msgItem = new IMNoticeMsg();
									msgItem.parse(contentArray);
									msg.contents.add(msgItem);
								}
							}
						}
					 }
				 }else{
					 // Without a contents key, the whole top-level content string becomes a single
					 // received text item.
					 IMTextMsg msgItem = new IMTextMsg();
					 msgItem.mMsgContent = content;
					 msgItem.answerTime = updateTime;
					 msgItem.isMyMsg = false;
					 msgItem.currentTalkId = msg.currentTalkId;
					 msgItem.msgId = msg.msgId;
					 msg.contents.add(msgItem);
				 }
			 }
		 } 
		 return msg;
	    }
	
	  /**
	   * Parses exactly like parseIMMsg(JSONObject, String) but never sets currentTalkId, so every
	   * item copies a null talk id.
	   */
	  public static ExIMMsg parseIMMsg_2(JSONObject json) {
			 ExIMMsg msg = null;
			 if (json != null) {
				 long id = json.optLong("id");
				 String fromId = json.optString("fromUserId");
				 String content = json.optString("content");
				 long updateTime = json.optLong("updateTime");
				 
				 
				 if(id != 0){
					 msg = new ExIMMsg(id, fromId, content, updateTime);
					 msg.type = json.optInt("type");
					 msg.sysMsgType = json.optInt("sysMsgType");
					 msg.contents = new ArrayList<IMMessage>();
					 if(json.has("contents")){
						 JSONArray array = json.optJSONArray("contents");
						 int size = array != null ? array.length() : 0;
						 for(int i = 0;i<size;i++){
							JSONArray contentArray = array.optJSONArray(i);
							if(contentArray == null){
								IMTextMsg msgItem = new IMTextMsg();
								msgItem.answerTime = updateTime;
								msgItem.isMyMsg = false;
								msgItem.msgId = msg.msgId;
								msgItem.currentTalkId = msg.currentTalkId;
								msgItem.mMsgContent = array.optString(i);
								msg.contents.add(msgItem);
							}else{
								String type = contentArray.optString(0);
								if(type != null){
									if(type.equals("pic")){
										IMPictureMsg msgItem = new IMPictureMsg();
										msgItem.answerTime = updateTime;
										msgItem.isMyMsg = false;
										msgItem.msgId = msg.msgId;
										msgItem.currentTalkId = msg.currentTalkId;
										msgItem.parse(contentArray);
										msg.contents.add(msgItem);
									}else if(type.equals("url")){
										IMRoomMsg msgItem = new IMRoomMsg();
										msgItem.answerTime = updateTime;
										msgItem.isMyMsg = false;
										msgItem.msgId = msg.msgId;
										msgItem.currentTalkId = msg.currentTalkId;
										msgItem.parse(contentArray);
										msg.contents.add(msgItem);
									}else if(type.equals("sound")){
										IMVoiceMsg msgItem = new IMVoiceMsg();
										msgItem.answerTime = updateTime;
										msgItem.isMyMsg = false;
										msgItem.msgId = msg.msgId;
										msgItem.currentTalkId = msg.currentTalkId;
										msgItem.parse(contentArray);
										msg.contents.add(msgItem);
									}else if(type.equals("notice")){
										IMNoticeMsg msgItem = new IMNoticeMsg();
										msgItem.parse(contentArray);
										msg.contents.add(msgItem);
									}
								}
							}
						 }
					 }else{
						 IMTextMsg msgItem = new IMTextMsg();
						 msgItem.mMsgContent = content;
						 msgItem.answerTime = updateTime;
						 msgItem.isMyMsg = false;
						 msgItem.currentTalkId = msg.currentTalkId;
						 msgItem.msgId = msg.msgId;
						 msg.contents.add(msgItem);
					 }
				 }
			 } 
			 return msg;
		    }
}

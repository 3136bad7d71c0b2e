/*
 * Turns stored conversations into list rows that hold the sender's name and the text of the last
 * saved message, with the support conversation moved to the front.
 */
package com.oblalor.util;

import android.content.Context;

import com.oblalor.android.GJApplication;
import com.oblalor.android.exwebim.data.IMData;
import com.oblalor.android.exwebim.data.database.IMSQLHelper;
import com.oblalor.im.data.ExIMMsg;
import com.oblalor.im.data.LastTalkMessage;
import com.oblalor.im.data.PersonMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HouseUtils {

	public static List<LastTalkMessage> getLastTalkMsg(Context context,
			Vector<IMData> imDatas, String houseMsgType) {
		if(imDatas != null){	
			int size = imDatas.size();
			List<LastTalkMessage> msgs = new ArrayList<LastTalkMessage>();
			for(int i = 0; i < size; i++){
				IMData data = imDatas.elementAt(i);
				LastTalkMessage msg = new LastTalkMessage();
				msg.mImData = data;
				msg.mPersonMsg = new PersonMessage();
				msg.mPersonMsg.mName = data.fromUser.name;
				// When no message of this type is stored for the talk, mLastContent is left unset.
				ExIMMsg lastMsg = IMSQLHelper.getInstance().getLastMsg(context, houseMsgType, data.getTalkId(context));
				if(lastMsg != null){
					msg.mLastContent = lastMsg.getLastDetailMsg();
				}
				final String pairUserId = data.getPairUserId(context);
				// 客服会话放在列表最前面
				if(GJApplication.IS_TEST){
					if (pairUserId != null && pairUserId.equals("53330025")) {
						msgs.add(0,msg);
						continue;
					}
				}else{
					//233401603 : 吉屋房产中介客服
					if (pairUserId != null && pairUserId.equals("233401603")) {
						msgs.add(0,msg);
						continue;
					}
				}
				msgs.add(msg);
			}
			return msgs;
		}
		
		// A null input gives null, while an empty vector gives an empty list.
		return null;
	}

}

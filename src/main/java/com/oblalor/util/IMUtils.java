/*
 * Builds conversation list rows in input order and reports external storage state and sizes in
 * megabytes.
 */
package com.oblalor.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.oblalor.android.exwebim.data.IMData;
import com.oblalor.android.exwebim.data.database.IMSQLHelper;
import com.oblalor.im.data.ExIMMsg;
import com.oblalor.im.data.LastTalkMessage;
import com.oblalor.im.data.PersonMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class IMUtils {

	public static List<LastTalkMessage> getLastTalkMsg(Context context,
			Vector<IMData> imDatas,String houseMsgType) {
		if(imDatas != null){	
			int size = imDatas.size();
			List<LastTalkMessage> msgs = new ArrayList<LastTalkMessage>();
			for(int i = 0; i < size; i++){
				IMData data = imDatas.elementAt(i);
				LastTalkMessage msg = new LastTalkMessage();
				msg.mPersonMsg = new PersonMessage();
				// The row name comes from toUser here, and rows keep the vector's order with no
				// reordering.
				msg.mPersonMsg.mName = data.toUser.name;
				ExIMMsg lastMsg = IMSQLHelper.getInstance().getLastMsg(context, houseMsgType, data.getTalkId(context));
				if(lastMsg != null){
					msg.mLastContent = lastMsg.getLastDetailMsg();
				}
				msg.mImData = data;
				msgs.add(msg);
			}
			return msgs;
		}
		
		// Null input yields null; an empty vector yields an empty list.
		return null;
	}
	
	/**
     * 判断是否有SDcard
     */
    public static boolean existSDCard() {
        // Only the fully mounted state counts, so read-only storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED );
    }
    
    /**
     * 获得SD卡剩余空间
     */

    public static long getSDFreeSize(){
        //取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        // The product is computed in long, then divided by 1024 twice with truncation: 1000 free
        // blocks of 4096 bytes give 4,096,000 bytes, then 4000 KB, then 3 MB.
        StatFs sf = new StatFs(path.getPath());
        //获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        //空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        //返回SD卡空闲大小
        return (freeBlocks * blockSize)/1024 /1024; //单位MB
    }
    
    /**
     * 获得sd卡总容量
     */

    public static long getSDAllSize(){
        //取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        // Same formula applied to all blocks, so the result is total capacity truncated to whole
        // megabytes.
        StatFs sf = new StatFs(path.getPath());
        //获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        //获取所有数据块数
        long allBlocks = sf.getBlockCount();
        //返回SD卡大小
        return (allBlocks * blockSize)/1024 /1024; //单位MB
    }
}

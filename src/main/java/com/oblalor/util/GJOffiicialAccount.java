/*
 * Loads the official support account's user id, name, post id and greeting texts from an XML
 * resource into static fields. It then builds one conversation per greeting, from that account to
 * the current user, and broadcasts it. Both public methods call parseGJOffAccountFromXML first
 * because the builders read those fields, and a null sGJUserid marks them as not yet loaded.
 */
package com.oblalor.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.oblalor.android.GJApplication;
import com.oblalor.android.exwebim.IMDataHelper;
import com.oblalor.android.exwebim.data.IMData;
import com.oblalor.android.exwebim.data.IMPost;
import com.oblalor.android.exwebim.data.IMTalk;
import com.oblalor.android.exwebim.data.IMUser;
import com.oblalor.android.jiehuo.R;
import com.oblalor.im.data.ExIMMsg;
import com.oblalor.im.data.IMTextMsg;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 赶集网官方客服账号，从XML资源中读取
 */
public class GJOffiicialAccount {

    /**
     * Greeting texts in resource order, one per imMsg tag; addGJAccountToDB sends one broadcast
     * per entry.
     */
    private static ArrayList<String> sGJImMsg = new ArrayList<String>(2);
    private static String sGJUserid, sGJName, sGJPostid;

    /**
     * For two greetings this builds two separate IMData objects, each with its own new message id,
     * and broadcasts them in list order.
     */
    public static void addGJAccountToDB(Context context){
        parseGJOffAccountFromXML(context);
        for (int i = 0; i < sGJImMsg.size(); i++) {
            IMData imData = createIMData(context);
            imData.msg = createMsg(new IMTextMsg(sGJImMsg.get(i), false), context);
            IMDataHelper.broadcastImData(imData);
        }
    }

    private static void parseGJOffAccountFromXML(Context context) {
        if (sGJUserid == null) {
            XmlResourceParser xrp = context.getResources().getXml(R.xml.gjuserid_im);
            try {
                while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                    if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                        String name = xrp.getName();
                        if (name.equals("imMsg")) {
                            String msg = xrp.getAttributeValue(0);
                            sGJImMsg.add(msg);
                        } else if (name.equals("gjuser")) {
                            // gjuser attributes are read by position, not by name: 3 is the post
                            // id, 2 the name, 0 the production user id and 1 the test user id.
                            sGJPostid = xrp.getAttributeValue(3);
                            sGJName = xrp.getAttributeValue(2);
                            if (!GJApplication.IS_TEST) {/*不是测试状态*/
                                sGJUserid = xrp.getAttributeValue(0);
                            } else {
                                sGJUserid = xrp.getAttributeValue(1);
                            }
                        }
                    } else if (xrp.getEventType() == XmlResourceParser.END_TAG) {
                    } else
                        xrp.getEventType();
                    // Advancing here is required; without it the loop would read the same event
                    // forever.
                    xrp.next();
                }
            } catch (XmlPullParserException e) {
                // Errors are only logged, and any fields set before the failure keep their values.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static IMData createIMData(Context context) {
        IMData imData = new IMData();
        IMUser fromUser = new IMUser();
        fromUser.id = sGJUserid;
        fromUser.name = sGJName;
        IMUser toUser = new IMUser();
        toUser.id = IMDataHelper.getUserID(context);
        IMPost post = new IMPost();
        post.postId = sGJPostid;
        IMTalk talk = new IMTalk();
        talk.fromUserId = sGJUserid;
        talk.toUserId = toUser.id;
        // The talk id joins the two user ids with a dash, so official "100" and user "42" give
        // "100-42".
        talk.talkId = sGJUserid + "-" + toUser.id;
        talk.channel = 0;
        imData.fromUser = fromUser;
        imData.toUser = toUser;
        imData.post = post;
        imData.talk = talk;
        imData.pairName = fromUser.name;
        return imData;
    }

    private static ExIMMsg createMsg(IMTextMsg msg, Context context) {
        ExIMMsg imMsg = new ExIMMsg();
        // Each call gets a new message id, and content and update time come from the wrapped text
        // message.
        imMsg.msgId = ExIMMsg.createMsgId(context);
        imMsg.fromUserId = sGJUserid;
        imMsg.content = msg.mMsgContent;
        imMsg.updateTime = msg.answerTime;
        imMsg.addMsg(msg);
        return imMsg;
    }

    public static boolean isGJOffiAccount(IMData imData, Context context) {
        parseGJOffAccountFromXML(context);
        // Parsing first loads sGJUserid before it is compared with the other party of the
        // conversation.
        return sGJUserid.equals((imData.getPairUserId(context)));
    }
}

/*
 * Holds a post referenced by the WebIM API, built from JSON, from a binary stream, or directly.
 * parseIMPost returns null for null JSON, for the one excluded conversation ID and for an empty
 * ID, and toJson writes back only the ID.
 */
package com.oblalor.android.webim.data;

import android.text.TextUtils;

import com.oblalor.android.data.datamode.Serialized;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * WebIM API 中的post数据格式
 *
 */
public class IMPost implements Serialized, Serializable {

    private static final long serialVersionUID = 7376162666791508320L;

    public String postId = "";

    public String title = "";

    public String url = "";

    public String userId = "";// 这条信息的 发布者ID

    public long updateTime = 0;

    public IMPost() {
        super();
    }

    public IMPost(String postId, String title, String url, String userId, long updateTime) {
        super();
        this.postId = postId;
        this.title = title;
        this.url = url;
        this.userId = userId;
        this.updateTime = updateTime;
    }

    public static IMPost parseIMPost(JSONObject json) {
        IMPost imPost = null;
        if (json != null) {
            // post.id == 0_0_1000_0为用户间的对话
            String postId = json.optString("id");
            // An absent "id" makes optString return an empty string, which passes this test and is
            // then rejected by the isEmpty check below.
            if (postId == null || !postId.equals("0_0_1000_0")) {

                String title = json.optString("title");
                // optString turns a JSON null into the text "null", so that text is mapped to an
                // empty title here.
                if (title != null && title.equals("null")) {
                    title = "";
                }
                String url = json.optString("url");
                String userId = json.optString("userId");
                long updateTime = json.optLong("updateTime");
                if (!TextUtils.isEmpty(postId)) {
                    imPost = new IMPost(postId, title, url, userId, updateTime);
                }
            }
        }
        return imPost;
    }

    public String toJson() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"id\":").append("\"" + postId + "\"");
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void writeObject(DataOutputStream dos) throws IOException {

    }

    @Override
    public void readObject(DataInputStream dis) throws IOException {
        // The order of reads fixes the stream layout: postId, title, url and userId as UTF
        // strings, then updateTime as a long.
        this.postId = dis.readUTF();
        this.title = dis.readUTF();
        this.url = dis.readUTF();
        this.userId = dis.readUTF();
        this.updateTime = dis.readLong();
    }
}

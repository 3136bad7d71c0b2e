/*
 * Represents a WebIM user, built from JSON by parseIMUser, from a binary stream by readObject, or
 * through chained constructors that each add fields to the shorter one. toJson writes back only
 * the ID.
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
 * WebIM API 中的user数据格式
 *
 */
public class IMUser implements Serialized, Serializable {

    private static final long serialVersionUID = 5021139764341364582L;

    public String id = "";

    public String name = "";

    public String picUrl = "";

    public int status = 0;

    public int isRegisterUser = 0;

    public IMUser() {
        super();
    }

    public IMUser(String id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    public IMUser(String id, String name, String picUrl) {
        this(id, name);
        this.picUrl = picUrl;
    }

    /**
     * Each constructor delegates to the shorter one, so id and name are set in one place and any
     * field not passed keeps its default of an empty string or zero.
     */
    public IMUser(String id, String name, String picUrl, int status, int isRegisterUser) {
        this(id, name, picUrl);
        this.status = status;
        this.isRegisterUser = isRegisterUser;
    }

    public static IMUser parseIMUser(JSONObject json) {
        if (json != null) {
            String id = json.optString("id");
            String name = json.optString("name");
            String picUrl = json.optString("picUrl");
            int status = json.optInt("status");
            int isRegisterUser = json.optInt("isRegisterUser");
            // A missing or empty "id" yields null, while a missing name or picture URL just
            // becomes an empty string from optString.
            if (!TextUtils.isEmpty(id)) {
                return new IMUser(id, name, picUrl, status, isRegisterUser);
            }
        }
        return null;
    }

    public String toJson() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"id\":").append("\"" + id + "\"");
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void writeObject(DataOutputStream dos) throws IOException {

    }

    @Override
    public void readObject(DataInputStream dis) throws IOException {
        // Fields are read in a fixed order, three UTF strings and then status and isRegisterUser
        // as ints, so the stream must match this layout exactly.
        this.id = dis.readUTF();
        this.name = dis.readUTF();
        this.picUrl = dis.readUTF();
        this.status = dis.readInt();
        this.isRegisterUser = dis.readInt();
    }
}

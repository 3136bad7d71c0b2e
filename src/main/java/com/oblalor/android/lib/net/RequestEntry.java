/*
 * Holds one HTTP request with its scheduling priority, type, flags and image path, and collects
 * its outcome: the response, a status code with a display message, and a server error code. Each
 * status constant pairs with a message string; for example, status 3 pairs with the timeout
 * message. Entries order by ascending priority, so a priority queue of them serves lower numbers
 * first. The volatile cancel flag makes a cancel from one thread visible to a thread that is
 * running the request.
 */
package com.oblalor.android.lib.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 请求单元封装
 * 
 */
public class RequestEntry implements Comparable<RequestEntry> {
    public static final String NETWORK_MESSAGE_OK = "成功";
    public static final String NETWORK_MESSAGE_CONNECTION_ERROR = "网络连接失败，请稍后重试";
    public static final String NETWORK_MESSAGE_CONNECTION_TIMEOUT = "网络连接超时，请稍后重试";

    public static final String NETWORK_MESSAGE_SERVER_UNAVAILABLE = "服务器暂时不可用，请稍后重试";
    public static final String NETWORK_MESSAGE_NOT_MODIFIED = "没有新数据";
    public static final String NETWORK_MESSAGE_UNKNOWN_ERROR = "发生未知错误，请稍后重试";
    public static final String NETWORK_MESSAGE_ERROR_WHEN_ENCODING_POST_BODY = "发送数据编码失败，请稍后重试";

    /**
     * 成功
     */
    public static final int NETWORK_STATUS_OK = 0;
    /**
     * 网络连接失败
     */
    public static final int NETWORK_STATUS_CONNECTION_ERROR = 1;
    /**
     * 服务器不可用
     */
    public static final int NETWORK_STATUS_SERVER_UNAVAILABLE = 2;
    /**
     * 网络连接超时
     */
    public static final int NETWORK_STATUS_CONNECTION_TIMEOUT = 3;
    /**
     * 网络请求未改变
     */
    public static final int NETWORK_STATUS_NOT_MODIFIED = 5;
    /**
     * 未知错误
     */
    public static final int NETWORK_STATUS_UNKNOWN_ERROR = 6;

    public static final int NETWORK_STATUS_ERROR_WHEN_ENCODING_POST_BODY = -1;

    /**
     * 请求类型
     */
    public static final int REQUEST_TYPE_NORMAL = 0;
    /**
     * 用户注册
     */
    public static final int REQUEST_TYPE_USER_REGISTER = 1;

    /** 默认请求优先级 */
    public static final int DEFAULT_PRIORITY = 100;

    /**
     * http请求优先级, 值越小优先级越高
     */
    public int priority;

    /**
     * http请求类型
     */
    public int type;

    /**
     * 是否是图片请求
     */
    public boolean isImage;

    public boolean isResource;

    /**
     * 图片存储路径
     */
    public String imageLocalPath;

    /**
     * 请求类
     */
    public HttpUriRequest request;

    /**
     * 请求的返回结果
     */
    public HttpResponse response;

    /**
     * 服务器返回错误码
     */
    public int responseErrorCode;

    /**
     * 当前状态码
     */
    public int statusCode;

    /**
     * 当前状态信息
     */
    public String statusMessage;

    /**
     * 用户数据
     */
    public Object userData;

    /**
     * 是否取消了
     */
    public volatile boolean isCanceled;

    /**
     * 请求回调接口
     */
    public RequestListener requestListener;

    /**
     * 所属业务的的TAG
     */
    public Object tag;

    /**
     * Starts at priority 0, which sorts ahead of DEFAULT_PRIORITY 100, with an empty status
     * message.
     */
    public RequestEntry() {
        priority = 0;
        type = REQUEST_TYPE_NORMAL;
        isImage = false;
        responseErrorCode = 0;
        statusCode = 0;
        statusMessage = "";
        isCanceled = false;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public RequestEntry(int type, HttpUriRequest request) {
        this(type, request, RequestEntry.DEFAULT_PRIORITY, null);
    }

    /**
     * Only statusMessage is set explicitly; status codes, flags, tag and listener keep Java
     * defaults of 0, false and null.
     */
    public RequestEntry(int type, HttpUriRequest request, int priority, Object userData) {
        statusMessage = "";
        this.type = type;
        this.request = request;
        this.priority = priority;
        this.userData = userData;
    }

    @Override
    public int compareTo(RequestEntry another) {
        // Negative when this entry has the smaller number. For example, 0 against 100 gives -100,
        // so this entry sorts first.
        return priority - another.priority;
    }

    /**
     * Clears the results of an earlier run so the entry can be issued again; responseErrorCode,
     * isCanceled and the request inputs are left unchanged.
     */
    public void reset() {
        statusMessage = "";
        statusCode = 0;
        response = null;
    }

    @Override
    public String toString() {
        // Reads the request's URI, so request must be set before this is called.
        return request.getURI().toString();
    }
}

/*
 * Uploads photos to one server endpoint as hand-built multipart/form-data POSTs over
 * HttpURLConnection, and queues two form-encoded calls (a code check and an image delete) through
 * ServiceClient. In the batch path, uploadPhoto wraps each Uri in a Task and appends it to mTasks.
 * A new thread then runs postPhoto, which streams every image in one request, assigns the returned
 * URLs to tasks by index and notifies mOnCompleteListener; callers poll isCompleted or isSuccess
 * and collect results with getAllSuccessUrl. In the per-image path, uploadPhotoRealTimeResponse
 * sends one image on the calling thread, reports progress through a Handler, hands the result to
 * an OnCompletedListener and retries socket failures using retryCount. Images of 30 KB or more are
 * decoded again at a size capped at 600 per side and recompressed as JPEG before streaming.
 */
package com.oblalor.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.lib.location.GJLocationInfo;
import com.oblalor.android.lib.location.LocManager;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.DeviceUtil;
import com.oblalor.android.lib.util.FileUtil;
import com.oblalor.android.lib.util.NetworkUtil;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.ThumbnailUtil;
import com.oblalor.android.utils.HttpHelper;
import com.oblalor.android.utils.PostData;
import com.oblalor.android.utils.PtScreenHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageHelper {

    /**
     * Every request from every instance posts to this endpoint, and because the field is public,
     * static and mutable, changing it redirects all later uploads, checks and deletes.
     */
    public static String basicURL = ServiceProtocolBasic.NEW_BASE_URL;

    /**
     * Connect timeout in milliseconds; only the per-image upload sets it, while the batch
     * connection keeps whatever HttpHelper configures.
     */
    private static final int CONNECT_TIMEOUT = 15000;

    /**
     * Header value that selects the batch upload operation; it is also written into the profiling
     * record of both upload paths.
     */
    private static final String ATTR_NAME_INTERFACENAME = "UploadImages";

    /**
     * Name of the request header that chooses the server operation in the two streaming uploads.
     */
    private static final String ATTR_NAME_INTERFACE = "interface";

    /**
     * Tasks queued by uploadPhoto and not yet drained by getAllSuccessUrl; postPhoto writes url
     * into the same Task objects, so results show up here.
     */
    private ArrayList<Task> mTasks = new ArrayList<UploadImageHelper.Task>();

    private OnCompleteListener mOnCompleteListener;

    /** 是否上传成功 */
    public static boolean postSuccess = false;

    /**
     * Checked between every 128-byte chunk of postPhoto; while true, any batch in progress on any
     * instance is abandoned and its tasks are marked failed.
     */
    public static boolean INTERRUPTRUNNING = false;

    /**
     * Stays null until getAllSuccessUrl builds it; removePhotoes then prunes entries from that
     * last snapshot.
     */
    HashMap<Uri, String> Uri_Urls = null;

    /**
     * uploadPhotoRealTimeResponse keeps streaming image bytes only while this is true, so a caller
     * must set it before the upload starts; when it is false the method returns after the part
     * headers, and its finally block still hands the task, with no result, to the listener.
     */
    public boolean isUpload = false;

    /**
     * Attempt counter shared by every per-image upload on this instance; it resets to 0 after a
     * pass that ends without an exception, or when the limit of 5 stops the retries.
     */
    private int retryCount = 0;

    String encode = "UTF-8";

    /**
     * Upload state of one image. url is null while pending, empty after a failure, and otherwise
     * holds the address the server returned.
     */
    public static class Task {
        /**
         * Identity used by removePhotoes and as the key in getAllSuccessUrl; duplicate Uris
         * collapse to one map entry.
         */
        public Uri uri;

        public String url;

        /**
         * 图片在界面上的下标
         */
        public Integer position;

        /**
         * POST返回的结果
         */
        public HashMap<String, String> result;

        /**
         * 图片代码，用以后面的操作
         */
        public String code;
    }

    /**
     * Called once a batch has finished, whether it succeeded or failed, while this helper's lock
     * is held.
     */
    public interface OnCompleteListener {
        public void onComplete();
    }

    /**
     * Called from the finally block of each per-image attempt, and also when the retry limit is
     * reached.
     */
    public interface OnCompletedListener {
        public void onCompleted(Task task);
    }

    /**
     * Tasks join mTasks on the caller's thread before the worker starts, so isCompleted reports
     * false at once, because their url is still null.
     */
    public void uploadPhoto(ArrayList<Uri> uri, PtScreenHelper screenHelper) {
        ArrayList<Task> subTasks = new ArrayList<UploadImageHelper.Task>();
        for (Uri u : uri) {
            Task task = new Task();
            task.uri = u;
            DLog.i("tester", "上传之前的URL:" + u.toString());
            subTasks.add(task);
        }
        mTasks.addAll(subTasks);
        // Each call starts its own thread and its own request, so several batches can run at once
        // and each notifies the same listener.
        new Thread() {
            public void run() {
                postPhoto(subTasks, screenHelper);
            };
        }.start();
    }

    /**
     * For every Uri, removes it from the last result map and removes the first task with that Uri;
     * a duplicate Uri in the argument removes one more matching task.
     */
    public synchronized void removePhotoes(ArrayList<Uri> uris) {
        for (Uri uri : uris) {
            if (Uri_Urls != null) {
                Uri_Urls.remove(uri);
            }
            for (Task task : mTasks) {
                if (task.uri.equals(uri)) {
                    mTasks.remove(task);
                    // Leaving the loop right after remove is required, because continuing the
                    // for-each over a modified ArrayList throws ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /**
     * Drains the queue into a Uri-to-url map that includes pending (null) and failed (empty)
     * entries. For example, tasks (a,"u1") and (b,"") give {a:"u1", b:""}. The queue is then
     * cleared and the listener detached, so a second call returns an empty map.
     */
    public HashMap<Uri, String> getAllSuccessUrl() {
        Uri_Urls = new HashMap<Uri, String>();
        for (int i = 0; i < mTasks.size(); i++) {
            Uri_Urls.put(mTasks.get(i).uri, mTasks.get(i).url);
        }
        mTasks.clear();
        mOnCompleteListener = null;
        return Uri_Urls;
    }

    /**
     * True when no task is still pending; failed tasks, whose url is empty, count as finished, and
     * an empty queue is completed.
     */
    public synchronized boolean isCompleted() {
        boolean result = true;
        for (Task task : mTasks) {
            if (task.url == null) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Treats both pending (null) and failed (empty) urls as unsuccessful; an empty queue reports
     * success.
     */
    public synchronized boolean isSuccess() {
        boolean result = true;
        for (Task task : mTasks) {
            if (TextUtils.isEmpty(task.url)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public synchronized void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.mOnCompleteListener = onCompleteListener;
    }

    /**
     * Queues a code check whose outcome goes to listener. If building the request throws, the
     * error is only logged and listener never hears back.
     */
    public synchronized void checkByHttpClient(String vipCode, String passCode,
            RequestListener listener) {
        try {
            HttpPost httpPost = new HttpPost(basicURL);
            setHeader(httpPost);
            httpPost.setHeader("interface", "checkPcCode");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            StringBuilder json = new StringBuilder();
            // Both codes are inserted without quotes, so they must already be valid JSON values;
            // vipCode "123" and passCode "45" give {"code":123,"confirm":45}, and an empty
            // passCode omits the confirm field.
            json.append("{\"code\":");
            json.append(vipCode);
            if (!TextUtils.isEmpty(passCode)) {
                json.append(",\"confirm\":");
                json.append(passCode);
            }
            json.append("}");
            nvps.add(new BasicNameValuePair("jsonArgs", json.toString()));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            RequestEntry requestEntry = new RequestEntry(0, httpPost, 100, null);
            requestEntry.setRequestListener(listener);
            ServiceClient.getInstance().issueRequestEntry(requestEntry);
        } catch (Exception e) {
            DLog.d("ganji", e.getMessage());
        }
    }

    /**
     * Queues deletion of an uploaded image by its URL. Failures while building the request are
     * only logged.
     */
    public synchronized void removeByHttpClient(String urlStr, String vipCode,
            RequestListener listener) {
        try {
            HttpPost httpPost = new HttpPost(basicURL);
            setHeader(httpPost);
            httpPost.setHeader("interface", "delImageByCode");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            StringBuilder json = new StringBuilder();
            // vipCode goes in unquoted and the URL quoted; vipCode "7" and URL "x" give
            // {"code":7,"imageUrl":"x"}.
            json.append("{\"code\":" + vipCode + ",\"imageUrl\":\"" + urlStr + "\"}");
            nvps.add(new BasicNameValuePair("jsonArgs", json.toString()));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            RequestEntry requestEntry = new RequestEntry(0, httpPost, 100, null);
            requestEntry.setRequestListener(listener);
            ServiceClient.getInstance().issueRequestEntry(requestEntry);
        } catch (Exception e) {
            DLog.d("ganji", e.getMessage());
        }
    }

    /**
     * Copies session and client headers from the cached "initPhoneUploadPostData" map. When that
     * map is absent, no headers are added and the request still goes out; SessionId and Token are
     * set only when present, and the other headers are set straight from the map.
     */
    @SuppressWarnings("deprecation")
    private void setHeader(HttpPost post) {
        PostData postData = (PostData) GJDataHelper.get("initPhoneUploadPostData",
                false);
        if (postData != null) {
            post.setHeader("Connection", "Keep-Alive");
            post.setHeader("Charset", "UTF-8");
            post.setHeader("UserId", (String) postData.get("UserId"));
            String value = (String) postData.get("SessionId");
            if (value != null) {
                post.setHeader("SessionId", value);
            }
            value = (String) postData.get("Token");
            if (value != null) {
                post.setHeader("Token", value);
            }
            post.setHeader("customerId", (String) postData.get("customerId"));
            post.setHeader("contentformat", "bin");
            post.setHeader("model", (String) postData.get("model"));
            post.setHeader("clientAgent", (String) postData.get("clientAgent"));
            post.setHeader("mode", "vogin/lc6225");
            post.setHeader("clientTest", (String) postData.get("clientTest"));
            post.setHeader("agency", (String) postData.get("agency"));
            post.setHeader("VersionId", (String) postData.get("VersionId"));
            post.setHeader("GjData-Version", "1.0");
            post.setHeader("ReferUIID", "20");
            post.setHeader("UIID", "3");
        }
    }

    // 图片相关操作
    @SuppressWarnings("deprecation")
    public void uploadPhotoRealTimeResponse(Integer position, Uri uri, String code,
            final Handler mHandler, OnCompletedListener onCompletedListener) {
        // Does network work on the calling thread, and Android rejects that on the main thread.
        // Every call, including each retry, builds a new Task, so the listener gets a different
        // object per attempt.
        Task task = new Task();
        task.position = position;
        task.uri = uri;
        task.code = code;
        // Once five retries have been used, gives up without trying again: hands the bare task to
        // the listener and resets the counter for the next image; this return comes before the
        // try, so the finally block does not run.
        if (retryCount >= 5) {
            if (onCompletedListener != null) {
                onCompletedListener.onCompleted(task);
            }
            retryCount = 0;
            return;
        }
        HttpURLConnection connection = null;
        try {
            // Without a network the whole body is skipped; the finally block still reports the
            // task with no result, and retryCount is reset.
            if (NetworkUtil.isNetworkAvailable(GJApplication.getContext())) {
                /*
                 * 创建各种流
                 */
                PhotoFile photo = HttpHelper.createPhotoFile(task.uri);
                URL url = new URL(basicURL);
                int length = 0;
                PostData postData = (PostData) GJDataHelper
                        .get("initPhoneUploadPostData", false);
                if (postData != null) {
                    connection = HttpHelper.createHttpConnection(url, postData);
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                }
                // This return is inside the try, so the finally block still notifies the listener.
                if (connection == null || photo == null) {
                    return;
                }
                String SeqID = "";
                // The SeqID header is added only when profiling, and it ties the request to the
                // profiling record built later.
                if (GJApplication.ENABLE_PROFILING) {
                    SeqID = DeviceUtil.getUUID();
                    connection.setRequestProperty("SeqID", SeqID);
                }
                /*
                 * 配置header
                 */
                connection.setRequestProperty(ATTR_NAME_INTERFACE, "uploadImageByCode");
                StringBuffer json = new StringBuffer();
                // code is inserted unquoted; code "12" gives {"code":12}.
                json.append("{\"code\":").append(task.code).append("}");
                StringBuilder param = new StringBuilder();
                /** 获取公共参数头部 */
                Map<CharSequence, CharSequence> map = HttpHelper.buildUploadPictureParam(postData);
                Set<Entry<CharSequence, CharSequence>> entrys = map.entrySet();
                // Each common parameter becomes one form-data part: "--" plus the boundary string,
                // a Content-Disposition line, a blank line, the value and CRLF. By the multipart
                // standard, the server can split these parts only if this string matches the
                // boundary the request declares.
                for (Entry<CharSequence, CharSequence> entry : entrys) {
                    param.append("--");
                    param.append("---------------------------7da2137580612");
                    param.append("\r\n");
                    param.append("Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n");
                    param.append(entry.getValue());
                    param.append("\r\n");
                }
                // Start of the timing window used only by the profiling record; it includes
                // opening the output stream.
                long st = SystemClock.uptimeMillis();
                BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
                param.append("--");
                param.append("---------------------------7da2137580612");
                param.append("\r\n");
                param.append("Content-Disposition: form-data; name=\"jsonArgs\"\r\n\r\n");
                param.append(json.toString());
                param.append("\r\n");
                // getBytes uses the platform default charset, while length adds the character
                // count, so length matches the bytes sent only for ASCII text.
                bos.write(param.toString().getBytes());
                length += param.length();
                StringBuilder buffer = new StringBuilder();
                buffer.append("--");
                buffer.append("---------------------------7da2137580612");
                buffer.append("\r\n");
                buffer.append("Content-Disposition: form-data;"
                        + "name=\"" + photo.getFormName() + "\";"
                        + "filename=\"" + photo.getFilname() + "\"\r\n");
                buffer.append("Content-Type: " + photo.getContentType() + "\r\n\r\n");
                bos.write(buffer.toString().getBytes());
                length += buffer.length();
                Uri uri2 = photo.getUri();
                /*
                 * scheme为file的图片按普通文件处理，其余按多媒体库中的图片处理
                 */
                boolean isAlbum = true; // 使用相册还是文件管理器
                // Uris with the file scheme are read as plain files; every other scheme is treated
                // as a media-store entry.
                if (TextUtils.equals(uri2.getScheme(), ContentResolver.SCHEME_FILE)) {
                    isAlbum = false;
                }
                long imageSize = FileUtil.getFileSize(GJApplication.getContext(), uri2,
                        isAlbum ? 1 : 2);
                /*
                 * 图片的扩展名
                 */
                String extname = null;
                /*
                 * 图片压缩质量：影响图片的大小
                 */
                int quality = 0;
                // The extension is taken only for media-store images, so file-scheme images leave
                // extname null and always skip the small-image re-encode below.
                if (!isAlbum) {
                    quality = 80;
                } else {
                    String realPath = FileUtil.getMediaRealPath(GJApplication.getContext(), uri2);
                    extname = realPath.substring(realPath.lastIndexOf(".") + 1);
                    quality = 50;
                }
                InputStream is;
                // 30 * 1024 = 30720 bytes; at or above this size the image is always decoded again
                // and recompressed.
                if (imageSize >= 30 * 1024) {
                    Bitmap bitmap;
                    /*
                     * 原图片读取方式有两种：ContentProvider和文件路径
                     */
                    if (isAlbum) {
                        // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight
                        // and does not load the pixels. Both branches pass the same capped size:
                        // 1200x800 becomes 600x600, and 400x300 stays 400x300.
                        BitmapFactory.Options tempOpts = new BitmapFactory.Options();
                        tempOpts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(FileUtil.getMediaRealPath(
                                GJApplication.getContext(), uri2), tempOpts);
                        int w = tempOpts.outWidth;
                        int h = tempOpts.outHeight;
                        if (w > 600 || h > 600) {
                            bitmap = ThumbnailUtil.scaleBitmap(uri2, photo.getResolver(),
                                    w > 600 ? 600 : w, h > 600 ? 600 : h,
                                    GJApplication.getDensity());
                        } else {
                            bitmap = ThumbnailUtil.scaleBitmap(uri2, photo.getResolver(),
                                    w > 600 ? 600 : w, h > 600 ? 600 : h,
                                    GJApplication.getDensity());
                        }
                    } else {
                        // File-scheme images are scaled to the screen size, capped at 600 per
                        // side.
                        bitmap = ThumbnailUtil.scaleBitmap(uri2,
                                photo.getResolver(),
                                GJApplication.getWidth() > 600 ? 600
                                        : GJApplication.getWidth(), GJApplication.getHeight() > 600 ? 600
                                : GJApplication.getHeight(), GJApplication.getDensity());
                    }
                    try {
                        is = ThumbnailUtil.compressBitmap(bitmap, CompressFormat.JPEG,
                                quality);
                    } catch (Exception e) {
                        DLog.d("ganji", e.getMessage());
                        is = null;
                    }
                } else {
                    // A small image is sent as raw bytes unless it is a media-store image with a
                    // non-jpg extension and a positive size. For example, a 20 KB png from the
                    // gallery is re-encoded as JPEG at 70, while a 20 KB jpg is sent unchanged.
                    if (!(extname != null && !extname.equalsIgnoreCase("jpg")
                            && imageSize < 30 * 1024 && imageSize > 0)) {
                        is = photo.getInputStream();
                    } else {
                        Bitmap bitmap = ThumbnailUtil
                                .scaleBitmap(uri2, photo.getResolver(),
                                        GJApplication.getWidth() > 600 ? 600
                                                : GJApplication.getWidth(), GJApplication
                                                .getHeight() > 600 ? 600 : GJApplication.getHeight(),
                                        GJApplication.getDensity());
                        is = ThumbnailUtil.compressBitmap(bitmap, CompressFormat.JPEG, 70);
                    }
                }
                int used = 0;
                // available() / 1024 is the number of 128-byte chunks in one eighth of the stream.
                // For 81920 bytes that is 80 chunks per step, across 640 chunks; a stream under
                // 1024 bytes gives 0, and then no progress messages are sent.
                int interval = is.available() / 8 / 128;
                int temp = 0;
                int progress = 0;
                if (is != null) {
                    byte[] bs = new byte[128];
                    int b;
                    while ((b = is.read(bs)) != -1) {
                        // Cancelling mid-stream closes both streams and returns, which leaves the
                        // request unfinished.
                        if (!isUpload) {
                            is.close();
                            bos.close();
                            return;
                        }
                        bos.write(bs, 0, b);
                        length += b;
                        temp++;
                        bos.flush();
                        // 每写完约八分之一的数据通知一次上传进度
                        if (interval != 0 && temp % interval == 0) {
                            used += 10;
                            progress = used;
                            if (progress < 80) {
                                mHandler.obtainMessage(50,
                                        task.position.intValue(), progress, uri2)
                                        .sendToTarget();
                            }
                        }
                    }
                    is.close();
                }
                /** 将边界写到输出流中 */
                bos.write(new String("\r\n").getBytes());
                length += 2;
                bos.flush();
                byte[] end = ("-----------------------------7da2137580612" + "--\r\n").getBytes();
                bos.write(end);
                length += end.length;
                bos.flush();
                bos.close();
                // Blocks until the response headers arrive, so st2 - st covers sending the body
                // and waiting for the server.
                connection.getResponseCode();
                long st2 = SystemClock.uptimeMillis();
                // HttpURLConnection throws IOException from getInputStream for status 400 and
                // above; that lands in the IOException catch, which logs and does not retry.
                byte[] data = StreamUtil.readStream(connection.getInputStream());
                // The comma-separated record holds the seq id, version, device id, carrier, a 0,
                // the operation name, request bytes, response bytes, time to headers, total time,
                // city code or -1, network type and MNC.
                if (GJApplication.ENABLE_PROFILING) {
                    StringBuilder parames = new StringBuilder();
                    GJLocationInfo poi = LocManager.getInstance().getLastKnownLocation();
                    parames.append(SeqID).append(",");
                    parames.append(GJApplication.VERSION_NAME).append(",");
                    parames.append(GJApplication.IMEI)
                            .append(",");
                    parames.append(
                            NetworkUtil.getNetworkCarrier(GJApplication.getContext())
                                    .replace(",", " ").replace("|", " ")).append(",");
                    parames.append(0).append(",");
                    parames.append(ATTR_NAME_INTERFACENAME).append(",");
                    parames.append(length).append(",");
                    parames.append(data.length).append(",");
                    parames.append(st2 - st).append(",");
                    parames.append(SystemClock.uptimeMillis() - st).append(",");
                    parames.append(poi == null ? -1 : poi.cityCode).append(",");
                    parames.append(NetworkUtil.getNetworkType2()).append(",");
                    parames.append(LocManager.getMNC());
                }
                // 90 is sent after the body has been read, whether or not it parses.
                mHandler.obtainMessage(50, task.position.intValue(), 90,
                        uri2).sendToTarget();
                // An empty body leaves task.result null, so the listener sees no result.
                if (data != null && data.length != 0) {
                    String resultData = new String(data, "UTF-8");
                    task.result = parser(resultData);
                }
            }
            // Reached after any pass without an exception, including the one where there was no
            // network.
            retryCount = 0;
        } catch (SocketException e) {
            // Retries by calling this method again after the counter goes up. Each nested call
            // also runs its own finally block, so the listener can receive this task more than
            // once.
            if (retryCount < 5) {
                retryCount++;
                uploadPhotoRealTimeResponse(position, uri, code, mHandler, onCompletedListener);
            }
            DLog.e("UploadImageHelper", e);
        } catch (SocketTimeoutException socketTimeoutException) {
            if (retryCount < 5) {
                retryCount++;
                uploadPhotoRealTimeResponse(position, uri, code, mHandler, onCompletedListener);
            }
            DLog.e("UploadImageHelper", socketTimeoutException);
        } catch (ClientProtocolException e) {
            DLog.e("UploadImageHelper", e);
        } catch (IOException e) {
            DLog.e("UploadImageHelper", e);
        } catch (Exception e) {
            DLog.e("UploadImageHelper", e);
        } finally {
            if (onCompletedListener != null) {
                onCompletedListener.onCompleted(task);
            }
            if (connection != null) {
                connection.disconnect();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                DLog.d("ganji", e.getMessage());
            }
        }
    }

    /**
     * Flattens one JSON object into a string map. Null, empty or malformed input returns null.
     * Keys other than "data" keep their value as text, so a nested object becomes its JSON string.
     * A "data" value that looks like an object is parsed recursively and merged, so
     * {"status":0,"data":{"url":"x"}} gives {status:"0", url:"x"}. A "data" array stays under the
     * key "data" as text.
     */
    public HashMap<String, String> parser(String resultData) {
        HashMap<String, String> result = null;
        try {
            if (resultData != null) {
                if (!TextUtils.isEmpty(resultData)) {
                    JSONObject json = new JSONObject(resultData);
                    result = new HashMap<String, String>();
                    @SuppressWarnings("unchecked")
                    Iterator<String> rootIt = json.keys();
                    if (rootIt != null) {
                        while (rootIt.hasNext()) {
                            String key = rootIt.next();
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }
                            if ("data".equals(key)) {
                                String val = json.optString(key);

                                if (val.startsWith("{") && val.endsWith("}")) {
                                    // Merged keys overwrite top-level keys with the same name, or
                                    // are overwritten by them, depending on the order the keys are
                                    // iterated.
                                    result.putAll(parser(val));
                                } else {
                                    result.put(key, val);
                                }
                            } else {
                                result.put(key, json.optString(key));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            DLog.d("ganji", e.getMessage());
        }
        return result;
    }

    // 图片相关操作
    private void postPhoto(ArrayList<Task> subTasks, PtScreenHelper screenHelper) {
        // Sends all subTasks in one multipart request, with headers taken from the cached
        // "initPostData" rather than the per-image map. An empty or null list returns at once and
        // never calls the listener.
        if (subTasks == null || subTasks.size() == 0) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (Task subTask : subTasks) {
            uris.add(subTask.uri);
        }
        try {
            int length = 0;
            ArrayList<String> resultData = new ArrayList<String>();
            // 判断网络
            if (NetworkUtil.isNetworkAvailable(screenHelper.getContext())) {
                /*
                 * 创建各种流
                 */
                URL url = new URL(basicURL);
                HttpURLConnection connection = null;
                PostData postData = (PostData) GJDataHelper.get("initPostData",
                        false);
                if (postData != null) {
                    connection = HttpHelper.createHttpConnection(url, postData);
                }
                // Without cached post data there is no connection; the tasks are marked failed and
                // the listener is notified.
                if (connection == null) {
                    markFailed(subTasks);
                    return;
                }
                String SeqID = "";
                if (GJApplication.ENABLE_PROFILING) {
                    SeqID = DeviceUtil.getUUID();
                    connection.setRequestProperty("SeqID", SeqID);
                }
                /*
                 * 配置header
                 */
                connection.setRequestProperty(ATTR_NAME_INTERFACE, ATTR_NAME_INTERFACENAME);
                StringBuffer json = new StringBuffer();
                // Tells the server how many image parts follow; three Uris give {"imageCount":3}.
                json.append("{\"imageCount\":").append(uris.size()).append("}");
                ArrayList<PhotoFile> photos = HttpHelper.createPhotoFiles(uris);
                /*
                 * 公共头部参数
                 */
                StringBuilder parames = new StringBuilder();
                Map<CharSequence, CharSequence> map = HttpHelper.buildUploadPictureParam(postData);
                Set<Entry<CharSequence, CharSequence>> entrys = map.entrySet();
                for (Entry<CharSequence, CharSequence> entry : entrys) {
                    parames.append("--");
                    parames.append("---------------------------7da2137580612");
                    parames.append("\r\n");
                    parames.append("Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n");
                    parames.append(entry.getValue());
                    parames.append("\r\n");
                }
                long st = SystemClock.uptimeMillis();
                BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
                /*
                 * 接口的json参数
                 */
                parames.append("--");
                parames.append("---------------------------7da2137580612");
                parames.append("\r\n");
                parames.append("Content-Disposition: form-data; name=\"jsonArgs\"\r\n\r\n");
                parames.append(json.toString());
                parames.append("\r\n");
                bos.write(parames.toString().getBytes());
                length += parames.length();
                /*
                 * 图片的扩展名，在多张图片之间沿用
                 */
                String extname = null;
                for (PhotoFile photo : photos) {
                    StringBuilder buffer = new StringBuilder();
                    buffer.append("--");
                    buffer.append("---------------------------7da2137580612");
                    buffer.append("\r\n");
                    buffer.append("Content-Disposition: form-data;"
                            + "name=\"" + photo.getFormName() + "\";"
                            + "filename=\"" + photo.getFilname() + "\"\r\n");
                    buffer.append("Content-Type: " + photo.getContentType() + "\r\n\r\n");
                    bos.write(buffer.toString().getBytes());
                    length += buffer.length();
                    Uri uri2 = photo.getUri();
                    /*
                     * scheme为file的图片按普通文件处理，其余按多媒体库中的图片处理
                     */
                    boolean isAlbum = true;// 使用相册还是文件管理器
                    if (TextUtils.equals(uri2.getScheme(), ContentResolver.SCHEME_FILE)) {
                        isAlbum = false;
                    }
                    long imageSize = FileUtil.getFileSize(screenHelper.getContext(), uri2,
                            isAlbum ? 1 : 2);
                    /*
                     * 图片压缩质量：影响图片的大小
                     */
                    int quality = 0;
                    if (!isAlbum) {
                        quality = 80;
                    } else {
                        String realPath = FileUtil.getMediaRealPath(screenHelper.getContext(), uri2);
                        extname = realPath.substring(realPath.lastIndexOf(".") + 1);
                        quality = 50;
                    }
                    InputStream is;
                    // Same 30720-byte threshold and 600-per-side caps as the per-image path, but
                    // the sizes come from screenHelper instead of the application.
                    if (imageSize >= 30 * 1024) {
                        Bitmap bitmap;
                        /*
                         * 原图片读取方式有两种：ContentProvider和文件路径
                         */
                        if (isAlbum) {
                            BitmapFactory.Options tempOpts = new BitmapFactory.Options();
                            tempOpts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(FileUtil.getMediaRealPath(
                                    screenHelper.getContext(), uri2), tempOpts);
                            int w = tempOpts.outWidth;
                            int h = tempOpts.outHeight;
                            if (w > 600 || h > 600) {
                                bitmap = ThumbnailUtil.scaleBitmap(uri2, photo.getResolver(),
                                        w > 600 ? 600 : w, h > 600 ? 600 : h,
                                        screenHelper.getDisplayDensity());
                            } else {
                                bitmap = ThumbnailUtil.scaleBitmap(uri2, photo.getResolver(),
                                        w > 600 ? 600 : w,
                                        h > 600 ? 600 : h, screenHelper.getDisplayDensity());
                            }
                        } else {
                            bitmap = ThumbnailUtil.scaleBitmap(uri2,
                                    photo.getResolver(),
                                    screenHelper.getScreenWidth() > 600 ? 600
                                            : screenHelper.getScreenWidth(),
                                    screenHelper.getScreenHeight() > 600 ? 600
                                            : screenHelper.getScreenHeight(),
                                    screenHelper.getDisplayDensity());
                        }
                        try {
                            is = ThumbnailUtil.compressBitmap(bitmap, CompressFormat.JPEG, quality);
                        } catch (Exception e) {
                            DLog.d("ganji", e.getMessage());
                            is = null;
                        }
                    } else {
                        // Same test as the per-image path with the branches swapped: only a small,
                        // positive-size, non-jpg media-store image (or one that inherited such an
                        // extension) is re-encoded at quality 70.
                        if (extname != null && !extname.equalsIgnoreCase("jpg")
                                && imageSize < 30 * 1024 && imageSize > 0) {
                            quality = 70;
                            Bitmap bitmap = ThumbnailUtil.scaleBitmap(uri2, photo.getResolver(),
                                    screenHelper.getScreenWidth() > 600 ? 600
                                            : screenHelper.getScreenWidth(),
                                    screenHelper.getScreenHeight() > 600 ? 600
                                            : screenHelper.getScreenHeight(),
                                    screenHelper.getDisplayDensity());
                            is = ThumbnailUtil.compressBitmap(bitmap, CompressFormat.JPEG, quality);
                        } else {
                            is = photo.getInputStream();
                        }
                    }
                    if (is != null) {
                        byte[] bs = new byte[128];
                        int b;
                        while ((b = is.read(bs)) != -1) {
                            // Cancelling drops the whole batch: the streams and connection close,
                            // postSuccess is cleared and every pending task is marked failed.
                            if (INTERRUPTRUNNING) {
                                is.close();
                                bos.close();
                                connection.disconnect();
                                postSuccess = false;
                                markFailed(subTasks);
                                return;
                            }
                            bos.write(bs, 0, b);
                            length += b;
                            bos.flush();
                        }
                        is.close();
                    }
                    /** 将边界写到输出流中 */
                    bos.write(new String("\r\n").getBytes());
                    length += 2;
                    bos.flush();
                }

                // A single closing delimiter ends the whole body after the last image.
                byte[] end = ("-----------------------------7da2137580612" + "--\r\n").getBytes();
                bos.write(end);
                length += end.length;
                bos.flush();
                bos.close();
                connection.getResponseCode();
                long st2 = SystemClock.uptimeMillis();
                byte[] data = StreamUtil.readStream(connection.getInputStream());
                if (GJApplication.ENABLE_PROFILING) {
                    StringBuilder sb = new StringBuilder();
                    GJLocationInfo poi = LocManager.getInstance().getLastKnownLocation();
                    sb.append(SeqID).append(",");
                    sb.append(GJApplication.VERSION_NAME).append(",");
                    sb.append(GJApplication.IMEI)
                            .append(",");
                    sb.append(
                            NetworkUtil.getNetworkCarrier(GJApplication.getContext())
                                    .replace(",", " ").replace("|", " ")).append(",");
                    sb.append(0).append(",");
                    sb.append(ATTR_NAME_INTERFACENAME).append(",");
                    sb.append(length).append(",");
                    sb.append(data.length).append(",");
                    sb.append(st2 - st).append(",");
                    sb.append(SystemClock.uptimeMillis() - st).append(",");
                    sb.append(poi == null ? -1 : poi.cityCode).append(",");
                    sb.append(NetworkUtil.getNetworkType2()).append(",");
                    sb.append(LocManager.getMNC());
                }

                if (data != null && data.length != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(data, "UTF-8"));
                        // A missing status reads as -1 and counts as failure; only 0 means
                        // success.
                        int statusCode = jsonObject.optInt("status", -1);
                        if (statusCode == 0) {
                            JSONArray jArray = jsonObject.getJSONArray("data");
                            for (int idx = 0; idx < jArray.length(); idx++) {
                                // The cast needs string elements; any other element throws
                                // ClassCastException, which the outer catch turns into markFailed.
                                String imgUrl = (String) jArray.get(idx);
                                DLog.i("tester", "成功后的Url:" + imgUrl);
                                resultData.add(imgUrl);
                                // postSuccess is static, so the last batch to finish on any
                                // instance sets it.
                                postSuccess = true;
                            }
                        } else {
                            jsonObject.optString("errMessage");
                            jsonObject.optString("errDetail");
                            postSuccess = false;
                        }
                    } catch (JSONException e) {
                        DLog.d("ganji", e.getMessage());
                    }
                } else {
                    postSuccess = false;
                }
                connection.disconnect();
            }
            // Holding the lock keeps isCompleted and isSuccess from seeing half-assigned urls.
            // URLs go to tasks by position, i-th URL to i-th task; if fewer URLs come back than
            // tasks, the rest keep a null url, and if more come back, get throws and the outer
            // catch marks the remaining tasks failed.
            synchronized (this) {
                if (resultData.size() == 0) {
                    for (Task subTask : subTasks) {
                        subTask.url = "";
                    }
                } else {
                    DLog.i("上传的图片地址", resultData.toString());
                    for (int idx = 0; idx < resultData.size(); idx++) {
                        Uri u = subTasks.get(idx).uri;
                        subTasks.get(idx).url = resultData.get(idx);
                    }
                }
                // The listener runs while the lock is held, so it can call the synchronized
                // getters here on the same thread.
                if (mOnCompleteListener != null) {
                    mOnCompleteListener.onComplete();
                }
            }
        } catch (Exception e) {
            DLog.e("UploadImageHelper", e);
            // Reached even after URLs were assigned; markFailed only fills null urls, so those
            // URLs are kept.
            markFailed(subTasks);
        }
    }

    /**
     * Sets every still-pending url to empty while keeping URLs already assigned, then notifies the
     * listener under the lock.
     */
    private synchronized void markFailed(ArrayList<Task> subTasks) {
        for (Task subTask : subTasks) {
            if (subTask.url == null) {
                subTask.url = "";
            }
        }
        if (mOnCompleteListener != null) {
            mOnCompleteListener.onComplete();
        }
    }

}

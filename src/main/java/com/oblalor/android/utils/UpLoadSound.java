/*
 * Uploads one image or audio payload, from a file path or an open stream, to the service base URL
 * as a hand-built multipart/form-data POST on a new background thread. Each uploadFile call starts
 * a thread that runs upload. upload checks the network, opens a connection from the common fields
 * built by createPost, and writes the form fields, a jsonArgs part and the file part header. It
 * then streams the bytes through writeFileDataToServer and reads the answer in getResponse. The
 * listener hears the outcome through onComplete or onFailed and gets percentage updates while
 * bytes are written, all on the upload thread.
 */
package com.oblalor.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;

import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.DeviceUtil;
import com.oblalor.android.lib.util.NetworkUtil;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadSound {

    public static final String        TAG                      = "UploadSound";

    /**
     * MIME types a caller can pass as contentType; the value is written verbatim into the file
     * part's Content-Type header.
     */
    public static final String        SOUND_TYPE               = "audio/amr";
    public static final String        IMAGE_TYPE               = "image/jpeg";

    
    /**
     * Request header name whose value, the interface name below, is set on every upload connection
     * alongside the form data.
     */
    private static final String       ATTR_NAME_INTERFACE      = "interface";
    /** 接口名*/
    private static final String       ATTR_NAME_INTERFACENAME  = "UploadImages";

    /** 缓冲区 */
    private static final int          BUFFER_SIZE              = 1024;

    /** 请求超时时间 */
    private static final int          CONNECT_TIMEOUT          = 15000;
    

    /**
     * Upload callbacks; they are invoked from the background upload thread, so a listener that
     * touches UI has to hand off to the main thread itself.
     */
    public interface UpLoadListener {
        /**
         * Receives the data string of a JSON response whose status is 0.
         */
        void onComplete(String fileName);

        void onFailed();

        /**
         * Receives a whole-number percentage, called once per buffer written.
         */
        void uploadProgress(int progress);
    }

    /** 创建一次消息发送 */
    private static PostData createPost() {
        // Collects the common request fields. customerId and UserId are always added, while each
        // resource or application value is added only when non-null, so a missing one is omitted
        // rather than sent empty.
        Context context = GJApplication.getContext();
        Resources res = context.getResources();
        String model = res.getString(R.string.model);
        String clientAgent = GJApplication.getClientAgent();
        String clientTest = res.getString(R.string.clientTest);
        String agency = GJApplication.getAgencyID();
        String versionId = res.getString(R.string.versionId);
        PostData post = new PostData();
        post.put("customerId", GJApplication.CUSTOMER_ID);

        if (model != null) {
            post.put("model", model);
        }
        if (clientAgent != null) {
            post.put("clientAgent", clientAgent);
        }
        if (clientTest != null) {
            post.put("clientTest", clientTest);
        }
        if (agency != null) {
            post.put("agency", agency);
        }
        if (versionId != null) {
            post.put("VersionId", versionId);
        }

        post.put("UserId", GJDataHelper.getUUID(context));

        return post;
    }
    
    /**
     * Runs upload for a file on disk on a new thread and returns at once. Any protocol, I/O or
     * JSON exception ends the upload with onFailed, and a null listener is allowed.
     */
    public static void uploadFile(final String filePath,final UpLoadListener listener,final String contentType) {
        new Thread() {
            @Override
            public void run() {
                try {
                    upload(filePath, listener, contentType,null);
                } catch (ProtocolException e) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    e.printStackTrace();
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        }.start();

    }
    
    
    /**
     * Same as the path variant but reads from a caller-supplied stream, which is read to its end
     * and closed. The file part then gets a fixed filename.
     */
    public static void uploadFile(final InputStream inputStream,
            final UpLoadListener listener,final String contentType) {
        new Thread() {
            @Override
            public void run() {
                try {
                    upload(null, listener, contentType,inputStream);
                } catch (ProtocolException e) {
                    if (listener != null){
                        listener.onFailed();
                    }               
                    e.printStackTrace();
                } catch (IOException e) {
                    if (listener != null){
                        listener.onFailed();
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    if (listener != null){
                        listener.onFailed();
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static void upload(final String filePath,
            final UpLoadListener listener,String contentType,final InputStream inputStream) throws ProtocolException, IOException, JSONException {
        
        // Without a network, fails through the listener and returns before any connection is
        // opened.
        if (!NetworkUtil.isNetworkAvailable(GJApplication.getContext())){
            if(listener!=null){
                listener.onFailed();
            }
            return ;
        }
        DLog.d(TAG, "upload url :" + ServiceProtocolBasic.NEW_BASE_URL);
        URL url = new URL(ServiceProtocolBasic.NEW_BASE_URL);
        DLog.d(TAG, "upload host :" + url.getHost());
        HttpURLConnection connection = null;
        // The same post fields are handed to the connection factory and, below, to
        // buildUploadPictureParam, whose map becomes the form-data text parts.
        PostData post = createPost();
        if (post != null) {
            connection = HttpHelper.createHttpConnection(url, post);
        }

        // With profiling enabled, tags the request with a SeqID header taken from
        // DeviceUtil.getUUID.
        if (GJApplication.ENABLE_PROFILING) {
            connection.setRequestProperty("SeqID", DeviceUtil.getUUID());
        }
        
        DLog.d(TAG, "http connection");
        
        // Headers have to be set before the output stream is opened below, since HttpURLConnection
        // rejects request property changes once connected.
        connection.setRequestProperty(ATTR_NAME_INTERFACE, ATTR_NAME_INTERFACENAME);

        // -------------------------------form-data
        // context--------------------
        StringBuffer jsonArgs = new StringBuffer().append("{");
        // The jsonArgs part always declares one image, matching the single file part written
        // below.
        jsonArgs.append("\"imageCount\":").append(1);
        jsonArgs.append("}");

        StringBuilder paramsBuilder = new StringBuilder();
        Map<CharSequence, CharSequence> maps = HttpHelper.buildUploadPictureParam(post);

        // Multipart boundary token; each part starts with two dashes plus this token and CRLF. The
        // closing delimiter in writeFileDataToServer repeats the token as a literal, so both have
        // to change together.
        String boundary = "---------------------------7da2137580612";

        // Each parameter becomes a text part: delimiter line, a Content-Disposition naming the
        // key, a blank line, then the value and CRLF; keys and values are not escaped.
        for (Map.Entry<CharSequence, CharSequence> entry : maps.entrySet()) {
            paramsBuilder.append("--").append(boundary).append("\r\n");
            paramsBuilder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
            paramsBuilder.append(entry.getValue()).append("\r\n");
        }
        
        
        long beginTime = SystemClock.uptimeMillis();
        // Everything written from here is buffered; writeFileDataToServer flushes it and closes
        // the stream, which ends the request body.
        BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
        // for post data start
        StringBuilder post_time_data_sb = new StringBuilder();
        post_time_data_sb.append(paramsBuilder.toString()).append("--");
        post_time_data_sb.append(boundary).append("\r\n");
        post_time_data_sb.append("Content-Disposition: form-data; name=\"jsonArgs\"\r\n\r\n");
        post_time_data_sb.append(jsonArgs.toString()).append("\r\n");
      
            // getBytes uses the platform default charset, so non-ASCII parameter values are sent
            // in that encoding.
            byte[] post_data = post_time_data_sb.toString().getBytes();
            bos.write(post_data);
            
            
            // ----------for upload start ---------------------------------
            StringBuilder imageTyoe = new StringBuilder();
            imageTyoe.append("--").append(boundary).append("\r\n");
            // With a path, the whole path string is sent as the filename; for a stream the name is
            // fixed to my.jpeg whatever contentType is.
            if(filePath!=null){
                imageTyoe.append("Content-Disposition: form-data;name=\"image\"" + ";filename=\"" + filePath + "\"\r\n");
            } else {
                imageTyoe.append("Content-Disposition: form-data;name=\"image\"" + ";filename=\"my.jpeg\"\r\n");
            } 
            imageTyoe.append("Content-Type: " + contentType + "\r\n\r\n");
            bos.write(imageTyoe.toString().getBytes());
            // ---------for upload end-------------------------------
            DLog.d(TAG,"write header");
            // Only one source is used: filePath if given, else inputStream. A null stream writes
            // no file bytes but still closes the body.
            if(filePath!=null){
                writeFileDataToServer(bos, filePath,listener);
            } else {
                writeFileDataToServer(bos, inputStream,listener);
            }
            DLog.d(TAG,"after write file");
            // The response is read only after the body stream has been closed. Its returned file
            // name is dropped here, so the outcome reaches the caller only through the listener.
            getResponse(connection,listener);
    }
    
    /**
     * Opens the file and delegates to the stream variant, which reads and closes it; a missing
     * file throws FileNotFoundException, which the thread wrapper turns into onFailed.
     */
    private static void writeFileDataToServer(final OutputStream os,final  String filepath,final UpLoadListener listener) throws IOException{
        File f = new File(filepath);
        
        InputStream is = new FileInputStream(f);
        writeFileDataToServer(os, is, listener);
    }
    
    /**
     * Converts bytes sent to a percentage with float math and truncates, e.g. 1000 of 3000 gives
     * 33.33, reported as 33.
     */
    private static void notifyUploadProgress(final int streamLength,final int uploaded,final UpLoadListener listener){
        int progress =(int) (((float)uploaded / (float)streamLength)*100F);
        if(listener!=null){
            listener.uploadProgress(progress);
        }
    }
    
    /**
     * Copies the stream in BUFFER_SIZE chunks, flushing and reporting progress after each.
     * Afterwards it ends the file part with CRLF, writes the closing multipart delimiter and
     * closes the output stream.
     */
    private static void writeFileDataToServer(final OutputStream os,final  InputStream is,final UpLoadListener listener) throws IOException{
        byte[] buffer = new byte[BUFFER_SIZE];
        int count = 0;
        int uploaded = 0;
        int streamLenth = 0;
        
        if (!(is == null)) {
            // available() is taken once as the total length before reading; for a file stream it
            // is the remaining file size, so progress reaches 100 on the last chunk.
            streamLenth = is.available();
            while ((count = is.read(buffer)) != -1) {
                uploaded = uploaded + count;
                notifyUploadProgress(streamLenth, uploaded, listener);
                os.write(buffer, 0, count);
                os.flush();
            }
            is.close();
        }

        os.write("\r\n".getBytes());
        os.flush();
        // Closing delimiter with the trailing two dashes that mark the last part, hard-coded here
        // rather than taken from the boundary variable in upload.
        os.write("-----------------------------7da2137580612--\r\n".getBytes());
        os.flush();

        // Closing the stream completes the request body; the response is read only after this.
        os.close();

    }
   
    /**
     * Handles only HTTP 200 as a possible success: the body is parsed as UTF-8 JSON, and status 0
     * passes its data string to onComplete while any other status calls onFailed. An empty 200
     * body returns null without calling the listener. Any other HTTP code calls onFailed and
     * returns null.
     */
    private static String getResponse(final HttpURLConnection huc,final UpLoadListener listener) throws IOException, JSONException{
      
        if(huc.getResponseCode() == HttpURLConnection.HTTP_OK){
            InputStream is = huc.getInputStream();
             
            byte[] rep = StreamUtil.readStream(is);
            if(rep.length==0||rep==null){
                huc.disconnect();
                return null;
            }
          
            JSONObject responseObj = new JSONObject(new String(rep,"UTF-8"));
            // getInt throws JSONException when status is missing or not numeric, which the upload
            // thread turns into onFailed.
            int status = responseObj.getInt("status");
            String fileName = null;
            if(status==0){          
                // optString yields an empty string rather than null when data is absent, so
                // onComplete can receive an empty name.
                fileName = responseObj.optString("data");
                if(listener!=null){
                    listener.onComplete(fileName);
                }
            } else {                
                if(listener!=null){
                    listener.onFailed();
                }
            }
            huc.disconnect();
            return fileName;
        } else {
            if(listener!=null){
                listener.onFailed();
            }
            return null;
        }
        
    }
    
}

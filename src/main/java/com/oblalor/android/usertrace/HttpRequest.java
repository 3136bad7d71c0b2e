/*
 * Sends one HTTP request that carries client-identifying headers and returns only its status code,
 * and gives two ways to GZIP-compress data. A null parameter list makes a GET; otherwise the
 * parameters are sent as a UTF-8 form-encoded POST. Every exception or error raised while building
 * or running the request is swallowed, so callers see -1 instead of a failure. gzip likewise
 * swallows I/O errors and returns whatever bytes were written.
 */
package com.oblalor.android.usertrace;

import android.content.Context;

import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.lib.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpRequest {

    public static int httpRequest(Context context, String url, List<NameValuePair> params) {
        // Stays -1 when execution throws or yields no response; any real status, including 4xx and
        // 5xx, is passed through unchanged.
        int code = -1;
        HttpClient httpClient = new DefaultHttpClient();
        NetworkUtil.setupNetwork(context, httpClient);
        // Only the connect phase is bounded here, at 30 × 1000 = 30000 ms.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
        try {
            HttpUriRequest request;
            if (params == null) {
                request = new HttpGet(url);
            } else {
                HttpPost httpPost = new HttpPost(url);
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                httpPost.setEntity(entity);
                request = httpPost;
            }
            request.addHeader("clientAgent", GJApplication.getClientAgent());
            request.addHeader("model", context.getResources().getString(R.string.model));
            request.addHeader("versionId", context.getResources().getString(R.string.versionId));
            request.addHeader("customerId", GJApplication.CUSTOMER_ID);
            String uuid = GJDataHelper.getUUID(context);
            // userId and agency are added only when non-null and non-empty, while the other four
            // headers go on every request.
            if (uuid != null && uuid.length() > 0) {
                request.addHeader("userId", uuid);
            }
            String agency = GJApplication.getAgencyID();
            if (agency != null && agency.length() > 0) {
                request.addHeader("agency", agency);
            }
            HttpResponse response = httpClient.execute(request);
            if (response != null) {
                code = response.getStatusLine().getStatusCode();
            }
        } catch (Exception e) {
        } catch (Throwable e) {
        }

        return code;
    }


    /**
     * Compresses the UTF-8 bytes of the given string with GZIP.
     */
    public static byte[] gzip(String content) {
        // The buffer is read only after the finally block closes the GZIP stream, so the trailer
        // is included; a null content throws NullPointerException, which is not caught.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                }
            }
        }
        return bos.toByteArray();
    }

    /**
     * Wraps an entity so that its body is compressed as it is written to the connection.
     */
    static class GzipWrapper extends HttpEntityWrapper {
        public GzipWrapper(HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            super.writeTo(gzip);
            // finish() writes the GZIP trailer without closing the caller's stream, which close()
            // would also do.
            gzip.finish();
        }
    }
}

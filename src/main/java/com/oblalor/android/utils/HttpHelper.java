/*
 * Builds the parts of a post upload to the server and reads the server's reply. createHttpHeader
 * and createHttpConnection set the same fixed protocol headers, plus per-user headers copied from
 * a PostData. The first returns an Apache HttpPost declared as form-urlencoded; the second returns
 * a POST HttpURLConnection declared as multipart/form-data with BOUNDARY. createPhotoFiles and
 * createPhotoFile wrap image Uris as PhotoFile parts named by createImageNames.
 * buildUploadPictureParam picks the upload form fields from PostData and from the static
 * ReleaseInformation fields. parserJSON writes PostId and PostName from the reply back into the
 * PostData.
 */
package com.oblalor.android.utils;

import android.content.ContentResolver;
import android.net.Uri;

import com.oblalor.android.ClientApplication;
import com.oblalor.android.GJApplication;
import com.oblalor.android.data.datamode.IData;
import com.oblalor.android.data.datamodel.ReleaseInformation;
import com.oblalor.android.lib.util.NetworkUtil;
import com.oblalor.android.lib.util.StringUtil;
import com.oblalor.util.PhotoFile;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP操作助手
 */
public final class HttpHelper {

    /**
     * Header常量：Connection
     */
    public static final String ATTR_NAME_CONNECTION = "Connection";

    /**
     * Header常量：Charset
     */
    public static final String ATTR_NAME_CHARSET = "Charset";

    /**
     * Header常量：Content-Type
     */
    public static final String ATTR_NAME_CONTENT_TYPE = "Content-Type";

    /**
     * 常量值：Keep-Alive
     */
    public static final String ATTR_VALUE_KEEP_ALIVE = "Keep-Alive";

    /**
     * 常量值：UTF-8
     */
    public static final String ATTR_VALUE_UTF_8 = "UTF-8";

    /**
     * 常量值：BIN
     */
    public static final String ATTR_VALUE_BIN = "bin";

    /**
     * 常量值：vogin/lc6225
     */
    public static final String ATTR_VALUE_VOGIN_LC6225 = "vogin/lc6225";

    /**
     * 常量值：application/x-www-form-urlencoded
     */
    public static final String ATTR_VALUE_APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

    /**
     * Header常量：contentformat
     */
    public static final String ATTR_NAME_CONTENTFORMAT = "contentformat";

    /**
     * Header常量：mode
     */
    public static final String ATTR_NAME_MODE = "mode";

    /**
     * 数字值：1.0
     */
    public static final String NUMBER_GJDATAVERSION = "1.0";

    /**
     * Header常量：GjData-Version
     */
    public static final String ATTR_NAME_GJDATA_VERSION = "GjData-Version";

    /**
     * Header常量：UserId
     */
    public static final String ATTR_NAME_USERID = "UserId";

    /**
     * Header常量：SessionId
     */
    public static final String ATTR_NAME_SESSIONID = "SessionId";

    /**
     * Header常量：Token
     */
    public static final String ATTR_NAME_TOKEN = "Token";

    /**
     * Header常量：customerId
     */
    public static final String ATTR_NAME_CUSTOMERID = "customerId";

    /**
     * Header常量：VersionId
     */
    public static final String ATTR_NAME_VERSIONID = "VersionId";

    /**
     * Header常量：model
     */
    public static final String ATTR_NAME_MODEL = "model";

    /**
     * Header常量：UIID
     */
    public static final String ATTR_NAME_UIID = "UIID";

    /**
     * Header常量：clientAgent
     */
    public static final String ATTR_NAME_CLIENTAGENT = "clientAgent";

    /**
     * Header常量：clientTest
     */
    public static final String ATTR_NAME_CLIENTTEST = "clientTest";

    /**
     * Header常量：agency
     */
    public static final String ATTR_NAME_AGENCY = "agency";

    /**
     * 数字值：20
     */
    public static final String NUMBER_REFER_UUID = "20";

    /**
     * Header常量：ReferUIID
     */
    public static final String ATTR_NAME_REFERUIID = "ReferUIID";

    /**
     * 数字值：3
     */
    public static final String NUMBER_UIID = "3";

    /**
     * 发贴的内容中的常量值：Message
     */
    public static final String ATTR_NAME_MESSAGE = "Message";

    /**
     * 发贴的内容中的常量值：Code
     */
    public static final String ATTR_NAME_CODE = "Code";

    /**
     * 发贴的内容中的常量值：PostId
     */
    public static final String ATTR_NAME_POSTID = "PostId";

    /**
     * 发贴的内容中的常量值：PostName
     */
    public static final String ATTR_NAME_POSTNAME = "PostName";

    /**
     * 发贴的内容中的常量值：NewPost
     */
    public static final String ATTR_NAME_NEWPOST = "NewPost";

    /**
     * 发贴的内容中的常量值：Detail
     */
    public static final String ATTR_NAME_DETAIL = "Detail";
    /**
     * Form field keys from here down are the lowercase or underscore spellings used in request
     * bodies, not the header names above. Several of them differ from a header constant only in
     * case.
     */
    public static final String ATTR_NAME_POSTSESSIONID = "post_session_id";
    public static final String ATTR_NAME_BRANDID = "minor_category";
    public static final String ATTR_NAME_DISTRICTID = "district_id";
    public static final String ATTR_NAME_HUXING_SHI = "huxing_shi";
    public static final String ATTR_NAME_HUXING_TING = "huxing_ting";
    public static final String ATTR_NAME_HUXING_WEI = "huxing_wei";
    public static final String ATTR_NAME_ISLOGIN = "isLogin";
    public static final String ATTR_NAME_LICENSE_MATH = "license_math";
    public static final String ATTR_NAME_LICENSE_YEAR = "license_year";
    public static final String ATTR_NAME_LOGINID = "login_id";
    /**
     * LoginName and loginName below differ only in case. HashMap keys are case-sensitive, so both
     * can sit in one map as separate entries.
     */
    public static final String ATTR_NAME_LOGINNAME = "LoginName";
    public static final String ATTR_NAME_LOGINNAME2 = "loginName";
    public static final String ATTR_NAME_MAJORCATEGORYSCRIPTINDEX = "major_category_script_index";
    public static final String ATTR_NAME_PG = "pg";
    public static final String ATTR_NAME_PI = "pi";
    public static final String ATTR_NAME_PUID = "puid";
    /**
     * ATTR_NAME_SERIESID and ATTR_NAME_TAGID share the key "tag". Putting both into one map keeps
     * only the value written last.
     */
    public static final String ATTR_NAME_SERIESID = "tag";
    /**
     * The body key is sessionId, while the header key is SessionId; servers matching by exact text
     * see them as different names.
     */
    public static final String ATTR_NAME_SESSIONID2 = "sessionId";
    public static final String ATTR_NAME_STREETID = "street_id";
    public static final String ATTR_NAME_TAGID = "tag";
    public static final String ATTR_NAME_TAGS = "tags";
    public static final String ATTR_NAME_TYPEID = "car_id";
    public static final String ATTR_NAME_UP = "up";
    public static final String ATTR_NAME_UPDATE = "update";
    public static final String ATTR_NAME_USER_ID = "user_id";
    /**
     * The body key is versionId; the header ATTR_NAME_VERSIONID is spelled VersionId.
     */
    public static final String ATTR_NAME_VERSIONID2 = "versionId";
    public static final String ATTR_NAME_XIAOQUID = "xiaoqu_id";
    /**
     * 私有的构造函数，只有此类的内部函数才有资格访问
     */
    private HttpHelper() {
    }

    /**
     * 发贴数据处理函数
     * 
     * @param url 到指定服务器的url
     * @param clientPostData 要发送的数据
     * @return HttpPost的实例
     */
    public static HttpPost createHttpHeader(final String url, final PostData clientPostData) {
        // 指定域名
        HttpPost httpPost = new HttpPost(url);
        // 以下代码为http header的内容
        // 1、保持Keep-alive
        httpPost.setHeader(ATTR_NAME_CONNECTION, ATTR_VALUE_KEEP_ALIVE);
        // 2、指定字符集为UTF-8
        httpPost.setHeader(ATTR_NAME_CHARSET, ATTR_VALUE_UTF_8);
        // 3、指定Content-Type
        httpPost.setHeader(ATTR_NAME_CONTENT_TYPE, ATTR_VALUE_APPLICATION_X_WWW_FORM_URLENCODED);
        // 4、指定contentformat
        httpPost.setHeader(ATTR_NAME_CONTENTFORMAT, ATTR_VALUE_BIN);
        // 5、指定mode
        httpPost.setHeader(ATTR_NAME_MODE, ATTR_VALUE_VOGIN_LC6225);
        // 6、指定GjData-Version
        httpPost.setHeader(ATTR_NAME_GJDATA_VERSION, NUMBER_GJDATAVERSION);
        // 7、指定ReferUIID
        httpPost.setHeader(ATTR_NAME_REFERUIID, NUMBER_REFER_UUID);
        // 8、指定UIID
        httpPost.setHeader(ATTR_NAME_UIID, NUMBER_UIID);
        // 9、指定UserId
        httpPost.setHeader(ATTR_NAME_USERID, (String) clientPostData.get(ATTR_NAME_USERID));
        // 10、指定SessionId
        httpPost.setHeader(ATTR_NAME_SESSIONID, (String) clientPostData.get(ATTR_NAME_SESSIONID));
        // 11、指定Token
        httpPost.setHeader(ATTR_NAME_TOKEN, (String) clientPostData.get(ATTR_NAME_TOKEN));
        // 12、指定customerId
        httpPost.setHeader(ATTR_NAME_CUSTOMERID, (String) clientPostData.get(ATTR_NAME_CUSTOMERID));
        // 13、指定model
        httpPost.setHeader(ATTR_NAME_MODEL, (String) clientPostData.get(ATTR_NAME_MODEL));
        // 14、指定clientAgent
        httpPost.setHeader(ATTR_NAME_CLIENTAGENT, (String) clientPostData.get(ATTR_NAME_CLIENTAGENT));
        // 15、指定clientTest
        httpPost.setHeader(ATTR_NAME_CLIENTTEST, (String) clientPostData.get(ATTR_NAME_CLIENTTEST));
        // 16、指定agency
        httpPost.setHeader(ATTR_NAME_AGENCY, (String) clientPostData.get(ATTR_NAME_AGENCY));
        // 17、指定VersionId
        httpPost.setHeader(ATTR_NAME_VERSIONID, (String) clientPostData.get(ATTR_NAME_VERSIONID));
        // 返回Http Header
        return httpPost;
    }

    /** The Constant HTTP_POST. */
    public static final String HTTP_POST = "POST";

    /**
     * Header：连接超时
     */
    public static final int CONNECT_TIMEOUT = 5000;

    /**
     * Header的内容中用于分隔的字串
     */
    public static final String BOUNDARY = "---------------------------7da2137580612";

    /**
     * Content-Type中boundary的前缀
     */
    public static final String BOUNDARY_TEXT = ";boundary=";

    /**
     * The Constant ENDLINE.
     */
    public static final String ENDLINE = "-----------------------------7da2137580612--\r\n";

    /**
     * MIME类型：multipart/form-data
     */
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * MIME类型：image/jpeg
     */
    public static final String MIME_TYPE_IMAGE = "image/jpeg";

    /**
     * 发放照片时的data参数中的参数值：images
     */
    public static final String PARAM_NAME_IMAGE = "images";

    /**
     * 发表帖子时的data参数中的参数值：posts
     */
    public static final String PARAM_NAME_POST = "posts";

    /**
     * POST类型：POST数据
     */
    public static final int TYPE_POST_DATA = 1;

    /**
     * POST类型：POST图片
     */
    public static final int TYPE_POST_PHOTO = 2;

    /**
     * 发贴数据处理函数
     * 
     * @param url 到指定服务器的url
     * @param clientPostData 要发送的数据
     * @return HttpURLConnection的实例
     * @throws IOException 
     * @throws ProtocolException 
     */
    public static HttpURLConnection createHttpConnection(URL url, final PostData clientPostData)
        throws IOException,
            ProtocolException {
        // 指定域名
        HttpURLConnection conn = NetworkUtil.setupNetwork(ClientApplication.getContext(), url);

        // Connection Setting
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        // The ProtocolException in the throws clause comes from this call. These settings must all
        // be made before the caller opens the connection or writes to it.
        conn.setRequestMethod(HTTP_POST);
        // setDoOutput(true) lets the caller get an output stream for the multipart body. Without
        // it, HttpURLConnection refuses to hand one out.
        conn.setDoOutput(true);
        // setDoInput(true) keeps the response readable, so the reply can later be passed to
        // parserJSON.
        conn.setDoInput(true);
        // The upload reply must come from the server each time, not from a response cache.
        conn.setUseCaches(false);

        // 以下代码为http header的内容
        // 1、保持Keep-alive
        conn.setRequestProperty(ATTR_NAME_CONNECTION, ATTR_VALUE_KEEP_ALIVE);
        // 2、指定字符集为UTF-8
        conn.setRequestProperty(ATTR_NAME_CHARSET, ATTR_VALUE_UTF_8);
        // 3、指定Content-Type
        conn.setRequestProperty(ATTR_NAME_CONTENT_TYPE, MULTIPART_FORM_DATA + BOUNDARY_TEXT + BOUNDARY);
        // 4、指定UserId
        conn.setRequestProperty(ATTR_NAME_USERID, (String) clientPostData.get(ATTR_NAME_USERID));
        // 5、指定SessionId
        String sessionId = (String) clientPostData.get(ATTR_NAME_SESSIONID);
        // SessionId is sent only when PostData holds one. The other per-user fields are passed on
        // as whatever get returns. Every value is cast to String, so storing a non-String
        // CharSequence such as a StringBuilder under these keys throws ClassCastException.
        if (sessionId != null) {
            conn.setRequestProperty(ATTR_NAME_SESSIONID, sessionId);
        }

        // 6、指定Token
        String token = (String) clientPostData.get(ATTR_NAME_TOKEN);
        // The same rule as SessionId applies: with no token in PostData, no Token header is sent
        // at all.
        if (token != null) {
            conn.setRequestProperty(ATTR_NAME_TOKEN, token);
        }

        // 7、指定customerId
        conn.setRequestProperty(ATTR_NAME_CUSTOMERID, (String) clientPostData.get(ATTR_NAME_CUSTOMERID));
        // 8、指定contentformat
        conn.setRequestProperty(ATTR_NAME_CONTENTFORMAT, ATTR_VALUE_BIN);
        // 9、指定model
        conn.setRequestProperty(ATTR_NAME_MODEL, (String) clientPostData.get(ATTR_NAME_MODEL));
        // 10、指定clientAgent
        conn.setRequestProperty(ATTR_NAME_CLIENTAGENT, (String) clientPostData.get(ATTR_NAME_CLIENTAGENT));
        // 11、指定mode
        conn.setRequestProperty(ATTR_NAME_MODE, ATTR_VALUE_VOGIN_LC6225);
        // 12、指定clientTest
        conn.setRequestProperty(ATTR_NAME_CLIENTTEST, (String) clientPostData.get(ATTR_NAME_CLIENTTEST));
        // 13、指定agency
        conn.setRequestProperty(ATTR_NAME_AGENCY, (String) clientPostData.get(ATTR_NAME_AGENCY));
        // 14、指定VersionId
        conn.setRequestProperty(ATTR_NAME_VERSIONID, (String) clientPostData.get(ATTR_NAME_VERSIONID));
        // 15、指定GjData-Version
        conn.setRequestProperty(ATTR_NAME_GJDATA_VERSION, NUMBER_GJDATAVERSION);
        // 16、指定ReferuiId
        conn.setRequestProperty(ATTR_NAME_REFERUIID, NUMBER_REFER_UUID);
        // 17、指定uiId
        conn.setRequestProperty(ATTR_NAME_UIID, NUMBER_UIID);

        // 返回Http Connection
        return conn;
    }

    /**
     * 
     * 取到当前发布的图片的PIC文件实例
     * 
     * @param photoUris 保存所有图像文件在手机中的路径
     * @return PIC文件实例组成的List
     */
    public static ArrayList<PhotoFile> createPhotoFiles(ArrayList<Uri> photoUris) {
        // 取得ContentResolver
        ContentResolver resolver = GJApplication.getContext().getContentResolver();
        // 当前准备好的图片文件的个数
        int picCount = photoUris.size();
        // 保存所有PIC文件的实例
        ArrayList<PhotoFile> pics = new ArrayList<PhotoFile>(picCount);
        // 图像文件的名字
        ArrayList<String> fileNames = createImageNames(picCount);
        // 循环创建图像文件实例
        for (int i = 0; i < picCount; i++) {
            // 保存图片文件路径
            String path = photoUris.get(i).getEncodedPath();
            // The file name is the last segment of the encoded path, for example
            // "/external/images/media/42" gives "42". A path with no slash gives lastIndexOf -1,
            // so substring(0) keeps the whole path. The list must hold one to eight Uris: with any
            // other count, createImageNames returns an empty list and fileNames.get(i) throws
            // IndexOutOfBoundsException.
            String file = path.substring(path.lastIndexOf('/') + 1);
            // 将PIC文件保存到列表里
            pics.add(new PhotoFile(resolver, file, fileNames.get(i), MIME_TYPE_IMAGE, photoUris.get(i)));
        }
        // 返回图片文件的实例
        return pics;
    }

    /**
     * 
     * 取到当前发布的图片的PIC文件实例
     * 
     * @param photoUri 图像文件在手机中的路径
     * @return PIC文件实例
     */
    public static PhotoFile createPhotoFile(Uri photoUri) {
        // 取得ContentResolver
        ContentResolver resolver = GJApplication.getContext().getContentResolver();
        // 图像文件的名字
        ArrayList<String> fileName = createImageNames(1);
        // 保存图片文件路径
        String path = photoUri.getEncodedPath();
        // The name is taken the same way as in createPhotoFiles. The part is always named
        // image[0], since createImageNames(1) yields exactly one name.
        String file = path.substring(path.lastIndexOf('/') + 1);
        // 返回图片文件的实例
        return new PhotoFile(resolver, file, fileName.get(0), MIME_TYPE_IMAGE, photoUri);
    }

    /**
     * 根据已经选择的大头照的个数，来生成所有大头照的参数名字的组成的列表 ID.
     * 
     * @param imageCount 要接受的照片文件的个数
     * @return 照片的ID的列表
     */
    public static ArrayList<String> createImageNames(int imageCount) {
        // 保存图像ID的列表
        ArrayList<String> imageNames = new ArrayList<String>(imageCount);
        // 根据不同的照片文件的数量来生成不同个数的图像ID（最多8个）
        switch (imageCount) {
        // For a count n from 1 to 8, the list gets image[0] through image[n-1] in order; for
        // example, 3 gives image[0], image[1], image[2]. A count of 0 or above 8 falls to default
        // and returns an empty list. A negative count never reaches the switch, because the
        // ArrayList constructor throws IllegalArgumentException for a negative capacity.
        case 1:
            imageNames.add("image[0]");
            break;
        case 2:
            imageNames.add("image[0]");
            imageNames.add("image[1]");
            break;
        case 3:
            imageNames.add("image[0]");
            imageNames.add("image[1]");
            imageNames.add("image[2]");
            break;
        case 4:
            imageNames.add("image[0]");
            imageNames.add("image[1]");
            imageNames.add("image[2]");
            imageNames.add("image[3]");
            break;
        case 5:
            imageNames.add("image[0]");
            imageNames.add("image[1]");
            imageNames.add("image[2]");
            imageNames.add("image[3]");
            imageNames.add("image[4]");
            break;
        case 6:
            imageNames.add("image[0]");
            imageNames.add("image[1]");
            imageNames.add("image[2]");
            imageNames.add("image[3]");
            imageNames.add("image[4]");
            imageNames.add("image[5]");
            break;
        case 7:
            imageNames.add("image[0]");
            imageNames.add("image[1]");
            imageNames.add("image[2]");
            imageNames.add("image[3]");
            imageNames.add("image[4]");
            imageNames.add("image[5]");
            imageNames.add("image[6]");
            break;
        // Eight is the largest count that yields names. The part names are zero-based, so the last
        // one is image[7].
        case 8:
            imageNames.add("image[0]");
            imageNames.add("image[1]");
            imageNames.add("image[2]");
            imageNames.add("image[3]");
            imageNames.add("image[4]");
            imageNames.add("image[5]");
            imageNames.add("image[6]");
            imageNames.add("image[7]");
            break;
        // Every count outside 1 to 8 ends here with nothing added.
        default:
            break;
        }
        // 返回图像ID的列表
        return imageNames;
    }

    /**
     * Punctuation constants: a spaced dash, slash, greater-than sign, and the query-string marks
     * ?, = and &.
     */
    public static final String MARK_LINESPACE = " - ";

    public static final String MARK_SEPARATE = "/";

    public static final String MARK_BIGTHAN = ">";

    public static final String MARK_ASK = "?";

    public static final String MARK_EQUAL = "=";

    public static final String MARK_AND = "&";

    /**
     * Returns null when clientPostData is null or its map is empty. Otherwise it returns a new map
     * holding a fixed set of keys. Keys absent from PostData are still put, with null values,
     * which HashMap allows. The caller's PostData map is only read, never changed.
     */
    public static HashMap<CharSequence, CharSequence> buildUploadPictureParam(PostData clientPostData) {
        HashMap<CharSequence, CharSequence> postData = null;
        if (clientPostData != null) {
            HashMap<CharSequence, CharSequence> data = clientPostData.getPostData();
            if (data != null && data.size() > 0) {
                postData = new HashMap<CharSequence, CharSequence>();
                postData.put(ATTR_NAME_USERID, data.get(ATTR_NAME_USERID));
                postData.put(ATTR_NAME_SESSIONID, data.get(ATTR_NAME_SESSIONID));
                // login_id is copied under its own body key, as read from PostData.
                postData.put(ATTR_NAME_LOGINID, data.get(ATTR_NAME_LOGINID));
                postData.put(ATTR_NAME_LOGINNAME, data.get(ATTR_NAME_LOGINID));
                postData.put(ATTR_NAME_TOKEN, data.get(ATTR_NAME_LOGINID));
                postData.put("city_composite_script_index", data.get("city_composite_script_index"));
                postData.put(ATTR_NAME_POSTSESSIONID, data.get(ATTR_NAME_POSTSESSIONID));
                // 类目8和11使用发布信息中保存的类目数据
                if (StringUtil.parseInt(String.valueOf(data.get("category_id")), 0) == 8
                    || StringUtil.parseInt(String.valueOf(data.get("category_id")), 0) == 11) {
                    // When category_id is 8 or 11, both major-category values come from the static
                    // ReleaseInformation fields, not from PostData. String.valueOf turns a missing
                    // category_id into the text "null" before parsing. For example, a category_id
                    // of "11" parses to 11 and takes this branch.
                    postData.put(ATTR_NAME_MAJORCATEGORYSCRIPTINDEX, String.valueOf(ReleaseInformation.major_category_script_index));
                    postData.put("major_cateogry", String.valueOf(ReleaseInformation.major_cateogry));
                } else {
                    // Any other category uses the major-category values exactly as stored in
                    // PostData, including null when they are absent.
                    postData.put(ATTR_NAME_MAJORCATEGORYSCRIPTINDEX, data.get(ATTR_NAME_MAJORCATEGORYSCRIPTINDEX));
                    postData.put("major_cateogry", data.get("major_cateogry"));
                }
                postData.put("city", data.get("city"));
                postData.put("category_id", data.get("category_id"));

                postData.put(ATTR_NAME_USER_ID, data.get(ATTR_NAME_USER_ID));

                // District and street always come from the static ReleaseInformation fields,
                // whatever the category. String.valueOf renders them as text.
                postData.put(ATTR_NAME_DISTRICTID, String.valueOf(ReleaseInformation.district_id));
                postData.put(ATTR_NAME_STREETID, String.valueOf(ReleaseInformation.street_id));
            }
        }
        // The result is null in both early cases, so callers must check it before use.
        return postData;
    }

    /**
     * 服务器返回结果解析函数
     * 
     * @param result 服务器返回的数据
     * @param charSet 数据的编码
     * @param clientPostData 客户端保存用户输入数据的结构
     * @throws UnsupportedEncodingException 不支持的编码
     * @throws JSONException JSON的异常
     */
    public static synchronized void parserJSON(byte[] result, String charSet, IData clientPostData) throws UnsupportedEncodingException,
        JSONException {

        // 取得JSON对象
        JSONObject jsonObject = new JSONObject(new String(result, charSet));

        // 取得Posting的ID值
        int intPostId = StringUtil.parseInt(jsonObject.getString(ATTR_NAME_POSTID), 0);
        // 在PostData中也要保存PostId
        ((PostData) clientPostData).put(ATTR_NAME_POSTID, String.valueOf(intPostId));
        // 取得Posting的名称
        String strPostName = jsonObject.getString(ATTR_NAME_POSTNAME);
        // 在PostData中也要保存PostName
        ((PostData) clientPostData).put(ATTR_NAME_POSTNAME, strPostName);
    }

}

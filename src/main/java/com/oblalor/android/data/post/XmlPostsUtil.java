/*
 * Picks and loads post template XML from the application's assets. getTemplateAssetsFile maps a
 * category, micro-category, list flag and tab type to a relative asset path under lists/ or
 * posts/. getTemplate parses the file at such a path with an XmlPostsHandler into an IData, so the
 * two are chained to get a template. Parse errors are logged and turn into a null result instead
 * of an exception.
 */
package com.oblalor.android.data.post;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.oblalor.android.ClientApplication;
import com.oblalor.android.data.ICategory;
import com.oblalor.android.data.datamode.IData;
import com.oblalor.android.lib.util.DLog;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * XML文件处理信息
 * 
 *
 */

public final class XmlPostsUtil implements ICategory {

    /**
     * Holds only static methods; the private constructor prevents instances.
     */
    private XmlPostsUtil() {
    };

    /**
     * One factory is shared, and each getTemplate call asks it for a new parser.
     */
    private static final SAXParserFactory sSAXParserFactory = SAXParserFactory.newInstance();

    /**
     * isList picks the folder, and for categories 7 and 12 it also picks a different mapping.
     * tabType is read only for categories 2, 3, 8 and 11, and for category 7 post micro-categories
     * 1, 3 and 5.
     */
    public static String getTemplateAssetsFile(int categroyId, int microCategroyId, boolean isList,
            int tabType) {
        String fileXml = null;
        String dir = isList ? "lists/" : "posts/";

        // An unmatched categroyId leaves fileXml null, and string concatenation then returns
        // "posts/null" or "lists/null", which getTemplate cannot open, so it returns null.
        switch (categroyId) {
            case 1:
                {
                    switch (microCategroyId) {
                        case 6:
                            fileXml = "chongwu_mianfei.xml";
                            break;
                        default:
                            fileXml = "chongwu.xml";
                            break;
                    }
                    break;
                }
            // These four category ids share one tab-based mapping: 0 gives jobs_content, 1 gives
            // jobs_company, 2 gives jianli and any other tab gives zhaopin. For example (3, any,
            // false, 1) gives "posts/jobs_company.xml".
            case 2:
            case 3:
            case 8:
            case 11:
                { // 招聘
                    switch (tabType) {
                        case 0:
                            fileXml = "jobs_content.xml";
                            break;
                        case 1:
                            fileXml = "jobs_company.xml";
                            break;
                        case 2:
                            fileXml = "jianli.xml";
                            break;
                        default:
                            fileXml = "zhaopin.xml";
                            break;
                    }
                    break;
                }
            case 4:
            case 5: // 生活
                { // 本地生活
                    fileXml = "bendi_life.xml";
                    break;
                }

            case 10:
                fileXml = "ticket_all.xml";
                break;
            case 9:
                fileXml = "edu_all.xml";
                break;
            // Micro-categories 1 and 9 have their own files; every other micro-category here uses
            // car_all.xml.
            case 6:
                { // 车
                    switch (microCategroyId) {
                        case 1:
                            fileXml = "car_ershou.xml";
                            break;
                        case 9:
                            fileXml = "car_pinche.xml";
                            break;
                        default:
                            fileXml = "car_all.xml";
                            break;
                    }
                    break;
                }
            case 7:
                {
                    // In post mode, micro-categories 1, 3 and 5 switch to a *_jingji file when
                    // tabType is 3. For example (7, 5, false, 3) gives
                    // "posts/house_secondhand_jingji.xml", while (7, 5, false, 0) gives
                    // "posts/house_secondhand.xml".
                    if (!isList) {
                        switch (microCategroyId) {
                            case 1:
                                switch (tabType) {
                                    case 3:
                                        fileXml = "house_chuzufang_jingji.xml";
                                        break;
                                    default:
                                        fileXml = "house_chuzufang.xml";
                                        break;
                                }
                                break;
                            case 2:
                                fileXml = "house_qiuzufang.xml";
                                break;
                            case 3:
                                switch (tabType) {
                                    case 3:
                                        fileXml = "house_hezu_jingji.xml";
                                        break;
                                    default:
                                        fileXml = "house_hezu.xml";
                                        break;
                                }
                                break;
                            case 5:
                                switch (tabType) {
                                    case 3:
                                        fileXml = "house_secondhand_jingji.xml";
                                        break;
                                    default:
                                        fileXml = "house_secondhand.xml";
                                        break;
                                }
                                break;
                            case 10:
                                fileXml = "house_day.xml";
                                break;
                            // 6, 8 and any unlisted micro-category share house_shangpurent.xml,
                            // while 7, 9 and 11 share house_shangpubuy.xml.
                            case 6:
                            case 8:
                                fileXml = "house_shangpurent.xml";
                                break;
                            case 7:
                            case 9:
                            case 11:
                                fileXml = "house_shangpubuy.xml";
                                break;
                            case 4:
                                fileXml = "house_secondhand_buy.xml";
                                break;
                            default:
                                fileXml = "house_shangpurent.xml";
                                break;
                        }
                    }
                    else {
                        // List mode ignores tabType, and micro-categories 6 to 9, 11 and any
                        // unlisted id all map to house_shangpubuy.xml. Micro-category 4 differs by
                        // mode: (7, 4, true, any) gives "lists/house_qiuzufang.xml" but (7, 4,
                        // false, any) gives "posts/house_secondhand_buy.xml".
                        switch (microCategroyId) {
                            case 1:
                                fileXml = "house_chuzufang.xml";
                                break;
                            case 2:
                            case 4:
                                fileXml = "house_qiuzufang.xml";
                                break;
                            case 3:
                                fileXml = "house_hezu.xml";
                                break;
                            case 5:
                                fileXml = "house_secondhand.xml";
                                break;
                            case 10:
                                fileXml = "house_day.xml";
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 11:
                                fileXml = "house_shangpubuy.xml";
                                break;
                            default:
                                fileXml = "house_shangpubuy.xml";
                                break;
                        }
                    }
                    break;
                }

            case 14:
                switch (microCategroyId) {
                    case 26:
                        fileXml = "ershou_mianfei.xml";
                        break;
                    default:
                        fileXml = "ershou.xml";
                        break;
                }
                break;
            case 12:
                // Lists and posts differ only for micro-category 102, which has its own file in
                // post mode and falls back to tongcheng_tongxianghui.xml in list mode; each branch
                // ends with its own break, so control never reaches the default case.
                if (isList) {
                    switch (microCategroyId) {
                        case 5:
                            fileXml = "tongcheng_zhaopinhui.xml";
                            break;
                        case 6:
                            fileXml = "tongcheng_tuangou.xml";
                            break;
                        default:
                            fileXml = "tongcheng_tongxianghui.xml";
                            break;
                    }
                    break;
                }
                else {
                    switch (microCategroyId) {
                        case 5:
                            fileXml = "tongcheng_zhaopinhui.xml";
                            break;
                        case 6:
                            fileXml = "tongcheng_tuangou.xml";
                            break;
                        case 102:
                            fileXml = "tongcheng_jineng.xml";
                            break;
                        default:
                            fileXml = "tongcheng_tongxianghui.xml";
                            break;
                    }
                    break;
                }
            default:
                // do nothing
                break;
        }

        return dir + fileXml;
    }

    /**
     * Returns null for a null or empty path, a missing asset or any parse failure, and the
     * exception message is only logged at debug level; a parse that succeeds still returns null if
     * the file has no Template element.
     */
    public static IData getTemplate(String path) {

        IData mTemplateData = null;

        if (!TextUtils.isEmpty(path)) {
            try {
                // The path is relative to the assets root, as built by getTemplateAssetsFile;
                // ACCESS_UNKNOWN gives no hint about how the stream will be read.
                InputStream inputStream = ClientApplication.getContext().getAssets().open(path,
                        AssetManager.ACCESS_UNKNOWN);

                InputSource inputSource = new InputSource(inputStream);
                XmlPostsHandler handler = new XmlPostsHandler();

                // A new reader is made on each call, and the handler holding this parse's state is
                // discarded afterwards.
                XMLReader xmlReader = sSAXParserFactory.newSAXParser().getXMLReader();

                xmlReader.setContentHandler(handler);

                xmlReader.parse(inputSource);

                // Read after parse returns, by which time the Template end tag has attached the
                // field list.
                mTemplateData = handler.getTemplateData();
            } catch (Exception e) {
                DLog.d("ganji", e.getMessage());
            }
        }

        return mTemplateData;
    }
}

/*
 * Builds a PostDatas from a post template XML as SAX events arrive. A Template element creates the
 * result, each item element becomes a PostData, and values elements nest item lists up to three
 * levels deep. mDeep counts the open values elements and picks which current item (mPostData,
 * mPostData_1, mPostData_2) and which list (vPostDatas, vSubPostDatas1, vSubPostDatas2) an item
 * belongs to. A nested list is attached to its parent when its values element closes, and the
 * result is read with getTemplateData once parsing ends.
 */
package com.oblalor.android.data.post;

import android.text.TextUtils;

import com.oblalor.android.data.datamode.IData;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 发布模板XML的解析处理
 * 
 *
 */
public final class XmlPostsHandler extends DefaultHandler implements XmlPostsAttrs {

    /**
     * Number of values elements currently open: 0 for top-level items, 1 and 2 for nested ones;
     * items at greater depths are ignored.
     */
    private int mDeep = 0;

    private PostDatas mPostDatas;

    private Vector<PostData> vPostDatas;

    private Vector<PostData> vSubPostDatas1;

    private Vector<PostData> vSubPostDatas2;

    /**
     * Null until a Template start tag is seen; its field list is filled only when Template closes.
     */
    public IData getTemplateData() {
        return mPostDatas;
    }

    private static enum Tag {
        LABEL_TEMPLATE, LABEL_ITEM, LABEL_VALUES
    }

    /**
     * Maps element names to Tag so both handlers can switch on them; every element in a template
     * is expected to use one of these three names.
     */
    private static final HashMap<String, Tag> sTagMap = new HashMap<String, Tag>();

    static {
        sTagMap.put(LABEL_TEMPLATE, Tag.LABEL_TEMPLATE);
        sTagMap.put(LABEL_ITEM, Tag.LABEL_ITEM);
        sTagMap.put(LABEL_VALUES, Tag.LABEL_VALUES);
    }

    private PostData mPostData;

    private PostData mPostData_1;

    private PostData mPostData_2;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        Tag type = sTagMap.get(localName);
        switch (type) {
            case LABEL_TEMPLATE:
                mPostDatas = new PostDatas();
                // id, category and microCategory are required integers; Integer.valueOf throws
                // NumberFormatException when one is missing or not numeric, which ends the parse.
                mPostDatas.id = Integer.valueOf(attributes.getValue(ATTR_ID));
                mPostDatas.name = attributes.getValue(ATTR_NAME);
                mPostDatas.categroyId = Integer.valueOf(attributes.getValue(ATTR_CATEGORY));
                mPostDatas.microCategroyId = Integer.valueOf(attributes
                        .getValue(ATTR_MICROCATEGORY));

                vPostDatas = new Vector<PostData>();
                break;
            case LABEL_ITEM:
                switch (mDeep) {
                    case 0:
                        mPostData = new PostData();
                        mPostData.dataType = Integer.valueOf(attributes.getValue(ATTR_TYPE));
                        mPostData.key = attributes.getValue(ATTR_KEY);
                        mPostData.label = attributes.getValue(ATTR_LABEL);
                        // Optional text attributes default to the empty string rather than null.
                        mPostData.special = attributes.getValue(ATTR_SPECILA) != null ? attributes
                                .getValue(ATTR_SPECILA) : "";
                        mPostData.value = attributes.getValue(ATTR_VALUE) != null ? attributes
                                .getValue(ATTR_VALUE) : "";
                        mPostData.format = attributes.getValue(ATTR_FORMAT) != null ? attributes
                                .getValue(ATTR_FORMAT) : "";

                        // itemType is optional, and unlike the required type a bad value is only
                        // logged and leaves uiType unchanged; only top-level items read it.
                        if (!TextUtils.isEmpty(attributes.getValue(ATTR_ITEM_TYPE))) {
                            try {
                                mPostData.uiType = Integer
                                        .valueOf(attributes.getValue(ATTR_ITEM_TYPE));
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }

                        // type 1 carries a nested list of values
                        if (mPostData.dataType == 1) {
                            // A fresh sub-list is started for each type 1 item, so a values
                            // element is expected only inside such an item.
                            mPostData.sepelator = attributes.getValue(ATTR_SEPERATOR);
                            vSubPostDatas1 = new Vector<PostData>(0);
                        }
                        break;
                    case 1:
                        mPostData_1 = new PostData();
                        mPostData_1.dataType = Integer.valueOf(attributes.getValue(ATTR_TYPE));
                        mPostData_1.key = attributes.getValue(ATTR_KEY);
                        mPostData_1.label = attributes.getValue(ATTR_LABEL);
                        mPostData_1.special = attributes.getValue(ATTR_SPECILA) != null ? attributes
                                .getValue(ATTR_SPECILA) : "";
                        mPostData_1.value = attributes.getValue(ATTR_VALUE) != null ? attributes
                                .getValue(ATTR_VALUE) : "";
                        mPostData_1.format = attributes.getValue(ATTR_FORMAT) != null ? attributes
                                .getValue(ATTR_FORMAT) : "";

                        if (mPostData_1.dataType == 1) {
                            mPostData_1.sepelator = attributes.getValue(ATTR_SEPERATOR);
                            vSubPostDatas2 = new Vector<PostData>(0);
                        }
                        break;
                    // Depth 2 items are leaves: they get no separator and no nested list, because
                    // no deeper level is tracked.
                    case 2:
                        mPostData_2 = new PostData();
                        mPostData_2.dataType = Integer.valueOf(attributes.getValue(ATTR_TYPE));
                        mPostData_2.key = attributes.getValue(ATTR_KEY);
                        mPostData_2.label = attributes.getValue(ATTR_LABEL);
                        mPostData_2.special = attributes.getValue(ATTR_SPECILA) != null ? attributes
                                .getValue(ATTR_SPECILA) : "";
                        mPostData_2.value = attributes.getValue(ATTR_VALUE) != null ? attributes
                                .getValue(ATTR_VALUE) : "";
                        mPostData_2.format = attributes.getValue(ATTR_FORMAT) != null ? attributes
                                .getValue(ATTR_FORMAT) : "";
                        break;
                    default:
                        // do nothing
                        break;
                }
                break;
            case LABEL_VALUES:
                // Depth rises on the values start tag, so the items inside it are built by the
                // next depth's branch.
                mDeep++;
                break;
            default:
                super.startElement(uri, localName, qName, attributes);
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        Tag type = sTagMap.get(localName);
        switch (type) {
            case LABEL_TEMPLATE:
                mPostDatas.comPostDatas = vPostDatas;
                break;
            // An item joins its list only when it closes, after its nested list is attached. Trace
            // for Template > item(type 1) > values > item: the inner item goes into
            // vSubPostDatas1, closing values sets mPostData.comDatas, and closing the outer item
            // adds mPostData to vPostDatas.
            case LABEL_ITEM:
                switch (mDeep) {
                    case 0:
                        vPostDatas.add(mPostData);
                        break;
                    case 1:
                        vSubPostDatas1.add(mPostData_1);
                        break;
                    case 2:
                        vSubPostDatas2.add(mPostData_2);
                        break;
                    default:
                        // do nothing
                        break;
                }
                break;
            case LABEL_VALUES:
                switch (mDeep) {
                    case 0:
                        break;
                    case 1:
                        // Attached before mDeep is decremented, so depth 1 here still means the
                        // list built under the current top-level item.
                        mPostData.comDatas = vSubPostDatas1;
                        break;
                    case 2:
                        mPostData_1.comDatas = vSubPostDatas2;
                        break;
                    default:
                        break;
                }
                mDeep--;
                break;
            default:
                super.endElement(uri, localName, qName);
                break;
        }
    }
}

/*
 * Names the XML elements and attributes of a post template, shared with XmlPostsHandler by
 * implementing this interface. The fields are implicitly public static final, and their values
 * must match the template files exactly.
 */
package com.oblalor.android.data.post;

/**
 * 发布模板XML的标签和属性名
 * 
 *
 */ 
public interface XmlPostsAttrs {

    static final String LABEL_TEMPLATE = "Template";
    static final String LABEL_ITEM = "item";
    static final String LABEL_VALUES = "values";

    static final String ATTR_ID = "id";
    static final String ATTR_NAME = "name";
    static final String ATTR_CATEGORY = "category";
    static final String ATTR_MICROCATEGORY = "microCategory";
    static final String ATTR_TYPE = "type";
    static final String ATTR_KEY = "key";
    static final String ATTR_LABEL = "label";
    static final String ATTR_SPECILA = "special";
    static final String ATTR_VALUE = "value";
    static final String ATTR_FORMAT = "format";
    static final String ATTR_SEPERATOR = "seperator";
    static final String ATTR_ITEM_TYPE = "itemType";
}

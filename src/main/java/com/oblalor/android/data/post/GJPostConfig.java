/*
 * Collects the string keys that name the fields of a post, covering company and job details,
 * housing, comments, contact details and listing status. As interface fields they are implicitly
 * public, static and final, so they are compile-time constants and any implementing class can use
 * them unqualified. The values are case-sensitive and mix camel case such as "CompanyNameText"
 * with snake case such as "post_at", so each must be written exactly as shown.
 */
package com.oblalor.android.data.post;

/**
 * 发布字段配置信息文件
 * 
 *
 */
public interface GJPostConfig {

    public static final String NAME_ID = "id";

    public static final String NAME_FIND_JOB_ID = "findjob_puid";
    
    /**
     * 是否已经收藏
     */
    public static final String NAME_FAVORITE_STATUS = "favorite_status";
    
    /**
     * 收藏ID
     */
    public static final String NAME_FAVORITE_ID = "favorite_id";
    
    public static final String NAME_USER_ID = "user_id";

    /* 招聘 */
    public static final String NAME_OTHER_JOB_FLAG = "otherJobFlag";
    /**
     * These company keys use capitalised camel case, unlike most keys below, so the casing must be
     * kept exactly.
     */
    public static final String NAME_COMPANY_NAME = "CompanyNameText";
    public static final String NAME_COMPANY_DESCRIPTION = "CompanyDescription";
    public static final String NAME_COMPANY_CONTACT_PHONE = "CompanyContactPhone";
    public static final String NAME_CONTRACT_PERSON_TEXT = "PersonText";
    /**
     * NAME_POSTAT and NAME_POSTATTEXT are two separate keys, "post_at" and "PostAtText", that
     * differ in more than case.
     */
    public static final String NAME_POSTAT = "post_at";
    public static final String NAME_POSTATTEXT = "PostAtText";
    /**
     * 工作发布是否是直接
     */
    public static final String NAME_IS_ZHIJIE = "iszhijie";
    /**
     * URL 
     */
    public static final String NAME_URL = "url";
    /**
     * 企业信誉度
     */
    public static final String NAME_COMPANY_CREDIT = "credibility";
    /**
     * CategroyId 
     */
    public static final String  NAME_CATEGORYID = "CategoryId";
    /**
     * UniqueId  
     */
    public static final String  NAME_UNIQUEID ="UniqueId" ;
    /**
     * 招聘人数
     */
    public static final String   NAME_NEED_NUM = "need_num";
    public static final String  NAME_USERSTATUS ="UserStatus" ;

    
    /**
     * 小区名称
     */
    public static final String NAME_XIAOQU = "xiaoqu";

    /**
     * 区域
     */
    public static final String NAME_DISTRICTSTREET = "DistrictStreet";

    public static final String NAME_PROP_TYPE = "prop_type";

    /**
     * District and street each have an id key and a name key, giving four distinct values.
     */
    public static final String NAME_DISTRICT_NAME_ID = "district_id";
    public static final String NAME_DISTRICT_NAME = "district_name";
    public static final String NAME_STREET_NAME_ID = "street_id";
    public static final String NAME_STREET_NAME = "street_name";

    public static final String NAME_SHOW_TIME = "show_time";


    public static final String NAME_LISTING_STATUS = "listing_status";

    public static final String NAME_SUB_SUB_TAG = "tag";

    public static final String NAME_SUB_SUB_CATEGORY = "minor_category";

    public static final String NAME_MICRO_CATEGORYID = "major_category";

    public static final String NAME_FINISH_AT = "finish_at";

    public static final String NAME_PRICE = "price";

    public static final String NAME_VIEW_TIMES = "view_times";

    public static final String NAME_DETAIL_URL = "detail_url";

    public static final String NAME_AGENT = "agent";

    /**
     * Holds the same value as NAME_THUMBIMAGEURLS at the end of the interface, so the two are
     * interchangeable wherever keys are compared by value; NAME_THUMB_IMAGE ("thumb_image") is a
     * different key.
     */
    public static final String NAME_IMAGES = "ThumbImageUrls";

    public static final String NAME_TITLE = "title";

    public static final String NAME_DESCRIPTION = "description";

    public static final String NAME_XIAOQU_ADDRESS = "xiaoqu_address";

    /**
     * 发 布
     */
    public static final String NAME_CONTRACT = "person";
    /**
     * NAME_CONTRACT and NAME_CONTRACT_PERSON both hold "person", so they name the same field,
     * while NAME_CONTRACT_PERSON_TEXT ("PersonText") is a different key.
     */
    public static final String NAME_CONTRACT_PERSON = "person";
    public static final String NAME_EMAIL = "email";
    public static final String NAME_PHONE = "phone";
    public static final String NAME_XIAOQU_HOUSE_COUNT = "xiaoqu_house_num";
    public static final String NAME_NAME = "name";
    public static final String NAME_WORK_YEARS = "work_years";
    public static final String NAME_HOUSE_TYPE = "house_type";
    public static final String NAME_CITY_INDEX = "city_index";
    public static final String NAME_SELL_NUM = "sell_num";
    public static final String NAME_RENT_NUM = "rent_num";
    public static final String NAME_DEGREE = "degree";
    public static final String NAME_PUID = "puid";
    public static final String NAME_SHARE_NUM = "share_num";
    /**
     * "errorStatus" is camel case, unlike the snake-case keys around it.
     */
    public static final String NAME_POST_ERROR_STATUS = "errorStatus";

    /**
     * 我的简历
     */
    public static final String NAME_RESUME_DOWNLOAD_TIME = "downloadTime";
    
    public static final String NAME_IM = "im";

    public static final String NAME_AVG_PRICE_CHANGE = "avg_price_change";

    public static final String NAME_AVG_PRICE = "avg_price";

    public static final String NAME_NEARBY_RECOMMEND = "nearby_recommend";

    /**
     * The three comment counts are snake case while the percentage key "postivePercent" is camel
     * case and must be spelled exactly as given.
     */
    public static final String NAME_MODERATE_COMMENT = "moderate_comment";

    public static final String NAME_NEGATIVE_COMMENT = "negative_comment";

    public static final String NAME_POSITIVE_COMMENT = "positive_comment";

    public static final String NAME_POSTIVE_PERCENT = "postivePercent";

    public static final String NAME_COMMENT_CONTENT = "comment_content";

    /**
     * Comment author and time use the bare words "username" and "time", distinct from NAME_NAME
     * ("name") and NAME_SHOW_TIME ("show_time").
     */
    public static final String NAME_COMMENT_USERNAME = "username";

    public static final String NAME_COMMENT_TIME = "time";

    public static final String NAME_DOMAIN = "domain";

    public static final String NAME_COMPANY_ID = "company_id";

    public static final String NAME_LATLNG = "latlng";

    public static final String NAME_PINYIN = "pinyin";
    
    /**
     * 城市
     */
    public static final String NAME_CITY = "city";
    
    public static final String NAME_COMPANY_LICENSED = "company_licensed";
    
    public static final String NAME_THUMB_IMAGE = "thumb_image";
    
    public static final String NAME_THUMBIMAGEURLS = "ThumbImageUrls";
}

/*
 * Holds the server endpoints as string constants, each made by appending a path to BASE_URL.
 * BASE_URL comes from a system property, not a literal, so none of these is a compile-time
 * constant. Each is computed once when Api is initialized and then read at run time by the classes
 * that use it, rather than being inlined into them. Changing an endpoint therefore needs no
 * rebuild of those callers, only of this class.
 */
package com.milevia.bbs.app;

/**
 * 接口地址。
 * BASE_URL is a setting that points at this machine: the server answering every endpoint below
 * runs here, and its address comes from the system property "bbs.api.base" (it must end with "/"),
 * defaulting to http://localhost:8080/. Each endpoint is BASE_URL plus its own name in lower case.
 */
public class Api {

    /**
     * Read once, when Api is initialized. Setting bbs.api.base after that changes neither this
     * value nor any endpoint below. No slash is added between the base and each path, so a base
     * ending in "/api" would turn LOGIN into a URL ending in "/apilogin".
     */
    public static final String BASE_URL = System.getProperty("bbs.api.base", "http://localhost:8080/");

    /**
     * Every endpoint is a plain concatenation of base and path. Only SHARE adds a query string, so
     * only SHARE can take further parameters joined with "&".
     */
    public static final String ARTICLE_INFO_DETAIL = BASE_URL + "article_info_detail";
    public static final String ARTICLE_INFO_LIST = BASE_URL + "article_info_list";
    public static final String ATTENTION_LIST = BASE_URL + "attention_list";
    public static final String COLLECT_ARTICLE = BASE_URL + "collect_article";
    public static final String COLLECT_CHECK = BASE_URL + "collect_check";
    public static final String COLLECT_LIST = BASE_URL + "collect_list";
    public static final String DISCOVERY_ADD_FOLLOW = BASE_URL + "discovery_add_follow";
    public static final String DISCOVERY_DELETE = BASE_URL + "discovery_delete";
    public static final String DISCOVERY_DETAIL_INFO = BASE_URL + "discovery_detail_info";
    public static final String DISCOVERY_LIST = BASE_URL + "discovery_list";
    public static final String DISCOVERY_REPLY_OTHER = BASE_URL + "discovery_reply_other";
    public static final String DO_LIKE = BASE_URL + "do_like";
    public static final String DOS_MESSAGE = BASE_URL + "dos_message";
    public static final String FOLLOW_IS_NOT = BASE_URL + "follow_is_not";
    public static final String FORUM_BIG_CLASSIFY_LIST = BASE_URL + "forum_big_classify_list";
    public static final String FORUM_DELETE_BBS = BASE_URL + "forum_delete_bbs";
    public static final String FORUM_EDIT_BBS = BASE_URL + "forum_edit_bbs";
    public static final String FORUM_LIST = BASE_URL + "forum_list";
    public static final String FORUM_MODULE_DETAIL = BASE_URL + "forum_module_detail";
    public static final String FORUM_MODULE_LIST = BASE_URL + "forum_module_list";
    public static final String FORUM_MODULE_SEARCH = BASE_URL + "forum_module_search";
    public static final String FORUM_RELEASE_BBS = BASE_URL + "forum_release_bbs";
    public static final String FORUM_RELEASE_TYPE = BASE_URL + "forum_release_type";
    public static final String LOGIN = BASE_URL + "login";
    public static final String PASSWORD_FIND = BASE_URL + "password_find";
    public static final String PERSON_BBS_LIST = BASE_URL + "person_bbs_list";
    public static final String PERSON_INFO_LIST = BASE_URL + "person_info_list";
    public static final String PERSON_MY_DOING_LIST = BASE_URL + "person_my_doing_list";
    public static final String POETRY_CLASSIFY_LIST = BASE_URL + "poetry_classify_list";
    public static final String POETRY_DETAIL_DATA = BASE_URL + "poetry_detail_data";
    public static final String POETRY_PRODUCTION_LIST = BASE_URL + "poetry_production_list";
    public static final String POETRY_PRODUCTION_MORE = BASE_URL + "poetry_production_more";
    public static final String POETRY_SEARCH = BASE_URL + "poetry_search";
    public static final String REGISTER = BASE_URL + "register";
    public static final String RELEASE_DISCOVERY = BASE_URL + "release_discovery";
    public static final String SAVE_INFO = BASE_URL + "save_info";
    public static final String SEARCH_ARTICLE_LIST = BASE_URL + "search_article_list";
    public static final String SEND_COMMENT_ARTICLE = BASE_URL + "send_comment_article";
    public static final String SEND_REPLY_COMMENT = BASE_URL + "send_reply_comment";
    public static final String SETTING_ADDVICE = BASE_URL + "setting_addvice";
    /**
     * SETTING_ADDVICE is spelled as it stands, and its path "setting_addvice" uses the same
     * spelling.
     */
    public static final String SETTING_LINK = BASE_URL + "setting_link";
    /**
     * 分享链接，调用方再拼上 "&id=..&type=.."
     */
    public static final String SHARE = BASE_URL + "share?from=app";
    /**
     * Like the other endpoints, the upload constants hold only a URL. How a request is built, sent
     * and read is up to the caller.
     */
    public static final String UPLOAD_IMAGE_OR_VIDEO = BASE_URL + "upload_image_or_video";
    public static final String UPLOAD_PORTRAIT = BASE_URL + "upload_portrait";
    public static final String USER_MESSAGE_DELETE = BASE_URL + "user_message_delete";
    /**
     * The two user message endpoints differ only in their last path segment.
     */
    public static final String USER_MESSAGE_LIST = BASE_URL + "user_message_list";
}

package com.selsatra.morecross.core.app;

/**
 * String keys for the app id, open type, tab bar page index, page id and tab bar flag values.
 */
public class CONSTANT {
    // App package id
    public static final String APP_APPID_TAG = "__appid__";

    // App open type
    public static final String APP_OPEN_TYPE = "__opentype__";

    // App TabBar page index
    public static final String TABBAR_PAGE_INDEX = "__tabbarindex__";

    // App open page id
    public static final String APP_PAGEID_TAG = "__pageid__";

    // App is tabbar page
    public static final String IS_TABBAR_PAGE = "__istabbarpage__";
}

/*
 * Process-wide static state shared across the SDK. It holds constant version strings, app
 * credentials, Wx payment values, the current MTUserInfo and GuluUserInfo, and mutable flags for
 * init, login and payment progress. Nothing here is synchronized or persisted, so every field
 * returns to the default shown here when the process restarts.
 */
package com.peltevan.mtsdk.model;

public class MtConfig {
    public static  final String sdkVersion="gulugames-1.1.0";
    public static final String version="3.2.2";
    public static String mtAppId;
    public static String mtAppKey;
    /**
     * Starts as an empty string, while the other id fields start null.
     */
    public static String mtAppChannel="";
    public static String fromSite;
    public static String gameVersion;
    public static String wxAppId;
    public static String wxPayPartnerId;
    public static String wxPayAppKey;
    public static MTUserInfo mtUserInfo;
    public static GuluUserInfo guluUserInfo;
    public static  boolean isInit=false;
    public static  boolean isLogin=false;
    public static  boolean isLogining=false;
    public static  boolean isPaying=false;
    public static  boolean isShowFloat=false;
    public static  boolean isShowG=false;
    public static  boolean isShowCamera=false;

    public static String sendGquanData;
    public static String GquanAccessToken;
    public static  boolean isShowUserCenterPay=true;
    public static  boolean installedGuluApp=false;
    public static  boolean isInstallGquan=false;//是否安装了谷圈
    public static  boolean VersionContainsG=true;//是否有谷圈
    public static int screenDirection = 1;
    public static long forumId;
    public static  boolean needRealName=true;//实名认证

    public static  String realNameNotice="";
}

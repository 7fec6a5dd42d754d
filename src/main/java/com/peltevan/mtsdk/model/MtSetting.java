/*
 * Collects the options a game supplies at setup: app id and key, channel, site, game version,
 * orientation, debug, pay visibility, language and Wx payment parameters. It is filled by chaining
 * setters on the object from Builder(), since each setter returns this. No setter validates its
 * input.
 */
package com.peltevan.mtsdk.model;

import java.io.Serializable;

public class MtSetting implements Serializable {
    /**
     * 默认语言
     */
    public static final String LANGUAGE_DEFAULT = "LANGUAGE_DEFAULT";
    /**
     * 语言_中文
     */
    public static final String LANGUAGE_CHINA = "zh-cn";
    /**
     * 语言_英文
     */
    public static final String LANGUAGE_ENGLISH = "en-us";
    /**
     * 语言_日文
     */
    public static final String LANGUAGE_JAPANES = "ja-jp";
    /**
     * 语言_繁体
     */
    public static final String LANGUAGE_TAIWAN = "zh-hk";
    /**
     * 语言_韩文
     */
    public static final String LANGUAGE_KOREA = "ko-kr";

    private String appId;
    private String appKey;
    /**
     * Null by default, unlike MtConfig.mtAppChannel, which starts empty.
     */
    private String appChannel = null;
    private String fromSite;
    private String gameVersion;
    /**
     * Defaults to 2, and any int is stored unchecked.
     */
    private int orientation =2;
    /**
     * Both defaults apply when the game never calls the setter: debug is off and pay is shown.
     */
    private boolean debug = false;
    private boolean showPay = true;// 是否显示支付
    private MtWxParamInfo wxParamInfo ;
    /**
     * Null until setAppLanguage is called. Any string is accepted, not only the LANGUAGE_
     * constants.
     */
    private String appLanguage;

    public static MtSetting Builder() {
        return new MtSetting();
    }

    public String getAppId() {
        return appId;
    }

    public MtSetting setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public MtSetting setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public MtSetting setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public String getFromSite() {
        return fromSite;
    }

    public MtSetting setAppLanguage(String language) {
        this.appLanguage = language;
        return this;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public MtSetting setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
        return this;
    }

    public int getOrientation() {
        return orientation;
    }

    public MtSetting setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public MtSetting setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public MtWxParamInfo getWxParamInfo() {
        return wxParamInfo;
    }

    public MtSetting setWxParamInfo(MtWxParamInfo wxParamInfo) {
        this.wxParamInfo = wxParamInfo;
        return this;
    }

    public boolean isShowPay() {
        return showPay;
    }

    public MtSetting setShowPay(boolean showPay) {
        this.showPay = showPay;
        return this;
    }

    @Override
    public String toString() {
        // Covers seven fields only, leaving out showPay, appLanguage and wxParamInfo. Unset
        // strings print as 'null'.
        return "MtSetting{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", appChannel='" + appChannel + '\'' +
                ", fromSite='" + fromSite + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                ", orientation=" + orientation +
                ", debug=" + debug +
                '}';
    }
}

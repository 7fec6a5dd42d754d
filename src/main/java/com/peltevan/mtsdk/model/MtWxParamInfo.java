/*
 * Bundles the Wx app id, pay app key and partner id. It is filled by chaining setters on the fresh
 * object from Builder() and can be passed to MtSetting.setWxParamInfo.
 */
package com.peltevan.mtsdk.model;

import java.io.Serializable;

public class MtWxParamInfo implements Serializable {
    private String wxAppId;
    private String wxPayAppKey;
    private String wxPayPartnerId;

    /**
     * Returns a new empty instance. All three fields stay null until their setters run.
     */
    public static MtWxParamInfo Builder() {
        return new MtWxParamInfo();
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public MtWxParamInfo setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
        return this;
    }

    public String getWxPayAppKey() {
        return wxPayAppKey;
    }

    public MtWxParamInfo setWxPayAppKey(String wxPayAppKey) {
        this.wxPayAppKey = wxPayAppKey;
        return this;
    }

    public String getWxPayPartnerId() {
        return wxPayPartnerId;
    }

    public MtWxParamInfo setWxPayPartnerId(String wxPayPartnerId) {
        this.wxPayPartnerId = wxPayPartnerId;
        return this;
    }

    @Override
    public String toString() {
        // Prints all three values, with unset ones shown as 'null'.
        return "MtWxParamInfo{" +
                "wxAppId='" + wxAppId + '\'' +
                ", wxPayAppKey='" + wxPayAppKey + '\'' +
                ", wxPayPartnerId='" + wxPayPartnerId + '\'' +
                '}';
    }
}

package com.peltevan.mtsdk.core.interfaces;

/**
 * Description
 * 绑定回调
 */

public interface MTSDKBindCallback {
    int BIND_SUCCESS=0;
    int BIND_FAILURE=-1;
    /**
     *
     * @param flag 是否绑定成功
     * @param msg 返回描述
     */
    void onBind(int flag, String msg);
}

/*
 * Declares five callbacks for the implementer: inherit code, init flag, login flag with uid,
 * logout, and purchase flag with its order.
 */
package com.peltevan.mtsdk.core.interfaces;

import com.peltevan.presenter.model.user.OrderInfo;

/**
 * Description
 * SDK内部使用，skd回调给观察者
 */

public interface MTInnerCallBack {

    void onInheritCode(String inheritcode);
    void onInit(int flag);
    void onLogin(int flag, String uid);
    void onLogout();
    void onBuy(int flag, OrderInfo orderInfo);

}

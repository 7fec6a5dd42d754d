/*
 * Callbacks for inherit-code, init, login, logout and purchase results. Each flag argument takes
 * one of the constants below: 0 means success in every group, -1 failure, and -2 either a pay
 * cancel or an inherit error.
 */
package com.peltevan.mtsdk.core.interfaces;

import com.peltevan.presenter.model.user.OrderInfo;

/**
 * Description
 * 登陆、支付等回调
 */

public interface MTSDKCallback {
    int INIT_SUCCESS=0;
    int INIT_FAILURE=-1;

    int LOGIN_SUCCESS=0;
    int LOGIN_FAILURE=-1;

    int PAY_SUCCESS =0;
    int PAY_CANCEL=-2;
    int PAY_FAILURE =-1;

    int INHERIT_GET_SUCCESS=0;
    int INHERIT_GET_FAILURE=-1;
    int INHERIT_ERROR =-2;


    /**
     * Unlike MTInnerCallBack, the result methods here also pass an oid, and onInit also receives a
     * uid.
     */
    void onInheritCode(int flag, String inheritCode,String oid);
    void onInit(int flag, String uid);
    void onLogin(int flag, String uid, String oid);
    void onLogout();
    void onBuy(int flag, OrderInfo orderInfo, String oid);
}

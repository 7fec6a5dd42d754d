/*
 * Holds endpoint settings: two host getters that a JVM system property can override, a debug flag
 * read from manifest metadata, and public path strings that getUrl appends to the login host.
 */
package com.peltevan.presenter.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 接口地址配置
 */
public class HttpContants {


    /**
     * Stays false until initDebuged finds a non-empty mtsdkdebug value.
     */
    private static boolean debuged=false;

    public static void initDebuged(Context context) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, metaData is null. The resulting exception is
            // caught below and leaves the flag unchanged.
            String msg = appInfo.metaData.getString("mtsdkdebug");
            if (!TextUtils.isEmpty(msg)) {
                // Only the exact value "debug" gives true. Any other non-empty value, such as
                // "release", gives false.
                debuged = msg.equals("debug");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public static String getLoginHost() {
        // Returns the system property when it is set, otherwise the built-in default; the pay host
        // works the same way.
        return System.getProperty("mtsdk.login_host", "https://passportapi.sdk.example/");
    }


    public static String getPayHost() {
        return System.getProperty("mtsdk.pay_host", "https://billingapi.sdk.example/");
    }



    /**
     * 获取完整的url
     */
    public static String getUrl(String urlTail) {
        // Always joins the path onto the login host, including the charge paths; the pay host is
        // only reachable through getPayHost.
        return getLoginHost() + urlTail;
    }

    // 初始化接口
    public static String INIT = "/mobile/Init";

    // 登陆接口
    public static String USER_LOGIN = "/mobile/loginx";

    // 重新登陆并校验token
    public static String CHECK_TOKEN = "/mobile/ChangelkNew";

    // 用户名注册
    public static String USERNAME_REG = "/mobile/AccountReg";

    // 手机号注册
    public static String PHONE_REG = "/mobile/reg";
    /**
     * These path fields are public and not final, so any class can change an endpoint at runtime.
     */
    public static String PHONE_REG_SEND_SMS = "/mobile/regsms";
    public static String PHONE_REG_CHECK_SMS = "/mobile/checkregsms";
    public static String CHECK_USER_NAME = "/mobile/checkacc";
    public static String CHECK_MAIL = "/mobile/checkemail";
    public static String CHECK_PHONE = "/mobile/checkphone";

    // 找回密码
    public static String SEND_MAIL = "/mobile/SendEmailNew";
    public static String FIND_PWD_SEND_SMS = "/mobile/ResetPwdSmsNew";
    public static String FIND_PWD_CHECK_SMS = "/mobile/CheckPhoneCodeNew";
    public static String RESET_PWD = "/mobile/resetpwd";

    // 绑定帐号
    public static String BIND_GUEST = "/mobile/bindguest";
    public static String BIND_PHONE = "/mobile/BindPhone";
    public static String BIND_PHONE_SMS = "/mobile/BindPhoneSms";
    public static String UNBIND_PHONE = "/mobile/UnBindPhone";
    public static String UNBIND_PHONE_SMS = "/mobile/UnBindPhoneSms";
    public static String MODIFY_OLD_PWD = "/mobile/ResetPwdUseOldPwd";
    public static String BIND_MAIL = "/mobile/BindEmail";
    public static String UNBIND_MAIL = "/mobile/UnBindEmail";

    // 充值
    public static String CHARGE_AMOUNT_LIST = "/mobile/getchargeamountlist";
    public static String CHARGE_CHANNEL_LIST = "/mobile/getchargechannellist";
    public static String CHARGE_RECHARGE = "/mobile/recharge";
    public static String CHARGE_INTERNAL = "/mobile/internalchargenotify";

    // 用户余额
    public static String USER_BALANCE = "/mobile/getuserbalance";
    public static String USER_CONSUME_RECORD = "/mobile/SelectPayList";
    public static String ACTIATION_CODE = "/mobile/CheckActiveCode";
    public static String ACTIATION_CODE_PICTURE = "/mobile/GetValidCode";

    public static String REALNAME_FILL = "/mobile/RealName";

    /**
     * group 2.0
     */

    public static String G_BASE = "/1.2/users/%s/baseInfo";
    public static String G_CHECK_STATUS ="/1.2/server/status";
    public static String G_SET_NICKNAME ="/1.2/user";
    /**
     * Ends with a slash so that another path segment can follow it.
     */
    public static String G_AUTH ="/1.2/apps/";
    private static String AUTH ="/auth";
    public static String UPLOAD_IMG = "/1.2/media";
    /**
     * This path ends with a slash and UPLOAD_TOPIC_DATA begins with one, so a segment can sit
     * between them.
     */
    public static String UPLOAD_TOPIC_BASE = "/1.2/forums/";
    public static String UPLOAD_TOPIC_DATA = "/topics/generals";
}

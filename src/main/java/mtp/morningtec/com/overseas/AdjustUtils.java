/*
 * Holds the Adjust event tokens the SDK reports, plus two static helpers that send them. event()
 * tracks a bare token, and eventRevenue() tracks the payment-success token with an amount, a
 * currency and an order id. Callers such as the bind presenter pass one of these constants at the
 * moment an action completes. The class keeps no state of its own.
 */
package mtp.morningtec.com.overseas;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustUtils {

    /**
     * Each value is an opaque Adjust event token. Callers refer to the constant name, so changing
     * a token touches only this list.
     */
    public static final String SHOW_LOGIN_SCREEN = "5d4em5";    //事件名称：显示登录窗口
    public static final String INITIALIZATION = "qhcs1p";    //事件名称：初始化
    public static final String LOGIN_START = "v9oiuf";    //事件名称：开始登录
    public static final String LOGIN_GUEST_SUCCESS = "ruh2nh";    //事件名称：客人登录成功 事件描述：旅客登录正常完成时
    public static final String LOGIN_FACEBOOK_SUCCESS = "43iieo";    //事件名称：Facebook登录成功 事件描述：Facebook登录正常完成时
    public static final String LOGIN_TWITTER_SUCCESS = "8nvya8";    //事件名称：Twitter登录成功 事件描述：Twitter登录正常完成时
    public static final String LOGIN_GOOGLE_SUCCESS = "finx7e";    //事件名称：Google登录成功 事件描述：Google登录正常完成时
    public static final String LOGIN_INHERIT_SUCCESS = "5f7as2";    //事件名称：输入继承和安全代码登录成功 事件描述：继承和安全代码登录正常完成时
    public static final String SWITCH_LANGUAGE = "ci5fti";    //事件名称：切换用户界面语言 事件描述：设置用户界面选择语言时
    public static final String SHOW_INHERIT_LOGIN_SCREEN = "hk9whl";    //事件名称：显示继承和安全代码登录屏幕 事件描述：用户选择输入继承和安全代码时
    public static final String BIND_START = "hgepb6";    //事件名称：开始绑定
    public static final String BIND_FACEBOOK_SUCCESS = "8pz18w";    //事件名称：绑定Facebook成功 事件描述：绑定Facebook完成时
    public static final String BIND_GOOGLE_SUCCESS = "74nw7z";    //事件名称：绑定Google成功 事件描述：绑定Google完成时
    public static final String BIND_TWITTER_SUCCESS = "rzpwra";    //事件名称：绑定Twitter成功 事件描述：绑定Twitter完成时
    public static final String BIND_EMAIL_SUCCESS = "2we2zv";    //事件名称：绑定邮箱成功 事件描述：绑定邮箱完成时
    public static final String UNBIND_START = "dq9psq";    //事件名称：开始解绑定
    public static final String UNBIND_FACEBOOK_SUCCESS = "aarvm8";    //事件名称：Facebook解绑成功 事件描述：解绑Facebook完成时
    public static final String UNBIND_GOOGLE_SUCCESS = "oyjf9k";    //事件名称：Google解绑成功 事件描述：解绑Google完成时
    public static final String UNBIND_TWITTER_SUCCESS = "j41low";    //事件名称：Twitter解绑成功 事件描述：解绑Twitter完成时
    public static final String UNBIND_EMAIL_SUCCESS = "h5rrtu";    //事件名称：邮箱解绑成功 事件描述：解绑邮箱完成时
    public static final String GET_INHERIT_CODE_SUCCESS = "9k9p3p";    //事件名称：获取继承码成功
    public static final String LOGOUT = "w4tp8w";    //事件名称：注销
    public static final String ENTER_CUSTOMER_SERVICE = "oq36r9";    //事件名称：启动客服中心 事件描述：访问客服中心时
    public static final String PAYMENT_START = "wuls4j";    //事件名称：付款开始 事件描述：当用户开始付款时
    public static final String PAYMENT_SUCCESS = "u77r8f";    //事件名称：支付成功结束 事件描述：当用户完成支付时

    /**
     * Builds a fresh AdjustEvent with no parameters on each call and hands it to
     * Adjust.trackEvent, so it works for any constant above.
     */
    public static void event(String eventToken) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Always tracks under PAYMENT_SUCCESS, whatever the caller. Revenue and currency travel
     * together through setRevenue, and the attached order id lets Adjust tell repeated reports of
     * one order apart.
     */
    public static void eventRevenue(double revenue, String currency, String orderId) {
        AdjustEvent adjustEvent = new AdjustEvent(PAYMENT_SUCCESS);
        adjustEvent.setRevenue(revenue, currency);
        adjustEvent.setOrderId(orderId);
        Adjust.trackEvent(adjustEvent);
    }


}

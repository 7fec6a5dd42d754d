/*
 * Wraps the core SDK as a facade for game code. Game code calls init once. It registers a
 * lifecycle listener with MTSDK, builds the floating window and reapplies any saved language.
 * Login, logout and user-center calls check flags in MTCache or pass the work to NGLPSDK. Login
 * results come back through onEventUI, because getInstance registers the singleton on the EventBus
 * when it creates it. On success, onEventUI sets the login flags and shows the toast and floating
 * window. The listener's onDestroy undoes the registration and drops both singletons.
 */
package com.peltevan.overseas_page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.mtsdk.model.MtSetting;
import com.peltevan.overseas_page.utils.FloatingWindow;
import com.peltevan.overseas_page.utils.LoadingUtil;
import com.peltevan.overseas_page.utils.SDKFloatingWindowUtil;
import com.peltevan.overseas_page.utils.ToastFloatingWindow;
import com.peltevan.overseas_page.view.activity.LoginActivity;
import com.peltevan.overseas_page.view.activity.MTPUsercenterRootActivity;
import com.peltevan.presenter.statistics.SkillStatisticsManager;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.SPUtil;
import com.peltevan.utils.PhoneInfoUtil;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.actlifelistener.ActLifeListener;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.utils.observer.EventStatus;
import com.peltevan.view.Buoy;

import mtp.morningtec.com.overseas.AdjustUtils;
import mtp.morningtec.com.overseas.presenter.util.GooglePayUtil;
import mtp.peltevan.com.overseas.storge.OverSeasCache;

public class GLPSDK {

    /**
     * Created and registered by getInstance, and set back to null by the listener's onDestroy, so
     * the next getInstance builds and registers a fresh instance.
     */
    private static GLPSDK mGlpsdk = null;

    /**
     * Set only by init, and only while MTCache reports not initialized. saveLanguage and onEventUI
     * use it, so events that arrive before init have no activity to show the toast on.
     */
    private Activity mActivity;

    /**
     * 生命周期监听
     */
    private ActLifeListener listener = new ActLifeListener() {
        @Override
        public void onCreate(Bundle bundle) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
            // The floating window follows the host activity: shown on resume and hidden on pause.
            // Play state is recorded only when user info exists and the login flag is set.
            SDKFloatingWindowUtil.getInstance().showFloatWindow();
            if (MTCache.getInstance().mtUserInfo != null && MTCache.getInstance().isLogin) {
                SkillStatisticsManager.getInstance().savePlayGame(true);
            }
        }

        @Override
        public void onPause() {
            SDKFloatingWindowUtil.getInstance().hideFloatWindow();
            if (MTCache.getInstance().mtUserInfo != null && MTCache.getInstance().isLogin) {
                SkillStatisticsManager.getInstance().savePlayGame(false);
            }
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
            // Unregisters before dropping the reference so the bus stops delivering events to a
            // discarded instance. NGLPSDK.clear also clears MTSDK and resets the NGLPSDK
            // singleton.
            EventBus.getInstance().unregister(mGlpsdk);
            NGLPSDK.getInstance().clear();
            mGlpsdk = null;
        }
    };

    /**
     * 单例模式，返回SDK唯一实例
     *
     * @return SDK唯一实例
     */
    public static GLPSDK getInstance() {
        // Double-checked creation, so the constructor and EventBus registration run once for each
        // instance that is stored.
        if (mGlpsdk == null) {
            synchronized (GLPSDK.class) {
                if (mGlpsdk == null) {
                    mGlpsdk = new GLPSDK();
                    EventBus.getInstance().register(mGlpsdk);
                }
            }
        }
        return mGlpsdk;
    }

    /**
     * SDK私有构造
     */
    private GLPSDK() {
    }

    public void onCreate(Activity activity) {
    }

    /**
     * 初始化SDK
     *
     * @param activity activity对象
     */
    public void init(Activity activity, MtSetting mtSetting, MTSDKCallback mtsdkCallback) {
        // Repeat calls return here once initialized, so the first activity, settings and callback
        // stay in effect.
        if (MTCache.getInstance().isInit) {
            return;
        }
        mActivity = activity;
        // The listener is handed over before MTSDK.init, so lifecycle callbacks from the core SDK
        // reach the floating window and play-state code.
        MTSDK.getInstance().setActLifeListener(listener);
        MTSDK.getInstance().init(activity, mtSetting, mtsdkCallback);
        initFloatWindow(activity);
        saveLanguage();
    }

    private void saveLanguage(){
        // The saved choice is read from the "language_setting" preference. The empty default means
        // no change is applied.
        String language = SPUtil.getInstance().getString("language_setting", "");
        if (!language.isEmpty()){
            MTSDK.getInstance().changeLanguage(mActivity, language);
        }
    }

    /**
     * 初始化悬浮窗
     */
    private void initFloatWindow(Activity activity) {
        // Built with the application context's WindowManager. The window is stored in
        // SDKFloatingWindowUtil, which the listener and onEventUI later show and hide.
        Buoy floatingWindow = new FloatingWindow(activity,
                (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        PhoneInfoUtil phoneInfoUtil = new PhoneInfoUtil(activity);
        SDKFloatingWindowUtil.getInstance().init(floatingWindow, phoneInfoUtil);
    }

    /**
     * 立即一键登录
     * @param activity
     */
    public void guestLogin(Activity activity) {
        NGLPSDK.getInstance().guestLogin(activity);
    }

    /**
     * 第三方登录
     * @param activity
     */
    public void thirdLogin(Activity activity) {
        // Before init, only a localized message from the "mtsdk_message_on_init" resource is shown
        // and no login starts.
        if (!MTCache.getInstance().isInit) {
            NGLPSDK.getInstance().showMessage(activity, activity.getString(ResUtil.getString(activity, "mtsdk_message_on_init")));
        } else {
            int loginType = OverSeasCache.getInstance().getLastLoginType();
            boolean isLogin = SPUtil.getInstance().getBoolean("is_login", false);
            // With the saved "is_login" flag true, last login type 4 or 5 repeats guest login and
            // any other type tries auto login. With the flag false, a tracking event is sent and
            // LoginActivity opens.
            if (isLogin) {
                if (loginType == 4 || loginType == 5) {
                    NGLPSDK.getInstance().guestLogin(activity);
                } else {
                    NGLPSDK.getInstance().autoLogin(activity);
                }
            } else {
                AdjustUtils.event("5d4em5");
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        }
    }

    /**
     * 游戏内支付
     */
    public void pay(Activity activity, MtPayInfo mtPayInfo) {
        MTSDK.getInstance().pay(activity, mtPayInfo);
    }
    public void initTalk(Application application){
        MTSDK.getInstance().initTalk(application);
    }

    public void queryInventory(GooglePayUtil.QueryCallBack callBack){
        MTSDK.getInstance().queryInventory(callBack);
    }

    /**
     * 开启用户中心
     *
     * @param activity
     */
    public void startUserCenter(Activity activity) {
        // Opens only when both initialized and logged in; otherwise the call does nothing, with no
        // message.
        if (MTCache.getInstance().isInit && MTCache.getInstance().isLogin) {
            activity.startActivity(new Intent(activity, MTPUsercenterRootActivity.class));
        }
    }

    /**
     * 注销登录
     */
    public void logout(Activity activity) {
        NGLPSDK.getInstance().logout(activity);
    }


    /**
     * 广播事件的响应方法
     *
     * @param eventStatus
     */
    public void onEventUI(EventStatus eventStatus) {
        // LOGIN_SUCCESS clears the in-progress flag before setting isLogin, so NGLPSDK.loginCheck
        // refuses further logins. Every other status only hides the loading indicator, and
        // AUTO_LOGIN_FAILURE alone falls back to thirdLogin with the stored activity.
        if (eventStatus.getEventStatus() == EventStatus.LOGIN_SUCCESS) {
            MTCache.getInstance().isLogining = false;
            MTCache.getInstance().isLogin = true;
            LoadingUtil.hideLoading();
            //显示用户信息
            ToastFloatingWindow.getInstance().showToast(mActivity);
            //显示悬浮窗
            SDKFloatingWindowUtil.getInstance().showFloatWindow();
        } else {
            LoadingUtil.hideLoading();
            if (eventStatus.getEventStatus() == EventStatus.AUTO_LOGIN_FAILURE) {
                thirdLogin(mActivity);
            }
        }
    }

}

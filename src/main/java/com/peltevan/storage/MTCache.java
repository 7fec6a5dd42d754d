/*
 * Holds the SDK's process-wide state in one MTCache instance that getInstance creates on first
 * use. The state covers status flags, the application context, the device id, callbacks, and the
 * cached MTUserInfo and GuluUserInfo. init must run before isGuest, logout or clearUserInfo touch
 * the user info, because init creates both info objects. The request classes read the device id
 * and the cached user fields from here to build their payloads.
 */
package com.peltevan.storage;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.peltevan.mtsdk.core.interfaces.MTInnerCallBack;
import com.peltevan.mtsdk.core.interfaces.MTSDKBindCallback;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.GuluUserInfo;
import com.peltevan.mtsdk.model.MTUserInfo;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.presenter.model.passport.InitBean;
import com.peltevan.storage.util.LogUtil;
import com.peltevan.storage.util.SPUtil;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.Utils;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.utils.observer.EventStatus;
import com.peltevan.view.IPassportViewCreater;
import com.peltevan.view.IUserViewCreater;

import java.util.Locale;

public class MTCache {
    private MTCache() {
    }

    public boolean isInit = false;
    public boolean isLogin = false;
    public boolean isLogining = false;
    public boolean isPaying = false;
    public boolean isBinding = false;
    public double  price;
    public Context mApplicationContext;
    public String  mDeviceId;
    public MTSDKCallback mMTSDKCallback;
    public MTSDKBindCallback mMTSDKBindCallback;
    public MTInnerCallBack mMTInnerCallBack;
    public Locale locale;
    public String currency;
    /**
     * volatile makes the double-checked locking in getInstance safe: a thread that sees a non-null
     * value also sees a fully constructed object.
     */
    private static volatile MTCache mInstance = null;
    public InitBean mInitBean;
    public GuluUserInfo guluUserInfo;
    public MTUserInfo mtUserInfo;

    public static MTCache getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the first check from each building one.
        if (mInstance == null)
            synchronized (MTCache.class) {
                if (mInstance == null) {
                    mInstance = new MTCache();
                }
            }
        return mInstance;
    }

    public IUserViewCreater iUserViewCreater;
    public IPassportViewCreater iPassportViewCreater;

    public void init(Context context) {
        mDeviceId = Utils.getDeviceId(context);
        // Keeping the application context rather than the passed one means this long-lived
        // singleton holds no reference to an Activity; the device id is still read from the passed
        // context.
        mApplicationContext = context.getApplicationContext();
        mtUserInfo = new MTUserInfo(mApplicationContext);
        guluUserInfo = new GuluUserInfo();
    }

    public void saveAccPwd(String mt_account, String mt_pwd) {

    }

    public boolean isGuest() {
        // isInit is tested first, so the && stops before mtUserInfo is read when the SDK is not
        // initialised; "5" is the lt value guestLogin stores in the cache.
        return isInit && mtUserInfo.getLt().equals("5") && !mtUserInfo.getLk().equals("");
    }


    public void logout() {
        logout(null);
    }

    public void logout(final Activity activity) {
        // When not initialised nothing is reset, and a toast is shown only if an Activity was
        // given.
        if (!MTCache.getInstance().isInit) {
            if (activity != null) {
                Toast.makeText(activity, activity.getString(ResUtil.getString(activity, "mtsdk_message_on_init")), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The flags are cleared on the calling thread at once, while the cleanup below runs on the
        // UI thread when an Activity is passed and inline otherwise.
        isLogin = false;
        isLogining = false;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logout(activity);
                    clearUserInfo();
                    EventBus.getInstance().post(new EventStatus(EventStatus.LOGOUT));
                    SPUtil.getInstance().remove("user_nick");
                    SPUtil.getInstance().putBoolean("is_login",false);

                }
            });
        } else {
            clearUserInfo();
            EventBus.getInstance().post(new EventStatus(EventStatus.LOGOUT));
            SPUtil.getInstance().remove("user_nick");
            SPUtil.getInstance().putBoolean("is_login",false);
        }
    }

    public void clearGUID() {
        Utils.clearGuid(mApplicationContext, MtConfig.mtAppChannel);
    }

    public void clearUserInfo() {
        // Fields are reset to empty strings, not null, and this needs init to have created
        // guluUserInfo and mtUserInfo first.
        guluUserInfo.Clear();
        mtUserInfo.setAcc("");
        mtUserInfo.setPwd("");
        mtUserInfo.setLt("");
        mtUserInfo.setLk("");
        mtUserInfo.setLoginToken("");
        mtUserInfo.setNickname("");
        mtUserInfo.setUserImage("");
    }

    public void clear() {
        // The next getInstance builds a fresh MTCache with every flag false and every reference
        // null, so init must be called again before use.
        MTCache.mInstance = null;
    }


}

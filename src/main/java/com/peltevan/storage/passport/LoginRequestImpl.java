/*
 * Sends the login requests for account, guest, automatic, Google, Twitter, Facebook and inherit
 * logins, plus the request for an inherit code. Each method fills a JSONObject, mostly with the
 * app id, the channel and the device id as "info", and signs it with SignMaker in mode 1. It then
 * turns the result into a query map and passes the chosen LoginService call to callBack, which
 * reports the raw response text or onNetError. Guest and inherit logins also write their lt value
 * into MTCache before sending, and getInheritCode reads the cached lk, so MTCache must be
 * initialised first.
 */
package com.peltevan.storage.passport;

import android.text.TextUtils;

import com.peltevan.domian.repository.net.ConnectCallBack;
import com.peltevan.domian.repository.net.passport.LoginRequestService;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.presenter.config.HttpContants;
import com.peltevan.presenter.model.overseas.ThirdLoginBean;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.passport.util.LoginService;
import com.peltevan.storage.util.LogUtil;
import com.peltevan.storage.util.SignMaker;
import com.peltevan.storage.util.retrofit.NetWorkUtil;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.Utils;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginRequestImpl implements LoginRequestService {
    LoginService mLoginServices;

    public LoginRequestImpl() {
        // One Retrofit service from NetWorkUtil is shared by every request of this instance.
        mLoginServices = NetWorkUtil.getInstance().crteateLoginService(LoginService.class);
    }

    @Override
    public void accLogin(String acc, String pwd, ConnectCallBack callback) {
        // Account login goes through login with no lk and lt "0"; there the url is only written to
        // the debug log, and the request uses the guestInheritLogin endpoint.
        String url = HttpContants.getUrl(HttpContants.USER_LOGIN);
        login(url, "", acc, pwd, "0", callback);

    }


    @Override
    public void guestLogin(ConnectCallBack callback) {
        // The GUID is looked up through the application context and channel, the same arguments
        // MTCache.clearGUID passes to Utils.clearGuid, so MTCache.init must have run first.
        String guid = Utils.getGuid(MTCache.getInstance().mApplicationContext, MtConfig.mtAppChannel);

        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("acc", guid);
            data.put("pwd", "");
            data.put("pid", MtConfig.mtAppId);
            data.put("info", MTCache.getInstance().mDeviceId);
            // lt "5" is written both to the payload and to the cached user info before the request
            // is sent, so it stays set even if the call fails; MTCache.isGuest tests for this
            // value.
            data.put("lt", "5");
            MTCache.getInstance().mtUserInfo.setLt("5");
            data.put("channel", MtConfig.mtAppChannel);
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> guestLogin = mLoginServices.guestInheritLogin(stringObjectMap);
        callBack(guestLogin, callback);
    }

    @Override
    public void autoLogin(String lk, ConnectCallBack callback) {
        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("lk", lk);
            data.put("pid", MtConfig.mtAppId);
            data.put("info", MTCache.getInstance().mDeviceId);
            data.put("channel", MtConfig.mtAppChannel);
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> autoLogin = mLoginServices.autoLogin(stringObjectMap);
        callBack(autoLogin, callback);
    }


    /**
     * Builds the payload from optional parts: lk is added only when non-empty, and acc, pwd and lt
     * only when acc is non-empty. For accLogin("u1", "", callback) the payload gets acc "u1", pwd
     * "" and lt "0", because an empty password is sent as is instead of being hashed. rid is
     * always read from the cached user info.
     */
    private void login(String url, String lk, String acc, String pwd, String lt, ConnectCallBack callback) {
        JSONObject data = new JSONObject();
        String s = null;
        try {
            if (!TextUtils.isEmpty(lk))
                data.put("lk", lk);
            data.put("pid", MtConfig.mtAppId);
            data.put("channel", MtConfig.mtAppChannel);
            data.put("info", MTCache.getInstance().mDeviceId);
            data.put("rid", MTCache.getInstance().mtUserInfo.getRid());
            if (!TextUtils.isEmpty(acc)) {
                data.put("acc", acc);
                // A non-empty password is replaced by its Utils.MD5 value, so this method never
                // puts the plain password in the payload.
                data.put("pwd", !TextUtils.isEmpty(pwd) ? Utils.MD5(pwd) : "");
                data.put("lt", lt);
            }
        } catch (Exception e) {
            HandleException.printException(e);
        }
        LogUtil.logd("mtsdk", "login::url->" + url);
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);

        Call<ResponseBody> guestLogin = mLoginServices.guestInheritLogin(stringObjectMap);
        callBack(guestLogin, callback);
    }


    @Override
    public void googleLogin(ThirdLoginBean bean, ConnectCallBack callback) {
        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("pid", MtConfig.mtAppId);
            data.put("info", MTCache.getInstance().mDeviceId);
            data.put("access_token", bean.userToken);
            data.put("channel", MtConfig.mtAppChannel);
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> ob = mLoginServices.googleLogin(stringObjectMap);

        callBack(ob, callback);

    }




    @Override
    public void twitterLogin(ThirdLoginBean bean, ConnectCallBack callback) {
        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("pid", MtConfig.mtAppId);
            data.put("info", MTCache.getInstance().mDeviceId);
            data.put("access_token", bean.userToken);
            // Twitter adds bean.userSecret as access_token_secret, making it the only third-party
            // login here with two token keys.
            data.put("access_token_secret", bean.userSecret);
            data.put("channel", MtConfig.mtAppChannel);
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> ob = mLoginServices.twitterLogin(stringObjectMap);

        callBack(ob, callback);


    }




    @Override
    public void facebookLogin(ThirdLoginBean bean, ConnectCallBack callback) {

        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("pid", MtConfig.mtAppId);
            data.put("info", MTCache.getInstance().mDeviceId);
            data.put("access_token", bean.userToken);
            data.put("channel", MtConfig.mtAppChannel);
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> ob = mLoginServices.facebookLogin(stringObjectMap);
        callBack(ob, callback);

    }


    @Override
    public void inheriLogin(String inherit, final ConnectCallBack callback) {
        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("acc", inherit);
            data.put("pwd", "");
            data.put("pid", MtConfig.mtAppId);
            data.put("info", MTCache.getInstance().mDeviceId);
            // Mirrors guestLogin with lt "6" and the inherit code as acc: this lt is also cached
            // before the request is sent, and both calls go through guestInheritLogin.
            data.put("lt", "6");
            MTCache.getInstance().mtUserInfo.setLt("6");
            data.put("channel", MtConfig.mtAppChannel);
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> guestLogin = mLoginServices.guestInheritLogin(stringObjectMap);
        callBack(guestLogin, callback);
    }

    @Override
    public void getInheritCode(final ConnectCallBack callback) {

        // The login key comes from the cached user info, so this needs lk to be stored in MTCache
        // already.
        String loginToken = MTCache.getInstance().mtUserInfo.getLk();

        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("lk", loginToken);
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> ob = mLoginServices.getInheritCode(stringObjectMap);

        callBack(ob, callback);

    }


    /**
     * Same result handling as the bind and init requests: 2xx bodies go to onResponse as text,
     * while other statuses, read errors and transport failures go to onNetError.
     */
    private void callBack(Call<ResponseBody> ob, final ConnectCallBack callback) {
        ob.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        callback.onResponse(result);
                    } else {
                        callback.onNetError();
                    }
                } catch (Exception e) {
                    HandleException.printException(e);
                    callback.onNetError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onNetError();
            }
        });
    }
}

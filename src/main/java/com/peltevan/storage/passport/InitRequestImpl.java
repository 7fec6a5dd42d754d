/*
 * Sends the SDK initialisation request. initSDKData puts the app id, key, SDK version string, game
 * version and channel from MtConfig into a JSONObject. It signs them in mode 0, appends the device
 * id, and passes the resulting query map to InitService.init. callBack then reports the raw
 * response text or onNetError.
 */
package com.peltevan.storage.passport;

import com.peltevan.domian.repository.net.ConnectCallBack;
import com.peltevan.domian.repository.net.passport.InitDataRequest;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.passport.util.InitService;
import com.peltevan.storage.util.SignMaker;
import com.peltevan.storage.util.retrofit.NetWorkUtil;
import com.peltevan.utils.HandleException;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InitRequestImpl extends InitDataRequest {

    InitService mInitService = NetWorkUtil.getInstance().crteateLoginService(InitService.class);

    @Override
    public void initSDKData(ConnectCallBack callBack) {

        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("pid", MtConfig.mtAppId);
            data.put("key", MtConfig.mtAppKey);
            data.put("version", "gulugames-1.1.0");
            data.put("app_version", MtConfig.gameVersion);
            data.put("app_channel", MtConfig.mtAppChannel);
        } catch (Exception e) {
            HandleException.printException(e);
        }

        s = SignMaker.getSignData(data, 0);
        // The device id is appended after getSignData returns, so it is not part of what
        // getSignData received; for mDeviceId "abc" the suffix is "&deviceid=android_abc".
        // mDeviceId is set in MTCache.init, and while it is still null the suffix reads
        // "android_null".
        s += ("&deviceid=android_" + MTCache.getInstance().mDeviceId);
        Map<String, Object> initQueryMap = SignMaker.stringToMap(s);
        Call<ResponseBody> init = mInitService.init(initQueryMap);
        callBack(init, callBack);
    }

    private void callBack(Call<ResponseBody> ob, final ConnectCallBack callback) {
        ob.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Same handling as the bind and login requests: only 2xx bodies reach
                    // onResponse, and other statuses, read errors and transport failures become
                    // onNetError.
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

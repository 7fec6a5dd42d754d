/*
 * Sends account binding and unbinding requests for the logged-in user. Each public method puts its
 * own fields plus the cached lk from MTCache into a JSONObject. It signs that object with
 * SignMaker.getSignData in mode 1, turns the result into a query map, and hands the matching
 * LoginService call to callBack. callBack enqueues the call and reports either the raw response
 * text or onNetError to the ConnectCallBack. MTCache must be initialised first, since every method
 * reads its mtUserInfo.
 */
package com.peltevan.storage.bind;

import com.peltevan.domian.repository.net.ConnectCallBack;
import com.peltevan.domian.repository.net.bind.BindRequest;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.passport.util.LoginService;
import com.peltevan.storage.util.SignMaker;
import com.peltevan.storage.util.retrofit.NetWorkUtil;
import com.peltevan.utils.HandleException;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindRequestImpl implements BindRequest {

    LoginService mLoginServices;

    public BindRequestImpl() {
        // One Retrofit service obtained from NetWorkUtil serves every request this instance makes.
        mLoginServices = NetWorkUtil.getInstance().crteateLoginService(LoginService.class);
    }

    @Override
    public void bindGoogle(ConnectCallBack callback) {
        JSONObject data = new JSONObject();
        String s = null;
        try {
            // The third-party token comes from the cached user info, so it must be stored there
            // before binding; a failed put is only logged, and the request is still sent with
            // whatever keys were added.
            data.put("access_token", MTCache.getInstance().mtUserInfo.getThirdToken());
            data.put("lk", MTCache.getInstance().mtUserInfo.getLk());
        } catch (Exception e) {
            HandleException.printException(e);
        }
        // Mode 1 is used by every call here and in LoginRequestImpl, while InitRequestImpl signs
        // with mode 0.
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> ob = mLoginServices.bindGoogle(stringObjectMap);

        callBack(ob, callback);

    }

    @Override
    public void bindTwitter(ConnectCallBack callback) {
        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("access_token", MTCache.getInstance().mtUserInfo.getThirdToken());
            // Twitter also needs the token secret, so this payload has one key more than the
            // Google and Facebook ones.
            data.put("access_token_secret", MTCache.getInstance().mtUserInfo.getTwitterSecret());
            data.put("lk", MTCache.getInstance().mtUserInfo.getLk());
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> ob = mLoginServices.bindTwitter(stringObjectMap);

        callBack(ob, callback);
    }

    @Override
    public void bindFacebook(ConnectCallBack callback) {
        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("access_token", MTCache.getInstance().mtUserInfo.getThirdToken());
            data.put("lk", MTCache.getInstance().mtUserInfo.getLk());
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> ob = mLoginServices.bindFacebook(stringObjectMap);

        callBack(ob, callback);
    }

    @Override
    public void unBind(int unBindType, ConnectCallBack callback) {
        JSONObject data = new JSONObject();
        String s = null;
        try {
            // unBindType is sent unchanged as the integer "at", with no check on its value here.
            data.put("at", unBindType);
            data.put("lk", MTCache.getInstance().mtUserInfo.getLk());
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> ob = mLoginServices.unBindAcc(stringObjectMap);
        callBack(ob, callback);
    }


    /**
     * bindEmail and unBindEmail build the same three-key payload of email, code and lk, and differ
     * only in the endpoint they call.
     */
    @Override
    public void bindEmail(String email, String code, ConnectCallBack callback) {
        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("email", email);
            data.put("code", code);
            data.put("lk", MTCache.getInstance().mtUserInfo.getLk());
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> ob = mLoginServices.bindEmail(stringObjectMap);
        callBack(ob, callback);
    }

    @Override
    public void unBindEmail(String email, String code, ConnectCallBack callback) {
        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("email", email);
            data.put("code", code);
            data.put("lk", MTCache.getInstance().mtUserInfo.getLk());
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> ob = mLoginServices.unBindEmail(stringObjectMap);
        callBack(ob, callback);
    }

    /**
     * getBindCode and getUnBindCode share a two-key payload of email and lk, and differ only in
     * the endpoint they call.
     */
    @Override
    public void getBindCode(String email, ConnectCallBack callback) {
        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("email", email);
            data.put("lk", MTCache.getInstance().mtUserInfo.getLk());
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> ob = mLoginServices.getBindCode(stringObjectMap);
        callBack(ob, callback);
    }

    @Override
    public void getUnBindCode(String email, ConnectCallBack callback) {

        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("email", email);
            data.put("lk", MTCache.getInstance().mtUserInfo.getLk());
        } catch (Exception e) {
            HandleException.printException(e);
        }
        s = SignMaker.getSignData(data, 1);
        Map<String, Object> stringObjectMap = SignMaker.stringToMap(s);
        Call<ResponseBody> ob = mLoginServices.getUnBindCode(stringObjectMap);
        callBack(ob, callback);
    }

    /**
     * Shared by every method here: the call runs asynchronously through enqueue, and its outcome
     * is mapped to either onResponse with the body text or onNetError.
     */
    private void callBack(Call<ResponseBody> ob, final ConnectCallBack callback) {
        ob.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only a 2xx status counts as success; any other status becomes onNetError
                    // without the error body being read.
                    if (response.isSuccessful()) {
                        // string() reads the whole body. A null body or a read failure lands in
                        // the catch below, and so does an exception thrown inside
                        // callback.onResponse, which is then followed by onNetError.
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
                // Reached when no response was produced at all, such as on a connection failure or
                // a cancelled call.
                callback.onNetError();
            }
        });
    }
}

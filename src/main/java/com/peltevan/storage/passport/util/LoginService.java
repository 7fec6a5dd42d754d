/*
 * Declares the Retrofit endpoints for account work: third-party grant logins, inherit-code and
 * guest login, automatic login, binding and unbinding of third-party accounts, and email binding
 * with verification codes. Every method takes a caller-built query map and returns the raw
 * response body for the caller to parse.
 */
package com.peltevan.storage.passport.util;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface LoginService {
    @GET("mobile/facebookGrant")
    Call<ResponseBody> facebookLogin(@QueryMap Map<String, Object> queryMap);

    @GET("mobile/googleGrant")
    Call<ResponseBody> googleLogin(@QueryMap Map<String, Object> queryMap);

    @GET("mobile/twitterGrant")
    Call<ResponseBody> twitterLogin(@QueryMap Map<String, Object> queryMap);

    @GET("mobile/inheritCode")
    Call<ResponseBody> getInheritCode(@QueryMap Map<String, Object> queryMap);


    @GET("mobile/BindFacebook")
    Call<ResponseBody> bindFacebook(@QueryMap Map<String, Object> queryMap);

    @GET("mobile/BindGoogle")
    Call<ResponseBody> bindGoogle(@QueryMap Map<String, Object> queryMap);

    @GET("mobile/BindTwitter")
    Call<ResponseBody> bindTwitter(@QueryMap Map<String, Object> queryMap);

    @GET("mobile/loginx")
    Call<ResponseBody> guestInheritLogin(@QueryMap Map<String, Object> queryMap);

    @GET("mobile/ChangelkNew")
    Call<ResponseBody> autoLogin(@QueryMap Map<String, Object> queryMap);

    /**
     * Under Retrofit's URL rules, a path that starts with "/" resolves from the host root and
     * drops any path on the base URL, while the paths without the slash above are appended to the
     * base URL's path.
     */
    @GET("/mobile/BindMesEmailSms")
    Call<ResponseBody> getBindCode(@QueryMap Map<String, Object> queryMap);

    @GET("/mobile/BindMesEmail")
    Call<ResponseBody> bindEmail(@QueryMap Map<String, Object> queryMap);

    @GET("/mobile/UnBindMesEmailSms")
    Call<ResponseBody> getUnBindCode(@QueryMap Map<String, Object> queryMap);

    @GET("/mobile/UnBindMesEmail")
    Call<ResponseBody> unBindEmail(@QueryMap Map<String, Object> queryMap);

    @GET("mobile/UnBindAcc")
    Call<ResponseBody> unBindAcc(@QueryMap Map<String, Object> queryMap);
}

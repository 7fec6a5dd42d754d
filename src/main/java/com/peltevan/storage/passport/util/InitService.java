/*
 * Declares the Retrofit endpoint for the SDK's init request, which sends a caller-built query map
 * and hands back the raw response body.
 */
package com.peltevan.storage.passport.util;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface InitService {

    @GET("/mobile/Init")
    Call<ResponseBody> init(@QueryMap Map<String, Object> queryMap);
}

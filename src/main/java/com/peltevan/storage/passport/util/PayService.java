/*
 * Declares the Retrofit endpoint that submits a signed recharge query and returns the raw response
 * body.
 */
package com.peltevan.storage.passport.util;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PayService {
    @GET("/mobile/rechargenew")
    Call<ResponseBody> checkPayInfo(@QueryMap Map<String, Object> queryMap);
}

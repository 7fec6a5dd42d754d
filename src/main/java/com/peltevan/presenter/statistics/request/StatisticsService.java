package com.peltevan.presenter.statistics.request;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Desc: 统计网络请求接口
 */
public interface StatisticsService {

    /**
     * 上报手机信息
     *
     * @param map 字段 json
     */
    @FormUrlEncoded
    @POST("mobile/DeviceCollect")
    Call<ResponseBody> getPhoneInfo(@FieldMap Map<String, Object> map);

    /**
     * 上报错误日志
     *
     * @param map 字段 json
     */
    @FormUrlEncoded
    @POST("mobile/LogCollect")
    Call<ResponseBody> phoneLog(@FieldMap Map<String, Object> map);

    /**
     * 上报日志
     *
     * @param map 字段 json
     */
    @FormUrlEncoded
    @POST("mobile/InfoCollect")
    Call<ResponseBody> gameInfoLog(@FieldMap Map<String, Object> map);

}

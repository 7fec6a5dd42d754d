/*
 * Builds and sends the statistics uploads: device information asynchronously, and error and
 * statistics log entries synchronously. Every request follows one pattern. A JSON object of fields
 * is built and serialized as a string under the key "json" of an outer object. That object is
 * passed through SignMaker.getSignData and stringToMap and posted as form fields through the
 * matching StatisticsService method. The device upload reports its outcome through callBack and
 * ConnectCallBack. The log uploads block on execute and return a NetResponseBean, either parsed by
 * the shared ResultDataConvert or built locally on failure.
 */
package com.peltevan.presenter.statistics.request;

import android.content.res.Resources;
import android.text.TextUtils;

import com.peltevan.domian.repository.convert.ResultDataConvert;
import com.peltevan.domian.repository.net.ConnectCallBack;
import com.peltevan.domian.repository.net.statistics.StatisticsRequest;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.SignMaker;
import com.peltevan.storage.util.retrofit.NetWorkUtil;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.SystemUtil;
import com.peltevan.utils.Utils;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Desc:统计
 */
public class StatisticsRequestImpl implements StatisticsRequest {
    StatisticsService mStatisticsService;
    ResultDataConvert mResultDataConvert;

    /**
     * The service is created once per instance through NetWorkUtil, so every call on this instance
     * reuses it and the same converter.
     */
    public StatisticsRequestImpl() {
        mStatisticsService = NetWorkUtil.getInstance().crteateLoginService(StatisticsService.class);
        mResultDataConvert = new ResultDataConvert();
    }

    @Override
    public void getPhoneInfo(final ConnectCallBack callback) {
        Map<String, Object> map;
        JSONObject postBase = new JSONObject();//包装公共参数

        // Each try block stops at its first failing put but does not stop the request. A failure
        // here sends a base object missing the remaining fields; the same holds for the device
        // fields below.
        try {
            postBase.put("pid", MtConfig.mtAppId);
            postBase.put("app_channel", MtConfig.mtAppChannel);
            postBase.put("app_vision", MtConfig.gameVersion);
            postBase.put("deviceid", MTCache.getInstance().mDeviceId);
            postBase.put("mip", SystemUtil.getIpAddressString());
            // The time field is the current time formatted by Utils.long2String, not the raw
            // millisecond value.
            postBase.put("time", Utils.long2String(System.currentTimeMillis()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The device fields go in a separate object that is embedded as a string, not as a nested
        // object, so the server receives JSON text inside the json form field.
        JSONObject postJson = new JSONObject();//info
        try {
            postJson.put("imei", SystemUtil.getIMEI(MTCache.getInstance().mApplicationContext));//IMEI
            postJson.put("imsi", SystemUtil.getSubscriberId(MTCache.getInstance().mApplicationContext));//IMSI
            postJson.put("mac", SystemUtil.getAdresseMAC(MTCache.getInstance().mApplicationContext));//无线MAC
            postJson.put("os", SystemUtil.getSystemVersion());//操作系统
            postJson.put("brand", SystemUtil.getDeviceBrand());//手机品牌
            postJson.put("model", SystemUtil.getSystemModel());//型号
            postJson.put("hardware", SystemUtil.getCpuName());//cpu
            postJson.put("mip", SystemUtil.getIpAddressString());//IP
            postJson.put("phone", SystemUtil.getLine1Number(MTCache.getInstance().mApplicationContext));
            postJson.put("lang", SystemUtil.getLanguage(MTCache.getInstance().mApplicationContext));//语言
            postJson.put("network", SystemUtil.getNetworkState(MTCache.getInstance().mApplicationContext));//网络
            postJson.put("total_memory", SystemUtil.getTotalMemory(MTCache.getInstance().mApplicationContext));//内存总容量
            postJson.put("available_memory", SystemUtil.getAvailMemory(MTCache.getInstance().mApplicationContext));//内存可用容量
            postJson.put("sim", SystemUtil.getSimSerialNumber(MTCache.getInstance().mApplicationContext));//SIM卡
            postJson.put("pixel", SystemUtil.getMetrics(null));//分辨率

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //将info对象放入公共参数
            postBase.put("json", postJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //转String
        String signData = SignMaker.getSignData(postBase, 1);
        //转Map
        map = SignMaker.stringToMap(signData);
        // The call is only built here; callBack enqueues it, so getPhoneInfo returns before the
        // network exchange completes.
        Call<ResponseBody> ob = mStatisticsService.getPhoneInfo(map);

        callBack(ob, callback);
    }

    @Override
    public NetResponseBean getLog(StatisticsModel model) {
        // The choice mirrors StatisticsModel: a null or empty type sends an error log, and any
        // other type sends a statistics log. Both paths call execute, which blocks the calling
        // thread until the server answers or the call fails.
        return TextUtils.isEmpty(model.type) ? errorLog(model) : statisticsLog(model);
    }

    /**
     * 错误日志发送
     *
     * @param model
     */
    private NetResponseBean errorLog(StatisticsModel model) {
        Map<String, Object> map;
        JSONObject postBase = new JSONObject();//包装公共参数
        // The server takes an array of entries, and this method puts at most one into it. If any
        // put in the next block throws, the array stays empty and "[]" is still posted.
        JSONArray postArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", MtConfig.mtAppId);
            jsonObject.put("app_channel", MtConfig.mtAppChannel);
            jsonObject.put("app_vision", MtConfig.gameVersion);
            jsonObject.put("level", model.level);
            jsonObject.put("title", model.title);
            jsonObject.put("message", model.errorInfo);
            // The model's own time is sent, formatted by Utils.long2String, unlike getPhoneInfo,
            // which stamps the current time.
            jsonObject.put("time", Utils.long2String(model.time));
            jsonObject.put("deviceid", SystemUtil.getSubscriberId(MTCache.getInstance().mApplicationContext));
            jsonObject.put("mip", SystemUtil.getIpAddressString());
            postArray.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //将info对象放入公共参数
            postBase.put("json", postArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //转String
        String signData = SignMaker.getSignData(postBase, 1);
        //转Map
        map = SignMaker.stringToMap(signData);
        Call<ResponseBody> ob = mStatisticsService.phoneLog(map);
        Response<ResponseBody> result;
        try {
            result = ob.execute();
            if (result.isSuccessful()) {
                // The body is read once into a string; a null body throws here and falls to the
                // catch below.
                String data = result.body().string();
                //解析
                return mResultDataConvert.parseResponse(data);
            } else {
                // NET_ERROR with an empty message separates an HTTP error status from the -1 used
                // for exceptions.
                return new NetResponseBean(NetResponseBean.NET_ERROR, "");
            }
        } catch (Exception e) {
            // Any exception, including a transport failure from execute, returns code -1 with the
            // text of the gulu_system_error string resource, looked up by name through ResUtil.
            HandleException.printException(e);
            Resources resources = MTCache.getInstance().mApplicationContext.getResources();
            return new NetResponseBean(-1, resources.getString(ResUtil.getString("gulu_system_error")));
        }
    }

    /**
     * 统计信息日志
     *
     * @param model
     */
    private NetResponseBean statisticsLog(StatisticsModel model) {
        Map<String, Object> map;
        JSONObject postBase = new JSONObject();//包装公共参数
        JSONArray postArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", MtConfig.mtAppId);
            jsonObject.put("app_channel", MtConfig.mtAppChannel);
            jsonObject.put("app_vision", MtConfig.gameVersion);
            // The server's type field carries infoType, such as online, offline or location, not
            // the model's type, which only selected this path.
            jsonObject.put("type", model.infoType);
            jsonObject.put("content", model.content);
            // If mtUserInfo is null, this line throws before postArray.put, so the request is
            // still sent with an empty array.
            jsonObject.put("uuid", MTCache.getInstance().mtUserInfo.getUid());
            jsonObject.put("time", Utils.long2String(model.time));
            jsonObject.put("deviceid", SystemUtil.getSubscriberId(MTCache.getInstance().mApplicationContext));
            jsonObject.put("mip", SystemUtil.getIpAddressString());
            postArray.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //将info对象放入公共参数
            postBase.put("json", postArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //转String
        String signData = SignMaker.getSignData(postBase, 1);
        //转Map
        map = SignMaker.stringToMap(signData);
        Call<ResponseBody> ob = mStatisticsService.gameInfoLog(map);
        Response<ResponseBody> result;
        try {
            result = ob.execute();
            if (result.isSuccessful()) {
                String data = result.body().string();
                //解析
                return mResultDataConvert.parseResponse(data);
            } else {
                // As in errorLog, an HTTP error status returns NET_ERROR with an empty message,
                // while exceptions below return -1.
                return new NetResponseBean(NetResponseBean.NET_ERROR, "");
            }
        } catch (Exception e) {
            HandleException.printException(e);
            Resources resources = MTCache.getInstance().mApplicationContext.getResources();
            return new NetResponseBean(-1, resources.getString(ResUtil.getString("gulu_system_error")));
        }
    }


    /**
     * A non-2xx status, a transport failure and an exception while reading the body all map to
     * onNetError.
     */
    private void callBack(Call<ResponseBody> ob, final ConnectCallBack callback) {
        //异步处理响应
        ob.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // string() consumes the body, so the success path reads it once before handing
                    // the text to the caller.
                    if (response.isSuccessful()) {
                        //成功回调
                        callback.onResponse(response.body().string());
                    } else {
                        //错误回调
                        callback.onNetError();
                    }
                } catch (Exception e) {
                    //异常处理
                    HandleException.printException(e);
                    // If callback.onResponse itself throws after a successful read, this line also
                    // runs, so the caller can receive both onResponse and onNetError for one
                    // request.
                    callback.onNetError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //网络错误
                callback.onNetError();
            }
        });
    }
}

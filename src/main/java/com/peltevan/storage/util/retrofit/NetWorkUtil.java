/*
 * Provides one process-wide pair of Retrofit instances, one for the login host and one for the pay
 * host, and both share a single OkHttp client. The private constructor builds the client first and
 * then both Retrofit objects, so the create methods are ready as soon as getInstance returns.
 * Every request through either instance passes the interceptor, which adds an Accept-Language
 * header read from the app's resources and logs the URL.
 */
package com.peltevan.storage.util.retrofit;

import com.peltevan.presenter.config.HttpContants;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.LogUtil;
import com.peltevan.utils.ResUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class NetWorkUtil {

    /**
     * Marked volatile so that the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile NetWorkUtil mInstance;

    Retrofit mLoginRetrofit;
    Retrofit mPayRetrofit;

    public <T> T crteateLoginService(Class<T> clazz) {
        return mLoginRetrofit.create(clazz);
    }

    public <T> T crteatePayService(Class<T> clazz) {
        return mPayRetrofit.create(clazz);
    }

    /**
     * Order matters: both Retrofit builders pass httpClient, so initClient must run before them.
     */
    private void netWork() {
        initClient();
        initLoginRetrofit();
        initPayRetrofit();
    }

    OkHttpClient.Builder client;
    OkHttpClient httpClient;

    private void initLoginRetrofit() {

        mLoginRetrofit = new Retrofit.Builder()
                .baseUrl(HttpContants.getLoginHost())
                .client(httpClient)
                .build();

    }

    private void initPayRetrofit() {
        mPayRetrofit = new Retrofit.Builder()
                .baseUrl(HttpContants.getPayHost())
                .client(httpClient)
                .build();
    }

    private void initClient() {
        // This guard means the client and its interceptor are built once; a later call keeps the
        // existing client.
        if (httpClient == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS);

            client.addInterceptor(new okhttp3.Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The language is looked up from the accept_language string resource on every
                    // request, so it follows the current resource configuration, such as a locale
                    // set through LanguageUtil.
                    String acceptLanguage = MTCache.getInstance().mApplicationContext.getResources().getString(ResUtil.getString("accept_language"));
                    LogUtil.log("acceptLanguage=>" + acceptLanguage);
                    Request originalRequest = chain.request();
                    Request newRequest = originalRequest.newBuilder()
                            .addHeader("Accept-Language", acceptLanguage)
                            .method(originalRequest.method(), originalRequest.body()).build();
                    // Logging is wrapped so that a failure there does not stop the request from
                    // proceeding.
                    try {
                        /**
                         * 日志打印访问的URL
                         */
                            LogUtil.logd("mtsdk", "requestUrl:"+newRequest.url());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return chain.proceed(newRequest);
                }

            });

            httpClient = buildClient();
        }
    }

    private OkHttpClient buildClient() {
        // Platform default certificate and host name checks apply
        return client.build();
    }


    private NetWorkUtil() {
        netWork();
    }

    public static NetWorkUtil getInstance() {
        if (mInstance == null) {
            synchronized (NetWorkUtil.class) {
                if (mInstance == null) {
                    mInstance = new NetWorkUtil();
                }
            }
        }
        return mInstance;
    }


}
